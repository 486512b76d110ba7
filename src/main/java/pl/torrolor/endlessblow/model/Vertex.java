package pl.torrolor.endlessblow.model;

import lombok.Getter;

/**
 * A graph node. The maps label each vertex with its node number as text.
 */
@Getter
public class Vertex {

    private final String label;

    public Vertex(String label) {
        this.label = label;
    }
}
