package fr.wellanor.RamadanAnasheed;

/**
 * The owner an ItemInfo is created for.
 */
interface ItemOwner {
}
