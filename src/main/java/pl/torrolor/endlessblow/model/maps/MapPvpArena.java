/*
 * Lays out the PvP arena map, passing 6 columns and 5 rows to EBMap, and maps node numbers to
 * column and row in bands of six. Its title matches neither "main" nor "shop", so EBMap's
 * collision check rejects every pair and createEdges adds no edges.
 */
package pl.torrolor.endlessblow.model.maps;

import java.util.HashMap;
import java.util.Map;

import pl.torrolor.endlessblow.other.GamePvpSurface;

/*
    0  1  2  3  4  5
    6  7  8  9  10 11
    12 13 14 15 16 17
    18 19 20 21 22 23
    24 25 26 27 28 29
    30 31 32 33 34 35
    */
public class MapPvpArena extends EBMap{

    private int allNodes;
    private GamePvpSurface gs;

    public MapPvpArena(int allNodes, GamePvpSurface gs){
        super(allNodes, 6, 5, "pvp_arena", gs);
        this.allNodes = allNodes;
        this.gs = gs;
    }

    /**
     * Bands of six cover nodes 0–35 as rows 0–5; node 20 falls in 18–23, giving row 3 and col 20 -
     * 18 = 2.
     */
    public Map<String, Integer> getColAndRowFromNode(int node){
        Map<String, Integer> rowColMap = new HashMap<>();
        int row = -1;
        int col;

        if(node <= 5) row = 0;
        if(node <= 11 && node >5) row = 1;
        if(node <= 17 && node >11) row = 2;
        if(node <= 23 && node >17) row = 3;
        if(node <= 29 && node >23) row = 4;
        if(node <= 35 && node >29) row = 5;

        col = node - 6 * row;

        rowColMap.put("col", col);
        rowColMap.put("row", row);

        return rowColMap;
    }

}
