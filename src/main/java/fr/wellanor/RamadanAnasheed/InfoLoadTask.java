/*
 * Lets an activity stop a running track-info lookup without knowing the concrete task class.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * A running track-info load that the activities can cancel. AsyncTask.cancel implements it.
 */
interface InfoLoadTask {

	boolean cancel (boolean mayInterruptIfRunning);
}
