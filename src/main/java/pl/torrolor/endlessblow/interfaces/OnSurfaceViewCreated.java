/*
 * Callback that hands over a ChibiCharacter once the surface view has been created.
 */
package pl.torrolor.endlessblow.interfaces;

import pl.torrolor.endlessblow.model.ChibiCharacter;

/**
 *
 * Listener for creating SurfaceView
 */
public interface OnSurfaceViewCreated {
  void onSurfaceViewCreated(ChibiCharacter character);
}
