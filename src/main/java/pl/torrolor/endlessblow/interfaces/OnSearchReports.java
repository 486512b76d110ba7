package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Listener for searching reports
 */
public interface OnSearchReports {

  void onSearchReportsStarted();

  void onSearchReportsFinished();
}
