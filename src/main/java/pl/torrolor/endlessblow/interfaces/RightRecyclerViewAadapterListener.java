/*
 * Callback with no arguments, signalling that a view holder has been created.
 */
package pl.torrolor.endlessblow.interfaces;

public interface RightRecyclerViewAadapterListener {

    void onFinishedCreatingViewHolder();
}
