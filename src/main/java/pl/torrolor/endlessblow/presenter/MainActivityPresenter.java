/*
 * Decides what the main screen does when Continue is pressed or a rewarded ad is earned, reading
 * hp and hpMax from the model's profile and writing hp back through setHp with "1" as the first
 * argument. The view is only asked to show a dialog or toast or to start the continue intent. An
 * online reward goes to restModel and leaves the local profile untouched.
 */
package pl.torrolor.endlessblow.presenter;

import pl.torrolor.endlessblow.interfaces.MainActivityContract;
import pl.torrolor.endlessblow.model.RestModel;
import pl.torrolor.endlessblow.utility.DBHelper;

public class MainActivityPresenter {

    MainActivityContract.View view;
    MainActivityContract.Model model;
    MainActivityContract.Model2 restModel;

    public MainActivityPresenter(MainActivityContract.View view, DBHelper model, RestModel restModel) {
        this.view = view;
        this.model = model;
        this.restModel = restModel;

    }
    /**
     * Below full hp the player must confirm before continuing; at full hp the intent starts at
     * once.
     */
    public void handleButtonContinue(){
        if (model.getProfile().getHp() < model.getProfile().getHpMax()) {
            view.showDialogWithConfirmationOfContinue();
        } else {
            view.initAndStartIntentContinue();
        }
    }

    public void handleButtonContinueIfConfirmationYes(){
        // Only an hp of exactly 0 is raised to 1 before continuing; any other value is kept.
        if (model.getProfile().getHp() == 0) {
            model.setHp("1", 1);
        }
        view.initAndStartIntentContinue();
    }

    public void handleEarnedRewardedAdOnline(String userId){
        view.showToastHpOnlineRegenerated();
        restModel.addHpAfterRewardedAd(userId);
    }

    /**
     * Adds up to 25 hp, capped at hpMax: with hp 50 and max 100 the bonus is 25 and hp becomes 75;
     * with hp 90 the bonus is 10 and hp becomes 100.
     */
    public void handleEarnedRewardedAdOffline(){
        int hpBonus;
        if (model.getProfile().getHp() < model.getProfile().getHpMax()) {
            if (model.getProfile().getHp() + 25 <= model.getProfile().getHpMax()) {
                hpBonus = 25;
                model.setHp("1", model.getProfile().getHp() + 25);
            } else {
                hpBonus = model.getProfile().getHpMax() - model.getProfile().getHp();
                model.setHp("1", model.getProfile().getHpMax());
            }
            view.showToastHpOfflineRegenerated(hpBonus);
        } else {
            model.setHp("1", model.getProfile().getHpMax());
            view.showToastMaxHpOfflineRegenerated();
        }
    }
}
