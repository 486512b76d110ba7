package pl.torrolor.endlessblow.other;

import pl.torrolor.endlessblow.interfaces.ChangeListener;

/**
 * ChangeListener bound to its GameMainSurface owner.
 */
public final class GameMainSurfaceChangeListener implements ChangeListener {

    /**
     * Set once in the constructor, so this listener always refers to the owner it was created
     * with.
     */
    public final GameMainSurface$2 owner;
    public GameMainSurfaceChangeListener(final GameMainSurface$2 owner)
    {
        this.owner = owner;
    }
}
