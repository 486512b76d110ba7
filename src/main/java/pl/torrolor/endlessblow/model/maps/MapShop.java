/*
 * Lays out the shop map as a 10-column, 8-row grid and converts node numbers to column and row in
 * bands of ten. Its "shop" title makes createEdges skip every edge touching node 11, 12, 13, 21,
 * 23, 31 or 33.
 */
package pl.torrolor.endlessblow.model.maps;

import java.util.HashMap;
import java.util.Map;

import pl.torrolor.endlessblow.other.GameMainSurface;

public class MapShop extends EBMap {

    private int allNodes;
    private GameMainSurface gs;


    public MapShop(int allNodes, GameMainSurface gs) {
        super(allNodes, 10, 8, "shop", gs);
        this.allNodes = allNodes;
        this.gs = gs;
    }

    @Override
    public Map<String, Integer> getColAndRowFromNode(int node) {
        Map<String, Integer> rowColMap = new HashMap<>();
        int row = -1;
        int col;

        if(node <= 9) row = 0;
        if(node <= 19 && node >9) row = 1;
        if(node <= 29 && node >19) row = 2;
        if(node <= 39 && node >29) row = 3;
        if(node <= 49 && node >39) row = 4;
        if(node <= 59 && node >49) row = 5;
        if(node <= 69 && node >59) row = 6;
        if(node <= 79 && node >69) row = 7;

        col = node - 10 * row;

        rowColMap.put("col", col);
        rowColMap.put("row", row);

        return rowColMap;
    }
}
