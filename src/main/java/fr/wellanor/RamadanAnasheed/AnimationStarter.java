package fr.wellanor.RamadanAnasheed;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * {@link Runnable} that starts an animation on a weakly referenced view
 * unless the view is gone.
 */
final class AnimationStarter implements Runnable {

	/**
	 * Weak, so a pending run does not keep the view from being collected.
	 */
	private final WeakReference<View> view;

	private final Animation animation;
	
	
	public AnimationStarter (View view, Animation animation) {
		super ();
		this.view = new WeakReference<View> (view);
		this.animation = animation;
	}
	
	@Override
	public final void run () {
		View view = this.view.get ();
		// Invisible views still animate. Only GONE views and views already collected are skipped.
		if ((view != null) && (animation != null) && (view.getVisibility () != View.GONE)) {
			view.startAnimation (animation);
        }
	}

}
