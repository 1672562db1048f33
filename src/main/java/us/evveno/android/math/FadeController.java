/*
 * Runs a two-state fade on a TransitionDrawable and sends its redraws to the owning view. show
 * plays the transition forward over 400 ms and hide reverses it over 800 ms. The shown flag stops
 * repeated calls from restarting either direction. A Runnable posted on the view calls hide after
 * a delay, and show cancels any pending one.
 */
package us.evveno.android.math;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Fades a transition drawable in and out on the view.
 */
final class FadeController implements Drawable.Callback {
    final MathView view;
    private boolean shown;
    private Runnable hideTask;
    private TransitionDrawable transition;

    public FadeController(MathView view, TransitionDrawable transition) {
        this.view = view;
        shown = false;
        hideTask = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        this.transition = transition;
        // Registering as the callback makes every animation frame of the drawable reach
        // invalidateDrawable, which redraws the whole view.
        this.transition.setCallback(this);
    }

    public void show() {
        if (!shown) {
            transition.startTransition(400);
            shown = true;
        }
        view.removeCallbacks(hideTask);
    }

    public void hide() {
        if (shown) {
            transition.reverseTransition(800);
            shown = false;
            view.removeCallbacks(hideTask);
        }
    }

    public void hideDelayed(int delay) {
        view.removeCallbacks(hideTask);
        view.postDelayed(hideTask, delay);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        view.invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // NO-OP
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // NO-OP
    }

    public boolean isShown() {
        return shown;
    }
}
