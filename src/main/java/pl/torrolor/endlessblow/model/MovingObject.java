package pl.torrolor.endlessblow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

import lombok.Getter;
import lombok.Setter;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.other.GameSurface;

/**
 * A sprite on a game surface that walks by its moving vector. The image is a sprite sheet of
 * rowCount x colCount frames: the row is the walking direction (down, left, right, up; a sheet
 * with fewer rows wraps round), the column the animation step. "Bigger" sizes are those of the
 * whole sheet, "smaller" ones those of one frame. Positions are surface pixels of the frame's
 * top-left corner.
 */
public class MovingObject<T extends GameSurface> {

    private static final int ROW_TOP_TO_BOTTOM = 0;
    private static final int ROW_RIGHT_TO_LEFT = 1;
    private static final int ROW_LEFT_TO_RIGHT = 2;
    private static final int ROW_BOTTOM_TO_TOP = 3;

    protected final T gs;
    private Bitmap image;
    @Getter
    private final int rowCount;
    @Getter
    private final int colCount;
    @Getter
    private int widthBigger;
    @Getter
    private int heightBigger;
    @Getter
    private int widthSmaller;
    @Getter
    private int heightSmaller;
    @Getter
    @Setter
    private int x;
    @Getter
    @Setter
    private int y;
    @Getter
    @Setter
    private int movingVectorX;
    @Getter
    @Setter
    private int movingVectorY;
    /**
     * Pixels per millisecond.
     */
    @Getter
    @Setter
    private float velocity;
    private long lastUpdateNanoTime = -1;
    private int rowUsing;
    private int colUsing;

    public MovingObject(T gs, Bitmap image, int rowCount, int colCount, int x, int y) {
        this.gs = gs;
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.x = x;
        this.y = y;
        resizeImage(image);
    }

    /**
     * True when both are alive, nothing holds the fight (fightOnHold) and the two nodes are the
     * same cell or touch each other, diagonals included. A negative enemy node means no enemy on
     * this map.
     */
    public static boolean ableToAttack(boolean fightOnHold, boolean chibiAlive, boolean enemyAlive,
                                       int chibiNode, int enemyNode, EBMap map) {
        if (fightOnHold || !chibiAlive || !enemyAlive || chibiNode < 0 || enemyNode < 0) return false;
        int cols = map.getColNumber();
        return Math.abs(chibiNode % cols - enemyNode % cols) <= 1
                && Math.abs(chibiNode / cols - enemyNode / cols) <= 1;
    }

    /**
     * Swaps the sprite sheet (for example a scaled copy) and recomputes the frame size.
     */
    public void resizeImage(Bitmap image) {
        this.image = image;
        this.widthBigger = image.getWidth();
        this.heightBigger = image.getHeight();
        this.widthSmaller = widthBigger / colCount;
        this.heightSmaller = heightBigger / rowCount;
    }

    public void setMovingVector(int movingVectorX, int movingVectorY) {
        this.movingVectorX = movingVectorX;
        this.movingVectorY = movingVectorY;
    }

    public int getCellWidth() {
        return gs.getCellWidth();
    }

    public int getCellHeight() {
        return gs.getCellHeight();
    }

    /**
     * Puts the object on the top-left corner of the node's cell.
     */
    public void setPositionByNode(int node, EBMap map) {
        x = map.getColAndRowFromNode(node).get("col") * getCellWidth();
        y = map.getColAndRowFromNode(node).get("row") * getCellHeight();
    }

    /**
     * Moves by velocity x elapsed time along the moving vector. A diagonal step goes along the
     * cell's diagonal, so one cell's diagonal of travel ends on the next diagonal cell.
     */
    public void update() {
        long now = SystemClock.elapsedRealtimeNanos();
        if (lastUpdateNanoTime == -1) lastUpdateNanoTime = now;
        double distance = velocity * ((now - lastUpdateNanoTime) / 1_000_000.0);
        lastUpdateNanoTime = now;

        if (movingVectorX != 0 && movingVectorY != 0) {
            double diagonal = Math.hypot(getCellWidth(), getCellHeight());
            x += (int) Math.round(distance * movingVectorX * getCellWidth() / diagonal);
            y += (int) Math.round(distance * movingVectorY * getCellHeight() / diagonal);
        } else {
            x += (int) Math.round(distance * movingVectorX);
            y += (int) Math.round(distance * movingVectorY);
        }
    }

    /**
     * Picks the frame for this draw: the row faces the walking direction and the column steps on
     * while moving; standing still shows the first column.
     */
    public void createMovementAnimationOrStay(int colCount) {
        if (movingVectorX == 0 && movingVectorY == 0) {
            colUsing = 0;
            return;
        }
        if (movingVectorX > 0) rowUsing = ROW_LEFT_TO_RIGHT;
        else if (movingVectorX < 0) rowUsing = ROW_RIGHT_TO_LEFT;
        else if (movingVectorY > 0) rowUsing = ROW_TOP_TO_BOTTOM;
        else rowUsing = ROW_BOTTOM_TO_TOP;
        rowUsing %= rowCount;
        colUsing = (colUsing + 1) % colCount;
    }

    public void draw(Canvas canvas) {
        Rect frame = new Rect(colUsing * widthSmaller, rowUsing * heightSmaller,
                (colUsing + 1) * widthSmaller, (rowUsing + 1) * heightSmaller);
        canvas.drawBitmap(image, frame, new Rect(x, y, x + widthSmaller, y + heightSmaller), null);
    }
}
