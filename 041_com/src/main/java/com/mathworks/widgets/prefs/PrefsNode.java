package com.mathworks.widgets.prefs;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class PrefsNode is a node in the preferences tree used by the PrefsModel.
 * Each node knows its parent and keeps a list of its children, and may own a
 * factory creating the editor panel for this node.
 */
public class PrefsNode {

    //
    // Name of this node.
    //
    private final String fName;

    //
    // All nodes have a space for descriptions, which delineate what their
    // purpose is.
    //
    private final String fDescription;
    /**
     * Always true exactly when a panel factory is set; the constructors and
     * setPrefsEditorPanelFactory keep the two in step.
     */
    private boolean fEditable;
    private final boolean fCanBeToggled;

    //
    // Each node has a factory, which creates the PrefsEditorPanel associated
    // with this object.
    //
    private PrefsEditorPanelFactory fFactory;

    //
    // Children of this node. getChildren() returns a copy of this list.
    //
    private final List<PrefsNode> fChildren;

    /**
     * The constructors set this without adding the node to the parent's child list, so addChild is
     * still needed for the node to appear under its parent.
     */
    private PrefsNode fParent;
    private boolean fDisplayed;
    private boolean fOn;
    private PrefsModel fModel;
    /**
     * Pending toggle: null means none, TRUE or FALSE is the requested state. It only reaches fOn
     * through commitChanges, and cancelChanges clears it.
     */
    private Boolean fToggleChange;

    private PrefsEditorPanel fPanel;
    private boolean fIsProductNode;

    /**
     * The root is named "_root", which getLongName checks for, so the root's name never shows up
     * in long names. Each given node must have no parent yet, or addChild throws
     * IllegalStateException.
     */
    public static PrefsNode createRootNode(Iterable<PrefsNode> nodes) {
        final PrefsNode node = new PrefsNode(null, "_root", null, null);
        for (PrefsNode child : nodes) {
            node.addChild(child);
        }
        return node;
    }

    /**
     * Installs the model which is notified when this node or its descendants
     * are turned on or off.
     */
    void install(PrefsModel m) {
        // getModel walks up through the parents, so a model installed on the root serves every
        // node below it.
        fModel = m;

    }

    private void setParent(PrefsNode p) {
        fParent = p;
    }

    /**
     * Returns the nearest model installed on this node or an ancestor, or null when none is
     * installed, in which case turnOn and turnOff notify nobody.
     */
    private PrefsModel getModel() {
        if (fModel != null) {
            return fModel;
        }

        if (fParent != null) {
            return fParent.getModel();
        }

        return null;
    }

    /*************************************************************************
     * public PrefsNode ( PrefsNode parent, String name, String description,
     * PrefsEditorPanelFactory panel_factory ) . . . Constructor which
     * generates a PrefsNode which may have children. Parameters: parent
     * PrefsNode Parent of the object under construction or null if top level
     * name String Name associated with this node description String
     * Description associated with this node panel_factory
     * PrefsEditorPanelFactory Responsible for creating the
     * PrefsEditorPanel(s) associated with this node.
     *************************************************************************/
    public PrefsNode(PrefsNode parent, String name, String description,
            PrefsEditorPanelFactory panel_factory) {
        fParent = parent;
        fName = name;
        fDescription = description;
        fFactory = panel_factory;
        fEditable = (panel_factory != null);
        fCanBeToggled = false;
        fOn = false;
        fChildren = new LinkedList<PrefsNode>();
    }

    /*************************************************************************
     * public PrefsNode ( PrefsNode parent, String name, String description
     * ). . . . Constructor which generates a PrefsNode which may have children.
     * Parameters: parent PrefsNode Parent of the object under construction or
     * null if top level name String Name associated with this node description
     * String Description associated with this node
     *************************************************************************/
    public PrefsNode(PrefsNode parent, String name, String description) {
        fParent = parent;
        fName = name;
        fDescription = description;
        fFactory = null;
        fEditable = false;
        fCanBeToggled = false;
        fOn = false;
        fChildren = new LinkedList<PrefsNode>();
    }

    public PrefsNode(PrefsNode parent, String name, String description,
            PrefsEditorPanelFactory panel_factory, boolean canBeToggled, boolean on) {
        fParent = parent;
        fName = name;
        fDescription = description;
        fFactory = panel_factory;
        fEditable = (panel_factory != null);
        fCanBeToggled = canBeToggled;
        fOn = on;
        fChildren = new LinkedList<PrefsNode>();
    }

    public PrefsNode(PrefsNode parent, String name, String description,
            boolean canBeToggled, boolean on) {
        fParent = parent;
        fName = name;
        fDescription = description;
        fFactory = null;
        fEditable = false;
        fCanBeToggled = canBeToggled;
        fOn = on;
        fChildren = new LinkedList<PrefsNode>();
    }

    /*************************************************************************
     * String getName() . . . Returns the name of this node.
     *************************************************************************/
    public String getName() {
        return fName;
    }

    public void setPrefsEditorPanelFactory(PrefsEditorPanelFactory factory) {
        fFactory = factory;
        fEditable = (factory != null);
    }

    public void setProductNode(boolean isproduct) {
        fIsProductNode = isproduct;
    }

    public boolean isProductNode() {
        return fIsProductNode;
    }

    /**
     * String getLongName() . . . Returns the full name of this node, relative to
     * the root, with duplicate names stripped out.
     */
    public String getLongName() {
        // Adjacent repeated words are dropped after joining with the parent's long name. For
        // example, parent "Editor" and child "Editor Display" give "Editor Display". Only
        // neighbours are compared, so "A B A" stays as it is, and runs of spaces collapse to one.
        if (fParent != null && !fParent.getName().equals("_root")) {
            String name = fParent.getLongName().trim() + " " + getName().trim();
            StringTokenizer st = new StringTokenizer(name, " ");
            StringBuffer buf = new StringBuffer();
            String prev = null;
            for (; st.hasMoreTokens();) {
                String next = st.nextToken();
                //
                // Only add this token if it does not equal the previous
                // token.
                //
                if (prev == null || !prev.equals(next)) {
                    buf.append(next);
                    buf.append(" ");
                }

                prev = next;
            }

            return buf.toString().trim();
        }

        return getName().trim();
    }

    /*************************************************************************
     * String getDescription() . . . Returns the description string for this
     * object.
     *************************************************************************/
    public String getDescription() {
        return fDescription;
    }

    /*************************************************************************
     * int getChildCount() . . . Return the number of children who live under
     * this node.
     *************************************************************************/
    public int getChildCount() {
        return fChildren.size();
    }

    /**
     * public Iterable<PrefsNode> getChildren() . . . Returns a copy of the
     * children of this node.
     */
    public Iterable<PrefsNode> getChildren() {
        // Returns a copy, so callers may add or remove children while iterating over the result.
        return new Vector<PrefsNode>(fChildren);
    }

    /*************************************************************************
     * PrefsNode getChild ( int n ) . . . Returns the n-th child of this object.
     * An IndexOutOfBoundsException is thrown if n is out of bounds.
     *************************************************************************/
    public PrefsNode getChild(int n) {
        return fChildren.get(n);
    }

    /*************************************************************************
     * PrefsNode getParent() . . . Returns our parent object. If we are really a
     * top level node, then null is returned.
     *************************************************************************/
    public PrefsNode getParent() {
        return fParent;
    }

    /*************************************************************************
     * public boolean isEditable() . . . Returns true if a PrefsEditorPanel is
     * associated with this node.
     *************************************************************************/
    public boolean isEditable() {
        return fEditable;
    }

    /*************************************************************************
     * public void resetEditorPanel() . . . Drops the current editor panel so
     * that a new one is created on the next request. If there is a panel
     * available, we dispose it first.
     *************************************************************************/
    public void resetEditorPanel() {
        if (fPanel != null) {
            fPanel.dispose();
        }
        fPanel = null;
    }

    /*************************************************************************
     * PrefsEditorPanel getEditorPanel(). . . Get the editor panel for this node.
     *************************************************************************/
    public PrefsEditorPanel getEditorPanel() {
        if (fPanel == null) {
            // Precondition: a factory is set (isEditable()), since fFactory is dereferenced here.
            // The panel is kept until resetEditorPanel drops it.
            fPanel = fFactory.createPanel();
        }

        return fPanel;
    }

    /**
     * public void commitChanges() . . . Will commit all changes associated with
     * the receiver to the model.
     */
    public void commitChanges() {
        if (fPanel != null) {
            //
            // Only an existing panel can hold edits to commit.
            //
            fPanel.commitChanges(this);
        }

        // A pending toggle is applied with or without a panel. fToggleChange stays set, but
        // because fOn now equals it, hasToggleChange returns false afterwards.
        if (fToggleChange != null) {
            fOn = fToggleChange;
        }
    }

    /**
     * boolean validateChanges() . . . passes the command along to the registered
     * editor panel, if one is available.
     */

    public boolean validateChanges() {
        if (fPanel != null) {
            return fPanel.validateChanges(this);
        }

        return true;
    }

    /**
     * public void cancelChanges() . . . Cascades the cancelChanges command, passing
     * it along to the receiver's panel.
     */
    public void cancelChanges() {
        if (fPanel != null) {
            fPanel.cancelChanges(this);
        }

        // The pending toggle and the displayed flag are cleared even when no panel exists, so
        // isDirty falls back to false unless the panel reports edits.
        fToggleChange = null;
        fDisplayed = false;
    }

    /*************************************************************************
     * public boolean canBeToggled() : True if turning on or off shall affect
     * this node directly.
     *************************************************************************/
    public boolean canBeToggled() {
        return fCanBeToggled;
    }

    /*************************************************************************
     * public boolean isOn() : True if the node is on, taking a pending
     * toggle into account.
     *************************************************************************/
    public boolean isOn() {
        // A pending toggle wins over the committed state. This is the same as fToggleChange !=
        // null ? fToggleChange : fOn. Short-circuiting keeps fToggleChange.equals from ever
        // running on null.
        return (fOn && fToggleChange == null) || fOn && !fToggleChange.equals(Boolean.FALSE)
                || !fOn && fToggleChange != null && fToggleChange.equals(Boolean.TRUE);
    }

    public void turnOn() {
        // Only records the request; fOn is unchanged until commitChanges. Listeners are notified
        // on every call, even when the node is already on and even when canBeToggled() is false.
        fToggleChange = true;
        PrefsModel model = getModel();
        if (model != null) {
            model.fireNodeTurnedOn(this);
        }
    }

    public void turnOff() {
        fToggleChange = false;
        PrefsModel model = getModel();
        if (model != null) {
            model.fireNodeTurnedOff(this);
        }
    }

    public void notifyEditorDisplayed() {
        fDisplayed = true;
    }

    public void addChild(PrefsNode node) {
        // A node may have only one parent. A node whose parent is already this one is accepted and
        // appended to the list again.
        if (node.getParent() != null && node.getParent() != this) {
            throw new IllegalStateException();
        }
        fChildren.add(node);
        node.setParent(this);
    }

    public void removeChild(PrefsNode node) {
        if (node.getParent() != this) {
            throw new IllegalStateException();
        }
        // Removes only the first occurrence of the node.
        fChildren.remove(node);
        node.setParent(null);
    }

    /*************************************************************************
     * public boolean hasToggleChange: True if the node has been toggled from off
     * to on, or on to off.
     *************************************************************************/
    public boolean hasToggleChange() {
        // True only for toggleable nodes whose pending state differs from the committed one. For
        // example, with fOn true, turnOff gives true, and a later turnOn gives false again.
        return canBeToggled() && fToggleChange != null && (fOn ^ fToggleChange);
    }

    public boolean isDirty() {
        if (fPanel != null && fPanel.canDetectPendingEdits(this)) {
            // The panel's report is trusted when it can track edits. Otherwise any displayed
            // editable node counts as dirty. Any pending toggle counts too, even one equal to fOn.
            return fPanel.hasPendingEdits(this) || fToggleChange != null;
        } else {
            return (fDisplayed && isEditable() || fToggleChange != null);
        }
    }
}
