// Stand-in for the crash-reporting library's entry point (obfuscated name a.a.a.a.c). It takes
// the context and the kits that TownJumpActivity starts, and reports nothing.
package a.a.a.a;

import android.content.Context;

public class c
{
    public static void a( Context context, Object... kits )
    {
    }
}
