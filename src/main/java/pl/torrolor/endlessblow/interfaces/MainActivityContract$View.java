package pl.torrolor.endlessblow.interfaces;

public interface MainActivityContract$View {

    void showDialogWithConfirmationOfContinue();

    void initAndStartIntentContinue();

    void showToastMaxHpOfflineRegenerated();

    void showToastHpOfflineRegenerated(int hpRegenerated);

    void showToastHpOnlineRegenerated();
}
