/*
 * Builds, once when the class loads, arrays for four enums that are indexed by ordinal and give
 * each listed constant a case number starting at 1. A switch can look up map[value.ordinal()] and
 * branch on a number that stays the same even if the enum's constants are reordered; a constant
 * that is not listed keeps the default 0.
 */
package fr.wellanor.RamadanAnasheed;

/**
 * Lookup tables mapping enum ordinals to the case numbers used by
 * switch statements over those enums.
 */
final class EnumSwitchMaps {

	/**
	 * Sized from values(), so each ordinal has a slot; for example, PlaylistMode.SHUFFLE maps to 2
	 * wherever it sits in the enum.
	 */
	static final int [] playbackOrderMap = new int [PlaylistMode.values ().length];
	static final int [] errorTypeMap;
	static final int [] playerStateMap;
	static final int [] repeatModeMap;
	
	
	static {
		// Each assignment has its own try, so a constant missing at run time leaves only its own
		// slot at 0 and does not stop the others.
		try {
			EnumSwitchMaps.playbackOrderMap [PlaylistMode.SEQUENTIAL.ordinal ()] = 1;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.playbackOrderMap [PlaylistMode.SHUFFLE.ordinal ()] = 2;
		} catch (NoSuchFieldError exception) {}
		errorTypeMap = new int [PlaylistStatus.values ().length];
		try {
			EnumSwitchMaps.errorTypeMap [PlaylistStatus.ERROR_SAVING.ordinal ()] = 1;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.errorTypeMap [PlaylistStatus.ERROR_LOADING.ordinal ()] = 2;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.errorTypeMap [PlaylistStatus.ERROR_EXPANDING.ordinal ()] = 3;
		} catch (NoSuchFieldError exception) {}
		playerStateMap = new int [PlayerState.values ().length];
		try {
			EnumSwitchMaps.playerStateMap [PlayerState.Preparing.ordinal ()] = 1;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.playerStateMap [PlayerState.Stopped.ordinal ()] = 2;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.playerStateMap [PlayerState.Playing.ordinal ()] = 3;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.playerStateMap [PlayerState.Paused.ordinal ()] = 4;
		} catch (NoSuchFieldError exception) {}
		repeatModeMap = new int [RepeatMode.values ().length];
		try {
			EnumSwitchMaps.repeatModeMap [RepeatMode.OFF.ordinal ()] = 1;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.repeatModeMap [RepeatMode.ONE_TRACK.ordinal ()] = 2;
		} catch (NoSuchFieldError exception) {}
		try {
			EnumSwitchMaps.repeatModeMap [RepeatMode.ALL_TRACKS.ordinal ()] = 3;
		} catch (NoSuchFieldError exception) {}
	}

}
