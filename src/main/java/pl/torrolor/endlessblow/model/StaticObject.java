package pl.torrolor.endlessblow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import lombok.Getter;
import lombok.Setter;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.other.GameMainSurface;

/**
 * A map object that stays where it is put. Its image is one row of colCount frames that are
 * played in a loop at its velocity; frameWidth and frameHeight are the size of one frame.
 */
public class StaticObject {

    protected final GameMainSurface gs;
    private final Bitmap image;
    private final int colCount;
    @Getter
    private final int frameWidth;
    @Getter
    private final int frameHeight;
    @Getter
    @Setter
    private int x;
    @Getter
    @Setter
    private int y;
    /**
     * Frame widths per millisecond.
     */
    @Getter
    @Setter
    private float velocity;
    private double animation;
    private long lastUpdateNanoTime = -1;

    /**
     * Placed on the top-left corner of the node's cell.
     */
    public StaticObject(GameMainSurface gs, Bitmap image, int colCount, EBMap map, int node) {
        this(gs, image, colCount, map.getColAndRowFromNode(node).get("col") * gs.getCellWidth(),
                map.getColAndRowFromNode(node).get("row") * gs.getCellHeight());
    }

    protected StaticObject(GameMainSurface gs, Bitmap image, int colCount, int x, int y) {
        this.gs = gs;
        this.image = image;
        this.colCount = colCount;
        this.frameWidth = image.getWidth() / colCount;
        this.frameHeight = image.getHeight();
        this.x = x;
        this.y = y;
    }

    public void update() {
        long now = System.nanoTime();
        if (lastUpdateNanoTime == -1) lastUpdateNanoTime = now;
        animation += velocity * ((now - lastUpdateNanoTime) / 1_000_000.0);
        lastUpdateNanoTime = now;
    }

    public void draw(Canvas canvas) {
        draw(canvas, null);
    }

    protected void draw(Canvas canvas, Paint paint) {
        int col = (int) animation % colCount;
        canvas.drawBitmap(image, new Rect(col * frameWidth, 0, (col + 1) * frameWidth, frameHeight),
                new Rect(x, y, x + frameWidth, y + frameHeight), paint);
    }
}
