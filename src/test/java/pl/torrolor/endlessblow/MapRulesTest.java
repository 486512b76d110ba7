/*
 * Checks the path finding and map data that walking relies on, with no activity started. The graph
 * tests either build a Graph by hand or let a map fill one through build. They then ask path for
 * Dijkstra's route between numbered labels and price it with cost, which sums the weights that
 * weight looks up. The TMX test reads each asset through TmxLoader, renders it with createBitmap,
 * and checks sizes, one tile id and one drawn pixel.
 */
package pl.torrolor.endlessblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.torrolor.endlessblow.model.Edge;
import pl.torrolor.endlessblow.model.Graph;
import pl.torrolor.endlessblow.model.Vertex;
import pl.torrolor.endlessblow.model.maps.EBMap;
import pl.torrolor.endlessblow.model.maps.MapMain;
import pl.torrolor.endlessblow.model.maps.MapShop;
import pl.torrolor.endlessblow.other.Dijkstra;
import pl.torrolor.endlessblow.tmx.TileMapData;
import pl.torrolor.endlessblow.tmx.TmxLoader;

/** Rules under the map, the walk and the teleport: Dijkstra over the map graphs, and the TMX maps in assets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapRulesTest {

    /**
     * Gives the labels of the route with both ends included; an unreachable target gives an empty
     * list, and from equal to to gives just that label.
     */
    private static List<String> path(Graph graph, int from, int to) {
        List<String> labels = new ArrayList<>();
        for (Vertex v : new Dijkstra(graph, String.valueOf(from)).getPathTo(String.valueOf(to))) labels.add(v.getLabel());
        return labels;
    }

    /** Builds the graph as the surfaces' configureAndchangeMap does. */
    private static Graph build(EBMap map) {
        // Vertices first, then the map's edge list, then each edge copied into the map's own
        // graph, which is returned as it is rather than a new one.
        map.addVertex();
        map.createEdges();
        for (Edge e : map.getEdges()) map.getGraph().addEdge(e.getOne(), e.getTwo(), e.getWeight());
        return map.getGraph();
    }

    @Test
    public void dijkstraTakesTheCheapestPathAndSkipsUnreachableNodes() {
        Graph graph = new Graph();
        Vertex[] v = new Vertex[4];
        // Labels 0 to 3; vertex 3 never gets an edge, so it stays unreachable.
        for (int i = 0; i < 4; i++) graph.addVertex(v[i] = new Vertex(String.valueOf(i)), true);
        graph.addEdge(v[0], v[1], 1);
        graph.addEdge(v[1], v[2], 1);
        graph.addEdge(v[0], v[2], 3);
        // Through 1 the walk costs 1 + 1 = 2, cheaper than the direct edge of weight 3.
        assertEquals(Arrays.asList("0", "1", "2"), path(graph, 0, 2));
        assertEquals(Arrays.asList("0"), path(graph, 0, 0));
        assertTrue(path(graph, 0, 3).isEmpty());
        // Re-adding a vertex with overwrite drops its edges.
        graph.addVertex(new Vertex("1"), true);
        // With the edges of 1 gone, only the direct edge 0-2 is left.
        assertEquals(Arrays.asList("0", "2"), path(graph, 0, 2));
    }

    @Test
    public void shopGraphNeverEntersTheStalls() {
        // The shop's 10 by 8 cells give labels 0 to 79, so label 80 has no vertex.
        Graph graph = build(new MapShop(80, null));
        assertNull(graph.getVertex("80"));
        // Cells 64 and 65 sit side by side in row 6, so the route is just the two.
        assertEquals(Arrays.asList("64", "65"), path(graph, 64, 65));
        List<String> toCorner = path(graph, 64, 2);
        assertEquals("2", toCorner.get(toCorner.size() - 1));
        // Each stall has no edges at all, so no route can pass through it.
        for (String stall : new String[]{"11", "12", "13", "21", "23", "31", "33"}) {
            assertTrue(graph.getNeighbours(stall).isEmpty());
            assertFalse(toCorner.contains(stall));
        }
    }

    @Test
    public void mainGraphWeighsDiagonalsAndAvoidsCollisionNodes() {
        // 96 is main's 8 by 12 cells; node 34 is marked as a wall before build, so its edges are
        // never made.
        MapMain map = new MapMain(96, null);
        map.getCollisionNodes().add(34);
        Graph graph = build(map);
        assertNull(graph.getVertex("96"));
        // Corner 0 touches only 1, 8 and 9, while the inner node 9 (row 1, column 1) touches all
        // eight cells around it.
        assertEquals(3, graph.getNeighbours("0").size());
        assertEquals(8, graph.getNeighbours("9").size());
        assertEquals(1, weight(graph, "0", "1"));
        // 0 to 1 is a straight step of weight 1; 0 to 9 is a diagonal of weight 2.
        assertEquals(2, weight(graph, "0", "9"));
        // A diagonal costs two straight steps, so the cheapest walk costs the row plus column distance.
        assertEquals(6, cost(graph, path(graph, 0, 13)));
        assertTrue(graph.getNeighbours("34").isEmpty());
        // 26, 34 and 42 lie in column 2 at rows 3, 4 and 5, so the straight way through wall 34
        // would cost 2.
        List<String> around = path(graph, 26, 42);
        assertEquals("42", around.get(around.size() - 1));
        assertFalse(around.contains("34"));
        // Around the wall the cheapest walk costs 4: for example 26, 35, 42 with two diagonals of
        // 2, or four straight steps through column 3.
        assertEquals(4, cost(graph, around));
    }

    private static int weight(Graph graph, String from, String to) {
        // Matches the label at the far end of each edge from `from`; a missing edge fails the test
        // instead of giving a weight.
        for (Edge e : graph.getNeighbours(from)) if (e.getNeighbour(graph.getVertex(from)).getLabel().equals(to)) return e.getWeight();
        throw new AssertionError("no edge " + from + "-" + to);
    }

    private static int cost(Graph graph, List<String> path) {
        int sum = 0;
        // Adds the weight of each consecutive pair, so a path of zero or one label costs 0.
        for (int i = 1; i < path.size(); i++) sum += weight(graph, path.get(i - 1), path.get(i));
        return sum;
    }

    @Test
    public void tmxAssetsParseToTheMapSizesAndDrawTheirTiles() {
        Context context = RuntimeEnvironment.getApplication();
        // Width and height in cells, then layer count, for each asset in the order of names.
        int[][] sizes = {{8, 12, 2}, {10, 8, 2}, {6, 5, 1}};
        String[] names = {"endlessblow_main.tmx", "endlessblow_shop.tmx", "endlessblow_pvp_arena.tmx"};
        for (int i = 0; i < names.length; i++) {
            TileMapData data = TmxLoader.readTMX(names[i], context);
            // Draws every layer, from 0 up to the layer count.
            Bitmap bitmap = TmxLoader.createBitmap(data, context, 0, data.layers.size());
            // Tiles are 32 pixels square, so main's 8 by 12 cells make a 256 by 384 bitmap.
            assertEquals(names[i], Arrays.asList(sizes[i][0], sizes[i][1], sizes[i][2], sizes[i][0] * 32, sizes[i][1] * 32),
                    Arrays.asList(data.width, data.height, data.layers.size(), bitmap.getWidth(), bitmap.getHeight()));
        }
        // Main's collision layer marks node 34 (row 4, col 2) with GID 21 (local tile 20), and its
        // ground layer draws the grey wall tile there; GID 0 is no tile.
        TileMapData main = TmxLoader.readTMX("endlessblow_main.tmx", context);
        // The arguments are column, row and layer, in that order.
        assertEquals(21L, main.getGIDAt(2, 4, 1));
        assertEquals(Long.valueOf(20), main.getLocalID(21));
        assertNull(main.getLocalID(0));
        // Only layer 0 is drawn here; the sampled pixel is the centre of that cell, at 80, 144.
        assertEquals(Color.rgb(97, 97, 97), TmxLoader.createBitmap(main, context, 0, 1).getPixel(2 * 32 + 16, 4 * 32 + 16));
    }
}
