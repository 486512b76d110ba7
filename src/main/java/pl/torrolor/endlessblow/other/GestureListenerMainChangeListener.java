package pl.torrolor.endlessblow.other;

import pl.torrolor.endlessblow.interfaces.ChangeListener;

public final class GestureListenerMainChangeListener implements ChangeListener {

    /**
     * Set once in the constructor and never reassigned.
     */
    public final GestureListenerMain owner;

    public GestureListenerMainChangeListener(final GestureListenerMain owner)
    {
        this.owner = owner;
    }
}
