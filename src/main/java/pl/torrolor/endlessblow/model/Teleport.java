/*
 * Places a teleport static object on a map node using the teleport drawable, with a speed scaled
 * by screen density, e.g. 0.0004 × 480 dpi = 0.192.
 */
package pl.torrolor.endlessblow.model;

import android.graphics.BitmapFactory;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.other.GameMainSurface;

public class Teleport extends StaticObject {

    public Teleport(GameMainSurface gs, EBMap map, int node) {
        super(gs, BitmapFactory.decodeResource(gs.getResources(), R.drawable.teleport), 4, map, node);
        float dpi = gs.getResources().getDisplayMetrics().densityDpi;
        setVelocity(0.0004f * dpi);
    }
}
