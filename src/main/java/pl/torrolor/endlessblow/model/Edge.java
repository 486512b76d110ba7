package pl.torrolor.endlessblow.model;

import lombok.Getter;

/**
 * An undirected, weighted link between two vertices.
 */
@Getter
public class Edge {

    private final Vertex one;
    private final Vertex two;
    private final int weight;

    public Edge(Vertex one, Vertex two, int weight) {
        this.one = one;
        this.two = two;
        this.weight = weight;
    }

    /**
     * The vertex at the other end from the given one.
     */
    public Vertex getNeighbour(Vertex current) {
        return one.getLabel().equals(current.getLabel()) ? two : one;
    }
}
