/*
 * Maps each enum constant's ordinal to a case number counted from 1, so switches elsewhere can
 * branch on an int. Each array is sized to values().length, and unlisted slots stay 0. Every
 * assignment has its own NoSuchFieldError handler, so a constant missing at run time leaves only
 * its slot at 0 instead of failing class initialization.
 */
package fr.wellanor.RamadanAnasheed;

// Ordinal lookup tables for switches over enums.
final class SwitchMapHolder
{

    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistMode[];
    /**
     * Only the three error statuses get case numbers, 1 to 3, and any other status reads 0.
     */
    static final int $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistStatus[];
    /**
     * Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int $SwitchMap$fr$wellanor$RamadanAnasheed$PlayerState[];
    /**
     * OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int $SwitchMap$fr$wellanor$RamadanAnasheed$RepeatMode[];

    static 
    {
        // Example: if SHUFFLE has ordinal 1, slot 1 of this array holds 2, and a switch reading
        // that slot takes its second case.
        $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistMode = new int[PlaylistMode.values().length];
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$fr$wellanor$RamadanAnasheed$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$fr$wellanor$RamadanAnasheed$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$fr$wellanor$RamadanAnasheed$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
