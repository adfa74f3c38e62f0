/*
 * On cancel of the attached dialog, stops any pending track-info task, clears the stored task and
 * item, then removes dialog 3. Nothing happens when no task is pending.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener(Audio51576 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (audio.pendingTask != null)
        {
            audio.pendingTask.cancel(true);
            Audio51576.clearTrackInfoTask(audio);
            Audio51576.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    final Audio51576 audio;
}
