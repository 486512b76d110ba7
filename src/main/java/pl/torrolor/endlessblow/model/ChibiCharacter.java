package pl.torrolor.endlessblow.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Random;

import lombok.Getter;
import lombok.Setter;
import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.BaseActivity;
import pl.torrolor.endlessblow.activities.GameMainFragment;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.GameSurface;
import pl.torrolor.endlessblow.other.PaintTemplates;
import pl.torrolor.endlessblow.utility.DBHelper;
import pl.torrolor.endlessblow.utility.Util;

/**
 * The player's character: a sprite that walks the path the surface gives it, with its stats and
 * its blow against a wolf.
 */
public class ChibiCharacter<T extends GameSurface> extends MovingObject<T> {

    /**
     * A hit deals strength plus 10 to 20.
     */
    private static final int BASE_DAMAGE = 10;
    /**
     * Exp for a kill, the same step FirebaseDbModel.setUserExp adds online.
     */
    private static final int EXP_FOR_KILL = 5;
    private static final int LEVEL_POINTS_PER_LEVEL = 5;
    /**
     * Wait between two blows: 2 s, 20 ms shorter for each speed point, at least 0.5 s.
     */
    private static final int ATTACK_WAIT_MS = 2000;
    private static final int MIN_ATTACK_WAIT_MS = 500;

    private final Random random = new Random();

    @Getter
    @Setter
    private int hp;
    @Getter
    @Setter
    private int hpMax;
    @Getter
    @Setter
    private int hpAktOnline;
    @Getter
    @Setter
    private int mp;
    @Getter
    @Setter
    private int mpMax;
    @Getter
    @Setter
    private int strength;
    @Getter
    @Setter
    private int speed;
    @Getter
    @Setter
    private int lv;
    /**
     * Damage of the last blow, 0 for a miss.
     */
    @Getter
    private int damage;
    @Setter
    private String partOfBodyAttack = "";
    /**
     * Chance of the chosen part as shown in the attack menu, like "73%"; empty when none is chosen.
     */
    @Setter
    private String probabilityAttack = "";

    public ChibiCharacter(T gs, Bitmap image, int rowCount, int colCount) {
        super(gs, image, rowCount, colCount, 0, 0);
        // Twice the wolf's speed factor, so the character can walk away from it.
        setVelocity(0.0004f * gs.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Outlines the cells around the character's cell, the reach of its blow.
     */
    public void drawAttackArea(Canvas canvas) {
        PaintTemplates pt = PaintTemplates.getInstance(gs.getGameContext());
        int left = getCellWidth() * ((getX() + getWidthSmaller() / 2) / getCellWidth() - 1);
        int top = getCellHeight() * ((getY() + getHeightSmaller() / 2) / getCellHeight() - 1);
        int right = left + getCellWidth() * 3;
        int bottom = top + getCellHeight() * 3;
        canvas.drawLine(left, top, right, top, pt.pOrange);
        canvas.drawLine(left, bottom, right, bottom, pt.pOrange);
        canvas.drawLine(left, top, left, bottom, pt.pOrange);
        canvas.drawLine(right, top, right, bottom, pt.pOrange);
    }

    /**
     * One blow at the chosen part: it hits with the part's chance and deals damage from strength
     * to that part (head: accuracy, arms: hit power, legs: speed of the wolf), or misses. A killed
     * wolf drops its gold as coins flying to the gold icon and gives exp, which may raise the
     * level.
     */
    public void attack(Context context, WolfEnemy enemy, boolean onlineGame) {
        GameMainSurface gms = (GameMainSurface) gs;
        int chance = probabilityAttack.isEmpty() ? 0 : Integer.parseInt(probabilityAttack.replace("%", ""));
        damage = random.nextInt(100) < chance ? strength + BASE_DAMAGE + random.nextInt(BASE_DAMAGE + 1) : 0;

        if (damage == 0) {
            gms.chibiMissPositionY = 0;
        } else {
            if (partOfBodyAttack.equals(context.getString(R.string.head))) enemy.getHeadDamage(damage);
            else if (partOfBodyAttack.equals(context.getString(R.string.arms))) enemy.getArmsDamage(damage);
            else if (partOfBodyAttack.equals(context.getString(R.string.legs))) enemy.getLegsDamage(damage);
            else enemy.getBodyDamage(damage);
            gms.visualEffect.clearEffect();
            gms.attackEffect = true;
        }

        if (enemy.getHp() <= 0) {
            gms.enemyAlive = false;
            enemy.onKilled();
            int[] coinSize = Util.getCoinSizes(context);
            gms.coinStartX = gms.coinX = enemy.getX() + enemy.getWidthSmaller() / 2f - coinSize[0] / 2f;
            gms.coinStartY = gms.coinY = enemy.getY() + enemy.getHeightSmaller() / 2f - coinSize[1] / 2f;
            gms.movingMoney = true;
            if (onlineGame) rewardOnline((BaseActivity) context);
            else rewardOffline(gms.gameMainFragment, enemy.getGoldAfterKill());
        }
    }

    /**
     * Adds gold and exp to the local profile and raises the level while the exp reaches the sum
     * of the levels table up to the next level (as the exp-required label counts), each level
     * giving free level points.
     */
    private void rewardOffline(GameMainFragment fragment, int gold) {
        DBHelper dbHelper = fragment.getDbHelper();
        Profile profile = dbHelper.getProfile();
        dbHelper.addGold("1", profile.getGold() + gold);
        int exp = profile.getExp() + EXP_FOR_KILL;
        dbHelper.setExp("1", exp);

        int lvl = profile.getLvl();
        int expToNextLevel = 0;
        for (int i = 0; i <= lvl + 1; i++) expToNextLevel += dbHelper.getExpRequirementsByLvl(i);
        while (dbHelper.getExpRequirementsByLvl(lvl + 1) > 0 && exp >= expToNextLevel) {
            lvl++;
            expToNextLevel += dbHelper.getExpRequirementsByLvl(lvl + 1);
        }
        if (lvl > profile.getLvl()) {
            dbHelper.setLvlUp("1", lvl);
            dbHelper.setLvlPointsUn("1", profile.getLvlPointsUn() + (lvl - profile.getLvl()) * LEVEL_POINTS_PER_LEVEL);
            fragment.getLeftDrawerAdapter().updatePointsToAssign();
        }
        setLv(lvl);
        fragment.setGeneralExpToLevel(dbHelper.getExpRequirementsByLvl(lvl + 1));

        fragment.getRightDrawerAdapter().tvGold.setText(String.valueOf(profile.getGold() + gold));
        fragment.getTvExp().setText(String.valueOf(exp));
        fragment.getTvLvl().setText(String.valueOf(lvl));
        fragment.updateExpRequiredTvOffline();
    }

    /**
     * Online exp and level go to user_stats, whose listener updates the HUD.
     */
    private void rewardOnline(BaseActivity activity) {
        FirebaseDbModel firebaseDbModel = activity.getFirebaseDbModel();
        DBHelper dbHelper = activity.getDbHelper();
        int expToNextLevel = 0;
        for (int i = 0; i <= firebaseDbModel.getLvl() + 1; i++) expToNextLevel += dbHelper.getExpRequirementsByLvl(i);
        if (dbHelper.getExpRequirementsByLvl(firebaseDbModel.getLvl() + 1) > 0
                && firebaseDbModel.getExp() + EXP_FOR_KILL >= expToNextLevel)
            firebaseDbModel.setUserLevel(activity.getLogin());
        firebaseDbModel.setUserExp(activity.getLogin());
    }

    private int getAttackWait() {
        return Math.max(MIN_ATTACK_WAIT_MS, ATTACK_WAIT_MS - 20 * speed);
    }

    /**
     * Runs on the main looper every 100 ms from the start of the game. A blow (or a tap away from
     * the wolf) sets chibiAttacked and isNewChibiWaitsPost on the surface; this starts the wait
     * then, and when the wait is over the character may strike again. A new wolf ends the wait
     * at once.
     */
    public static class ChibiWaitsForAttack implements Runnable {

        private static final int CHECK_PERIOD_MS = 100;

        private final GameMainSurface gs;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private WolfEnemy enemy;
        private boolean waiting;
        private long waitStart;

        public ChibiWaitsForAttack(GameMainSurface gs, WolfEnemy enemy, boolean chibiAttacked) {
            this.gs = gs;
            this.enemy = enemy;
            this.waiting = chibiAttacked;
            this.waitStart = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            if (gs.currentEnemy != null && gs.currentEnemy != enemy) {
                enemy = gs.currentEnemy;
                waiting = false;
                gs.chibiAttacked = false;
            }
            if (gs.chibiAttacked && gs.isNewChibiWaitsPost) {
                gs.isNewChibiWaitsPost = false;
                waiting = true;
                waitStart = SystemClock.uptimeMillis();
            }
            if (waiting && SystemClock.uptimeMillis() - waitStart >= gs.chibi1.getAttackWait()) {
                waiting = false;
                gs.chibiAttacked = false;
                gs.attackEffect = false;
            }
            handler.postDelayed(this, CHECK_PERIOD_MS);
        }
    }
}
