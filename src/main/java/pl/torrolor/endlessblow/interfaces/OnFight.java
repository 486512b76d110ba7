package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Listener for starting a fight
 */
public interface OnFight {
  void onFight(String loginCurr, String loginEnemy);
}
