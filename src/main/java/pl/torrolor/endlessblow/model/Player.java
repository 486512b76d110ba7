package pl.torrolor.endlessblow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import lombok.Getter;
import lombok.Setter;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.PaintTemplates;

/**
 * Another online player (or the own ghost) drawn at the position read from the database, with
 * the map it is on and the node it stands on.
 */
public class Player extends StaticObject {

    @Getter
    private final String login;
    @Getter
    private final String currentMap;
    @Getter
    private final int lvl;
    @Getter
    @Setter
    private int playerNode;

    public Player(String login, String currentMap, GameMainSurface gs, Bitmap image, int x, int y, int lvl) {
        super(gs, image, 1, x, y);
        this.login = login;
        this.currentMap = currentMap;
        this.lvl = lvl;
    }

    public void drawWithOpacity50(Canvas canvas) {
        draw(canvas, PaintTemplates.getInstance(gs.getGameContext()).pSemiTransparent);
    }
}
