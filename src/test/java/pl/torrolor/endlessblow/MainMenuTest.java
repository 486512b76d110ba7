/*
 * Drives the main menu, its dialogs, the HP alarm and the intro under Robolectric, against a
 * DBHelper and the default SharedPreferences. Helpers store a profile, build menus and press
 * dialog buttons. Each test then checks what the database, preferences, toasts, dialogs,
 * notifications, scheduled alarms and started intents show. Intents that one activity starts are
 * fed to the next built activity, so a flow such as menu to game to intro and back is followed
 * across screens. Menus built here are recorded so that stopMenuTimers can cancel their Timer
 * after each test. The info tests sleep in real time so that Timer ticks, then idle the main
 * looper.
 */
package pl.torrolor.endlessblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.torrolor.endlessblow.activities.Demo;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.MainActivity;
import pl.torrolor.endlessblow.broadcastreceivers.MyAlarm;
import pl.torrolor.endlessblow.model.Profile;
import pl.torrolor.endlessblow.utility.DBHelper;

/** The main menu (new game, continue, rewarded HP, HP regeneration, contact/exit) and the intro. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMenuTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Used both to store the starting profile and to read back what the activities wrote; profile
     * id "1" is used throughout.
     */
    private final DBHelper db = new DBHelper(app);
    /**
     * Every menu a test builds, so that its Timer can be cancelled in stopMenuTimers.
     */
    private final List<MainActivity> menus = new ArrayList<>();

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A stored offline profile at the given HP of 100, as a played game leaves it. */
    private void profile(int hp) {
        // With this flag unset and no profile, Continue only shows the start-new-game toast, as
        // continueBranches checks first.
        db.newGameProfile();
        db.setHp("1", hp);
        prefs.edit().putBoolean("afterNewGameInit", true).apply();
    }

    private MainActivity menu() {
        // setup() takes the activity through create, start and resume, and idle() then runs what
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        menus.add(activity);
        return activity;
    }

    /** The menus a test leaves started keep their info Timer; stop it between tests. */
    @After
    public void stopMenuTimers() throws Exception {
        // timer is private, so it is read by reflection; cancelling it keeps one test's scheduled
        // ticks from running into the next test.
        Field timer = MainActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        for (MainActivity menu : menus) ((Timer) timer.get(menu)).cancel();
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling after the click lets whatever the button handler posted run before the test
        // checks its result.
        dialog.getButton(which).performClick();
        idle();
    }

    private static AlertDialog latestAlert() {
        // The cast fails if the dialog shown last is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Plays the rewarded ad from the menu and returns the dialog it opens. */
    private static Dialog rewardedDialog(MainActivity activity) {
        // Once the looper has idled, both the ad's close-to-get-reward toast and the reward dialog
        // are present, as rewardedAdThenDialogAddsHpOfflineOrAsksServerOnline checks.
        activity.findViewById(R.id.tvAddHp).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog infoDialog(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.ivInfoContinue).performClick();
        Thread.sleep(1100); // let the activity's one-second Timer tick
        // The Timer's task runs on the Timer's own thread; idling runs whatever reached the main
        // looper by then.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null for a hidden view, so a test can tell a hidden line from one with empty
        // text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private ShadowAlarmManager alarms() {
        // The shadow lets a test read, peek at and fire the alarms that the app scheduled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private String notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads only the first active notification; each test that calls this expects exactly one
        // new message.
        return shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString();
    }

    private static void choose(Dialog dialog, int index) {
        // In these tests option 0 is online (it needs a login) and option 1 is offline (it adds HP
        // locally).
        RadioGroup group = dialog.findViewById(R.id.radioGroup);
        ((RadioButton) group.getChildAt(index)).performClick();
    }

    @Test
    public void playAsksThenStartsOfflineGameWithFreshProfile() {
        // A played profile at level 4 with 30 HP and potions at 0 and 1; demo set to true keeps
        // the intro from starting.
        profile(30);
        db.setLvlUp("1", 4);
        prefs.edit().putInt("hpPotionCount", 0).putInt("mpPotionCount", 1).putBoolean("demo", true).apply();
        MainActivity activity = menu();

        activity.findViewById(R.id.buttonPlay).performClick();
        // The confirmation's negative button closes it and starts nothing.
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.buttonPlay).performClick();
        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("continue", true));

        // Building the game with continue=false is what resets the profile, so the values are
        // checked after this step.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
        idle();
        assertFalse(game.isOnlineGame());
        Profile p = db.getProfile();
        assertEquals(1, p.getLvl());
        assertEquals(100, p.getHp());
        assertEquals(100, p.getHpMax());
        assertEquals(10, p.getMp());
        assertEquals(10, p.getMpMax());
        // Potions are reset to 2 and 5 whatever the counts were before (here 0 and 1).
        assertEquals(2, prefs.getInt("hpPotionCount", 0));
        assertEquals(5, prefs.getInt("mpPotionCount", 0));
    }

    @Test
    public void continueBranches() {
        MainActivity activity = menu();
        // With no stored profile, Continue shows a toast and starts nothing.
        activity.findViewById(R.id.bContinue).performClick();
        assertEquals(str(R.string.start_new_game), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // At full HP, Continue starts the game at once with continue=true.
        profile(100);
        activity.findViewById(R.id.bContinue).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("continue", false));

        // Below full HP, Continue asks first; the negative button starts nothing.
        db.setHp("1", 40);
        activity.findViewById(R.id.bContinue).performClick();
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // At 0 HP the positive button sets HP to 1 before the game starts.
        db.setHp("1", 0);
        activity.findViewById(R.id.bContinue).performClick();
        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, db.getProfile().getHp());
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("continue", false));
    }

    @Test
    public void rewardedAdThenDialogAddsHpOfflineOrAsksServerOnline() {
        profile(50);
        MainActivity activity = menu();

        // OK stays disabled until an option is chosen. With offline, 50 HP gains 25 to make 75,
        // and the toast reports 25.
        Dialog dialog = rewardedDialog(activity);
        assertEquals(str(R.string.close_ad_to_get_reward), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        Button ok = dialog.findViewById(R.id.buttonOk);
        assertFalse(ok.isEnabled());
        choose(dialog, 1);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(75, db.getProfile().getHp());
        assertEquals(String.format(str(R.string.hp_regenerated), 25), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // At full HP nothing is added and the max-HP toast shows instead.
        db.setHp("1", 100);
        dialog = rewardedDialog(activity);
        assertTrue(dialog.isShowing()); // a new ad each time
        choose(dialog, 1);
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(100, db.getProfile().getHp());
        assertEquals(str(R.string.you_have_max_hp), ShadowToast.getTextOfLatestToast());

        // Online: no game server is set here, so the request simply fails; the toast still shows.
        dialog = rewardedDialog(activity);
        // The online option disables OK again until a login is typed.
        choose(dialog, 0);
        ok = dialog.findViewById(R.id.buttonOk);
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.et)).setText("someone");
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        assertEquals(str(R.string.if_that_user_exists), ShadowToast.getTextOfLatestToast());
        // The dialog closes after OK whether or not the request succeeds.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void infoDialogAndHourlyAlarm() throws Exception {
        // With no stored deadline, both times read 0 m and the extra line shows the continue_first
        // text.
        profile(35);
        Dialog info = infoDialog(menu());
        assertEquals("35 / 100", text(info, R.id.currentHpValue));
        assertEquals("0 m", text(info, R.id.nextHpValue));
        assertEquals("0 m", text(info, R.id.fullHpValue));
        assertEquals(str(R.string.continue_first), text(info, R.id.tvAdditionalInfo));

        // A deadline left by the last game is restored on start and counted down.
        long deadline = System.currentTimeMillis() + 90_000;
        // remaining_time is an absolute wall-clock time in milliseconds, here 90 s ahead.
        prefs.edit().putLong("remaining_time", deadline).apply();
        info = infoDialog(menu());
        String nextHp = text(info, R.id.nextHpValue);
        // About 1.1 s has passed, so about 88 s remain, shown as 1 m with the seconds in brackets;
        // the pattern allows 60 to 99 s.
        assertTrue(nextHp, nextHp.matches("1 m \\([6-9][0-9] s\\)"));
        // 35 to 100 HP needs 65 HP, which is 7 steps of 10: the next step in about 1 m, then 6
        // more hours (360 m), so 361 m.
        assertEquals("361 m", text(info, R.id.fullHpValue));
        // The extra line is hidden while the countdown runs.
        assertEquals(View.GONE, info.findViewById(R.id.tvAdditionalInfo).getVisibility());

        // The alarm manager delivers the alarm onStart restored: +10 HP, a notification, re-armed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The restored alarm is set for exactly the stored deadline.
        assertEquals(deadline, alarm.getTriggerAtMs());
        // Calls the receiver directly with the intent saved in the alarm's PendingIntent, as the
        // alarm manager would deliver it.
        new MyAlarm().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // 35 + 10 = 45, and the notification shows the new HP.
        assertEquals(45, db.getProfile().getHp());
        assertEquals(str(R.string.gained_10_hp) + " 45HP", notification());
        // Re-armed about an hour later: 3,590,000 ms is one hour minus 10 s of slack.
        assertTrue(alarms().getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 3_590_000);

        // Two steps are missing at 80: the next one, then one hour more.
        db.setHp("1", 80);
        // The dialog picks up the new HP only on the Timer's next tick.
        Thread.sleep(1100);
        idle();
        assertEquals("61 m", text(info, R.id.fullHpValue));

        // At full HP the extra line comes back with the fully-recovered text.
        db.setHp("1", 100);
        Thread.sleep(1100);
        idle();
        assertEquals(str(R.string.hp_is_fully_recovered), text(info, R.id.tvAdditionalInfo));
    }

    @Test
    public void alarmArmedOnLeavingTheGameFiresUnderTheMenuThatOpens() throws Exception {
        // The game is continued at 63 HP with the intro marked as seen; pausing it arms the alarm
        // and starts the menu that is built next.
        profile(63);
        prefs.edit().putBoolean("demo", true).apply();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("continue", true)).setup();
        idle();
        game.pause();
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup();
        menus.add(menu.get());
        idle();

        // Fires the alarm as the alarm manager would, while the menu is up: 63 + 10 = 73.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertEquals(73, db.getProfile().getHp());
        assertEquals(str(R.string.gained_10_hp) + " 73HP", notification());

        // The menu's Timer stops with the menu: the game started next clears the deadline for good.
        menu.pause().stop();
        // Starting the game again sets the deadline to 0.
        Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("continue", true)).setup();
        assertEquals(0L, prefs.getLong("remaining_time", -1));
        // After one more Timer period the deadline is still 0, so the stopped menu did not write
        // it back.
        Thread.sleep(1100);
        assertEquals(0L, prefs.getLong("remaining_time", -1));
    }

    @Test
    public void contactExitAndBack() {
        MainActivity activity = menu();
        // Contact opens a chooser around an ACTION_SEND intent of type message/rfc822.
        activity.findViewById(R.id.buttonContact).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        // Exit and Back both start the home screen instead of finishing the menu, so the activity
        // is not finishing afterwards.
        activity.findViewById(R.id.buttonExit).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void introOverFirstGame() {
        // Fresh preferences: the first game started from Play opens the intro (Demo).
        MainActivity menu = menu();
        menu.findViewById(R.id.buttonPlay).performClick();
        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        Intent intro = shadowOf(game).getNextStartedActivity();
        assertEquals(Demo.class.getName(), intro.getComponent().getClassName());

        // Turned once: the intro is made again from its saved pages.
        Demo demo = Robolectric.buildActivity(Demo.class, intro).setup().recreate().get();
        idle();
        ViewPager2 pager = demo.findViewById(R.id.mypager);
        DrawerLayout drawer = demo.findViewById(R.id.demo_drawer_layout);
        Button next = demo.findViewById(R.id.button_next);
        TextView hint = demo.findViewById(R.id.tv_swipe_demo_1);
        ImageView hintImage = demo.findViewById(R.id.iv_swipe_demo_1);
        // Until the drawer has been opened and closed, swiping the pager is off and Next is
        // hidden.
        assertFalse(pager.isUserInputEnabled());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(str(R.string.swipe_to_open_menu), hint.getText().toString());

        // false opens without animation, so the drawer listener's effects show after a single
        // idle.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertEquals(str(R.string.to_collapse_menu), hint.getText().toString());
        assertEquals(R.drawable.swipe_left_to_collapse, shadowOf(hintImage.getDrawable()).getCreatedFromResId());
        assertFalse(pager.isUserInputEnabled());
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        assertEquals(str(R.string.you_can_operate), hint.getText().toString());
        assertEquals(R.drawable.swipe_right_to_exit, shadowOf(hintImage.getDrawable()).getCreatedFromResId());
        // Closing the drawer enables swiping and shows Next.
        assertTrue(pager.isUserInputEnabled());
        assertEquals(View.VISIBLE, next.getVisibility());

        // Next moves to page 1 and becomes End; Back returns to page 0 and starts nothing.
        next.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(str(R.string.end), next.getText().toString());
        demo.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(str(R.string.next), next.getText().toString());
        assertNull(shadowOf(demo).getNextStartedActivity());
        // Two presses: to page 1, then End, which starts GameActivity and finishes the intro.
        next.performClick();
        idle();
        next.performClick();
        idle();
        assertEquals(GameActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(demo.isFinishing());

        // Skip leaves at once too, and the next game starts without the intro.
        Demo again = Robolectric.buildActivity(Demo.class, intro).setup().get();
        again.findViewById(R.id.button_skip).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // A game started with no extras does not open the intro again once it has been seen.
        GameActivity later = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void introShownOnContinueThenSkippedKeepsTheGame() {
        // A level 3 profile with 120 gold is continued; the intro still shows, and after skipping
        // it the game keeps both values rather than resetting them.
        profile(100);
        db.setLvlUp("1", 3);
        db.addGold("1", 120);
        MainActivity menu = menu();
        menu.findViewById(R.id.bContinue).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        Demo demo = Robolectric.buildActivity(Demo.class, shadowOf(game).getNextStartedActivity()).setup().get();
        demo.findViewById(R.id.button_skip).performClick();

        Robolectric.buildActivity(GameActivity.class, shadowOf(demo).getNextStartedActivity()).setup();
        idle();
        assertEquals(3, db.getProfile().getLvl());
        assertEquals(120, db.getProfile().getGold());
    }

    // Rules under rewarded HP and HP regeneration.

    @Test
    public void offlineRewardIsCappedAtMaxHp() {
        // 90 + 25 is capped at 100, so the toast reports the 10 HP actually added.
        profile(90);
        MainActivity activity = menu();
        Dialog dialog = rewardedDialog(activity);
        choose(dialog, 1);
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(100, db.getProfile().getHp());
        assertEquals(String.format(str(R.string.hp_regenerated), 10), ShadowToast.getTextOfLatestToast());

        // Stored HP above the maximum (120) ends at 100, and the max-HP toast shows.
        db.setHp("1", 120);
        dialog = rewardedDialog(activity);
        choose(dialog, 1);
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(100, db.getProfile().getHp());
        assertEquals(str(R.string.you_have_max_hp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardedDialogOkNeedsAnOptionAndForOnlineALogin() {
        profile(50);
        Dialog dialog = rewardedDialog(menu());
        Button ok = dialog.findViewById(R.id.buttonOk);
        EditText login = dialog.findViewById(R.id.et);
        // A login alone enables nothing; online needs a non-empty login; offline enables OK even
        // with an empty login; switching back to online with no login disables it again.
        login.setText("x");
        assertFalse(ok.isEnabled());
        login.setText("");
        choose(dialog, 0);
        assertFalse(ok.isEnabled());
        login.setText("x");
        assertTrue(ok.isEnabled());
        login.setText("");
        assertFalse(ok.isEnabled());
        choose(dialog, 1);
        assertTrue(ok.isEnabled());
        choose(dialog, 0);
        assertFalse(ok.isEnabled());
    }

    @Test
    public void alarmChainAddsTenUntilClampedAtMaxThenStops() {
        profile(85);
        // Any non-zero deadline; it is set to 0 once the chain stops.
        prefs.edit().putLong("remaining_time", 123L).apply();
        // 85 + 10 = 95, below the maximum, so another alarm is scheduled; its saved intent drives
        // the next step.
        new MyAlarm().onReceive(app, new Intent(app, MyAlarm.class));
        assertEquals(95, db.getProfile().getHp());
        Intent next = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();

        // 95 + 10 is clamped to 100: the reached-max notification shows, the deadline is set to 0
        // and no alarm is left.
        new MyAlarm().onReceive(app, next);
        assertEquals(100, db.getProfile().getHp());
        assertEquals(str(R.string.reached_max_hp), notification());
        assertEquals(0L, prefs.getLong("remaining_time", -1));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // An alarm that arrives at full HP adds nothing, shows the fully-recovered notification,
        // sets the deadline to 0 and schedules nothing.
        prefs.edit().putLong("remaining_time", 123L).apply();
        new MyAlarm().onReceive(app, next);
        assertEquals(100, db.getProfile().getHp());
        assertEquals(str(R.string.char_is_fully_recovered), notification());
        assertEquals(0L, prefs.getLong("remaining_time", -1));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
