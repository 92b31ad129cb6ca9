package com.mathworks.bde.graphLayout;

/** A spring of the force-directed layout between the nodes of two connected blocks. */
public class Edge {
    public Node node1;
    public Node node2;

    public Edge(Node node1, Node node2) {
        this.node1 = node1;
        this.node2 = node2;
    }
}
