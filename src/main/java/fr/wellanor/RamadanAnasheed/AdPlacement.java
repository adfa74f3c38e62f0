package fr.wellanor.RamadanAnasheed;

/**
 * Where a network is asked to show its ad (AdNetwork.showIn). No caller names a placement.
 */
final class AdPlacement {
}
