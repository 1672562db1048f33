package us.evveno.android.common.fire;

public final class R {
}
