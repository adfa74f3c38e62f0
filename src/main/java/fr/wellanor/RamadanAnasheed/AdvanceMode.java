/*
 * Passed to moveToNext to say what caused the advance.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * MANUAL: the user asked for the next track. AUTOMATIC: the current track ended.
 */
enum AdvanceMode {
	MANUAL, AUTOMATIC
}
