// Stand-in for the crash-reporting library's entry point (io.fabric.sdk.android.Fabric). It takes
// the context and the kits that TownJumpActivity starts, and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
    public static void with( Context context, Object... kits )
    {
    }
}
