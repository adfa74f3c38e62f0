/*
 * Listens on AudioCacheService's cache map and passes each uri and its new CacheState to the
 * service's broadcast method.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Passes every status change of the service's cache map on as a STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements AudioCacheListener {

	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		service.broadcastStatusChange(uri, status);
	}
}
