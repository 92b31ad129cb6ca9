/*
 * Contract for a tree node with a name, parameters, children, a parent and a partner, where T is
 * the type used for those links. LightweightNode uses itself as T, while LightweightNodeFactory
 * takes nodes whose links are UUIDs.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.List;
import java.util.UUID;

public interface LightweightGenericNode<T> {

    void addChild(T child);

    void addChild(T child, int index);

    void addParameter(LightweightParameter parameter);

    List<T> getChildren();

    UUID getID();

    String getCrossComparisonID();

    void setCrossComparisonID(String crossComparisonID);

    String getName();

    List<LightweightParameter> getParameters();

    T getParent();

    T getPartner();

    boolean isEdited();

    boolean isVisible();

    void setVisible(boolean visible);

    void removeAllChildren();

    void removeChild(T child);

    void removeParameter(LightweightParameter parameter);

    void removeParameter(String parameterName);

    void setEdited(boolean edited);

    void setID(UUID ID);

    void setName(String name);

    void setParameterValue(String name,
                           String value);

    void setParent(T node);

    void setPartner(T node);
}
