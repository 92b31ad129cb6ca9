/*
 * Node that adds a value and a ComparisonAlgorithm to the generic node, for trees whose children,
 * parent and partner are themselves LightweightNodes. The value and the cross-comparison id come
 * from a field set on the node when present, else from the algorithm, which looks them up by the
 * node's UUID, else they are null. getAllParameters joins the stored parameters with a leaf's
 * value.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class LightweightAbstractNode extends LightweightAbstractGenericNode<LightweightNode> implements
                                                                                                     LightweightNode {

    /**
     * Transient, so after Java deserialization this is null and lookups fall back to the stored
     * fields alone.
     */
    private final transient ComparisonAlgorithm fComparisonAlgorithm;
    private volatile String fValue = null;
    /**
     * Visibility is held in this field; the overrides below read and write it, not the superclass
     * flag.
     */
    private volatile boolean fIsVisible = true;

    protected LightweightAbstractNode(LightweightNode parent,
                                      String name,
                                      boolean edited,
                                      Collection<LightweightParameter> parameters,
                                      ComparisonAlgorithm comparisonAlgorithm) {
        super(parent, name, edited, parameters);
        fComparisonAlgorithm = comparisonAlgorithm;
    }

    /**
     * Works on a copy of the parameter list, so the added entry never changes the node. Only a
     * node with no children and a non-empty value gets an extra VALUE parameter carrying the
     * node's edited and visible flags; the list is then sorted by parameter name. Example: a leaf
     * whose value is "" gets no extra entry.
     */
    public List<LightweightParameter> getAllParameters() {
        List<LightweightParameter> parameters = getParameters();
        if (getChildren().isEmpty()) {
            String value = getValue();
            if (value != null && !value.isEmpty()) {
                parameters.add(new LightweightBasicParameter(LightweightNodeConstants.VALUE, value, isEdited(), isVisible()));
            }
        }
        Collections.sort(parameters, LightweightParameterNameComparator.getInstance());
        return parameters;
    }

    /**
     * Returns the first child whose name equals the tag name, or null when none does.
     */
    public LightweightNode getChild(String tagName) {
        for (LightweightNode curr : getChildren()) {
            if (curr.getName().equals(tagName)) {
                return curr;
            }
        }
        return null;
    }

    public String getDisplayString() {
        // return the name by default
        return getName();
    }

    public String getTagName() {
        return getName();
    }

    /**
     * A value set on the node wins; setting it to null makes the node ask the algorithm again.
     */
    public String getValue() {
        if (fValue != null) {
            return fValue;
        } else if (fComparisonAlgorithm != null) {
            return fComparisonAlgorithm.getNodeValue(getID());
        }
        return null;
    }

    public boolean isVisible() {
        return fIsVisible;
    }

    public void setValue(String value) {
        fValue = value;
    }

    public void setVisible(boolean isVisible) {
        fIsVisible = isVisible;
    }

    public ComparisonAlgorithm getClient() {
        return fComparisonAlgorithm;
    }

    @Override
    public String getCrossComparisonID() {
        String crossComparisonID = super.getCrossComparisonID();
        if (crossComparisonID != null) return crossComparisonID;
        // Same order as for the value: an id set on the node first, then the algorithm's id for
        // this UUID, else null.
        return fComparisonAlgorithm != null ? fComparisonAlgorithm.getCrossComparisonID(this.getID()) : null;
    }
}
