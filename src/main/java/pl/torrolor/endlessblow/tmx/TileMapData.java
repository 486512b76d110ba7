package pl.torrolor.endlessblow.tmx;

import java.util.ArrayList;
import java.util.List;

/**
 * A TMX map as TmxHandler reads it: map and tile sizes in tiles and pixels, the tilesets in file
 * order and the layers in file order with their tile GIDs (0 = no tile).
 */
public class TileMapData {

    public int width;
    public int height;
    public int tilewidth;
    public int tileheight;
    public final List<TileSet> tilesets = new ArrayList<>();
    public final List<Layer> layers = new ArrayList<>();

    public static class TileSet {
        public long firstGID;
        /** Asset path of the tileset image, as the TMX image source gives it. */
        public String ImageFilename;
        public int imageWidth;
    }

    public static class Layer {
        public int width;
        public int height;
        /** GIDs by row, then column: tiles[row][col]. */
        public long[][] tiles;
    }

    public long getGIDAt(int x, int y, int layer) {
        return layers.get(layer).tiles[y][x];
    }

    /**
     * Index of the tileset holding the GID: the last one whose first GID is not above it; null
     * for GID 0 (no tile).
     */
    public Integer getTileSetIndex(long gid) {
        Integer index = null;
        for (int i = 0; i < tilesets.size(); i++) {
            if (gid > 0 && tilesets.get(i).firstGID <= gid) index = i;
        }
        return index;
    }

    /**
     * The tile's number within its tileset, counted from 0; null for GID 0 (no tile).
     */
    public Long getLocalID(long gid) {
        Integer index = getTileSetIndex(gid);
        return index == null ? null : gid - tilesets.get(index).firstGID;
    }
}
