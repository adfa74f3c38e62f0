package fr.wellanor.RamadanAnasheed;

/**
 * Stateless class whose shared instance is kept by
 * {@linkplain ConstructorMarkerHolder}.
 */
public final class ConstructorMarker {

	/**
	 * Creates a new ConstructorMarker instance.
	 */
	private ConstructorMarker () {
		super ();
	}
	
	/**
	 * Package-visible constructor; the argument is ignored.
	 */
	ConstructorMarker (byte ignored) {
		// Delegates to the private constructor, so only code in this package can create instances.
		this ();
	}
	
}
