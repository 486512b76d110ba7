package pl.torrolor.endlessblow.model.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torrolor.endlessblow.model.Edge;
import pl.torrolor.endlessblow.model.Graph;
import pl.torrolor.endlessblow.model.MovingObject;
import pl.torrolor.endlessblow.model.Vertex;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.GameSurface;

/**
 * Grid map whose nodes are numbered row by row, so node = row * colNumber + col. Subclasses supply
 * the reverse mapping in getColAndRowFromNode.
 */
public abstract class EBMap {

    private final Graph graph = new Graph();
    private List<Edge> edges = new ArrayList<>();
    List<Integer> collisionNodes = new ArrayList<>();
    private int allNodes;
    private int colNumber;
    private int rowNumber;
    private Vertex[] vertices;
    private String title;

    private GameSurface gs;

    public int getColNumber() {
        return colNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public EBMap(int allNodes, int colNumber, int rowNumber, String title, GameSurface gs) {
        this.allNodes = allNodes;
        this.colNumber = colNumber;
        this.rowNumber = rowNumber;
        // The array is sized by allNodes, but createEdges reads indexes up to colNumber *
        // rowNumber - 1, so allNodes must be at least colNumber * rowNumber.
        vertices = new Vertex[allNodes];
        this.title = title;
        this.gs = gs;
    }

    public Graph getGraph() {
        return graph;
    }

    public Vertex[] getVertices() {
        return vertices;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public String getTitle() {
        return title;
    }

    public List<Integer> getCollisionNodes() {
        return collisionNodes;
    }

    /**
     * Call addVertex first, or the edges are built from null vertex entries. Each call builds the
     * edge list anew, so a rebuild after new collision nodes drops their edges.
     */
    public void createEdges(){
        edges = new ArrayList<>();
        int gridSize = colNumber * rowNumber;
        for (int i = 0; i < gridSize; i++) {
            // With skipPrevious true, each pair of neighbours yields one Edge, created from the
            // lower index.
            addNeighbourIndexes(i, colNumber, rowNumber, true);
        }
    }

    /**
     * Zadaniem tej metody jest dodawanie krawędzi do grafu. Połączenia między węzłami są sprawdzane
     * i określają czy węzły będą połączone krawędzią
     * @param i - aktualny indeks
     * @param gridWidth - szerokość jednostek planszy
     * @param gridHeight - wysokość jednostek planszy
     * @param skipPrevious - czy pominąć sąsiadów o indeksie mniejszym od aktualnego?
     */
    private void addNeighbourIndexes(int i, int gridWidth, int gridHeight, boolean skipPrevious) {
        // 'x, y' are X,Y coordinates within the grid
        int x = i % gridWidth;
        // Example on an 8-wide grid: i = 19 gives x = 3, y = 2.
        int y = i / gridWidth;

        // Bounds checks
        final int startX = Math.max(0, x - 1);
        // Clamping keeps the scan inside the grid, so a corner cell has 3 neighbours, a border
        // cell 5 and an inner cell 8.
        final int endX = Math.min(gridWidth - 1, x + 1);
        final int startY = Math.max(0, y - 1);
        final int endY = Math.min(gridHeight - 1, y + 1);

        for (int ix = startX; ix <= endX; ix++) {
            for (int iy = startY; iy <= endY; iy++) {
                // Skip node itself: is a neighbour of itself
                if (ix != x || iy != y) {
                    // Don't process any prior values
                    final int index = iy * gridWidth + ix;
                    // Orthogonal steps cost 1 and diagonal steps cost 2.
                    int weight = 1;

                    // Diagonal neighbours get a higher weight
                    if (ix != x && iy != y) weight = 2;

                    // Example: i = 9 on an 8-wide grid has neighbours 0, 1, 2, 8, 10, 16, 17 and
                    // 18, but only 10, 16, 17 and 18 are linked here.
                    if (!skipPrevious || index > i) {
                        if(isNotACollision(index, i))
                            edges.add(new Edge(vertices[i], vertices[index], weight));
                    }
                }
            }
        }
    }

    private boolean isNotACollision(int index, int i) {
        // On "main", an edge is dropped if either end is in collisionNodes.
        boolean isNotAMainCollision = title.equals("main") && !collisionNodes.contains(index) && !collisionNodes.contains(i);
        // On "shop", the listed indexes are blocked whatever collisionNodes holds. Any other title
        // makes both checks false, so no edge is added.
        boolean isNotAShopCollision = title.equals("shop") && index !=11 && index !=12 && index !=13 && index !=21 && index !=23 && index !=31 &&
            index !=33 && i !=11 && i !=12 && i !=13 && i !=21 && i !=23 && i !=31 && i !=33;
        return isNotAMainCollision || isNotAShopCollision;
    }

    public void addVertex() {
        for(int i=0; i<vertices.length; i++){
            // Each vertex label is its index as text, so vertices[i] is labelled "i".
            vertices[i] = new Vertex(i+"");
            graph.addVertex(vertices[i], true);
        }
    }

    /**
     * Metoda, która zwraca numer aktualnego węzła mapy z pozycji na siatce mapy
     * @param currentMap - aktualna mapa
     * @param row - numer rzędu
     * @param col - numer kolumny
     * @return - numer aktualnego węzła mapy
     */
    public int getNodeFromColAndRow(EBMap currentMap, int row, int col) {
        // Uses the column count of currentMap, not this map. Example: row 2, col 3 on 8 columns
        // gives node 19.
        return row * currentMap.getColNumber() + col;
    }

    /**
     * Metoda ustawiająca obiekt na pozycji z danym indeksem węzła w taki sposób, aby obiekt znalazł się
     * na pozycji węzła.
     *
     * Pozycja węzła zależna jest od kolumny i rzędu. Aby uzyskać pozycję ze wszystkich kolumn w jednym
     * wierszu, należy przemnożyć numer kolumny (pozycja x na siatce) przez szerokość poszczególnych komórek
     * (w pixelach). Analogicznie pozycja y na siatce jest mnożona przez wysokość poszczególnych komórek.
     *
     * @param mo - poruszający się obiekt
     * @param node - numer węzła
     */



    public void setPositionByNode(MovingObject<GameMainSurface> mo, int node){
        // Places the object at the top-left corner of the cell, not at its centre.
        int x = getColAndRowFromNode(node).get("col");
        int y = getColAndRowFromNode(node).get("row");
        mo.setX(x * gs.getCellWidth());
        mo.setY(y * gs.getCellHeight());
    }

    /**
     * Metoda obliczająca wspólrzędne środka puntku (komórki) mapy na podstawie numeru węzła.
     * Wykorzystywana jest do tego metoda getColAndRowFromNode(int node) do przeliczenia numeru węzła
     * na pozycję x i y w formacie col (przy rzędzie) i row (przy kolumnie)
     * @param node - numer węzła
     * @return - wspólrzedna pozioma środkowego puntku na polu
     */
    public int getXCenterByNode(int node){
        int x = getColAndRowFromNode(node).get("col");

        // Example: col 3 with a cell width of 50 gives 150 + 25 = 175. An odd cell width rounds
        // the half-width down.
        return x * gs.getCellWidth() + gs.getCellWidth()/2;
    }


    /**
     * Metoda obliczająca wspólrzędne środka puntku (komórki) mapy na podstawie numeru węzła.
     * Wykorzystywana jest do tego metoda getColAndRowFromNode(int node) do przeliczenia numeru węzła
     * na pozycję x i y w formacie col (przy rzędzie) i row (przy kolumnie)
     * @param node - numer węzła
     * @return - wspólrzedna pionowa środkowego puntku na polu
     */
    public int getYCenterByNode(int node){
        int y = getColAndRowFromNode(node).get("row");

        return y * gs.getCellHeight() + gs.getCellHeight()/2;
    }

    /**
     * Metoda przelicza numer węzła mapy na kolumnę i rząd dla rysowania w grafice 2d
     * każda mapa posiada własną implementację tej metody
     * @param node - numer węzła
     * @return - mapa
     */
    public abstract Map<String, Integer> getColAndRowFromNode(int node);

}
