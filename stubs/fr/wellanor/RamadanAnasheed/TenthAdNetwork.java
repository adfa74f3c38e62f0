package fr.wellanor.RamadanAnasheed;

/**
 * Stand-in for an ad network SDK that is not rebuilt here. It keeps AdNetwork's bodies, so it
 * shows no ad.
 */
final class TenthAdNetwork extends AdNetwork {
}
