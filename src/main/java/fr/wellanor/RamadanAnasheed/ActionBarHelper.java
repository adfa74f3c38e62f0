/*
 * Static helpers the playlist screens call for their action bar: the app label and theme id,
 * home-as-up, and routing of the About and home menu items. getActionBar yields a bar only for a
 * SherlockListActivity, so callers must allow a null bar.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar calls shared by the playlist screens.
 */
final class ActionBarHelper {

	/**
	 * The app label, shared when there is nothing else to share.
	 */
	static String getAppName (Activity activity, int themeId) {
		return (activity.getString (R.string.app_name));
	}
	
	/**
	 * The theme the manifest gives the app (Theme.Sherlock), which styles the action bar.
	 */
	static int getThemeId (Activity activity) {
		return (activity.getApplicationInfo ().theme);
	}
	
	/**
	 * Sets display-home-as-up from homeAsUp. When it is true, a tap on home arrives at
	 * handleOptionsItem as android.R.id.home and finishes the activity.
	 */
	static void configureHomeButton (ActionBar actionBar, boolean unused, boolean homeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled (homeAsUp);
	}
	
	/**
	 * The bar already wears the theme of getThemeId, so there is nothing more to set.
	 */
	static void applyTheme (ActionBar actionBar, int themeId) {
	}
	
	/**
	 * Same as applyTheme; the bar may be null.
	 */
	static void refreshTheme (ActionBar actionBar, int themeId) {
		applyTheme (actionBar, themeId);
	}
	
	/**
	 * About opens the activity's About dialog (dialog 0) and home closes the activity. Returns
	 * false for any other item.
	 */
	static boolean handleOptionsItem (Activity activity, MenuItem item) {
		switch (item.getItemId ()) {
		case R.id.about:
			activity.showDialog (0);
			return (true);
		case android.R.id.home:
			activity.finish ();
			return (true);
		}
		return (false);
	}
	
	static ActionBar getActionBar (Activity activity) {
		// Any other kind of activity gives null instead of failing on the cast.
		return (activity instanceof SherlockListActivity ? ((SherlockListActivity) activity).getSupportActionBar () : null);
	}
}
