// Stand-in for the crash-reporting kit (com.crashlytics.android.Crashlytics) that
// TownJumpActivity hands to Fabric. It does nothing.
package com.crashlytics.android;

public class Crashlytics
{
}
