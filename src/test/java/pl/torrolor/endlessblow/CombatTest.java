package pl.torrolor.endlessblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.GameMainFragment;
import pl.torrolor.endlessblow.activities.MainActivity;
import pl.torrolor.endlessblow.model.MovingObject;
import pl.torrolor.endlessblow.model.Profile;
import pl.torrolor.endlessblow.model.Vertex;
import pl.torrolor.endlessblow.model.WolfEnemy;
import pl.torrolor.endlessblow.model.maps.MapMain;
import pl.torrolor.endlessblow.other.Dijkstra;
import pl.torrolor.endlessblow.other.GameMainSurface;

/** The wolf and the fight with it in the offline game; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CombatTest {

    private static final int FRAME_MS = 100;
    private GameActivity game;
    private GameMainFragment fragment;
    private GameMainSurface gms;
    private final Bitmap screen = Bitmap.createBitmap(816, 1272, Bitmap.Config.ARGB_8888);

    /** A new offline game as the menu's Play starts it (intro already seen); the host creates the surface. */
    private void start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("demo", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("continue", false);
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle(0);
        fragment = game.getGameMainFragment();
        gms = fragment.getGms();
        SurfaceHolder holder = gms.getHolder();
        gms.surfaceCreated(holder);
        gms.getGameThread().setRunning(false);
        for (SurfaceHolder.Callback cb : shadowOf(gms).getFakeSurfaceHolder().getCallbacks())
            if (cb != gms) cb.surfaceCreated(holder);
        frame();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One frame as GameThread draws it, then the time until the next one. */
    private void frame() {
        gms.updateBitmapObjects();
        gms.draw(new Canvas(screen));
        idle(FRAME_MS);
    }

    /** A frame as frame() draws it; whether blood drops show in it as the game thread posts it. */
    private boolean frameShowsBlood() {
        gms.updateBitmapObjects();
        gms.draw(new Canvas(screen));
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        idle(FRAME_MS);
        for (int p : pixels) if (p == Color.rgb(0x8A, 0x03, 0x03)) return true;
        return false;
    }

    private void play(int ms) {
        for (int t = 0; t < ms; t += FRAME_MS) frame();
    }

    private void tap(int node) {
        int cols = gms.currentMap.getColNumber();
        float x = (node % cols + 0.5f) * gms.getCellWidth();
        float y = (node / cols + 0.5f) * gms.getCellHeight();
        long t = SystemClock.uptimeMillis();
        gms.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gms.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private List<Vertex> route(int from, int to) {
        return new Dijkstra(gms.graph, String.valueOf(from)).getPathTo(String.valueOf(to));
    }

    /**
     * A free cell two cells from the wolf, reached without stepping on the teleport (node 13); -1
     * when there is none for now.
     */
    private int cellTwoAwayFromWolf() {
        int w = gms.enemyNode, col = w % 8, row = w / 8;
        for (int[] o : new int[][]{{-2, 0}, {2, 0}, {0, -2}, {0, 2}, {-2, -2}, {2, -2}, {-2, 2}, {2, 2}}) {
            int c = col + o[0], r = row + o[1], n = r * 8 + c;
            if (c < 0 || c > 7 || r < 0 || r > 11 || n == 13 || gms.currentMap.getCollisionNodes().contains(n)) continue;
            List<Vertex> path = route(gms.chibiNode, n);
            boolean viaTeleport = false;
            for (Vertex v : path) viaTeleport |= v.getLabel().equals("13");
            if (!path.isEmpty() && !viaTeleport) return n;
        }
        return -1;
    }

    /**
     * Walks two cells from the wolf, following it while it roams, until it notices the character;
     * the character walks on to its cell (or stops beside the wolf that came to it). Returns the
     * wolf's node when it noticed.
     */
    private int walkUpToWolf() {
        int target = -1;
        for (int t = 0; !gms.currentEnemy.checkAttention(gms.chibi1); t += FRAME_MS) {
            assertTrue("the wolf never noticed the character, wolf " + gms.currentEnemy.getX() + "," + gms.currentEnemy.getY()
                    + " chibi " + gms.chibi1.getX() + "," + gms.chibi1.getY() + " target " + target, t < 60_000);
            int next = cellTwoAwayFromWolf();
            if (next >= 0 && next != target) tap(target = next);
            frame();
        }
        int next = cellTwoAwayFromWolf();
        if (next >= 0 && next != target) tap(target = next);
        int noticedAt = gms.enemyNode;
        for (int t = 0; t == 0 || gms.chibi1.getMovingVectorX() != 0 || gms.chibi1.getMovingVectorY() != 0
                || gms.chibiNode != target && !(nextToWolf() && gms.enemyNode != noticedAt); t += FRAME_MS) {
            assertTrue("the character did not reach its cell", t < 10_000);
            frame();
        }
        return noticedAt;
    }

    private void comeNextToWolf() {
        for (int t = 0; !nextToWolf(); t += FRAME_MS) {
            assertTrue("the wolf never came next to the character", t < 10_000);
            frame();
        }
    }

    private boolean nextToWolf() {
        return MovingObject.ableToAttack(false, true, true, gms.chibiNode, gms.enemyNode, gms.currentMap);
    }

    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    private Profile profile() {
        return game.getDbHelper().getProfile();
    }

    @Test
    public void wolfNoticesChasesAndAttacksEveryTwoSecondsUntilGameOver() {
        start();
        int noticedAt = walkUpToWolf();
        WolfEnemy wolf = gms.currentEnemy;
        gms.draw(new Canvas(screen));
        // The orange border two cells around the wolf: a point on its left or right side.
        int side = wolf.getX() - 2 * gms.getCellWidth() + 5;
        if (side < 0) side = wolf.getX() + wolf.getWidthSmaller() + 2 * gms.getCellWidth() - 5;
        assertEquals(Color.rgb(255, 165, 0), screen.getPixel(side, wolf.getY() + wolf.getHeightSmaller() / 2));
        // Its path to the character darkens the ground a little along its first step, beside its
        // sprite.
        while (gms.currentMap.getCollisionNodes().contains(gms.enemyNode)) frame();
        int from = gms.enemyNode, to = Integer.parseInt(route(from, gms.chibiNode).get(1).getLabel());
        int dx = Integer.compare(to % 8, from % 8), dy = Integer.compare(to / 8, from / 8);
        double along = dx < 0 || dy < 0 ? 0.6 : 0.4;
        int x = (int) ((from % 8 + 0.5 + along * dx) * gms.getCellWidth());
        int y = (int) ((from / 8 + 0.5 + along * dy) * gms.getCellHeight());
        int ground = brightness(dx != 0 ? screen.getPixel(x, y + 6) : screen.getPixel(x + 6, y)), line = ground;
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) line = Math.min(line, brightness(screen.getPixel(x + i, y + j)));
        assertTrue(line < ground - 30);
        // It walks up to the character, then bites every 2 s for 1 to 10 HP, stored and shown.
        comeNextToWolf();
        assertNotEquals(noticedAt, gms.enemyNode);
        TextView hpHud = fragment.getTvHpAkt();
        int hp = profile().getHp(), hits = 0;
        long lastHit = 0;
        for (int t = 0; hp > 0; t += FRAME_MS) {
            assertTrue("the character never died", t < 120_000);
            frame();
            int now = profile().getHp();
            if (now != hp) {
                assertTrue(hp - now >= 1 && (hp - now <= 10 || now == 0));
                assertEquals(String.valueOf(now), hpHud.getText().toString());
                if (hits++ > 0) assertEquals(2050, SystemClock.uptimeMillis() - lastHit, 150);
                lastHit = SystemClock.uptimeMillis();
                hp = now;
            }
        }
        // At 0 HP the game-over dialog leads to the main menu; the dead character is not bitten.
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        assertEquals(game.getString(R.string.to_main_manu), ((TextView) over.findViewById(android.R.id.message)).getText().toString());
        play(3000);
        assertEquals(0, profile().getHp());
        over.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("gameover", false));
    }

    @Test
    public void blowsChosenInTheAttackMenuKillTheWolfForGoldExpAndANewWolf() {
        start();
        walkUpToWolf();
        comeNextToWolf();
        WolfEnemy wolf = gms.currentEnemy;
        int wolves = gms.enemies.size();
        Spinner menu = gms.spinerAttackMenu;
        StringBuilder options = new StringBuilder();
        for (int i = 1; i < menu.getCount(); i++)
            options.append(((TextView) menu.getAdapter().getDropDownView(i, null, menu)).getText()).append(';');
        assertEquals("Head 50%;Arms 73%;Body 93%;Legs 63%;", options.toString());
        // Each blow: a tap on the wolf opens the menu, body is chosen, a tap on the wolf strikes.
        while (gms.chibiAttacked) frame();
        int hits = 0, misses = 0;
        while (wolf.getHp() > 0) {
            assertTrue("the wolf did not die", hits + misses < 40);
            tap(gms.enemyNode);
            assertEquals(View.VISIBLE, menu.getVisibility());
            menu.setSelection(3);
            frame();
            int hp = wolf.getHp();
            tap(gms.enemyNode);
            int damage = gms.chibi1.getDamage();
            assertEquals(hp - damage, wolf.getHp());
            if (damage == 0) {
                misses++;
                frame();
                assertTrue(gms.chibiMissPositionY > 0);
            } else {
                hits++;
                assertTrue(String.valueOf(damage), damage >= 10 && damage <= 20);
            }
            if (wolf.getHp() > 0) {
                // The character waits 2 s before its next blow.
                tap(gms.enemyNode);
                assertEquals(hp - damage, wolf.getHp());
                long waitStart = SystemClock.uptimeMillis();
                boolean blood = false;
                while (gms.chibiAttacked) blood |= frameShowsBlood();
                assertEquals(2050, SystemClock.uptimeMillis() - waitStart, 150);
                // A blow that hits sheds blood drops around the tap in the frames that follow.
                assertEquals(damage > 0, blood);
            }
        }
        // The dead wolf's gold and exp go to the profile and the HUD; a new wolf comes at once.
        Profile profile = profile();
        int gold = wolf.getGoldAfterKill();
        assertTrue(gold >= 2 && gold <= 4);
        assertEquals(gold, profile.getGold());
        assertEquals(5, profile.getExp());
        assertEquals(1, profile.getLvl());
        assertEquals(String.valueOf(gold), fragment.getRightDrawerAdapter().tvGold.getText().toString());
        assertEquals("5", fragment.getTvExp().getText().toString());
        assertEquals("5", fragment.getTvExpRequired().getText().toString());
        assertEquals(wolves + 1, gms.enemies.size());
        WolfEnemy next = gms.enemies.get(wolves);
        assertTrue(gms.enemyAlive);
        // Its coins fly from it over the gold icon.
        assertTrue(gms.movingMoney);
        double closest = Double.MAX_VALUE;
        for (int t = 0; gms.movingMoney; t += FRAME_MS) {
            assertTrue("the coins never stopped", t < 10_000);
            frame();
            closest = Math.min(closest, Math.hypot(gms.finalCoinsX - gms.coinX, gms.finalCoinsY - gms.coinY));
        }
        assertTrue(closest <= 25);
        assertSame(next, gms.currentEnemy);
        assertEquals(100, next.getHp());
        // When the new wolf has roamed off the map below, the fragment's after-battle dialog says
        // it ran away.
        next.setY(gms.height + 300);
        assertFalse(next.checkAttention(gms.chibi1));
        frame();
        assertEquals("The wolf ran away.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aWolfThatRoamsOffTheMapOnAnySideIsReplacedByANewOne() {
        start();
        int cw = gms.getCellWidth(), ch = gms.getCellHeight();
        // Off the top, the left and the right, away from the character in the top-left corner.
        for (int[] at : new int[][]{{6 * cw, -64}, {-64, 8 * ch}, {8 * cw, 8 * ch}}) {
            WolfEnemy wolf = gms.currentEnemy;
            wolf.setX(at[0] < 0 ? -wolf.getWidthSmaller() : at[0]);
            wolf.setY(at[1] < 0 ? -wolf.getHeightSmaller() : at[1]);
            assertFalse(wolf.checkAttention(gms.chibi1));
            play(1000);
            WolfEnemy next = gms.currentEnemy;
            assertNotSame(wolf, next);
            assertTrue(next.getX() >= 0 && next.getX() < 8 * cw && next.getY() >= 0 && next.getY() < 12 * ch);
        }
        // However many frames and wolves have run it, one wolf check waits on the main looper.
        Handler check = ReflectionHelpers.getField(gms, "handlerCheckIfEnemyOutsideMap");
        int waiting = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getTarget() == check) waiting++;
        assertEquals(1, waiting);
    }

    @Test
    public void ableToAttackOnlyBesideTheWolfWhileBothLiveAndNothingHoldsTheFight() {
        MapMain map = new MapMain(96, null);
        for (int node : new int[]{19, 10, 11, 12, 18, 20, 26, 27, 28})
            assertTrue(MovingObject.ableToAttack(false, true, true, 19, node, map));
        assertFalse(MovingObject.ableToAttack(false, true, true, 19, 21, map));
        assertFalse(MovingObject.ableToAttack(false, true, true, 19, 35, map));
        assertFalse(MovingObject.ableToAttack(false, true, true, 7, 8, map));
        assertFalse(MovingObject.ableToAttack(true, true, true, 19, 20, map));
        assertFalse(MovingObject.ableToAttack(false, false, true, 19, 20, map));
        assertFalse(MovingObject.ableToAttack(false, true, false, 19, 20, map));
        assertFalse(MovingObject.ableToAttack(false, true, true, 19, -1, map));
    }

    /** The character's blows until one hits; returns its damage. */
    private int blowsUntilHit(WolfEnemy wolf) {
        int blows = 0, hp = wolf.getHp();
        do {
            assertTrue("no blow hit", blows++ < 50);
            gms.chibi1.attack(game, wolf, false);
        } while (gms.chibi1.getDamage() == 0);
        assertEquals(hp - gms.chibi1.getDamage(), wolf.getHp());
        return gms.chibi1.getDamage();
    }

    @Test
    public void blowsDealStrengthPlusTenToTwentyAndHurtTheWolfByPart() {
        start();
        gms.chibi1.setStrength(7);
        gms.chibi1.setProbabilityAttack("93%");
        for (int part : new int[]{R.string.head, R.string.arms, R.string.body, R.string.legs}) {
            WolfEnemy wolf = new WolfEnemy(9, gms, 0, 0);
            float speed = wolf.getVelocity();
            gms.chibi1.setPartOfBodyAttack(game.getString(part));
            int dealt = 0;
            while (dealt <= 50) {
                int damage = blowsUntilHit(wolf);
                assertTrue(damage >= 17 && damage <= 27);
                dealt += damage;
            }
            assertEquals(100 - dealt, wolf.getHp());
            // The wolf's own blows: 1 to 10, never missing, unless its head or arms are hurt.
            boolean missed = false, over5 = false;
            for (int i = 0; i < 300; i++) {
                int damage = wolf.generateDamage();
                assertTrue(damage >= 0 && damage <= 10);
                missed |= damage == 0;
                over5 |= damage > 5;
            }
            assertEquals(part == R.string.head, missed);
            assertEquals(part != R.string.arms, over5);
            assertEquals(part == R.string.legs ? speed / 2 : speed, wolf.getVelocity(), 0);
        }
        // A blow by a part's chance: at 50% both hits and misses come.
        gms.chibi1.setProbabilityAttack("50%");
        WolfEnemy wolf = new WolfEnemy(9, gms, 0, 0);
        int hits = 0;
        for (int i = 0; i < 40; i++) {
            wolf.setHp(100);
            gms.chibi1.attack(game, wolf, false);
            if (gms.chibi1.getDamage() > 0) hits++;
        }
        assertTrue(hits > 0 && hits < 40);
    }

    @Test
    public void killsRaiseTheLevelByTheLevelsTableWithFivePointsEach() {
        start();
        gms.chibi1.setProbabilityAttack("93%");
        // {level, exp before the kill, level after, free points after}; levels 2, 3, 4 need 10, 30, 70 exp.
        int[][] cases = {{1, 5, 2, 5}, {2, 65, 4, 15}, {10, 2000, 10, 15}};
        for (int[] c : cases) {
            game.getDbHelper().setLvlUp("1", c[0]);
            game.getDbHelper().setExp("1", c[1]);
            WolfEnemy wolf = new WolfEnemy(9, gms, 0, 0);
            wolf.setHp(1);
            blowsUntilHit(wolf);
            Profile profile = profile();
            assertEquals(c[1] + 5, profile.getExp());
            assertEquals(c[2], profile.getLvl());
            assertEquals(c[3], profile.getLvlPointsUn());
            assertEquals(String.valueOf(c[2]), fragment.getTvLvl().getText().toString());
            assertEquals(String.valueOf(c[3]), fragment.getLeftDrawerAdapter().pointsToAssignTv.getText().toString());
            if (c[0] == 1) assertEquals("20", fragment.getTvExpRequired().getText().toString());
        }
    }
}
