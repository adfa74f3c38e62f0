package fr.wellanor.RamadanAnasheed;

/**
 * Holds the shared instance of {@linkplain ConstructorMarker}.
 */
final class ConstructorMarkerHolder {

	/** The shared instance of {@linkplain ConstructorMarker}. */
	public static final ConstructorMarker marker = new ConstructorMarker ((byte) 0);
	
}
