/*
 * Lays out the main map as an 8-column, 12-row grid whose nodes are numbered row by row, as the
 * table shows. Its "main" title makes EBMap.createEdges drop any edge touching an index in
 * collisionNodes. The position and center methods each call getColAndRowFromNode and scale by the
 * surface's cell size.
 */
package pl.torrolor.endlessblow.model.maps;

import java.util.HashMap;
import java.util.Map;

import pl.torrolor.endlessblow.model.MovingObject;
import pl.torrolor.endlessblow.other.GameMainSurface;

/*
    0  1  2  3  4  5  6  7
    8  9  10 11 12 13 14 15
    16 17 18 19 20 21 22 23
    24 25 26 27 28 29 30 31
    32 33 34 35 36 37 38 39
    40 41 42 43 44 45 46 47
    48 49 50 51 52 53 54 55
    56 57 58 59 60 61 62 63
    64 65 66 67 68 69 70 71
    72 73 74 75 76 77 78 79
    80 81 82 83 84 85 86 87
    88 89 90 91 92 93 94 95
    */
public class MapMain extends EBMap{

    private int allNodes;
    private GameMainSurface gs;

    public MapMain(int allNodes, GameMainSurface gs){
        super(allNodes, 8, 12, "main", gs);
        this.allNodes = allNodes;
        this.gs = gs;
    }

    /**
     * Row is chosen by the band of eight the node falls in, and col is what remains after that
     * row's first node: node 43 lies in 40–47, so row 5 and col 43 - 40 = 3. A node above 95
     * leaves row at -1 and col at node + 8.
     */
    public Map<String, Integer> getColAndRowFromNode(int node){
        Map<String, Integer> rowColMap = new HashMap<>();
        int row = -1;
        int col;

        if(node <= 7) row = 0;
        if(node <= 15 && node >7) row = 1;
        if(node <= 23 && node >15) row = 2;
        if(node <= 31 && node >23) row = 3;
        if(node <= 39 && node >31) row = 4;
        if(node <= 47 && node >39) row = 5;
        if(node <= 55 && node >47) row = 6;
        if(node <= 63 && node >55) row = 7;
        if(node <= 71 && node >63) row = 8;
        if(node <= 79 && node >71) row = 9;
        if(node <= 87 && node >79) row = 10;
        if(node <= 95 && node >87) row = 11;

        col = node - 8 * row;

        rowColMap.put("col", col);
        rowColMap.put("row", row);

        return rowColMap;
    }

    /**
     * Puts the object's top-left corner on the cell's corner: col 3, row 5 with 40-pixel cells
     * gives (120, 200).
     */
    @Override
    public void setPositionByNode(MovingObject mo, int node) {
        int col = getColAndRowFromNode(node).get("col");
        int row = getColAndRowFromNode(node).get("row");
        mo.setX(col * gs.getCellWidth());
        mo.setY(row * gs.getCellHeight());
    }

    /**
     * Adds half a cell to the left edge, so col 3 with 40-pixel cells gives 120 + 20 = 140.
     */
    @Override
    public int getXCenterByNode(int node){
        int x = getColAndRowFromNode(node).get("col");

        return x * gs.getCellWidth() + gs.getCellWidth()/2;
    }

    @Override
    public int getYCenterByNode(int node){
        int y = getColAndRowFromNode(node).get("row");

        return y * gs.getCellHeight() + gs.getCellHeight()/2;
    }
}
