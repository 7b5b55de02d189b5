// Stand-in for the crash-reporting kit for native code (obfuscated name com.a.a.a.a_2) that
// TownJumpActivity hands to a.a.a.a.c. It does nothing.
package com.a.a.a;

public class a_2
{
}
