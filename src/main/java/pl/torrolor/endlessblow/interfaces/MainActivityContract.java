/*
 * Nests the main screen's roles: two model interfaces for HP changes and the profile, and a view
 * interface for the continue dialog and HP-regeneration toasts.
 */
package pl.torrolor.endlessblow.interfaces;

import pl.torrolor.endlessblow.model.Profile;

public interface MainActivityContract {

    interface Model {
        String setHp(final String login, final int hpRegenerated);

        Profile getProfile();
    }

    interface Model2 {
        void addHpAfterRewardedAd(final String login);
    }

    interface View {

        void showDialogWithConfirmationOfContinue();

        void initAndStartIntentContinue();

        void showToastMaxHpOfflineRegenerated();

        void showToastHpOfflineRegenerated(int hpRegenerated);

        void showToastHpOnlineRegenerated();
    }
}
