/*
 * Base node holding a name, parameters, children, parent, partner, edited and visible flags, a
 * random UUID and an optional cross-comparison id. T is the type of the child, parent and partner
 * links, so the same code serves trees linked by node objects or by ids. Lists are synchronized
 * and fields volatile to suit access from any thread, and readers get copies of the child and
 * parameter lists, so code iterating them never sees later changes. Equality and hash code rest on
 * the UUID alone.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@ThreadCheck(access = AnyThread.class)
public abstract class LightweightAbstractGenericNode<T extends Serializable> implements LightweightGenericNode<T>,
                                                                                        Serializable {

    private volatile List<T>                      fChildren;
    /**
     * Stored as a byte, 1 for edited and 0 otherwise; isEdited tests for 1.
     */
    private volatile byte                         fEdited;
    private volatile boolean                      fVisible;
    private volatile UUID                         fID;
    private volatile String                       fName;
    private final List<LightweightParameter>   fParameters;
    private volatile T                            fParent;
    private volatile T                            fPartner;
    private volatile String                       fCrossComparisonID;

    protected LightweightAbstractGenericNode(T parent,
                                             String name,
                                             boolean edited,
                                             Collection<LightweightParameter> parameters) {
        fChildren = Collections.synchronizedList(new ArrayList<T>(0));
        fVisible = true;
        fEdited = (byte) (edited ? 1 : 0);
        // Each node starts with its own random id; setID can replace it later.
        fID = UUID.randomUUID();
        fName = name;
        // A null collection gives an empty list; otherwise the parameters are copied into a new
        // list, so later changes to the caller's collection do not reach the node.
        fParameters = parameters == null ? Collections.synchronizedList(new ArrayList<LightweightParameter>(0)) :
                      Collections.synchronizedList(new ArrayList<>(parameters));
        fParent = parent;
    }

    public void addChild(T child) {
        fChildren.add(child);
    }

    public void addChild(T child, int index) {
        fChildren.add(index, child);
    }

    public void addParameter(LightweightParameter parameter) {
        fParameters.add(parameter);
    }

    /**
     * Returns a new list on each call, so adding to or removing from it leaves the node unchanged.
     */
    public List<T> getChildren() {
        return new ArrayList<>(fChildren);
    }

    public UUID getID() {
        return fID;
    }

    public String getCrossComparisonID() {
        return fCrossComparisonID;
    }

    public void setCrossComparisonID(String crossComparisonID) {
        fCrossComparisonID = crossComparisonID;
    }

    public String getName() {
        return fName;
    }

    public List<LightweightParameter> getParameters() {
        return new ArrayList<>(fParameters);
    }

    public T getParent() {
        return fParent;
    }

    public T getPartner() {
        return fPartner;
    }

    public boolean isEdited() {
        return fEdited == 1;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(boolean visible) {
        this.fVisible = visible;
    }

    public void removeAllChildren() {
        fChildren.clear();
    }

    public void removeChild(T child) {
        fChildren.remove(child);
    }

    /**
     * Looks the parameter up by name and removes it; a name that matches no parameter does
     * nothing.
     */
    public void removeParameter(String parameterName) {
        LightweightParameter parameter = LightweightNodeUtils.getParameter(this, parameterName);
        if (parameter != null) {
            removeParameter(parameter);
        }
    }

    /**
     * List removal uses parameter equality, which compares names only, so the first parameter with
     * the same name goes even if it is a different object.
     */
    public void removeParameter(LightweightParameter parameter) {
        fParameters.remove(parameter);
    }

    public void setEdited(boolean edited) {
        fEdited = (byte) (edited ? 1 : 0);
    }

    public void setID(UUID uuid) {
        fID = uuid;
    }

    public void setName(String name) {
        fName = name;
    }

    /**
     * Iterates a snapshot but sets values on the shared parameter objects, so every parameter with
     * the given name is updated, not only the first.
     */
    public void setParameterValue(String name, String value) {
        for (LightweightParameter parameter : getParameters()) {
            if (parameter.getName().equals(name)) {
                parameter.setValue(value);
            }
        }
    }

    public void setParent(T node) {
        fParent = node;
    }

    public void setPartner(T node) {
        fPartner = node;
    }

    @Override
    public String toString() {
        return fName + ": " + LightweightNodeUtils.getParameterValue(this,
                                                LightweightNodeConstants.NAME);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;

        if (!(object instanceof LightweightGenericNode)) {
            return false;
        }

        // Any LightweightGenericNode with the same UUID counts as equal, whatever its class, name
        // or contents; a node whose id is null equals nothing.
        return fID != null && fID.equals(((LightweightGenericNode) object).getID());
    }

    @Override
    public int hashCode() {
        // A node with a null id throws here rather than producing a hash, in line with equals,
        // under which such a node equals nothing.
        if (fID == null) {
            throw new IllegalStateException();
        }
        return fID.hashCode();
    }

}
