package us.evveno.android.kbd;

/**
 * The defaults a row gives its keys.
 */
public class KeyParams {

    public KeyRow row;
    public int height;
    public int width;
    public int gap;
    public int edgeFlags;
    public int rowIndex;

    public KeyParams(KeyRow row) {
        this.row = row;
    }
}
