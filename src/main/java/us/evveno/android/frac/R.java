package us.evveno.android.frac;

public final class R {
    public static final class raw {
        public static final int library = 0x7f070000;
    }
}
