package pl.torrolor.endlessblow.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Undirected weighted graph whose vertices are kept by label.
 */
public class Graph {

    private final Map<String, Vertex> vertices = new HashMap<>();
    private final Map<String, List<Edge>> neighbourhoods = new HashMap<>();

    /**
     * Adds the vertex under its label. A vertex already there under that label is kept, unless
     * overwriteExisting: then it is replaced and its edges are dropped. Returns whether it was added.
     */
    public boolean addVertex(Vertex vertex, boolean overwriteExisting) {
        String label = vertex.getLabel();
        if (vertices.containsKey(label) && !overwriteExisting) return false;
        List<Edge> dropped = neighbourhoods.put(label, new ArrayList<>());
        if (dropped != null) {
            for (Edge edge : dropped) {
                neighbourhoods.get(edge.getNeighbour(vertex).getLabel()).remove(edge);
            }
        }
        vertices.put(label, vertex);
        return true;
    }

    /**
     * Links the graph's vertices labelled like one and two. Throws IllegalArgumentException when
     * either label is not in the graph.
     */
    public void addEdge(Vertex one, Vertex two, int weight) {
        Vertex a = vertices.get(one.getLabel());
        Vertex b = vertices.get(two.getLabel());
        if (a == null || b == null) {
            throw new IllegalArgumentException("No vertex for edge " + one.getLabel() + "-" + two.getLabel());
        }
        Edge edge = new Edge(a, b, weight);
        neighbourhoods.get(a.getLabel()).add(edge);
        neighbourhoods.get(b.getLabel()).add(edge);
    }

    public Vertex getVertex(String label) {
        return vertices.get(label);
    }

    public List<Edge> getNeighbours(String label) {
        return neighbourhoods.get(label);
    }
}
