package us.evveno.android.view;

/**
 * Told by WorkspaceSwitchView which workspace was chosen.
 */
public interface WorkspaceChangeListener {

    void onWorkspaceChanged(int workspace);
}
