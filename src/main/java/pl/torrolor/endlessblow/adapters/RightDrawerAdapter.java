/*
 * Feeds the right-hand drawer of the game screen: position 0 is a stats header and every other
 * position is an item row built from RightDrawerItem. The constructor sets up Firebase, the local
 * database and the host activity's preferences. Binding the header records the gold icon's
 * on-screen height once layout finishes. Item rows react to taps: potions heal in offline play,
 * other rows expand or open a user dialog, and the remove icon drops a watched user both remotely
 * and locally. Header TextViews are exposed as public fields so outside code can update the stats
 * after onFinishedCreatingViewHolder fires.
 */
package pl.torrolor.endlessblow.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.BaseActivity;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.dialogs.UserDialog;
import pl.torrolor.endlessblow.interfaces.OnRecyclerViewItemExpanded;
import pl.torrolor.endlessblow.interfaces.RightRecyclerViewAadapterListener;
import pl.torrolor.endlessblow.model.FirebaseDbModel;
import pl.torrolor.endlessblow.model.RightDrawerItem;
import pl.torrolor.endlessblow.utility.DBHelper;

/**
 * Index 0 of itemList lines up with the header, so that entry is never bound as an item row.
 */
public class RightDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<RightDrawerItem> itemList;
    DrawerLayout drawerLayout;
    public RightRecyclerViewAadapterListener recyclerViewAdapterListener;
    private final boolean onlineGame;
    public OnRecyclerViewItemExpanded onRecyclerViewItemExpanded;
    public RightDrawerVHHeader header;
    public TextView tvMode, tvHpMax, tvHpAkt, tvMpMax, tvMpAkt, tvName, tvNameValue, tvLvl, tvExp, tvExpRequired, tvGold;
    private ImageView ivGoldIcon;
    /**
     * Y coordinate of the gold icon in window space; it stays 0 until the header's first layout
     * pass has run.
     */
    public int goldIconY = 0;
    String login;
    private final FirebaseDbModel firebaseDbModel;
    private final DBHelper dbHelper;
    /**
     * Both the preferences and their editor come from the host activity, where the potion counters
     * are kept.
     */
    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;

    public RightDrawerAdapter(Context context, List<RightDrawerItem> itemList, DrawerLayout drawerLayout, RightRecyclerViewAadapterListener recyclerViewAdapterListener, boolean onlineGame, OnRecyclerViewItemExpanded onRecyclerViewItemExpanded, String login) {
        this.context = context;
        this.itemList = itemList;
        this.drawerLayout = drawerLayout;
        this.recyclerViewAdapterListener = recyclerViewAdapterListener;
        this.onlineGame = onlineGame;
        this.onRecyclerViewItemExpanded = onRecyclerViewItemExpanded;
        this.login = login;

        firebaseDbModel = new FirebaseDbModel(context);

        dbHelper = new DBHelper(context);
        dbHelper.getReadableDatabase();

        // The context must be a GameActivity; any other context makes this cast throw as the
        // adapter is built.
        BaseActivity activity = (GameActivity) context;
        pref = activity.getPrefs();
        editor = activity.getPrefsEditor();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //Here we use a viewType to choose which view to inflate
        switch (viewType) {
            case 0:
                return onCreatePrepareHeader(parent);
            case 1:
                return onCreatePrepareItem(parent);
        }
        // Only types 0 and 1 come from getItemViewType, so this is reached only if that mapping
        // and this switch drift apart.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {

        //Here we use the information in the list we created to define the views
        if (holder instanceof RightDrawerVHHeader) {
            // Only the header needs this; it finds where the gold icon sits after layout.
            getGoldIconY((RightDrawerVHHeader) holder);
        }

        if (holder instanceof RightDrawerVHItems) {
            RightDrawerVHItems vh = (RightDrawerVHItems) holder;

            prepareItems(vh, pos);

            // Each listener closes over pos, so any change in row positions needs a rebind to keep
            // the captured positions right.
            vh.tvTitle.setOnClickListener(v -> {

                prepareOnTitleClick(vh, pos);

            });

            vh.tvTitle.setOnLongClickListener(v -> {

                prepareOnTitleLongClick(pos);
                return true;
            });

            // Potion rows never expand. For other rows the flag is flipped, the listener is told,
            // and the row is rebound so prepareItems redraws the layout and the arrow.
            vh.linearLayout.setOnClickListener(v -> {

                if (!itemList.get(pos).getTitle().equals(context.getString(R.string.health_potion)) && !itemList.get(pos).getTitle().equals(context.getString(R.string.mana_potion))) {
                    itemList.get(pos).setExpanded(!itemList.get(pos).isExpanded());
                    onRecyclerViewItemExpanded.onRecyclerViewItemExpanded(pos);

                    notifyItemChanged(pos);
                }
            });

            vh.ivRemove.setOnClickListener(v -> {

                prepareOnRemoveClick(pos);

            });
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Keeps the header holder and copies its views into public fields. The creation listener fires
     * only after that, so callers can fill the fields as soon as they hear about it.
     */
    private RightDrawerVHHeader onCreatePrepareHeader(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recyclerview_right_header, parent, false);

        header = new RightDrawerVHHeader(view);

        tvMode = header.tvMode;
        tvHpMax = header.tvHpMax;
        tvHpAkt = header.tvHpAkt;
        tvMpMax = header.tvMpMax;
        tvMpAkt = header.tvMpAkt;
        tvName = header.tvName;
        tvNameValue = header.tvNameValue;
        // A TextView must be in the selected state for marquee ellipsizing to scroll the text.
        tvNameValue.setSelected(true);
        tvLvl = header.tvLvl;
        ivGoldIcon = header.ivGoldIcon;
        tvGold = header.tvGold;
        tvExp = header.tvExp;
        tvExpRequired = header.tvExpRequired;

        View borderView = header.borderView;

        // The border is visible only in online games.
        if (onlineGame) {
            borderView.setVisibility(View.VISIBLE);
        } else {
            borderView.setVisibility(View.GONE);
        }

        recyclerViewAdapterListener.onFinishedCreatingViewHolder();
        return header;
    }

    private RightDrawerVHItems onCreatePrepareItem(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recyclerview_right_item, parent, false);

        return new RightDrawerVHItems(view);
    }

    /**
     * Reads the location from the ivGoldIcon field, which onCreatePrepareHeader set from this same
     * header, not from the holder argument.
     */
    private void getGoldIconY(RightDrawerVHHeader holder) {
        //If we want to get location of view we need to wait for view to be created
        //It is done with view observer listener
        holder.ivGoldIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];

                ivGoldIcon.getLocationInWindow(location);

                goldIconY = location[1];

                // The listener removes itself after the first layout, so goldIconY is recorded
                // once per bind. Leaving it in place would rerun it on every layout pass.
                ivGoldIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * An arrow shows only for rows with amount -1 and a non-null title that is neither potion,
     * where the section name is missing or is not the items section. For example, an amount of -1
     * with a null section and a plain title shows the arrow, while any amount of 3 hides it.
     */
    void prepareItems(RightDrawerVHItems holder, int pos) {

        //Check if we need ivExpandDirection or not
        if ((itemList.get(pos).getAmount() == -1
                && (itemList.get(pos).getSectionName() == null
                || !itemList.get(pos).getSectionName().equals(context.getString(R.string.items))))
                && itemList.get(pos).getTitle() != null &&
                !itemList.get(pos).getTitle().equals(context.getString(R.string.health_potion)) &&
                !itemList.get(pos).getTitle().equals(context.getResources().getString(R.string.mana_potion))) {

            holder.ivExpandDirection.setVisibility(View.VISIBLE);
        } else {
            holder.ivExpandDirection.setVisibility(View.GONE);
        }

        //Here we are checking if recyclerviewItem should be expanded or collapsed
        //and pick the matching arrow drawable
        if (itemList.get(pos).isExpanded()) {
            holder.expandableLayout.setVisibility(View.VISIBLE);
            holder.ivExpandDirection.setImageResource(R.drawable.arrow_up);
        } else {
            holder.expandableLayout.setVisibility(View.GONE);
            holder.ivExpandDirection.setImageResource(R.drawable.arrow_down);
        }

        // The amount is written even when it is -1, but the check below hides the view in that
        // case.
        holder.tvAmount.setText(String.valueOf(itemList.get(pos).getAmount()));

        // An empty or null title hides the whole clickable row, so that entry shows only its
        // section name, if it has one.
        if (itemList.get(pos).getTitle() != null && !itemList.get(pos).getTitle().equals("")) {
            holder.linearLayout.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayout.setVisibility(View.GONE);
        }

        // An icon of 0 means the row has no drawable, and the image view is removed from the
        // layout.
        if (itemList.get(pos).getIcon() != 0) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(itemList.get(pos).getIcon());
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }

        if (itemList.get(pos).getAmount() == -1) {
            holder.tvAmount.setVisibility(View.GONE);
        } else {
            holder.tvAmount.setVisibility(View.VISIBLE);
        }

        if (itemList.get(pos).getSectionName() != null) {
            holder.tvSectionName.setVisibility(View.VISIBLE);
            holder.tvSectionName.setText(itemList.get(pos).getSectionName());
        } else {
            holder.tvSectionName.setVisibility(View.GONE);
        }

        if (itemList.get(pos).getTitle() != null) {
            holder.tvTitle.setText(String.valueOf(itemList.get(pos).getTitle()));
        }

        // If the row has a user, the user's name replaces the title as the visible text.
        if (itemList.get(pos).getUser() != null) {

            Log.e("user", itemList.get(pos).getUser().toString());

            holder.tvTitle.setText(String.valueOf(itemList.get(pos).getUser().getName()));

        }

    }

    /**
     * Both potion handlers run, but each checks the title, so at most one of them acts. After that
     * the row is rebound to show the smaller amount. Every title check here calls equals on the
     * title, so a tapped row needs one.
     */
    private void prepareOnTitleClick(RightDrawerVHItems holder, int pos) {
        //If amount > 0 then we show in ui that we clicked
        //on title to use health or mana potion
        //For items other than potions we show the user's profile
        if (itemList.get(pos).getAmount() > 0) {
            drawerLayout.closeDrawers();

            prepareOnHeathPotionClick(pos, holder);

            prepareOnManaPotionClick(pos, holder);

            notifyItemChanged(pos);
        }
        if (!itemList.get(pos).getTitle().equals(context.getString(R.string.health_potion))
                && !itemList.get(pos).getTitle().equals(context.getString(R.string.mana_potion))) {

            // Every non-potion row opens the profile dialog, whatever its amount.
            new UserDialog(context, login, itemList.get(pos).getUser()).show();
        }
    }

    /**
     * A long press only explains what the potion does; it uses nothing up.
     */
    private void prepareOnTitleLongClick(int pos) {
        if (itemList.get(pos).getTitle().equals(context.getString(R.string.health_potion))) {
            Toast.makeText(context, context.getString(R.string.health_potion_heals), Toast.LENGTH_SHORT).show();
        }

        if (itemList.get(pos).getTitle().equals(context.getString(R.string.mana_potion))) {
            Toast.makeText(context, context.getString(R.string.mana_potion_heals), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toast and the Firebase delete both use the title, so they must run before the entry
     * leaves the list.
     */
    private void prepareOnRemoveClick(int pos) {
        Toast.makeText(context, String.format(context.getString(R.string.you_removed), itemList.get(pos).getTitle()), Toast.LENGTH_LONG).show();

        firebaseDbModel.deleteFromObserved(login, itemList.get(pos).getTitle());

        itemList.remove(pos);
        // A full refresh is used because removing shifts every later row. Each row must be rebound
        // so the positions captured by its listeners match the list again.
        notifyDataSetChanged();
    }

    /**
     * Offline, the stored counter drops by one and profile row "1" gains 5 MP, capped at the
     * maximum. For example, 48 of 50 becomes 53 and is then set back to 50. Online, only the
     * section name and the toast change.
     */
    private void prepareOnManaPotionClick(int pos, RecyclerView.ViewHolder holder) {
        if (itemList.get(pos).getTitle().equals(context.getString(R.string.mana_potion))) {
            ((RightDrawerVHItems) holder).tvSectionName.setVisibility(View.VISIBLE);

            if (!onlineGame) {
                // A missing preference is read as 0, so the stored counter can drop below zero.
                editor.putInt("mpPotionCount", pref.getInt("mpPotionCount", 0) - 1).apply();

                dbHelper.setMp("1", dbHelper.getProfile().getMp() + 5);

                tvMpAkt.setText(String.valueOf(dbHelper.getProfile().getMp()));

                if (dbHelper.getProfile().getMp() > dbHelper.getProfile().getMpMax()) {
                    dbHelper.setMp("1", dbHelper.getProfile().getMpMax());

                    tvMpAkt.setText(String.valueOf(dbHelper.getProfile().getMp()));
                }

                itemList.get(pos).setAmount(itemList.get(pos).getAmount() - 1);
            }

            Toast.makeText(context, "You used mana potion", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This works like the mana case with a 50 HP gain. For example, 80 of 100 HP rises to 130 and
     * is then capped to 100. The item's amount drops by one, and the caller's notifyItemChanged
     * shows the new value.
     */
    private void prepareOnHeathPotionClick(int pos, RecyclerView.ViewHolder holder) {
        if (itemList.get(pos).getTitle().equals(context.getString(R.string.health_potion))) {
            ((RightDrawerVHItems) holder).tvSectionName.setVisibility(View.VISIBLE);

            if (!onlineGame) {
                editor.putInt("hpPotionCount", pref.getInt("hpPotionCount", 0) - 1).apply();

                dbHelper.setHp("1", dbHelper.getProfile().getHp() + 50);
                tvHpAkt.setText(String.valueOf(dbHelper.getProfile().getHp()));

                if (dbHelper.getProfile().getHp() > dbHelper.getProfile().getHpMax()) {
                    dbHelper.setHp("1", dbHelper.getProfile().getHpMax());
                    tvHpAkt.setText(String.valueOf(dbHelper.getProfile().getHp()));
                }

                itemList.get(pos).setAmount(itemList.get(pos).getAmount() - 1);
            }
            Toast.makeText(context, "You used health potion", Toast.LENGTH_LONG).show();
        }
    }

    //We define view type so we can later use the
    //view type in onBindViewHolder to choose
    //when to create header and items views
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        else return 1;
    }

    /**
     * Holds every header view; onCreatePrepareHeader copies these into the adapter's own public
     * fields.
     */
    public static class RightDrawerVHHeader extends RecyclerView.ViewHolder {

        public TextView tvMode, tvHpMax, tvHpAkt, tvMpMax, tvMpAkt, tvName, tvNameValue,
                tvLvl, tvExp, tvExpRequired, tvGold;
        public ImageView ivGoldIcon;
        public View borderView;

        public RightDrawerVHHeader(@NonNull View itemView) {
            super(itemView);

            tvMode = itemView.findViewById(R.id.tvMode);
            tvHpMax = itemView.findViewById(R.id.tvHpMax);
            tvHpAkt = itemView.findViewById(R.id.tvHpAkt);
            tvMpMax = itemView.findViewById(R.id.tvMpMax);
            tvMpAkt = itemView.findViewById(R.id.tvMpAkt);
            tvName = itemView.findViewById(R.id.tvName);
            tvNameValue = itemView.findViewById(R.id.tvNameValue);
            tvLvl = itemView.findViewById(R.id.tvLvl);
            tvExp = itemView.findViewById(R.id.tvExp);
            tvExpRequired = itemView.findViewById(R.id.tvExpRequired);
            ivGoldIcon = itemView.findViewById(R.id.ivGoldIcon);
            tvGold = itemView.findViewById(R.id.tvGoldValue);
            borderView = itemView.findViewById(R.id.borderView);
        }
    }

    /**
     * Holds the views of one item row. tvSubtitle is looked up but never set during binding.
     */
    public static class RightDrawerVHItems extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        RelativeLayout expandableLayout;
        ImageView ivIcon, ivRemove, ivExpandDirection;
        TextView tvTitle, tvSubtitle, tvAmount, tvSectionName;

        public RightDrawerVHItems(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.llItem);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvSectionName = itemView.findViewById(R.id.tvSectionName);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvSubtitle = itemView.findViewById(R.id.tvSubtitle);
            ivRemove = itemView.findViewById(R.id.ivRemove);
            ivExpandDirection = itemView.findViewById(R.id.ivExpandDirection);
        }
    }

}
