package pl.torrolor.endlessblow.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.Random;

import lombok.Getter;
import lombok.Setter;
import pl.torrolor.endlessblow.interfaces.ChangeListener;
import pl.torrolor.endlessblow.model.maps.MapMain;
import pl.torrolor.endlessblow.other.Dijkstra;
import pl.torrolor.endlessblow.other.EnemyOutListener;
import pl.torrolor.endlessblow.other.GameMainSurface;

/**
 * An enemy on the main map. Besides walking it keeps the flags its subclass fights with, the gold
 * it drops, and the listeners told when it leaves the map (on any side) or dies.
 */
public class Enemy extends MovingObject<GameMainSurface> {

    private static final Random RANDOM = new Random();

    @Getter
    private final int enemyId;
    @Getter
    @Setter
    private int goldAfterKill;
    @Setter
    private boolean justSeen;
    /**
     * The character is within reach: the enemy chases instead of roaming.
     */
    protected boolean checkAttention;
    /**
     * The enemy has been stopped on its node and picks a new roaming direction next time.
     */
    protected boolean stop;
    protected boolean doHeadOnce;
    protected boolean doArmsOnce;
    protected boolean doLegsOnce;
    private ChangeListener changeListener;
    private EnemyOutListener enemyOutListener;
    private boolean outNotified;
    private int[] nextPosition;
    private long chaseStepStartNanoTime = -1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Enemy(int enemyId, Bitmap image, GameMainSurface gs, int rowCount, int colCount, int x, int y) {
        super(gs, image, rowCount, colCount, x, y);
        this.enemyId = enemyId;
    }

    public void setListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setListener(EnemyOutListener enemyOutListener) {
        this.enemyOutListener = enemyOutListener;
    }

    /**
     * update runs on the game thread, so the listeners are called on the main thread, once.
     */
    @Override
    public void update() {
        // Without an enemy on the shown map (the character is away from main), it stands where it
        // is, and picks a new way once it is back.
        if (!gs.enemyAlive) {
            setMovingVector(0, 0);
            stop = true;
        }
        super.update();
        chase();
        if (!outNotified && isOffTheMap()) {
            outNotified = true;
            mainHandler.post(() -> {
                if (changeListener != null) changeListener.onChange();
                if (enemyOutListener != null) enemyOutListener.enemyInOnMemory();
            });
        }
    }

    /**
     * While the enemy has the character in sight, WolfEnemy keeps it standing on its node and
     * draws its path; the chase is made here: each time the enemy could have walked one cell at
     * its velocity, it steps to the next node of the shortest path to the character, until it
     * stands beside it.
     */
    private void chase() {
        if (!checkAttention || !gs.enemyAlive || !gs.chibiAlive
                || MovingObject.ableToAttack(false, true, true, gs.chibiNode, gs.enemyNode, gs.currentMap)) {
            chaseStepStartNanoTime = -1;
            return;
        }
        long now = SystemClock.elapsedRealtimeNanos();
        if (chaseStepStartNanoTime == -1) chaseStepStartNanoTime = now;
        if (getVelocity() * ((now - chaseStepStartNanoTime) / 1_000_000.0) >= getCellWidth()) {
            List<Vertex> path = new Dijkstra(gs.graph, String.valueOf(gs.enemyNode)).getPathTo(String.valueOf(gs.chibiNode));
            int cols = gs.currentMap.getColNumber();
            // Roaming may have left it on a collision node, which has no path: it steps straight
            // off it toward the character.
            setPositionByNode(path.size() > 1 ? Integer.parseInt(path.get(1).getLabel())
                    : gs.enemyNode + cols * Integer.signum(gs.chibiNode / cols - gs.enemyNode / cols)
                    + Integer.signum(gs.chibiNode % cols - gs.enemyNode % cols), gs.currentMap);
            chaseStepStartNanoTime = now;
        }
    }

    /**
     * Wholly off the main map, on any side. Only main holds the enemy, so only while it is shown.
     */
    public boolean isOffTheMap() {
        return gs.currentMap instanceof MapMain && (getX() + getWidthSmaller() <= 0 || getY() + getHeightSmaller() <= 0
                || getX() >= gs.currentMap.getColNumber() * getCellWidth() || getY() >= gs.currentMap.getRowNumber() * getCellHeight());
    }

    /**
     * Called by the character whose blow killed this enemy.
     */
    void onKilled() {
        if (enemyOutListener != null) enemyOutListener.enemyInDead();
    }

    /**
     * Position {x, y} for the enemy that comes after this one: a random cell of the given area
     * that is neither a collision node nor the character's node, with the sprite centred in it.
     * It is drawn once, so separate calls for x and for y give the same cell.
     */
    public int[] genPosition(int width, int height) {
        if (nextPosition == null) {
            int cellWidth = getCellWidth();
            int cellHeight = getCellHeight();
            int col;
            int row;
            int node;
            do {
                col = RANDOM.nextInt(width / cellWidth);
                row = RANDOM.nextInt(height / cellHeight);
                node = col + gs.currentMap.getColNumber() * row;
            } while (gs.currentMap.getCollisionNodes().contains(node) || node == gs.chibiNode);
            nextPosition = new int[]{col * cellWidth + cellWidth / 2 - getWidthSmaller() / 2,
                    row * cellHeight + cellHeight / 2 - getHeightSmaller() / 2};
        }
        return nextPosition;
    }

    /**
     * Where the hit image goes when an enemy strikes: a random point of the character's sprite.
     */
    public static int generateHitX(GameMainSurface gs) {
        return gs.chibi1.getX() + RANDOM.nextInt(gs.chibi1.getWidthSmaller() + 1) - gs.hitBitmap.getWidth() / 2;
    }

    public static int generateHitY(GameMainSurface gs) {
        return gs.chibi1.getY() + RANDOM.nextInt(gs.chibi1.getHeightSmaller() + 1) - gs.hitBitmap.getHeight() / 2;
    }
}
