package pl.torrolor.endlessblow.dialogs;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * Tells how the battle with a wolf ended, dead or gone out of the map: the flag picks the message
 * of the dialog shown over the game.
 */
public class AfterBattleDialog {

    private final Fragment fragment;
    private boolean enemyDead;

    public AfterBattleDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setFlagEnemyDead() {
        enemyDead = true;
        show();
    }

    public void setFlagEnemyOfMemory() {
        enemyDead = false;
        show();
    }

    private void show() {
        if (!fragment.isAdded()) return;
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(enemyDead ? "The wolf is dead." : "The wolf ran away.")
                .setPositiveButton("OK", null)
                .show();
    }
}
