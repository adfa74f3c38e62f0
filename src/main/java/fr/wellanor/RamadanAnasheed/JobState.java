/*
 * The states a PlaylistJob passes through; once CANCELLED is set, it is never left.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Life of a cancellable job run on a worker thread.
 */
enum JobState {
	PENDING, RUNNING, DONE, FAILED, CANCELLED
}
