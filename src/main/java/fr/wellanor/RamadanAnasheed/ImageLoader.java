/*
 * Shows a drawable resource in an ImageView, looking the drawable up through the given Resources
 * on every call.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {

	/**
	 * Shows the drawable drawableId of res in view.
	 */
	static void setImage (ImageView view, Resources res, int drawableId) {
		view.setImageDrawable (res.getDrawable (drawableId));
	}
}
