package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Listener for searching users
 */
public interface OnSearchUsers {

  void onSearchUsersStarted();

  void onSearchUsersFinished();
}
