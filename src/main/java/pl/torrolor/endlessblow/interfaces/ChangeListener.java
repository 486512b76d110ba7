/*
 * Callback with one argument-free method, used to signal that a change happened.
 */
package pl.torrolor.endlessblow.interfaces;

public interface ChangeListener {

    void onChange();
}
