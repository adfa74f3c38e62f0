/*
 * Hands the bound service object to clients in the same process, which then call it directly.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Service;
import android.os.Binder;

/**
 * In-process binder that hands the bound service itself to the client, which casts it to the
 * service class it bound to.
 */
final class ServiceBinder extends Binder {

	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
