package pl.torrolor.endlessblow.other;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import pl.torrolor.endlessblow.model.Edge;
import pl.torrolor.endlessblow.model.Graph;
import pl.torrolor.endlessblow.model.Vertex;

/**
 * Shortest paths from one vertex over the graph's edge weights, worked out on construction.
 * Vertices without edges (the maps' blocked nodes) are never reached.
 */
public class Dijkstra {

    private final Graph graph;
    private final Map<String, Integer> distances = new HashMap<>();
    private final Map<String, Vertex> previous = new HashMap<>();

    public Dijkstra(Graph graph, String initialVertexLabel) {
        this.graph = graph;
        distances.put(initialVertexLabel, 0);
        PriorityQueue<Map.Entry<String, Integer>> queue =
                new PriorityQueue<>((a, b) -> Integer.compare(a.getValue(), b.getValue()));
        queue.add(new AbstractMap.SimpleEntry<>(initialVertexLabel, 0));
        while (!queue.isEmpty()) {
            Map.Entry<String, Integer> head = queue.poll();
            // A vertex can be queued more than once; only its shortest entry is expanded.
            if (head.getValue() > distances.get(head.getKey())) continue;
            Vertex current = graph.getVertex(head.getKey());
            for (Edge edge : graph.getNeighbours(head.getKey())) {
                Vertex next = edge.getNeighbour(current);
                int distance = head.getValue() + edge.getWeight();
                Integer known = distances.get(next.getLabel());
                if (known == null || distance < known) {
                    distances.put(next.getLabel(), distance);
                    previous.put(next.getLabel(), current);
                    queue.add(new AbstractMap.SimpleEntry<>(next.getLabel(), distance));
                }
            }
        }
    }

    /**
     * The vertices from the initial one to the destination, both included; empty when the
     * destination cannot be reached.
     */
    public List<Vertex> getPathTo(String destinationLabel) {
        LinkedList<Vertex> path = new LinkedList<>();
        if (!distances.containsKey(destinationLabel)) return path;
        for (Vertex v = graph.getVertex(destinationLabel); v != null; v = previous.get(v.getLabel())) {
            path.addFirst(v);
        }
        return path;
    }
}
