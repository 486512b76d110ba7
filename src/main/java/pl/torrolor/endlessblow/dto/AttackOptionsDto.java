/*
 * Immutable pairing of a body part label with its hit chance text, plus a factory for the fixed
 * list of attack choices.
 */
package pl.torrolor.endlessblow.dto;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.torrolor.endlessblow.R;

public class AttackOptionsDto {
    private final String partOfBody;
    private final String probability;

    public String getPartOfBody() {
        return partOfBody;
    }

    public String getProbability() {
        return probability;
    }

    public AttackOptionsDto(String partOfBody, String probability) {
        this.partOfBody = partOfBody;
        this.probability = probability;
    }

    /**
     * Builds a new list on every call with five entries in fixed order: an empty entry at index 0,
     * then head 50%, arms 73%, body 93% and legs 63%, with labels taken from the context's string
     * resources. Callers index this list by spinner position.
     */
    public static List<AttackOptionsDto> getDefaultAttackOptionsDto(Context context) {
        List<AttackOptionsDto> attackOptionsDtoList = new ArrayList<>();
        attackOptionsDtoList.add(new AttackOptionsDto("", ""));
        attackOptionsDtoList.add(new AttackOptionsDto(context.getString(R.string.head), "50%"));
        attackOptionsDtoList.add(new AttackOptionsDto(context.getString(R.string.arms), "73%"));
        attackOptionsDtoList.add(new AttackOptionsDto(context.getString(R.string.body), "93%"));
        attackOptionsDtoList.add(new AttackOptionsDto(context.getString(R.string.legs), "63%"));
        return attackOptionsDtoList;
    }

    @Override
    public String toString() {
        return "AttackOptionsDto{" +
                "partOfBody='" + partOfBody + '\'' +
                ", probability='" + probability + '\'' +
                '}';
    }
}
