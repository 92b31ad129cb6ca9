package com.mathworks.toolbox.sl3d.editor.tree.item;

import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

import java.util.ArrayList;

/**
 * <p>Title: Scene Graph Editor</p>
 * <p>Description: VRML97 Editor</p>
 */
public class TreeItemRoute extends TreeItem {

    /**
     * The endpoints start empty, so the label reads "INVALID ROUTE" until all four are set.
     */
    private String fFromNode = "";
    private String fToNode = "";
    private String fEventOut = "";
    private String fEventIn = "";
    /**
     * The candidate lists stay null until set, and they are stored by reference, not copied.
     */
    private String[] eventOuts = null;
    private String[] eventIns = null;
    private int fRouteId;

    /**
     * Constructor
     * @param scene SceneTree
     * @param type Type
     * @param rid int ID of the route
     * @param from String name of the source node
     * @param to String name of the destination node
     * @param eventOut String name of the emitting event field
     * @param eventIn String name od the receiving event field
     */
    public TreeItemRoute(SceneTree scene, String type, int rid, String from, String to, String eventOut, String eventIn) {
        // A route has no name of its own, and its label is built from the endpoints.
        super(scene, "", type);
        fFromNode = from;
        fToNode = to;
        fEventOut = eventOut;
        fEventIn = eventIn;
        fRouteId = rid;
    }

    /**
     * Return the string denoting the icon name of the node's type
     * @return The string denoting the icon
     */
    public String getBaseIconName() {
        return "route";
    }

    /**
     * Get the string label of this item describing the route.
     * @param withTagged boolean
     * @return The string label of this item.
     */
    public String getTreeLabel(boolean withTagged) {
        // All four parts must be non-null and non-empty. The setters accept anything, so this
        // check is where invalid routes become visible.
        if (fFromNode != null && fFromNode.length() != 0 && fEventOut != null && fEventOut.length() != 0 &&
            fToNode != null && fToNode.length() != 0 && fEventIn != null && fEventIn.length() != 0) {
            // For example "ROUTE T.fraction_changed TO I.set_fraction".
            return "ROUTE " + fFromNode + "." + fEventOut + " TO " + fToNode + "." + fEventIn;
        }
        return "INVALID ROUTE";
    }

    /**
     * Get the string label of this item (same as the tree label)
     * @param withTagged boolean
     * @return The string label of this item.
     */
    public String getLabel(boolean withTagged) {
        return getTreeLabel(withTagged);
    }

    /**
     * Get the ID of the route.
     * @return The ID of the route.
     */
    public int getRouteId() {
        return fRouteId;
    }

    /**
     * Get the name of the source node of this route.
     * @return The name of the source node of this route.
     */
    public String getFromNode() {
        return fFromNode;
    }

    /**
     * Get the name of the destination node of this route.
     * @return The name of the destination node of this route.
     */
    public String getToNode() {
        return fToNode;
    }

    /**
     * Get the name of the event emitting the value.
     * @return The name of the event emitting the value.
     */
    public String getEventOut() {
        return fEventOut;
    }

    /**
     * Get the name of the event receiving the value.
     * @return The name of the event receiving the value.
     */
    public String getEventIn() {
        return fEventIn;
    }

    /**
     * Set the ID of the route.
     */
    public void setRouteId(int routeId) {
        fRouteId = routeId;
    }

    /**
     * Set the name of the source node of this route.
     */
    public void setFromNode(String fromNode) {
        fFromNode = fromNode;
    }

    /**
     * Set the name of the destination node of this route.
     */
    public void setToNode(String toNode) {
        fToNode = toNode;
    }

    /**
     * Set the name of the event emitting the value.
     */
    public void setEventOut(String eventOut) {
        fEventOut = eventOut;
    }

    /**
     * Set the name of the event receiving the value.
     */
    public void setEventIn(String eventIn) {
        fEventIn = eventIn;
    }

    /**
     * Save the list of all the possible eventOuts for this route
     * @param eventOuts String[]
     */
    public void setComboBoxEventOuts(String[] eventOuts) {
        this.eventOuts = eventOuts;
    }

    /**
     * Save the list of all the possible eventIns for this route
     * @param eventIns String[]
     */
    public void setComboBoxEventIns(String[] eventIns) {
        this.eventIns = eventIns;
    }

    /**
     * Get the list of all the possible eventOuts for this route
     * @return String[]
     */
    public String[] getComboBoxEventOuts() {
        return eventOuts;
    }

    /**
     * Get the list of all the possible eventIns for this route
     * @return String[]
     */
    public String[] getComboBoxEventIns() {
        return eventIns;
    }

    /**
     * Delete the route of the scene graph.
     */
    public void matlabDeleteRoute() {
        callMatlabAsynchronously(new Object[]{"deleteRoute"});
    }

    /**
     * Edition of the route has been committed.
     */
    public void matlabEditRoute(ArrayList<String> oldvals) {
        // The earlier values are sent along with this item when the edit is committed.
        callMatlabAsynchronously(new Object[]{"setRoute", this, oldvals});
    }

    /**
     * Load all the possible EventOuts nodes and EventIns
     */
    public void matlabLoadEventFields(String nodeName, boolean isFromNode) {
        callMatlabAsynchronously(new Object[]{"loadEventFields", this, nodeName, isFromNode});
    }
}
