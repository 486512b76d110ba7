package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Callback after the isFighting state is downloaded
 *
 */
public interface OnIsFightingDownloaded {

  /**
   *
   * @param isFighting boolean
   * @param loginCurr login of current player
   * @param loginEnemy login of enemy which is currently fighting
   */
  void onIsFightingDownloaded(boolean isFighting, String loginCurr, String loginEnemy);
}
