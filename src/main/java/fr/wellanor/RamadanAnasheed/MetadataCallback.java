/*
 * Receives the result of a stream metadata read, given to the reader as a callback.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Receives a live stream's metadata, or StreamMetadata.empty () when it could not be read.
 */
interface MetadataCallback {

	void onMetadata (StreamMetadata metadata);
}
