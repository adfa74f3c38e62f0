/*
 * A one-shot AsyncTask: the path comes as the first execute argument, File.delete runs on a worker
 * thread, and the boolean goes to the callback on the main thread.
 */
package fr.wellanor.RamadanAnasheed;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread and hands the outcome to the callback.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	private final DeleteFileCallback callback;

	FileDeleteTask(DeleteFileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// False when the file is missing or cannot be removed; any path after the first is
		// ignored.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleteFinished(deleted);
	}
}
