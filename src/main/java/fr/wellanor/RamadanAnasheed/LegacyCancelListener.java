package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class LegacyCancelListener implements DialogInterface.OnCancelListener {
	final Audio51542 audioActivity;

	LegacyCancelListener(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audioActivity.showingTrackInfo = false;
	}
}
