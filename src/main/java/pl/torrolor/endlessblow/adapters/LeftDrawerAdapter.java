/*
 * Drives the game's left navigation drawer: row 0 shows a header, and every other row shows an
 * icon, a title and an optional count badge from drawerItemList. Tapping a row closes the drawer
 * and runs an action chosen by matching the row title against string resources. Most actions open
 * a dialog backed by DBHelper or RestModel; others open an external viewer or leave to the home
 * screen. The adapter also owns one long-lived profile dialog, where pending points are spread
 * over HP, MP, strength and speed and then written to the local profile (offline) or sent through
 * RestModel (online). RestModel reports back through the four implemented callback interfaces,
 * which toggle progress bars and store the online unassigned-point cap in pointsUnassOnline.
 */
package pl.torrolor.endlessblow.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.IntStream;
import com.annimon.stream.Stream;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.interfaces.OnCopyPointsUnass;
import pl.torrolor.endlessblow.interfaces.OnPointsUnassDownloaded;
import pl.torrolor.endlessblow.interfaces.OnSearchReports;
import pl.torrolor.endlessblow.interfaces.OnSearchUsers;
import pl.torrolor.endlessblow.model.ChibiCharacter;
import pl.torrolor.endlessblow.model.LeftDrawerItem;
import pl.torrolor.endlessblow.model.PrivateMessage;
import pl.torrolor.endlessblow.model.RestModel;
import pl.torrolor.endlessblow.model.RightDrawerItem;
import pl.torrolor.endlessblow.model.User;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.SemiTransparentDialog;
import pl.torrolor.endlessblow.utility.DBHelper;

/**
 * Passes itself to RestModel as the listener for search progress, report progress and downloaded
 * point counts, and as the target that receives the copied unassigned-point value.
 */
public class LeftDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnSearchUsers, OnSearchReports, OnPointsUnassDownloaded, OnCopyPointsUnass {
    RestModel restModel;
    private TabLayout tabLayout;
    private Button bSearchOk;
    /**
     * Position 0 is always drawn as the header, so item 0 is never bound as a clickable row.
     */
    public List<LeftDrawerItem> drawerItemList;
    Activity activity;
    DrawerLayout drawerLayout;
    GameMainSurface gs;
    private ProgressBar pbSearch;
    private ProgressBar pbReports;
    private RecyclerView rvReports;
    private RecyclerView rvPrivateMessage;
    private RecyclerView rvSearch;
    private RecyclerView rvLeft;
    private Button bSearch;
    private SearchAdapter searchAdapter;
    /**
     * Kept across openings of the search dialog; the same list instance backs each new
     * SearchAdapter, so clearing it empties what that adapter shows.
     */
    private final List<User> searchItems = new ArrayList<>();
    /**
     * Both message lists are reused between tab switches and refilled from the database whenever a
     * tab is selected.
     */
    private final ArrayList<PrivateMessage> privateReceivedMessageItems = new ArrayList<>();
    private final ArrayList<PrivateMessage> privateSentMessageItems = new ArrayList<>();
    private PrivateMessagesAdapter privateMessageAdapter;
    private final DBHelper dbHelper;
    private final boolean onlineGame;
    /**
     * Built once in the constructor and shown again on each profile tap, so the same views,
     * pending counts and labels carry over from one showing to the next.
     */
    public Dialog profileDialog;
    /**
     * Holds the last remaining-points value written to pointsToAssignTv by a plus or minus button;
     * the label, not this field, is what the handlers read back.
     */
    public int pointsToAssign;
    public TextView pointsToAssignTv;
    /**
     * Pending points per stat that are not yet confirmed; each stays within 0 and the current cap,
     * and all four are set back to 0 only by the OK button.
     */
    public int countHpPoints;
    public int countMpPoints;
    public int countStrengthPoints;
    public int countSpeedPoints;
    public TextView hpBaseTv;
    public TextView mpBaseTv;
    public TextView strengthBaseTv;
    public TextView speedBaseTv;
    /**
     * Show the pending counts next to the base values; the minus buttons read these labels to
     * decide whether a point can be taken back.
     */
    public TextView hpTempTv;
    public TextView mpTempTv;
    public TextView strengthTempTv;
    public TextView speedTempTv;
    private EditText etSearch;
    private CheckBox cbOnline;
    List<RightDrawerItem> rightItems;
    RightDrawerAdapter rightAdapter;
    /**
     * Online cap on unassigned points, set from the server value by onPointsUnassDownloaded and
     * onCopyPointsUnass and lowered by the OK handler after points are spent.
     */
    private int pointsUnassOnline;
    /**
     * Changed only by the OK handler, which adds the points spent in that round and sends the new
     * total.
     */
    private int pointsAssOnline;

    /**
     * gs is assigned before initProfileDialog runs, because building the dialog reads the game
     * context and resources from it.
     */
    public LeftDrawerAdapter(Activity activity, List<LeftDrawerItem> drawerItemList, DrawerLayout drawerLayout, GameMainSurface gs, boolean onlineGame, List<RightDrawerItem> rightItems, RightDrawerAdapter rightAdapter, RecyclerView rvLeft) {
        this.activity = activity;
        this.drawerItemList = drawerItemList;
        this.drawerLayout = drawerLayout;
        this.onlineGame = onlineGame;
        this.gs = gs;
        this.rightItems = rightItems;
        this.rightAdapter = rightAdapter;
        this.rvLeft = rvLeft;
        dbHelper = new DBHelper(activity.getApplicationContext());
        // The returned database is not kept; the call only opens the database before any later
        // query.
        dbHelper.getReadableDatabase();
        restModel = new RestModel(activity);
        // Must come last: the profile dialog wires its buttons to fields and helpers that are set
        // above.
        initProfileDialog();
    }

    /**
     * View types come from getItemViewType, so only 0 (header) and 1 (row) occur; any other value
     * throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_left_header, parent, false);
            return new LeftDrawerVHHeader(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_left_item, parent, false);
            return new LeftDrawerVHItems(v);
        } else
            throw new RuntimeException("There is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
    }

    /**
     * Header holders get no binding here, so the header keeps whatever its layout shows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // A null entry skips text and icon binding but still gets a click listener attached.
        if (holder instanceof LeftDrawerVHItems) {
            if (drawerItemList.get(pos) != null) {
                prepareItems((LeftDrawerVHItems) holder, pos);
            }

            ((LeftDrawerVHItems) holder).llItem.setOnClickListener(v -> {
                drawerLayout.closeDrawers();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.messages_drawer)))
                    prepareMessageItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.profile_drawer)))
                    profileDialog.show();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.fight_report)))
                    prepareFightReportsItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.help_drawer)))
                    prepareHelpItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.search_drawer)))
                    prepareSearchItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.ranking_drawer)))
                    prepareRankingItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.statistics_drawer)))
                    prepareStatisticsItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.settings_drawer)))
                    prepareSettingsItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.forum_drawer)))
                    prepareForumItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.about_drawer)))
                    prepareAboutItem();
                if (drawerItemList.get(pos).getTitle().equals(activity.getString(R.string.exit_drawer)))
                    prepareExitItem();
                // Rebinds the tapped row from drawerItemList after the action has run.
                notifyItemChanged(pos);
            });
        }
    }

    @Override
    public int getItemCount() {
        return drawerItemList.size();
    }

    /**
     * Example: a list of 11 items gives one header at 0 and ten rows at 1 to 10.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else return 1;
    }

    /**
     * Holds the views of a clickable drawer row; the count view is shown or hidden per item by
     * prepareItems.
     */
    public static class LeftDrawerVHItems extends RecyclerView.ViewHolder {
        LinearLayout llItem;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvCount;

        public LeftDrawerVHItems(View itemView) {
            super(itemView);
            llItem = itemView.findViewById(R.id.llItem);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCount = itemView.findViewById(R.id.tvCount);
        }
    }

    /**
     * Holds the header's single text view.
     */
    public static class LeftDrawerVHHeader extends RecyclerView.ViewHolder {
        public TextView tvHeader;

        public LeftDrawerVHHeader(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
        }
    }

    /**
     * Needs the profile dialog built first, since it looks up the labels inside it. The
     * unassigned-point request gets this as both the download listener and the copy target, so its
     * answer ends up in pointsUnassOnline; the statistics request gets the four base labels and
     * the given character.
     */
    public void onProfileCreatedOnline(final String login, ChibiCharacter cc) {
        pointsToAssignTv = profileDialog.findViewById(R.id.freePointsToAssignValue);
        restModel.getPointsUnass(login, pointsToAssignTv, this, this);
        hpBaseTv = profileDialog.findViewById(R.id.hpBase);
        mpBaseTv = profileDialog.findViewById(R.id.mpBase);
        strengthBaseTv = profileDialog.findViewById(R.id.strengthBase);
        speedBaseTv = profileDialog.findViewById(R.id.speedBase);
        Log.e("hpBase", hpBaseTv.toString());
        restModel.getPlayerStatistics(login, hpBaseTv, mpBaseTv, strengthBaseTv, speedBaseTv, cc);
    }

    /**
     * For each stat the stored profile value is written both to its base label and to gs.chibi1,
     * so the dialog and the live character start from the same numbers.
     */
    public void onProfileCreatedOffline() {
        pointsToAssignTv = profileDialog.findViewById(R.id.freePointsToAssignValue);
        pointsToAssignTv.setText(String.valueOf(dbHelper.getProfile().getLvlPointsUn()));
        hpBaseTv = profileDialog.findViewById(R.id.hpBase);
        mpBaseTv = profileDialog.findViewById(R.id.mpBase);
        strengthBaseTv = profileDialog.findViewById(R.id.strengthBase);
        speedBaseTv = profileDialog.findViewById(R.id.speedBase);
        hpBaseTv.setText(String.valueOf(dbHelper.getProfile().getHpMax()));
        gs.chibi1.setHpMax(dbHelper.getProfile().getHpMax());
        mpBaseTv.setText(String.valueOf(dbHelper.getProfile().getMpMax()));
        gs.chibi1.setMpMax(dbHelper.getProfile().getMpMax());
        strengthBaseTv.setText(String.valueOf(dbHelper.getProfile().getStrength()));
        gs.chibi1.setStrength(dbHelper.getProfile().getStrength());
        speedBaseTv.setText(String.valueOf(dbHelper.getProfile().getSpeed()));
        gs.chibi1.setSpeed(dbHelper.getProfile().getSpeed());
    }


    /**
     * pbSearch is assigned only when the search dialog is built, so these two callbacks act on the
     * most recently opened search dialog.
     */
    @Override
    public void onSearchUsersStarted() {
        pbSearch.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchUsersFinished() {
        pbSearch.setVisibility(View.INVISIBLE);
    }

    /**
     * pbReports is assigned in prepareFightReportsItem, so these act on the most recently opened
     * reports dialog.
     */
    @Override
    public void onSearchReportsStarted() {
        pbReports.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchReportsFinished() {
        pbReports.setVisibility(View.INVISIBLE);
    }

    /**
     * Integer.parseInt throws NumberFormatException if the server text is not a whole number. Both
     * calls in this class pass this as the copy target, so the forwarded value lands in
     * pointsUnassOnline again.
     */
    @Override
    public void onPointsUnassDownloaded(String s, OnCopyPointsUnass onCopyPointsUnass) {
        pointsUnassOnline = Integer.parseInt(s);
        onCopyPointsUnass.onCopyPointsUnass(pointsUnassOnline);
    }

    /**
     * The badge is shown only for a count above zero; for example 3 shows "3", while 0 or a
     * negative count hides it with GONE so it takes no space.
     */
    private void prepareItems(LeftDrawerVHItems li, int pos) {
        li.tvTitle.setText(drawerItemList.get(pos).getTitle());
        li.ivIcon.setImageResource(drawerItemList.get(pos).getIcon());

        if (drawerItemList.get(pos).getCount() > 0) {
            li.tvCount.setVisibility(View.VISIBLE);
            li.tvCount.setText(String.valueOf(drawerItemList.get(pos).getCount()));
        } else {
            li.tvCount.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh dialog each time; the first tab lists received messages for the current
     * login, the other lists sent messages filtered to those from the current login.
     */
    void prepareMessageItem() {
        final Dialog dialog = new SemiTransparentDialog(activity, R.layout.private_messages_layout);
        rvPrivateMessage = dialog.findViewById(R.id.rvPrivateMessage);
        rvPrivateMessage.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        tabLayout = dialog.findViewById(R.id.tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The selected position decides the list, so the tab argument itself is not used.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    if (privateReceivedMessageItems.size() > 0)
                        privateReceivedMessageItems.clear();
                    // Received messages are filtered by the database query with the login; sent
                    // messages below are filtered here in memory by sender.
                    privateReceivedMessageItems.addAll(dbHelper.getReceivedMessages(((GameActivity) activity).getLogin()));
                    privateMessageAdapter = new PrivateMessagesAdapter(activity, privateReceivedMessageItems);

                } else {
                    if (privateSentMessageItems.size() > 0)
                        privateSentMessageItems.clear();
                    privateSentMessageItems.addAll(Stream.of(dbHelper.getSentMessages()).filter(message -> message.getFrom().equals(((GameActivity) gs.getGameContext()).getLogin())).collect(Collectors.toList()));
                    // A new adapter is made on every tab switch, wrapping the list that was just
                    // refilled.
                    privateMessageAdapter = new PrivateMessagesAdapter(activity, privateSentMessageItems);
                }

                rvPrivateMessage.setAdapter(privateMessageAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Switch away and back so the listener fires and loads the first tab
        tabLayout.selectTab(tabLayout.getTabAt(1));
        tabLayout.selectTab(tabLayout.getTabAt(0));
        dialog.show();
    }

    /**
     * pbReports is assigned before getReports runs, because that call gets this as its
     * OnSearchReports listener and may toggle the bar.
     */
    private void prepareFightReportsItem() {
        final Dialog dialog = new SemiTransparentDialog(activity, R.layout.reports_layout);

        pbReports = dialog.findViewById(R.id.reports_progress_bar);
        rvReports = dialog.findViewById(R.id.rv_reports);
        restModel.getReports(rvReports, this, ((GameActivity) gs.getGameContext()).getLogin());
        bSearchOk = dialog.findViewById(R.id.dialogButtonOK);
        bSearchOk.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Not cancelable, so only the OK button closes the help text.
     */
    private void prepareHelpItem() {
        AlertDialog.Builder materialDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        materialDialog.setTitle(R.string.help);
        materialDialog.setMessage(R.string.help_content);
        materialDialog.setCancelable(false);
        materialDialog.setNeutralButton("OK", (dialog, id) -> dialog.dismiss());
        materialDialog.show();
    }

    /**
     * pbSearch is assigned before getUsers is called with this as its OnSearchUsers listener, so
     * the progress callbacks have a bar to toggle.
     */
    private void prepareSearchItem() {
        final Dialog dialog = new SemiTransparentDialog(activity, R.layout.search_layout);
        pbSearch = dialog.findViewById(R.id.searchProgressBar);
        rvSearch = dialog.findViewById(R.id.rvSearch);
        etSearch = dialog.findViewById(R.id.etSearch);
        cbOnline = dialog.findViewById(R.id.cbOnline);
        bSearch = dialog.findViewById(R.id.bSearch);

        // The users returned here are appended to the shared searchItems list, which the adapter
        // created next wraps.
        searchItems.addAll(restModel.getUsers(rvSearch, this, rightItems, rightAdapter, ((GameActivity) gs.getGameContext()).getLogin()));
        searchAdapter = new SearchAdapter(activity, searchItems, rightItems, rightAdapter, ((GameActivity) gs.getGameContext()).getLogin());
        rvSearch.setAdapter(searchAdapter);
        // Each press sends a filtered query using the typed text and the online checkbox; rvSearch
        // is handed over with it, so results are placed into that list by RestModel.
        bSearch.setOnClickListener(v ->
                restModel.getSpecificUsers(rvSearch, etSearch.getText().toString(), cbOnline.isChecked(), this, rightItems, rightAdapter, ((GameActivity) gs.getGameContext()).getLogin()));

        bSearchOk = dialog.findViewById(R.id.dialogButtonOK);
        // Clears the shared list so the next search starts from an empty list, and notifies the
        // right drawer adapter that it may have changed.
        bSearchOk.setOnClickListener(v -> {
            searchItems.clear();
            rightAdapter.notifyDataSetChanged();
            rvSearch.setAdapter(searchAdapter);
        });

        dialog.show();
    }

    private void prepareRankingItem() {

    }

    /**
     * Opens a statistics dialog whose big progress bar stays visible until all three requests have
     * reported back.
     */
    private void prepareStatisticsItem() {
        final Dialog dialog = new SemiTransparentDialog(activity, R.layout.statistics);
        final ProgressBar progressBar = dialog.findViewById(R.id.bigProgressBar);
        final MutableLiveData<boolean[]> liveData = new MutableLiveData<>();
        // One flag per request: all users, users online, and max online. The same LiveData goes to
        // all three calls, and each answer sets its flag through it.
        liveData.setValue(new boolean[]{false, false, false});

        TextView allUsers = dialog.findViewById(R.id.usersRegisteredValue);
        TextView onlineUsers = dialog.findViewById(R.id.usersOnlineValue);
        TextView maxNumberOnlineValue = dialog.findViewById(R.id.maxNumberOnlineValue);
        // Each request gets its own label to fill, plus the shared flag holder.
        restModel.getAllUsers(liveData, allUsers);
        restModel.getUsersOnline(liveData, onlineUsers);
        restModel.getMaxNumberOfUsersOnline(liveData, maxNumberOnlineValue);

        // The activity must be a LifecycleOwner for this cast. Example: flags [true, false, true]
        // keep the bar visible; once the last request sets [true, true, true], the bar is hidden.
        liveData.observe((LifecycleOwner) activity, new Observer<boolean[]>() {
            @Override
            public void onChanged(boolean[] booleans) {
                if (IntStream.range(0, booleans.length).mapToObj(i -> booleans[i]).allMatch(a -> a == true)) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        dialog.show();
    }

    /**
     * The switch can be changed only in an online game; its state is stored under "switchState"
     * and reads as on (true) when nothing has been stored yet.
     */
    private void prepareSettingsItem() {
        final Dialog dialog = new SemiTransparentDialog(activity, R.layout.settings_layout);
        final SwitchCompat switchCompat = dialog.findViewById(R.id.sShowYourOnlinePosition);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        switchCompat.setEnabled(((GameActivity) gs.getGameContext()).isOnlineGame());
        switchCompat.setChecked(sp.getBoolean("switchState", true));

        // One editor is created and reused by the listener; each change is saved at once with
        // apply, which writes in the background.
        SharedPreferences.Editor editor = sp.edit();
        switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            editor.putBoolean("switchState", b);
            editor.apply();
        });

        dialog.show();
    }

    /**
     * Hands the address to any installed app that can view it, through an ACTION_VIEW intent.
     */
    private void prepareForumItem() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community-board.example/"));
        activity.startActivity(intent);
    }

    /**
     * Same layout as the help dialog, with a literal title and only an OK button to close it.
     */
    private void prepareAboutItem() {
        AlertDialog.Builder materialDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        materialDialog.setTitle("About");
        materialDialog.setMessage(R.string.about_content);
        materialDialog.setCancelable(false);
        materialDialog.setNeutralButton("OK", (dialog, id) -> dialog.dismiss());
        materialDialog.show();
    }

    /**
     * Brings up the home screen, then finishes this activity so it is removed rather than left
     * behind it.
     */
    private void prepareExitItem() {
        Intent back = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(back);
        activity.finish();
    }

    /**
     * Wires the profile dialog's stat buttons. The cap is the stored lvlPointsUn offline or
     * pointsUnassOnline online; onlineGame is final, so only one branch of each handler ever
     * applies. Example with cap 5 and remaining 5: two HP+ presses give HP pending 2 and remaining
     * 3, one MP+ gives remaining 2, and one HP- gives HP pending 1 and remaining 3.
     */
    private void configureStatisticsDialog() {
        hpTempTv = profileDialog.findViewById(R.id.hpTemporary);
        hpTempTv.setText("0");
        mpTempTv = profileDialog.findViewById(R.id.mpTemporary);
        mpTempTv.setText("0");
        strengthTempTv = profileDialog.findViewById(R.id.strengthTemporary);
        strengthTempTv.setText("0");
        speedTempTv = profileDialog.findViewById(R.id.speedTemporary);
        speedTempTv.setText("0");
        Button hpPlus = profileDialog.findViewById(R.id.hpPlus);
        // A point is added only while the remaining label is above 0 and this stat's pending count
        // is below the cap; the remaining count is read from its label each time, so that label is
        // the source of truth.
        hpPlus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countHpPoints < dbHelper.getProfile().getLvlPointsUn()) {
                    countHpPoints += 1;
                    hpTempTv.setText(String.valueOf(countHpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countHpPoints < pointsUnassOnline) {
                    countHpPoints += 1;
                    hpTempTv.setText(String.valueOf(countHpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        // A point is taken back only while this stat's pending label is above 0 and the remaining
        // label is below the cap, so remaining can never rise past the cap.
        Button hpMinus = profileDialog.findViewById(R.id.hpMinus);
        hpMinus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(hpTempTv.getText().toString()) > 0 && dbHelper.getProfile().getLvlPointsUn() > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countHpPoints -= 1;
                    hpTempTv.setText(String.valueOf(countHpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(hpTempTv.getText().toString()) > 0 && pointsUnassOnline > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countHpPoints -= 1;
                    hpTempTv.setText(String.valueOf(countHpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        // MP buttons follow the same add and take-back rules as HP, using countMpPoints and
        // mpTempTv.
        Button mpPlus = profileDialog.findViewById(R.id.mpPlus);
        mpPlus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countMpPoints < dbHelper.getProfile().getLvlPointsUn()) {
                    countMpPoints += 1;
                    mpTempTv.setText(String.valueOf(countMpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countMpPoints < pointsUnassOnline) {
                    countMpPoints += 1;
                    mpTempTv.setText(String.valueOf(countMpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        Button mpMinus = profileDialog.findViewById(R.id.mpMinus);
        mpMinus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(mpTempTv.getText().toString()) > 0 && dbHelper.getProfile().getLvlPointsUn() > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countMpPoints -= 1;
                    mpTempTv.setText(String.valueOf(countMpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(mpTempTv.getText().toString()) > 0 && pointsUnassOnline > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countMpPoints -= 1;
                    mpTempTv.setText(String.valueOf(countMpPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        // Strength buttons follow the same rules, using countStrengthPoints and strengthTempTv.
        Button strengthPlus = profileDialog.findViewById(R.id.strengthPlus);
        strengthPlus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countStrengthPoints < dbHelper.getProfile().getLvlPointsUn()) {
                    countStrengthPoints += 1;
                    strengthTempTv.setText(String.valueOf(countStrengthPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countStrengthPoints < pointsUnassOnline) {
                    countStrengthPoints += 1;
                    strengthTempTv.setText(String.valueOf(countStrengthPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        Button strengthMinus = profileDialog.findViewById(R.id.strengthMinus);
        strengthMinus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(strengthTempTv.getText().toString()) > 0 && dbHelper.getProfile().getLvlPointsUn() > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countStrengthPoints -= 1;
                    strengthTempTv.setText(String.valueOf(countStrengthPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(strengthTempTv.getText().toString()) > 0 && pointsUnassOnline > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countStrengthPoints -= 1;
                    strengthTempTv.setText(String.valueOf(countStrengthPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        // Speed buttons follow the same rules, using countSpeedPoints and speedTempTv.
        Button speedPlus = profileDialog.findViewById(R.id.speedPlus);
        speedPlus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countSpeedPoints < dbHelper.getProfile().getLvlPointsUn()) {
                    countSpeedPoints += 1;
                    speedTempTv.setText(String.valueOf(countSpeedPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(pointsToAssignTv.getText().toString()) > 0 && countSpeedPoints < pointsUnassOnline) {
                    countSpeedPoints += 1;
                    speedTempTv.setText(String.valueOf(countSpeedPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) - 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        Button speedMinus = profileDialog.findViewById(R.id.speedMinus);
        speedMinus.setOnClickListener(v -> {
            if (!onlineGame) {
                if (Integer.parseInt(speedTempTv.getText().toString()) > 0 && dbHelper.getProfile().getLvlPointsUn() > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countSpeedPoints -= 1;
                    speedTempTv.setText(String.valueOf(countSpeedPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
            if (onlineGame) {
                if (Integer.parseInt(speedTempTv.getText().toString()) > 0 && pointsUnassOnline > Integer.parseInt(pointsToAssignTv.getText().toString())) {
                    countSpeedPoints -= 1;
                    speedTempTv.setText(String.valueOf(countSpeedPoints));
                    pointsToAssign = Integer.parseInt(pointsToAssignTv.getText().toString()) + 1;
                    pointsToAssignTv.setText(String.valueOf(pointsToAssign));
                }
            }
        });
        // Only hides the dialog; pending counts and labels stay as they are and reappear on the
        // next show.
        Button cancel = profileDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> profileDialog.dismiss());
        Button ok = profileDialog.findViewById(R.id.ok);
        // Each new stat value is base plus pending, read from the labels; for example HP base 100
        // with 2 pending gives 102. The spent total is the sum of the four pending values.
        ok.setOnClickListener(v -> {
            int hpBase = Integer.parseInt(hpBaseTv.getText().toString());
            int hpTemp = Integer.parseInt(hpTempTv.getText().toString());
            int mpBase = Integer.parseInt(mpBaseTv.getText().toString());
            int mpTemp = Integer.parseInt(mpTempTv.getText().toString());
            int strengthBase = Integer.parseInt(strengthBaseTv.getText().toString());
            int strengthTemp = Integer.parseInt(strengthTempTv.getText().toString());
            int speedBase = Integer.parseInt(speedBaseTv.getText().toString());
            int speedTemp = Integer.parseInt(speedTempTv.getText().toString());
            int hpBaseToDb = hpBase + hpTemp;
            int mpBaseToDb = mpBase + mpTemp;
            int strengthBaseToDb = strengthBase + strengthTemp;
            int speedBaseToDb = speedBase + speedTemp;
            if (!onlineGame) {
                // Offline, the assigned count rises and the unassigned count falls by the same
                // spent total, then each stat is stored with its new value.
                dbHelper.setLvlPointsAs("1", dbHelper.getProfile().getLvlPointsAs() + hpTemp + mpTemp + strengthTemp + speedTemp);
                dbHelper.setLvlPointsUn("1", dbHelper.getProfile().getLvlPointsUn() - hpTemp - mpTemp - strengthTemp - speedTemp);
                dbHelper.setHpMax("1", hpBaseToDb);
                dbHelper.setMpMax("1", mpBaseToDb);
                dbHelper.setStrength("1", strengthBaseToDb);
                dbHelper.setSpeed("1", speedBaseToDb);
            }
            // Online writes are separate requests for points and each stat, all keyed by the
            // current login. The online point counts follow what was sent, for the next round.
            if (onlineGame) {
                // The compound assignments run before each call, so the value sent is the updated
                // field; for example pointsUnassOnline 5 with 3 spent sends 2 and leaves the field
                // at 2.
                restModel.setPointsAss(((GameActivity) gs.getGameContext()).getLogin(), pointsAssOnline += hpTemp + mpTemp + strengthTemp + speedTemp);
                restModel.setPointsUnass(((GameActivity) gs.getGameContext()).getLogin(), pointsUnassOnline -= hpTemp + mpTemp + strengthTemp + speedTemp);
                restModel.setHpStat(((GameActivity) gs.getGameContext()).getLogin(), hpBaseToDb);
                restModel.setMpStat(((GameActivity) gs.getGameContext()).getLogin(), mpBaseToDb);
                restModel.setStrengthStat(((GameActivity) gs.getGameContext()).getLogin(), strengthBaseToDb);
                restModel.setAttackSpeedStat(((GameActivity) gs.getGameContext()).getLogin(), speedBaseToDb);
            }
            // Resets the dialog for the next round: base labels show the new values and pending
            // labels and counts return to 0. The remaining label is left as is, since the plus and
            // minus presses already lowered it.
            hpBaseTv.setText(String.valueOf(hpBaseToDb));
            mpBaseTv.setText(String.valueOf(mpBaseToDb));
            strengthBaseTv.setText(String.valueOf(strengthBaseToDb));
            speedBaseTv.setText(String.valueOf(speedBaseToDb));
            hpTempTv.setText("0");
            mpTempTv.setText("0");
            strengthTempTv.setText("0");
            speedTempTv.setText("0");
            countHpPoints = 0;
            countMpPoints = 0;
            countStrengthPoints = 0;
            countSpeedPoints = 0;
            // Pushes the new values into the live character, and the new HP and MP maximums into
            // the main screen labels.
            gs.chibi1.setHpMax(hpBaseToDb);
            gs.chibi1.setMpMax(mpBaseToDb);
            gs.chibi1.setStrength(strengthBaseToDb);
            gs.chibi1.setSpeed(speedBaseToDb);
            gs.gameMainFragment.getTvHpMax().setText(String.valueOf(hpBaseToDb));
            gs.gameMainFragment.getTvMpMax().setText(String.valueOf(mpBaseToDb));
        });
    }

    /**
     * Uses the game context from gs. Not cancelable, so back presses and outside taps do not close
     * it; only its own buttons do.
     */
    void initProfileDialog() {
        profileDialog = new Dialog(gs.getGameContext());
        profileDialog.setCancelable(false);
        // The title feature must be requested before setContentView, as Android rejects it once
        // content is set.
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(gs.getResources().getColor(R.color.semiTrans)));
        // The layout must be set before configureStatisticsDialog, which finds its buttons and
        // labels inside it.
        profileDialog.setContentView(R.layout.statistics_dialog);
        configureStatisticsDialog();
    }

    /**
     * Offline reads the stored unassigned count into the label. Online repeats the server request
     * from onProfileCreatedOnline with this as both callbacks, which also refreshes
     * pointsUnassOnline.
     */
    public void updatePointsToAssign() {
        if (!onlineGame) {
            pointsToAssignTv.setText(String.valueOf(dbHelper.getProfile().getLvlPointsUn()));
        } else {
            restModel.getPointsUnass(((GameActivity) gs.getGameContext()).getLogin(), pointsToAssignTv, this, this);
        }
    }

    /**
     * Stores the received value as the online cap used by the plus and minus rules and lowered by
     * OK.
     */
    @Override
    public void onCopyPointsUnass(int pointsUnass) {
        pointsUnassOnline = pointsUnass;

    }
}
