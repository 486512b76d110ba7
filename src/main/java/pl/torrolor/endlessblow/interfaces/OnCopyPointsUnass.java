package pl.torrolor.endlessblow.interfaces;

/**
 *
 * Callback after copying pointsUnass variable
 */
public interface OnCopyPointsUnass {

    /**
     *
     * Called with the copied pointsUnass value
     */
    void onCopyPointsUnass(int pointsUnass);
}
