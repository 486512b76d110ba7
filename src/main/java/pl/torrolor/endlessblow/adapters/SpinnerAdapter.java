/*
 * Drives a Spinner whose entries are images only, each an entry from flags shown as a drawable
 * resource. Every call to getView inflates a new row, enlarges the image by 1.2 and draws it at
 * 0.6 opacity.
 */
package pl.torrolor.endlessblow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import pl.torrolor.endlessblow.R;

/**
 * The spinner's count comes from flags; getItem and getItemId give no per-entry data.
 */
public class SpinnerAdapter extends BaseAdapter {

    Context context;
    List<Integer> flags;
    LayoutInflater inflter;

    public SpinnerAdapter(Context applicationContext, List<Integer> flags) {
        this.context = applicationContext;
        this.flags = flags;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return flags.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated each time, and the recycled view passed in is not reused.
        view = inflter.inflate(R.layout.interaction_spinner_items, null);
        ImageView iv = view.findViewById(R.id.imageView);

        iv.setScaleX(1.2f);
        iv.setScaleY(1.2f);

        iv.setAlpha(0.6f);

        // The value at i is passed to setImageResource, so each entry must be a drawable resource
        // ID.
        iv.setImageResource(flags.get(i));
        return view;
    }
}
