/*
 * Uses the platform's plain spinner layouts and rewrites only each row's text, the same way for
 * the closed spinner and its drop-down list.
 */
package pl.torrolor.endlessblow.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import pl.torrolor.endlessblow.dto.AttackOptionsDto;

/**
 * Attack menu spinner: each row shows a body part with its hit chance; the items are the
 * AttackOptionsDto themselves, so getSelectedItem() returns the chosen option.
 */
public class AttackOptionsAdapter extends ArrayAdapter<AttackOptionsDto> {

    public AttackOptionsAdapter(Context context, List<AttackOptionsDto> options) {
        super(context, android.R.layout.simple_spinner_item, options);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return label((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return label((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Both callers cast the row to TextView because the platform layouts used here have a TextView
     * as their root. trim() drops the separating space when one side is empty, so "Head" with an
     * empty probability shows "Head", not "Head ".
     */
    private TextView label(TextView textView, int position) {
        AttackOptionsDto option = getItem(position);
        textView.setText((option.getPartOfBody() + " " + option.getProbability()).trim());
        return textView;
    }
}
