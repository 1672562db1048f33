package us.evveno.android.view;

/**
 * Told by DrawerView how far the drawer shows and when it opens or closes.
 */
public interface DrawerListener {

    /**
     * @param extent the visible part of the drawer in pixels
     * @param height the full height of the drawer
     */
    void onDrawerMoved(int extent, int height);

    void setDrawerClosed(boolean closed);
}
