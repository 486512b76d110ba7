package pl.torrolor.endlessblow.other;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the PvP arena. The arena has no moves of its own (giving up is a button), so a
 * gesture is only taken, to keep the rest of it coming to the surface.
 */
public class GestureListenerPvpArena extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
