/*
 * Copies the attack choice picked in a spinner into the game surface's chibi1, and flags that an
 * attack option is chosen when the pick carries a probability.
 */
package pl.torrolor.endlessblow.adapters;

import android.view.View;
import android.widget.AdapterView;

import pl.torrolor.endlessblow.dto.AttackOptionsDto;
import pl.torrolor.endlessblow.other.GameMainSurface;

public class SpinnerAttackMenuOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private final GameMainSurface gs;

    public SpinnerAttackMenuOnItemSelectedListener(GameMainSurface gs) {

        this.gs = gs;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes a freshly built default list, so the spinner's items must follow that
        // list's order; the body part and probability of the same entry are both copied.
        gs.chibi1.setPartOfBodyAttack(AttackOptionsDto.getDefaultAttackOptionsDto(gs.getGameContext()).get(position).getPartOfBody());
        gs.chibi1.setProbabilityAttack(AttackOptionsDto.getDefaultAttackOptionsDto(gs.getGameContext()).get(position).getProbability());

        // Only entries with a non-empty probability raise the flag, and nothing here clears it.
        if (!((AttackOptionsDto) gs.spinerAttackMenu.getSelectedItem()).getProbability().equals("")) {
            gs.attackOption = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
