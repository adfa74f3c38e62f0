/*
 * Carries the uri and path of one deletion from AudioCacheService into the task and back, so the
 * result is applied to the right entry.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Result of a FileDeleteTask started by AudioCacheService.deleteItem: on success the entry is
 * marked not cached and READY and DELETED is broadcast, otherwise ERROR.
 */
final class DeleteFileCallback {

	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	DeleteFileCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	void onDeleteFinished(boolean deleted) {
		if (deleted) {
			service.setItemCached(fromUri, false);
			service.setItemStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else {
			// A failed delete leaves the entry's cached flag and status as they were.
			service.broadcastErrorMessage(fromUri, "Could not delete " + filePath);
		}
	}
}
