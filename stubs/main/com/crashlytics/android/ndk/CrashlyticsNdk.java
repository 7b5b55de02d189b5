// Stand-in for the crash-reporting kit for native code (com.crashlytics.android.ndk.CrashlyticsNdk)
// that TownJumpActivity hands to Fabric. It does nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk
{
}
