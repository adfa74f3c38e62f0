package fr.wellanor.RamadanAnasheed;

import java.util.ArrayList;
import java.util.List;

/**
 * Text fields start as empty strings and items as an empty list. Readers need no null checks until
 * a field is reassigned.
 */
final class ItemInfo {

	String title;
	String artist;
	String album;
	String genre;
	List items;
	final ItemOwner owner;
	
	
	/**
	 * Creates a new ItemInfo instance owned by the specified <code>owner</code>.
	 * 
	 * @param owner	the owning instance
	 */
	private ItemInfo (ItemOwner owner) {
		super ();
		this.owner = owner;
		title = ""; //$NON-NLS-1$
		artist = ""; //$NON-NLS-1$
		album = ""; //$NON-NLS-1$
		genre = ""; //$NON-NLS-1$
		items = new ArrayList ();
	}
	
	/**
	 * Package-visible constructor; the second argument is ignored.
	 */
	ItemInfo (ItemOwner owner, byte ignored) {
		this (owner);
	}
	
}
