package com.mathworks.toolbox.slproject.project.util.graph.mouse;

import edu.uci.ics.jung.visualization.control.ScalingControl;

import java.util.Collection;

/**
 * Zooming and panning of a graph view, by steps or to fit vertices.
 *
 * @param <V> the vertex type
 */
public interface ZoomControl<V> extends ScalingControl {

    void zoomIn();

    void zoomOut();

    float getZoomSpeed();

    /**
     * Whether the view is zoomed out past the point where vertices are drawn in their small form.
     */
    boolean isPastCrossover();

    void moveUp();

    void moveDown();

    void moveLeft();

    void moveRight();

    float getMoveSpeed();

    void centerAndScale();

    void centerAndScale(Collection<V> vertices);
}
