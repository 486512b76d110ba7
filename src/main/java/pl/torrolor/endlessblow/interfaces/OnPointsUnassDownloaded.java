package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Callback after pointsUnass is downloaded
 */
public interface OnPointsUnassDownloaded {

    /**
     *
     * @param pointsUnass -> String amount of pointsUnass supplied by api
     * @param onCopyPointsUnass -> Callback for copying pointsUnass
     * @see OnCopyPointsUnass#onCopyPointsUnass(int)
     */
    void onPointsUnassDownloaded(String pointsUnass, OnCopyPointsUnass onCopyPointsUnass);
}
