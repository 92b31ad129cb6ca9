package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data;

/**
 * Keys for the graph view data stored in a graph container.
 */
public interface DataConstants {
    /**
     * These keys name entries saved in the graph container. Renaming one leaves data saved under
     * the old key unread, and the readers then fall back to their defaults.
     */
    public static final String LAYOUTS = "graph.layout";
    public static final String GRAPH_VIEW_TYPE = "graph.view.type";
    public static final String LOCATION_X = "graph.x";
    public static final String LOCATION_Y = "graph.y";
    public static final String EXPAND_HEIGHT = "graph.expand.height";

    /**
     * ID for the data transformer that manages the current highlighting.
     */
    public static final String HIGHLIGHT_VERTEX = "graph.highlight.node";

    /**
     * ID for the "file type".
     */
    public static final String HIGHLIGHT_FILE_TYPE = "file_type";

    /**
     * ID for the "project".
     */
    public static final String HIGHLIGHT_PROJECT = "project";

    /**
     * ID for the "problems".
     */
    public static final String HIGHLIGHT_PROBLEMS = "problems";

    /**
     * ID for the "reference type".
     */
    public static final String HIGHLIGHT_REFERENCE_TYPE = "reference_type";

    /**
     * To be used as a "UUID" when the highlighting should not be applied.
     */
    public static final String NONE = "none";
}
