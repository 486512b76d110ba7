package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Listener for expanded Recycler View item
 */
public interface OnRecyclerViewItemExpanded {
  void onRecyclerViewItemExpanded(int position);
}
