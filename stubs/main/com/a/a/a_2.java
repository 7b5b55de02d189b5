// Stand-in for a crash-reporting kit (obfuscated name com.a.a.a_2) that TownJumpActivity hands
// to a.a.a.a.c. It does nothing.
package com.a.a;

public class a_2
{
}
