// Stand-in side of the engine stand-in (stubs/engine/TownJumpJNI.c): reads its record of calls.
// It binds to the library once TownJumpJNILib has loaded it.
package com.zalbetix.townjump;

public class EngineCalls
{
    /** Returns the calls recorded since the last take, one "Name(arguments)" line each, and clears them. */
    public static native String takeCalls();
}
