package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Listener for finishing fight
 */
public interface OnPlayerFinishedFight {
  void onPlayerFinishedFight(String login1, String login2, String winner);
}
