package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Listener for player being attacked
 */
public interface OnPlayerBeingAttacked {
  void onPlayerBeingAttackedChangeFragment(String login);
}
