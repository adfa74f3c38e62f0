/*
 * Cancel listener for the loading dialog of Audio51577: while an info task is pending it cancels
 * it, clears the task and item and removes dialog 3; with no task it does nothing.
 */
package fr.wellanor.RamadanAnasheed;

import android.content.DialogInterface;

final class TaskCancelListener3
    implements android.content.DialogInterface.OnCancelListener
{

    TaskCancelListener3(Audio51577 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancels the running info task and removes the loading dialog.
        if (audio.infoTask != null)
        {
            // Passing true lets AsyncTask interrupt the thread running the task if it has already
            // started.
            audio.infoTask.cancel(true);
            Audio51577.clearTrackInfoTask(audio);
            Audio51577.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    final Audio51577 audio;
}
