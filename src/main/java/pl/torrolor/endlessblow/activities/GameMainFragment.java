/*
 * Runs the main game screen. In onCreate it pulls the models, login, game mode, preferences and
 * DBHelper from the hosting activity. In onViewCreated it finds the views, builds the right and
 * then the left drawer, and starts a repeating redraw of the content frame. Online, the stats,
 * chat, observed players and player positions come through the REST and Firebase models. Offline,
 * they come from the local DBHelper profile and SharedPreferences. The fragment registers itself
 * on the GameMainSurface, and that surface's SurfaceHolder callback fills the stat labels and
 * starts the wait-spinner loop. onPause stops the position loop and enemy attack callbacks and
 * holds the fight.
 */
package pl.torrolor.endlessblow.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.adapters.ChatAdapter;
import pl.torrolor.endlessblow.adapters.LeftDrawerAdapter;
import pl.torrolor.endlessblow.adapters.RightDrawerAdapter;
import pl.torrolor.endlessblow.dialogs.AfterBattleDialog;
import pl.torrolor.endlessblow.dto.UsersOnlineDto2;
import pl.torrolor.endlessblow.interfaces.ContinousInterfaceWPWAB;
import pl.torrolor.endlessblow.interfaces.OnPlayerBeingAttacked;
import pl.torrolor.endlessblow.interfaces.OnRecyclerViewItemExpanded;
import pl.torrolor.endlessblow.interfaces.OnSurfaceViewCreated;
import pl.torrolor.endlessblow.interfaces.RightRecyclerViewAadapterListener;
import pl.torrolor.endlessblow.model.ChibiCharacter;
import pl.torrolor.endlessblow.model.FirebaseDbModel;
import pl.torrolor.endlessblow.model.LeftDrawerItem;
import pl.torrolor.endlessblow.model.RestModel;
import pl.torrolor.endlessblow.model.RightDrawerItem;
import pl.torrolor.endlessblow.other.AppDrawer;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.StateableHandler;
import pl.torrolor.endlessblow.utility.DBHelper;

/**
 * Implements the adapter, surface and model callback interfaces so that all of them call back into
 * this one object, which owns the views they update.
 */
public class GameMainFragment extends Fragment implements ChatAdapter.ItemClickListener, RightRecyclerViewAadapterListener, OnRecyclerViewItemExpanded, OnSurfaceViewCreated, OnPlayerBeingAttacked, ContinousInterfaceWPWAB {

    private FirebaseDbModel firebaseDbModel;
    private RestModel restModel;
    private Runnable sendPositionRunnable;

    private DrawerLayout dLayout;
    private EditText etMsg;
    private GameMainSurface gms;
    private Button bOpenChat;
    private RecyclerView recyclerView;
    private RecyclerView rvLeft;
    private RecyclerView rvRight;

    private boolean isPaused;
    private String login;
    private Spinner spinnerWait;
    private LeftDrawerAdapter leftDrawerAdapter;
    private RightDrawerAdapter rightDrawerAdapter;

    /**
     * Both item lists belong to the fragment instance, not to its view, so they outlive a
     * recreated view; the drawer setup fills them only while they are empty.
     */
    private List<LeftDrawerItem> leftItems =new ArrayList<>();
    private final List<RightDrawerItem> rightItems = new ArrayList<>();
    /**
     * Both handlers use the main looper, so their repeating runnables can change views directly.
     */
    private final Handler handlerSendOnlinePosition = new Handler(Looper.getMainLooper());
    private final StateableHandler handlerRefreshSpinnerAttack = new StateableHandler(Looper.getMainLooper());

    private boolean isSnackbarOpponentIsOfflineFirstTime = true;

    private ViewGroup vg;
    /**
     * Next wait-spinner position; changeSpinnerWaitSelection steps it through 0 to 3 and then
     * wraps it back to 0.
     */
    private int count = 0;
    private int totalExpRequired = 0;

    private Snackbar snackbar = null;

    private TextView tvName;
    private TextView tvNameValue;
    private TextView tvGold;
    private TextView tvLvl;
    private TextView tvExp;
    private TextView tvExpRequired;
    private TextView tvMode;
    private TextView tvHpMax;
    private TextView tvHpAkt;
    private TextView tvMpMax;
    private TextView tvMpAkt;

    private Button bCenterMap;
    private ProgressBar progressBar;
    /**
     * Drives the wait-spinner loop; surfaceDestroyed clears its queue.
     */
    private StateableHandler handlerChangeSpinnerWait = new StateableHandler(Looper.getMainLooper());

    private boolean onlineGame;
    private DBHelper dbHelper;

    /**
     * Copied from the activity in onCreate; the first offline surfaceCreated sets it to true.
     */
    private boolean continueGame;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Offline, surfaceCreated sets this to the experience requirement of the level after the
     * character's current one.
     */
    private int generalExpToLevel;

    /**
     * Created with the fragment itself, so it exists before any view is made.
     */
    public final AfterBattleDialog afterBattleDialog = new AfterBattleDialog(this);

    /**
     * Lets callers restart the wait-spinner cycle from a chosen position.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setGeneralExpToLevel(int generalExpToLevel) {
        this.generalExpToLevel = generalExpToLevel;
    }

    public void setSnackbarOpponentIsOfflineFirstTime(boolean snackbarOpponentIsOfflineFirstTime) {
        isSnackbarOpponentIsOfflineFirstTime = snackbarOpponentIsOfflineFirstTime;
    }

    /**
     * Passing the layout id makes the Fragment base class inflate game_main_fragment and hand it
     * to onViewCreated.
     */
    public GameMainFragment() {
        super(R.layout.game_main_fragment);
    }

    public StateableHandler getHandlerRefreshSpinnerAttack() {
        return handlerRefreshSpinnerAttack;
    }

    public SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }

    public String getLogin() {
        return login;
    }

    public LeftDrawerAdapter getLeftDrawerAdapter() {
        return leftDrawerAdapter;
    }

    public RightDrawerAdapter getRightDrawerAdapter() {
        return rightDrawerAdapter;
    }

    public GameMainSurface getGms() {
        return gms;
    }

    /**
     * These header TextViews stay null until onFinishedCreatingViewHolder copies them from the
     * right drawer header.
     */
    public TextView getTvExp() {
        return tvExp;
    }

    public TextView getTvExpRequired() {
        return tvExpRequired;
    }

    public TextView getTvHpAkt() {
        return tvHpAkt;
    }

    public TextView getTvHpMax() {
        return tvHpMax;
    }

    public TextView getTvLvl() {
        return tvLvl;
    }

    public TextView getTvMpAkt() {
        return tvMpAkt;
    }

    public TextView getTvMpMax() {
        return tvMpMax;
    }

    public TextView getTvNameValue() {
        return tvNameValue;
    }

    public Button getBCenterMap() {
        return bCenterMap;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public StateableHandler getHandlerChangeSpinnerWait() {
        return handlerChangeSpinnerWait;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists, so onViewCreated can already branch on onlineGame and use
        // the models. The hosting activity must be a GameActivity, because it is cast to one.
        getObjectsFromParent();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come first, since every later step uses the views and gms found here.
        initViews(view);

        // Chat and opponent lookup are set up only online. Offline, the
        // chat button is hidden instead.
        if (onlineGame) {
            Log.e("onViewcreateddd", "a");
            configureBottomDrawer(view);
            firebaseDbModel.getChatMsgs(this, recyclerView);
            // Asks which player this login is fighting; the fragment is passed as the listener in
            // two places.
            restModel.whomPlayerIAmFightingWith(login, "", this, null, this, null);
        } else {
            bOpenChat.setVisibility(View.INVISIBLE);
        }

        // Must run before configureRightDrawer: offline, the drawer reads hpPotionCount and
        // mpPotionCount, which this seeds for a new game.
        initFromPreferences();
        addGameSufraceCallback();

        // The right drawer is built first because the left adapter is given rightItems and
        // rightDrawerAdapter; in the opposite order it would receive a null adapter.
        configureRightDrawer();
        configureLeftDrawer();
        refreshSpinnerAttackMenu();

        // Puts the surface view back at 0,0 and clears its move offsets.
        bCenterMap.setOnClickListener(view1 -> {
            gms.setX(0);
            gms.setY(0);
            gms.moveX = 0;
            gms.moveY = 0;
        });

        // Runs in both modes, unlike the lookup above it.
        restModel.whomPlayerWasAttackedBy(login, this, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!onlineGame) {
            // Offline, a stored profile at level 0 is replaced with a new game profile.
            if (dbHelper.getProfile().getLvl() == 0)
                dbHelper.newGameProfile();

            // Set on every offline start, whether or not a new profile was made.
            getPrefsEditor().putBoolean("afterNewGameInit", true).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Restores the listener that surfaceDestroyed clears.
        gms.onSurfaceViewCreated = this;
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;

        // usuwanie referencji do handlerow
        if (gms.enemies.size() > 0)
            gms.currentEnemy.getAttackHandler().removeCallbacksAndMessages(null);
        // Clearing the list drops the other players; online, they come back through
        // getUsersPositions once the surface reports itself again.
        gms.players.clear();
        // Stops the loop started by sendOnlinePosition; onSurfaceViewCreated starts it again.
        handlerSendOnlinePosition.removeCallbacks(sendPositionRunnable);
        handlerChangeSpinnerWait.removeCallbacks(null);
        // Flags the surface to hold the fight while the fragment is paused.
        gms.fightOnHold = true;
    }

    @Override
    public void onFinishedCreatingViewHolder() {
        // Called once the right adapter has built its header holder; the stat labels written by
        // setTvsOnline and setTvsOffline exist only after this.
        tvLvl = rightDrawerAdapter.header.tvLvl;
        tvExp = rightDrawerAdapter.header.tvExp;
        tvExpRequired = rightDrawerAdapter.header.tvExpRequired;
        tvMode = rightDrawerAdapter.header.tvMode;
        tvHpMax = rightDrawerAdapter.header.tvHpMax;
        tvHpAkt = rightDrawerAdapter.header.tvHpAkt;
        tvMpMax = rightDrawerAdapter.header.tvMpMax;
        tvMpAkt = rightDrawerAdapter.header.tvMpAkt;
        tvName = rightDrawerAdapter.header.tvName;
        tvNameValue = rightDrawerAdapter.header.tvNameValue;
        tvGold = rightDrawerAdapter.header.tvGold;
    }

    @Override
    public void onRecyclerViewItemExpanded(int pos) {
        // Scrolls the right drawer so the item that was just expanded comes into view.
        rvRight.smoothScrollToPosition(pos);
    }

    @Override
    public void onPlayerBeingAttackedChangeFragment(String otherPlayer) {
        // Does nothing unless a player with login otherPlayer is in gms.players. The surface's
        // context must be a GameActivity.
        if (Stream.of(gms.players).anyMatch(m -> m.getLogin().equals(otherPlayer))) {
            Log.e("gs.players", gms.players.toString() + otherPlayer);
            ((GameActivity) gms.getContext()).setPlayerPvp(Stream.of(gms.players).filter(m -> m.getLogin().equals(otherPlayer)).findFirst().get());
            ((GameActivity) gms.getContext()).replaceFragment(new GamePvpFragment(gms));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    // wysylanie wlasnej pozycji do bazy do innych graczy na danej mapie
    // Other players' positions are read from here on, once the surface has its map.
    @Override
    public void onSurfaceViewCreated(ChibiCharacter chibiCharacter) {
        if (onlineGame) {
            sendOnlinePosition(chibiCharacter);
            firebaseDbModel.getUsersPositions(login, gms);
        }
    }

    /**
     * Uses requireActivity, so it throws if the fragment is not attached; login and onlineGame
     * need a GameActivity, the rest a BaseActivity.
     */
    void getObjectsFromParent() {
        restModel = ((BaseActivity) requireActivity()).getRestModel();
        firebaseDbModel = ((BaseActivity) requireActivity()).getFirebaseDbModel();
        login = ((GameActivity) requireActivity()).getLogin();
        onlineGame = ((GameActivity) requireActivity()).isOnlineGame();
        prefs = ((BaseActivity) requireActivity()).getPrefs();
        prefsEditor = ((BaseActivity) requireActivity()).getPrefsEditor();
        continueGame = ((BaseActivity) requireActivity()).isContinueGame();
        dbHelper = ((BaseActivity) requireActivity()).getDbHelper();
    }

    void initViews(View view) {
        vg = view.findViewById(R.id.content_frame);
        spinnerWait = view.findViewById(R.id.spinnerWait);
        bOpenChat = view.findViewById(R.id.bOpenChat);
        dLayout = view.findViewById(R.id.drawer_layout);
        etMsg = view.findViewById(R.id.etChatMyMsg);
        gms = view.findViewById(R.id.gameMainSurface);
        // Registered at once, as well as in onResume, so the callback is in place before the first
        // surface is reported.
        gms.onSurfaceViewCreated = this;
        recyclerView = view.findViewById(R.id.rvChat);
        rvLeft = view.findViewById(R.id.left_rv);
        rvRight = view.findViewById(R.id.right_rv);
        bCenterMap = view.findViewById(R.id.bCenterMap);
        progressBar = view.findViewById(R.id.bigProgressBar);
    }

    void setTvsOnline() {
        tvMode.setText(getResources().getString(R.string.online));
        // A long press on the mode label asks the REST model for server info and consumes the
        // event.
        tvMode.setOnLongClickListener(view -> {
            restModel.getServerInfo();
            return true;
        });

        tvNameValue.setText(login);

        // Each call gets a label together with the player's character gms.chibi1; the models fill
        // them by login.
        restModel.getHpMax(login, tvHpMax, gms.chibi1);
        restModel.getHpAkt(login, tvHpAkt, gms.chibi1);
        restModel.getMpMax(login, tvMpMax, gms.chibi1);
        restModel.getMpAkt(login, tvMpAkt, gms.chibi1);
        firebaseDbModel.getUserLvlExpExpRequired(login, tvLvl, tvExp, tvExpRequired);
        restModel.getGold(login, tvGold, gms.chibi1);
    }

    void setTvsOffline() {
        // Each value comes from a separate dbHelper.getProfile call. The exp-required label is not
        // set here; surfaceCreated sets it.
        tvMode.setText(getString(R.string.offline));
        tvName.setVisibility(View.GONE);
        tvNameValue.setVisibility(View.GONE);
        tvHpMax.setText(String.valueOf(dbHelper.getProfile().getHpMax()));
        tvHpAkt.setText(String.valueOf(dbHelper.getProfile().getHp()));
        tvMpMax.setText(String.valueOf(dbHelper.getProfile().getMpMax()));
        tvMpAkt.setText(String.valueOf(dbHelper.getProfile().getMp()));
        tvLvl.setText(String.valueOf(dbHelper.getProfile().getLvl()));
        tvExp.setText(String.valueOf(dbHelper.getProfile().getExp()));
        tvGold.setText(String.valueOf(dbHelper.getProfile().getGold()));
    }

    public void updateExpRequiredTvOffline() {
        if (!onlineGame) {
            // Shows the exp still missing: the sum of requirements for levels 0 to lvl+1
            // inclusive, minus current exp. For example, with requirements 0, 100, 200 for levels
            // 0 to 2, lvl 1 and exp 150, totalExpRequired = 300 and 150 is shown.
            int minusExp = -1 * dbHelper.getProfile().getExp();
            // totalExpRequired is a field, so it must be reset on every call or the sums from
            // earlier calls would add up.
            totalExpRequired = 0;
            for (int i = 0; i <= dbHelper.getProfile().getLvl() + 1; i++) {
                totalExpRequired += dbHelper.getExpRequirementsByLvl(i);
            }
            tvExpRequired.setText(String.valueOf(minusExp + totalExpRequired));
        }
    }

    void addGameSufraceCallback() {
        gms.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Gives the surface its link back to this fragment before the stats are loaded.
                gms.gameMainFragment = GameMainFragment.this;
                Log.e("onlineGame", String.valueOf(onlineGame));

                // Starts the spinner loop every time a surface is created; surfaceDestroyed clears
                // it.
                changeSpinnerWaitSelection();

                if (onlineGame) {
                    leftDrawerAdapter.onProfileCreatedOnline(login, gms.chibi1);
                    setTvsOnline();
                }

                if (!onlineGame) {
                    if (!continueGame) {
                        // A new offline game rebuilds the profile here, even though
                        // initFromPreferences already did so.
                        dbHelper.newGameProfile();
                        leftDrawerAdapter.onProfileCreatedOffline();
                        // A new game shows the requirement of level 2 directly instead of
                        // computing it through updateExpRequiredTvOffline.
                        tvExpRequired.setText(String.valueOf(dbHelper.getExpRequirementsByLvl(2)));
                    }

                    if (continueGame) {
                        leftDrawerAdapter.onProfileCreatedOffline();
                        gms.chibi1.setLv(dbHelper.getProfile().getLvl());
                        // For example, a profile at level 3 sets generalExpToLevel to
                        // getExpRequirementsByLvl(4).
                        generalExpToLevel = dbHelper.getExpRequirementsByLvl(gms.chibi1.getLv() + 1);
                        updateExpRequiredTvOffline();
                    }

                    setTvsOffline();
                    // The new game is stored now, so a later surface or view takes it up as a
                    // continued game instead of starting it again.
                    continueGame = true;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }


            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Detaches the listener so the fragment is no longer called back once the surface
                // is gone; onResume sets it again before the surface comes back. The wait spinner
                // stops here too, as surfaceCreated starts it again.
                gms.onSurfaceViewCreated = null;
                handlerChangeSpinnerWait.removeCallbacksAndMessages(null);
            }
        });
    }

    public void initFromPreferences() {
        // Runs only for a new offline game. It seeds 2 health and 5 mana potions, forgets the stored
        // map and position, and resets the profile.
        if (!continueGame) {
            if (!onlineGame) {
                // Each put is applied on its own, so both counts are stored before
                // configureRightDrawer reads them.
                getPrefsEditor().putInt("hpPotionCount", 2).apply();
                getPrefsEditor().putInt("mpPotionCount", 5).apply();
                // One editor chain clears the offline map and the character coordinates, so the
                // new game starts without a stored position.
                getPrefsEditor().remove("current_map_offline").remove("chibi_x_offline").remove("chibi_y_offline").apply();

                String initResult = getDbHelper().initiate();
                dbHelper.newGameProfile();

                // The init flag is cleared only when initiate reports "ok"; otherwise it keeps its
                // old value.
                if (initResult.equals("ok")) {
                    getPrefsEditor().putBoolean("init", false).apply();
                }
            }
        }
    }

    void configureBottomDrawer(View view) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Chat rows are stacked vertically with dividers between them.
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        AppDrawer drawer = new AppDrawer(getActivity());

        bOpenChat.setOnClickListener(view1 -> {
            // Chooses the action from the button's current vertical pixel position: above 1000 it
            // opens the bottom chat drawer, otherwise it closes the drawer.
            if (bOpenChat.getY() > 1000)
                drawer.switchDrawer(Gravity.BOTTOM);
            else
                drawer.closeDrawer();
        });

        view.findViewById(R.id.bChatOk).setOnClickListener((View clickedView) -> {
            // Empty text is not sent, but the field is cleared either way.
            if (!etMsg.getText().toString().equals(""))
                ((GameActivity) requireActivity()).getFirebaseDbModel().addChatMsgs(login, etMsg.getText().toString());
            etMsg.setText("");
        });
    }

    public void configureLeftDrawer() {
        View leftHeader = View.inflate(getActivity(), R.layout.recyclerview_left_header, null);
        // The header is given full width and a height of 500 pixels.
        leftHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 500));

        // Items are added only while the list is empty, so a re-added fragment does not duplicate
        // them.
        if (onlineGame && leftItems.isEmpty())
            leftItems.addAll(Arrays.asList(
                    null,
                    new LeftDrawerItem(getString(R.string.messages_drawer), R.drawable.drawer_messages),
                    new LeftDrawerItem(getString(R.string.profile_drawer), R.drawable.drawer_profile),
                    new LeftDrawerItem(getString(R.string.fight_report), R.mipmap.report_icon),
                    new LeftDrawerItem(getString(R.string.search_drawer), R.mipmap.icon_search),
                    new LeftDrawerItem(getString(R.string.ranking_drawer), R.mipmap.icon_ranking),
                    new LeftDrawerItem(getString(R.string.statistics_drawer), R.drawable.drawer_statistics),
                    new LeftDrawerItem(getString(R.string.partner_program_drawer), R.drawable.drawer_partner, 555555),
                    new LeftDrawerItem(getString(R.string.settings_drawer), R.drawable.drawer_settings),
                    new LeftDrawerItem(getString(R.string.forum_drawer), R.mipmap.icon_forum),
                    new LeftDrawerItem(getString(R.string.help_drawer), R.drawable.drawer_help),
                    new LeftDrawerItem(getString(R.string.about_drawer), R.drawable.drawer_about),
                    new LeftDrawerItem(getString(R.string.exit_drawer), R.drawable.drawer_exit))
            );

        if (!onlineGame && leftItems.isEmpty())
            leftItems.addAll(Arrays.asList(
                    null,
                    new LeftDrawerItem(getString(R.string.profile_drawer), R.drawable.drawer_profile),
                    new LeftDrawerItem(getString(R.string.partner_program_drawer), R.drawable.drawer_partner, 555555),
                    new LeftDrawerItem(getString(R.string.settings_drawer), R.drawable.drawer_settings),
                    new LeftDrawerItem(getString(R.string.forum_drawer), R.mipmap.icon_forum),
                    new LeftDrawerItem(getString(R.string.help_drawer), R.drawable.drawer_help),
                    new LeftDrawerItem(getString(R.string.about_drawer), R.drawable.drawer_about),
                    new LeftDrawerItem(getString(R.string.exit_drawer), R.drawable.drawer_exit))
            );

        // The adapter gets the right drawer's list and adapter as well, so it can change the right
        // drawer.
        leftDrawerAdapter = new LeftDrawerAdapter(requireActivity(), leftItems, dLayout, gms, onlineGame, rightItems, rightDrawerAdapter, rvLeft);
        rvLeft.setAdapter(leftDrawerAdapter);

        // Online, private messages load into the left drawer through its adapter.
        if (onlineGame)
            firebaseDbModel.getPrivateMessages(login, new RecyclerView(requireContext()), rvLeft, leftDrawerAdapter, login);
    }

    void configureRightDrawer() {
        if (onlineGame) {
            if (rightItems.size() == 0) {
                // Section headers are built with -1 and the online potion rows with 0; the
                // observed and cooperation sections follow the potions.
                rightItems.addAll(Arrays.asList(
                        null,
                        new RightDrawerItem.Builder(-1).sectionName(getString(R.string.items)).build(),
                        new RightDrawerItem.Builder(0).title(getString(R.string.health_potion)).icon(R.mipmap.hpotion1).build(),
                        new RightDrawerItem.Builder(0).title(getString(R.string.mana_potion)).icon(R.mipmap.mpotion1).build(),
                        new RightDrawerItem.Builder(-1).sectionName(getString(R.string.observed)).build(),
                        new RightDrawerItem.Builder(-1).sectionName(getString(R.string.cooperation)).build()
                ));
            }
        }

        // Offline items likewise: they keep the potion counts as they are used.
        if (!onlineGame && rightItems.isEmpty()) {
            // Potion counts come from preferences and fall back to 0. For example, a new offline
            // game shows the 2 health and 5 mana potions seeded by initFromPreferences.
            rightItems.addAll(Arrays.asList(
                    null,
                    new RightDrawerItem.Builder(-1).sectionName(getString(R.string.items)).title("").build(),
                    new RightDrawerItem.Builder(prefs.getInt("hpPotionCount", 0)).title(getString(R.string.health_potion)).icon(R.mipmap.hpotion1).build(),
                    new RightDrawerItem.Builder(prefs.getInt("mpPotionCount", 0)).title(getString(R.string.mana_potion)).icon(R.mipmap.mpotion1).build()
            ));
        }

        // The fragment is passed twice: once as the header-ready listener and once as the expand
        // listener.
        rightDrawerAdapter = new RightDrawerAdapter(getActivity(), rightItems, dLayout, this, onlineGame, this, login);
        rvRight.setAdapter(rightDrawerAdapter);

        if (onlineGame)
            firebaseDbModel.getObserved(login, rightDrawerAdapter, rightItems);
    }

    public void refreshSpinnerAttackMenu() {
        // Redraws the content frame every 100 ms, so about ten times a second, until the handler's
        // callbacks are removed through getHandlerRefreshSpinnerAttack.
        handlerRefreshSpinnerAttack.postDelayed(new Runnable() {
            @Override
            public void run() {
                vg.invalidate();
                // Reposts itself, which keeps the loop running.
                handlerRefreshSpinnerAttack.postDelayed(this, 100);
            }
        }, 100);
    }

    public void changeSpinnerWaitSelection() {
        handlerChangeSpinnerWait.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner shows positions 0, 1, 2 and 3, 500 ms apart. The tick that finds
                // count at 4 only resets it, so the loop pauses one step before 0 comes again.
                if (count <= 3) {
                    spinnerWait.setSelection(count, false);
                    count++;
                    handlerChangeSpinnerWait.postDelayed(this, 500);
                } else {
                    count = 0;
                    handlerChangeSpinnerWait.postDelayed(this, 500);
                }
            }

        }, 500);
    }

    public void sendOnlinePosition(ChibiCharacter chibiCharacter) {
        sendPositionRunnable = new Runnable() {
            @Override
            public void run() {
                // Pixel coordinates are divided by the screen density to send dp values. For
                // example, an x of 300 px at density 2.0 is sent as 150.
                firebaseDbModel.setUserPosition(new UsersOnlineDto2(
                        login,
                        gms.currentMap.getTitle(),
                        (chibiCharacter.getX() / getResources().getDisplayMetrics().density),
                        (chibiCharacter.getY() / getResources().getDisplayMetrics().density),
                        gms.chibiNode,
                        true
                ), login);
                // Reposts every 500 ms using the same runnable that onPause removes.
                handlerSendOnlinePosition.postDelayed(this, 500);
            }
        };
        // The first position is sent at once, not after a delay.
        sendPositionRunnable.run();
    }

}
