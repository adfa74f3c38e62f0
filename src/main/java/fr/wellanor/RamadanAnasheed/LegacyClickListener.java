package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class LegacyClickListener implements DialogInterface.OnClickListener {
	final Audio51542 audioActivity;

	LegacyClickListener(Audio51542 activity) {
		this.audioActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audioActivity.showingTrackInfo = false;
	}
}
