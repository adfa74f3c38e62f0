package fr.wellanor.RamadanAnasheed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
	static AlertDialog createAboutDialog(Context context) {
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		// The same themed context inflates the layout and builds the dialog, so the frame and its
		// content share one style.
		Context themed = new ContextThemeWrapper(context, R.style.AboutDialog);

		View view = View.inflate(themed, R.layout.about_dialog, null);

		TextView versionView = (TextView) view.findViewById(R.id.app_version);
		if (versionView != null) {
			// The installed version name is put into the string resource, and the result is parsed
			// as HTML, so the resource may carry markup.
			versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}

		TextView developer = (TextView) view.findViewById(R.id.app_developer);
		if (developer != null) {
			// The developer name is wrapped in a bold tag, which fromHtml turns into a bold span.
			Spanned builtBy = Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Studio</b>"));
			developer.setText(builtBy);
			developer.setVisibility(View.VISIBLE);
		}

		TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
		if (buildVersion != null) {
			buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.2.0/319"));
		}

		TextView copyright = (TextView) view.findViewById(R.id.copyright);
		if (copyright != null) {
			copyright.setText(context.getString(R.string.about_dialog_copyright, "2015"));
		}

		View separator = view.findViewById(R.id.about_separator);
		if (separator != null) {
			separator.setVisibility(View.VISIBLE);
		}

		View andromoInfo = view.findViewById(R.id.about_andromo);
		if (andromoInfo != null) {
			andromoInfo.setVisibility(View.GONE);
		}

		View andromoLogoLink = view.findViewById(R.id.andromo_logo);
		if (andromoLogoLink != null) {
			andromoLogoLink.setVisibility(View.GONE);
		}

		View andromoBannerLink = view.findViewById(R.id.andromo_banner);
		if (andromoBannerLink != null) {
			andromoBannerLink.setVisibility(View.GONE);
		}

		TextView customText = (TextView) view.findViewById(R.id.custom_text);
		if (customText != null) {
			customText.setVisibility(View.GONE);
		}

		AnalyticsConfig.isEnabled();

		// The analytics notice is always hidden.
		View analyticsNotice = view.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}

		// A null listener on the positive button means OK only dismisses the dialog.
		return new AlertDialog.Builder(themed).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon).create();
	}

	/**
	 * Reads this app's own version name. It falls back to an empty string when the package manager
	 * cannot find the package.
	 */
	private static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException ignore) {
		}

		return version;
	}
}
