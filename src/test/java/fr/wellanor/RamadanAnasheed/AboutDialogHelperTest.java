/*
 * Builds the about dialog under Robolectric and checks its title and the version text it shows.
 */
package fr.wellanor.RamadanAnasheed;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogHelperTest {
	@Test
	public void aboutDialogShowsAppNameAndVersion() {
		AlertDialog dialog = AboutDialogHelper.createAboutDialog(RuntimeEnvironment.getApplication());
		// Shown first so the dialog's content view exists and findViewById can find the version
		// view.
		dialog.show();
		assertEquals("About Ramadan Anasheed", ((ShadowAlertDialog) Shadows.shadowOf(dialog)).getTitle().toString());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
	}
}
