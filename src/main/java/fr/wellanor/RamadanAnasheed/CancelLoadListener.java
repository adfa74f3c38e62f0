/*
 * When the attached dialog is cancelled, cancels the pending track-info task, clears the stored
 * task and item, and removes dialog 3. If no task is pending, the cancel does nothing.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class CancelLoadListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelLoadListener(Audio51551 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (audio.pendingTask != null)
        {
            audio.pendingTask.cancel(true);
            Audio51551.clearTrackInfoTask(audio);
            Audio51551.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    final Audio51551 audio;
}
