package pl.torrolor.endlessblow.other;

import pl.torrolor.endlessblow.interfaces.ChangeListener;

/**
 * ChangeListener bound to its GameMainSurface owner: the out-of-map check runnable of
 * GameMainSurface.checkIfEnemyOutsideMap, run again on every change.
 */
public final class GameMainSurfaceChangeListener implements ChangeListener {

    /**
     * Set once in the constructor, so this listener always refers to the owner it was created
     * with.
     */
    public final Runnable owner;
    public GameMainSurfaceChangeListener(final Runnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onChange() {
        owner.run();
    }
}
