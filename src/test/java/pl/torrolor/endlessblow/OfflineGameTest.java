package pl.torrolor.endlessblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.GameMainFragment;
import pl.torrolor.endlessblow.activities.MainActivity;
import pl.torrolor.endlessblow.broadcastreceivers.MyAlarm;
import pl.torrolor.endlessblow.model.Profile;
import pl.torrolor.endlessblow.model.WolfEnemy;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.model.maps.MapShop;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.utility.DBHelper;

/**
 * The offline game, started as the menu starts it (Play, OK; the intro already seen). Robolectric
 * makes no surface, so the test plays the host's part: it calls the surface holder's callbacks and
 * draws frames onto a bitmap canvas as GameThread would. The wolf is left standing in the far
 * corner, so that it stays out of these tests (CombatTest has it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineGameTest {

    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private GameMainFragment fragment;
    private GameMainSurface gms;
    private Bitmap bitmap;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void newGame() {
        prefs().edit().putBoolean("demo", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPlay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the game activity and creates its surface as the host would, the surface's own callback first. */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        idle();
        fragment = game.getGameMainFragment();
        gms = fragment.getGms();
        showSurface();
        gms.enemies.get(0).setPositionByNode(87, gms.currentMap);
        gms.enemies.get(0).setVelocity(0);
    }

    /** The host's part as the surface is made: its own callback first, then the others. */
    private void showSurface() {
        gms.surfaceCreated(gms.getHolder());
        for (SurfaceHolder.Callback callback : shadowOf(gms).getFakeSurfaceHolder().getCallbacks())
            if (callback != gms) callback.surfaceCreated(gms.getHolder());
        idle();
        while (shadowOf(game).getNextStartedActivity() != null) ;
    }

    private void hideSurface() {
        for (SurfaceHolder.Callback callback : shadowOf(gms).getFakeSurfaceHolder().getCallbacks()) callback.surfaceDestroyed(gms.getHolder());
    }

    @After
    public void stopGameThread() {
        if (gms != null && gms.getGameThread() != null) gms.getGameThread().setRunning(false);
    }

    /** One frame 50 ms after the last one, as GameThread draws it. */
    private Bitmap frame() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (bitmap == null || bitmap.getWidth() != gms.width || bitmap.getHeight() != gms.height)
            bitmap = Bitmap.createBitmap(gms.width, gms.height, Bitmap.Config.ARGB_8888);
        try {
            gms.updateBitmapObjects();
            gms.draw(new Canvas(bitmap));
        } catch (RuntimeException e) {
            // GameThread drops the rest of such a frame and goes on.
        }
        return bitmap;
    }

    /** A touch at x, y of the content frame, delivered to the surface as the window would (in its own coordinates). */
    private void touch(int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x - gms.getX(), y - gms.getY(), 0);
        gms.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the centre of the node's cell, through the surface's gesture detector: down, 60 ms, up. */
    private void tap(int node) {
        int cols = gms.currentMap.getColNumber();
        float x = node % cols * gms.getCellWidth() + gms.getCellWidth() / 2f;
        float y = node / cols * gms.getCellHeight() + gms.getCellHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        touch(MotionEvent.ACTION_UP, x, y, t, t + 60);
    }

    /** Draws frames until the character stands still on the node; returns the nodes it stood on. */
    private Set<Integer> walkTo(int node) {
        Set<Integer> visited = new HashSet<>();
        for (int i = 0; i < 500 && !(gms.chibiNode == node && gms.chibi1.getMovingVectorX() == 0 && gms.chibi1.getMovingVectorY() == 0); i++) {
            frame();
            visited.add(gms.chibiNode);
        }
        assertEquals(node, gms.chibiNode);
        return visited;
    }

    private void assertCentredOn(int node) {
        int cols = gms.currentMap.getColNumber();
        assertEquals(node % cols * gms.getCellWidth() + gms.getCellWidth() / 2 - gms.chibi1.getWidthSmaller() / 2, gms.chibi1.getX());
        assertEquals(node / cols * gms.getCellHeight() + gms.getCellHeight() / 2 - gms.chibi1.getHeightSmaller() / 2, gms.chibi1.getY());
    }

    /** Pixels of about the colour (each channel within 56), as lines and text are drawn smoothed. */
    private static int count(Bitmap b, int color) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : pixels)
            if (Math.abs(Color.red(p) - Color.red(color)) < 56 && Math.abs(Color.green(p) - Color.green(color)) < 56
                    && Math.abs(Color.blue(p) - Color.blue(color)) < 56) n++;
        return n;
    }

    /** A grid line through x, y: a pixel beside it on the line's axis is much darker than the bare map. */
    private boolean darker(Bitmap f, int x, int y, boolean vertical) {
        for (int d = -1; d <= 0; d++) {
            int px = vertical ? x + d : x, py = vertical ? y : y + d, m = gms.mapMainImageResizedLayer1.getPixel(px, py), p = f.getPixel(px, py);
            if (Color.red(p) + Color.green(p) + Color.blue(p) < Color.red(m) + Color.green(m) + Color.blue(m) - 120) return true;
        }
        return false;
    }

    /** The host's rendering: draws the window as frames go by, which moves the drawers. */
    private void render() {
        View decor = game.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(new Canvas(screen));
        }
    }

    /** Pixels inside the node's cell (grid lines left out) that differ from the bare map. */
    private int drawnOver(Bitmap frame, int node) {
        int cw = gms.getCellWidth(), ch = gms.getCellHeight(), n = 0;
        for (int x = node % 8 * cw + 2; x < (node % 8 + 1) * cw - 2; x++)
            for (int y = node / 8 * ch + 2; y < (node / 8 + 1) * ch - 2; y++)
                if (frame.getPixel(x, y) != gms.mapMainImageResizedLayer1.getPixel(x, y)) n++;
        return n;
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** The drawer row showing the title, as laid out in the drawer's list. */
    private View row(int listId, int titleRes) {
        RecyclerView list = game.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && title.getText().toString().equals(game.getString(titleRes))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + game.getString(titleRes));
    }

    private void clickLeft(int titleRes) {
        row(R.id.left_rv, titleRes).findViewById(R.id.llItem).performClick();
        idle();
    }

    private void clickPotion(int titleRes) {
        row(R.id.right_rv, titleRes).findViewById(R.id.tvTitle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }


    @Test
    public void gameScreenDrawsTheMainMapGridCharacterWolfTeleportAndOfflineHud() {
        newGame();
        Bitmap f = frame();
        int cw = gms.getCellWidth(), ch = gms.getCellHeight();
        assertEquals("main", gms.currentMap.getTitle());
        assertEquals(8 * cw, gms.width);
        assertEquals(12 * ch, gms.mapMainImageResizedLayer1.getHeight());
        // Map pixels in an empty cell, black grid lines between the cells.
        assertEquals(gms.mapMainImageResizedLayer1.getPixel(3 * cw + cw / 2, 7 * ch + ch / 2), f.getPixel(3 * cw + cw / 2, 7 * ch + ch / 2));
        assertTrue(darker(f, 3 * cw, 7 * ch + ch / 2, true) && darker(f, 3 * cw + cw / 2, 7 * ch, false));
        // The character on node 0, the teleport on node 13, the wolf on its node.
        assertEquals(0, gms.chibiNode);
        for (int node : new int[]{0, 13, gms.enemyNode}) assertTrue("node " + node, drawnOver(f, node) > 100);

        // The right drawer's header: the fresh local profile of a new game.
        assertEquals(game.getString(R.string.offline), text(R.id.tvMode));
        assertEquals("100 100 10 10 1 0 0", String.join(" ", text(R.id.tvHpAkt), text(R.id.tvHpMax), text(R.id.tvMpAkt),
                text(R.id.tvMpMax), text(R.id.tvLvl), text(R.id.tvExp), text(R.id.tvGoldValue)));
        assertEquals(String.valueOf(fragment.getDbHelper().getExpRequirementsByLvl(2)), text(R.id.tvExpRequired));
    }

    @Test
    public void tapWalksTheWhitePathAroundTheWallsAndStopsCentredOnTheCell() {
        newGame();
        assertEquals(0, count(frame(), Color.WHITE));
        // Main's collision layer: a tap on a wall finds no path and nothing moves.
        assertTrue(gms.currentMap.getCollisionNodes().containsAll(java.util.Arrays.asList(34, 45, 58, 77)));
        tap(34);
        frame();
        assertEquals(0, gms.listOfNodesSize);

        tap(42);
        assertTrue(count(frame(), Color.WHITE) > gms.getCellHeight());
        Set<Integer> visited = walkTo(42);
        assertFalse(visited.toString(), visited.removeAll(gms.currentMap.getCollisionNodes()));
        assertTrue(visited.size() >= 5);
        assertCentredOn(42);
        assertEquals(0, count(frame(), Color.WHITE));
        // A path that turns from one diagonal to the other around wall 34: 42, 35, 26.
        tap(26);
        walkTo(26);
        assertCentredOn(26);

        // A new tap during a walk to 19 takes the character to the newly tapped cell over such a
        // turn: tapped as it comes into 42, and as it passes wall 34's corner.
        for (int frames : new int[]{14, 30}) {
            tap(50);
            walkTo(50);
            tap(19);
            for (int i = 0; i < frames; i++) frame();
            tap(26);
            walkTo(26);
            assertCentredOn(26);
        }
        // Such a walk goes on from the cell under the character: here the next one on its way.
        tap(31);
        for (int i = 0; i < 32; i++) frame();
        tap(31);
        assertCentredOn(28);
    }

    @Test
    public void scrollPansAndTheCentreButtonShowsWhenFarOffAndRecentres() {
        newGame();
        frame();
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 50, 600, t, t);
        touch(MotionEvent.ACTION_MOVE, 150, 640, t, t + 20);
        frame();
        assertEquals(100f, gms.getX(), 0);
        assertEquals(40f, gms.getY(), 0);
        View centre = game.findViewById(R.id.bCenterMap);
        assertEquals(View.INVISIBLE, centre.getVisibility());

        touch(MotionEvent.ACTION_MOVE, 700, 640, t, t + 40);
        touch(MotionEvent.ACTION_UP, 700, 640, t, t + 60);
        frame();
        assertEquals(650f, gms.getX(), 0);
        assertTrue(centre.isShown() && centre.isEnabled());
        centre.performClick();
        frame();
        assertEquals(0f, gms.getX(), 0);
        assertEquals(0f, gms.getY(), 0);
        assertEquals(View.INVISIBLE, centre.getVisibility());

        // The surface keeps its width of 8 cells: panned left by a cell, a tap on the last column
        // through the window reaches the game.
        int cw = gms.getCellWidth(), ch = gms.getCellHeight();
        assertEquals(8 * cw, gms.getWidth());
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 400, 600, t, t);
        touch(MotionEvent.ACTION_MOVE, 400 - cw, 600, t, t + 20);
        touch(MotionEvent.ACTION_UP, 400 - cw, 600, t, t + 40);
        frame();
        int[] at = new int[2];
        gms.getLocationInWindow(at);
        float x = at[0] + 7.5f * cw, y = at[1] + 3.5f * ch;
        t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            game.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        frame();
        assertEquals(31, gms.selectedNode);
        assertTrue(gms.listOfNodesSize > 0);
    }

    @Test
    public void teleportsToTheShopAndBackAndTheNpcIsInPreparation() {
        newGame();
        // The wolf stands where the character comes into the shop.
        WolfEnemy wolf = gms.enemies.get(0);
        wolf.setPositionByNode(52, gms.currentMap);
        int wolfX = wolf.getX(), wolfY = wolf.getY();
        frame();
        int fullWidth = gms.chibi1.getWidthBigger();
        tap(13);
        walkTo(13);
        boolean shrank = false;
        for (int i = 0; i < 200 && !(gms.currentMap instanceof MapShop); i++) {
            frame();
            shrank |= gms.chibi1.getWidthBigger() < fullWidth;
        }
        assertTrue(shrank);
        assertEquals("shop", gms.currentMap.getTitle());
        // It is moved once, and the frames after it are drawn whole (the path from main is gone).
        EBMap shop = gms.currentMap;
        for (int i = 0; i < 40; i++) frame();
        assertSame(shop, gms.currentMap);
        gms.draw(new Canvas(bitmap));
        assertEquals(10 * gms.getCellWidth(), gms.width);
        assertEquals(8 * gms.getCellHeight(), gms.height);
        assertEquals(64, gms.chibiNode);
        assertEquals(fullWidth, gms.chibi1.getWidthBigger());
        wolf.setVelocity(gms.chibi1.getVelocity());
        wolf.setMovingVector(1, 0);

        // A stall is never entered; the NPC pushes the character back and says it is in preparation.
        tap(12);
        frame();
        assertEquals(0, gms.listOfNodesSize);
        tap(32);
        Bitmap f = null;
        for (int i = 0; i < 300 && !gms.contactWithNpc; i++) frame();
        for (int i = 0; i < 5; i++) f = frame();
        assertEquals(43, gms.chibiNode);
        assertCentredOn(43);
        assertTrue(count(f, Color.CYAN) > 20);

        tap(65);
        walkTo(65);
        for (int i = 0; i < 200 && gms.currentMap instanceof MapShop; i++) frame();
        assertEquals("main", gms.currentMap.getTitle());
        EBMap main = gms.currentMap;
        frame();
        assertEquals(0, gms.chibiNode);
        assertTrue(gms.currentMap.getCollisionNodes().contains(34));
        // The wolf stayed where it was while the character was away.
        assertSame(wolf, gms.currentEnemy);
        assertEquals(wolfX + " " + wolfY, wolf.getX() + " " + wolf.getY());
        for (int i = 0; i < 40; i++) frame();
        assertSame(main, gms.currentMap);
        gms.draw(new Canvas(bitmap));
    }

    @Test
    public void potionsAddHpAndMpAndTheirCountsGoDownAndStayStored() {
        newGame();
        DBHelper db = fragment.getDbHelper();
        // The new game seeded the five potion items.
        StringBuilder seeded = new StringBuilder();
        try (Cursor items = db.getReadableDatabase().rawQuery("select item_name, item_value from items order by item_id", null)) {
            while (items.moveToNext()) seeded.append(items.getString(0)).append(' ').append(items.getString(1)).append("; ");
        }
        assertEquals("small hp potion 25; medium hp potion 50; large hp potion 100; small mp potion 25; medium mp potion 50; ", seeded.toString());
        db.setHp("1", 20);
        db.setMp("1", 2);
        clickPotion(R.string.health_potion);
        assertEquals("You used health potion", ShadowToast.getTextOfLatestToast());
        clickPotion(R.string.mana_potion);
        assertEquals(70, db.getProfile().getHp());
        assertEquals(7, db.getProfile().getMp());
        assertEquals("70 7", text(R.id.tvHpAkt) + " " + text(R.id.tvMpAkt));
        assertEquals(1, prefs().getInt("hpPotionCount", -1));
        assertEquals(4, prefs().getInt("mpPotionCount", -1));
        assertEquals("1", ((TextView) row(R.id.right_rv, R.string.health_potion).findViewById(R.id.tvAmount)).getText().toString());

        row(R.id.right_rv, R.string.health_potion).findViewById(R.id.tvTitle).performLongClick();
        assertEquals(game.getString(R.string.health_potion_heals), ShadowToast.getTextOfLatestToast());
        row(R.id.right_rv, R.string.mana_potion).findViewById(R.id.tvTitle).performLongClick();
        assertEquals(game.getString(R.string.mana_potion_heals), ShadowToast.getTextOfLatestToast());

        // Away and back (the surface goes and comes again), then turned: the new game goes on.
        frame();
        controller.pause().stop();
        hideSurface();
        controller.start().resume();
        showSurface();
        hideSurface();
        controller.recreate();
        game = controller.get();
        gms = game.getGameMainFragment().getGms();
        showSurface();
        assertEquals("70 7 1 4", db.getProfile().getHp() + " " + db.getProfile().getMp() + " " + prefs().getInt("hpPotionCount", -1) + " " + prefs().getInt("mpPotionCount", -1));
        assertEquals("70 7 1", text(R.id.tvHpAkt) + " " + text(R.id.tvMpAkt) + " " + ((TextView) row(R.id.right_rv, R.string.health_potion).findViewById(R.id.tvAmount)).getText());
    }

    @Test
    public void potionsAreCappedAtTheMaximumAndNotUsedAtZero() {
        newGame();
        DBHelper db = fragment.getDbHelper();
        db.setHp("1", 80);
        db.setMp("1", 8);
        clickPotion(R.string.health_potion);
        clickPotion(R.string.mana_potion);
        assertEquals("100 10", db.getProfile().getHp() + " " + db.getProfile().getMp());
        assertEquals("100 10", text(R.id.tvHpAkt) + " " + text(R.id.tvMpAkt));
        clickPotion(R.string.health_potion);
        db.setHp("1", 10);
        clickPotion(R.string.health_potion);
        assertEquals(10, db.getProfile().getHp());
        assertEquals(0, prefs().getInt("hpPotionCount", -1));
        assertEquals("0", ((TextView) row(R.id.right_rv, R.string.health_potion).findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void leftDrawerOfflineItemsAndTheBottomEdgeSwipe() {
        newGame();
        frame();
        DrawerLayout drawer = game.findViewById(R.id.drawer_layout);
        // Swipes up from the surface's bottom edge (wherever panning has put it) toggle the drawer; a
        // swipe starting higher does not.
        for (boolean open : new boolean[]{false, true, false}) {
            float bottom = gms.getY() + gms.getHeight() - (open == drawer.isDrawerOpen(Gravity.LEFT) ? 300 : 20);
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, 300, bottom, t, t);
            touch(MotionEvent.ACTION_MOVE, 300, bottom - 200, t, t + 20);
            touch(MotionEvent.ACTION_UP, 300, bottom - 400, t, t + 40);
            render();
            assertEquals(open, drawer.isDrawerOpen(Gravity.LEFT));
        }

        clickLeft(R.string.settings_drawer);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertFalse(settings.findViewById(R.id.sShowYourOnlinePosition).isEnabled());
        settings.dismiss();
        for (int[] item : new int[][]{{R.string.help_drawer, R.string.help_content}, {R.string.about_drawer, R.string.about_content}}) {
            clickLeft(item[0]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(game.getString(item[1]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
        clickLeft(R.string.forum_drawer);
        Intent forum = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        assertEquals(Uri.parse("https://community-board.example/"), forum.getData());
        clickLeft(R.string.exit_drawer);
        assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(game.isFinishing());
    }

    @Test
    public void profilePointsPlusMinusLimitsAndOkSavesToProfileAndCharacter() {
        newGame();
        DBHelper db = fragment.getDbHelper();
        // Three free points, as a level-up gives them.
        db.setLvlPointsUn("1", 3);
        fragment.getLeftDrawerAdapter().updatePointsToAssign();
        clickLeft(R.string.profile_drawer);
        Dialog profile = fragment.getLeftDrawerAdapter().profileDialog;
        assertTrue(profile.isShowing());
        int[] clicks = {R.id.hpPlus, R.id.hpPlus, R.id.hpPlus, R.id.hpPlus, R.id.hpMinus, R.id.speedPlus, R.id.strengthPlus, R.id.mpMinus};
        for (int id : clicks) profile.findViewById(id).performClick();
        String[] shown = new String[5];
        int[] ids = {R.id.freePointsToAssignValue, R.id.hpTemporary, R.id.mpTemporary, R.id.strengthTemporary, R.id.speedTemporary};
        for (int i = 0; i < 5; i++) shown[i] = ((TextView) profile.findViewById(ids[i])).getText().toString();
        assertEquals("0 2 0 0 1", String.join(" ", shown));

        profile.findViewById(R.id.ok).performClick();
        Profile p = db.getProfile();
        assertEquals("102 10 0 1 3 0", String.join(" ", "" + p.getHpMax(), "" + p.getMpMax(), "" + p.getStrength(), "" + p.getSpeed(),
                "" + p.getLvlPointsAs(), "" + p.getLvlPointsUn()));
        assertEquals("102 1", gms.chibi1.getHpMax() + " " + gms.chibi1.getSpeed());
        assertEquals("102", text(R.id.tvHpMax));
        assertEquals("102", ((TextView) profile.findViewById(R.id.hpBase)).getText().toString());
        assertEquals("0", ((TextView) profile.findViewById(R.id.hpTemporary)).getText().toString());
        // Nothing left to spread or take back.
        profile.findViewById(R.id.hpPlus).performClick();
        profile.findViewById(R.id.hpMinus).performClick();
        assertEquals("0 0", ((TextView) profile.findViewById(R.id.freePointsToAssignValue)).getText() + " "
                + ((TextView) profile.findViewById(R.id.hpTemporary)).getText());
        profile.findViewById(R.id.cancel).performClick();
        assertFalse(profile.isShowing());
    }

    @Test
    public void backAsksThenLeavingSetsTheHpAlarmAndContinueResumesTheStoredGame() {
        newGame();
        frame();
        tap(9);
        walkTo(9);
        int x = gms.chibi1.getX(), y = gms.chibi1.getY();
        fragment.getDbHelper().addGold("1", 7);

        game.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(game).getNextStartedActivity() == null);
        game.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        long now = System.currentTimeMillis();
        controller.pause().stop();
        hideSurface();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(MyAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(now + 3601000, alarm.getTriggerAtMs(), 1000);
        Intent menu = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        main.findViewById(R.id.bContinue).performClick();
        open(shadowOf(main).getNextStartedActivity());
        assertTrue(game.isContinueGame());
        frame();
        assertEquals("main", gms.currentMap.getTitle());
        assertEquals(x + " " + y + " 9", gms.chibi1.getX() + " " + gms.chibi1.getY() + " " + gms.chibiNode);
        assertEquals("7", text(R.id.tvGoldValue));
        assertEquals("100", text(R.id.tvHpAkt));
    }
}
