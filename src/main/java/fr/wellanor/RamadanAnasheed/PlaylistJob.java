/*
 * Shared cancellable state for playlist jobs; CANCELLED is final because moveTo will not overwrite
 * it.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * The state of a job that a playlist manager runs on its worker thread and may cancel from the
 * main thread, hence volatile.
 */
abstract class PlaylistJob {

	volatile JobState state = JobState.PENDING;

	void cancel() {
		state = JobState.CANCELLED;
	}

	/**
	 * Moves the job on, unless it was cancelled meanwhile.
	 */
	void moveTo(JobState newState) {
		// For example, a job cancelled while RUNNING stays CANCELLED when it later tries to move
		// to DONE or FAILED.
		if (state != JobState.CANCELLED) {
			state = newState;
		}
	}

	boolean isPending() {
		return state == JobState.PENDING;
	}

	boolean isRunning() {
		return state == JobState.RUNNING;
	}

	boolean isCancelled() {
		return state == JobState.CANCELLED;
	}

	boolean isFailed() {
		return state == JobState.FAILED;
	}
}
