package us.evveno.android.frac.base;

public final class R
{
}
