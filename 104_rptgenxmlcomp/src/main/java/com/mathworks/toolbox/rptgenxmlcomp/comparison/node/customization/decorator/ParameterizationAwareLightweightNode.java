/*
 * Lets a node present some of its children as parameters instead of as children. A child counts as
 * parameterized when, after unwrapping any parameter decorators, it is a node decorator whose
 * chain holds a ParameterizedLightweightNode. Such children are left out of getChildren and
 * getChild, and are appended to getParameters and getAllParameters, which are sorted by name.
 * Removing or setting a parameter that is really a child acts on that child, and copy carries
 * those children over as parameters.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightBasicParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameterNameComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A decorator class for {@link LightweightNode LightweightNodes} which allows a node to represent one
 * or more of its children as parameters, rather than as children.
 */
public class ParameterizationAwareLightweightNode extends NodeDecorator {

    public ParameterizationAwareLightweightNode(LightweightNode baseNode) {
        super(baseNode);
    }

    @Override
    public ParameterizationAwareLightweightNode copy() {

        // The parameters are built from this node's parameterized children before the base is
        // copied, and are then added to the new node through addParameter.
        Collection<LightweightParameter> parameters = createParametersFromChildren();

        ParameterizationAwareLightweightNode node = new ParameterizationAwareLightweightNode(getBaseNode().copy());

        for (LightweightParameter parameter : parameters) {
            node.addParameter(parameter);
        }

        return node;
    }

    @Override
    public List<LightweightParameter> getAllParameters() {

        List<LightweightParameter> parameters = getParametersUnsorted();

        // A node with no remaining children shows its own value as a parameter named Value, but
        // only if that value is not null or empty. Parameterized children are not counted here, so
        // a node whose only children are parameterized still gets a Value parameter.
        if(getChildren().isEmpty()) {
            String nodeValue = getValue();
            if(nodeValue != null && !nodeValue.isEmpty()) {
                parameters.add(new LightweightBasicParameter("Value", nodeValue, isEdited(), isVisible()));
            }
        }

        // Sorting happens after Value is added, so Value takes its place in name order.
        Collections.sort(parameters, LightweightParameterNameComparator.getInstance());
        return parameters;
    }

    /**
     * {@inheritDoc}
     * Only children that are not represented as parameters are searched.
     */
    @Override
    public LightweightNode getChild(String name) {
        // Only the filtered children are searched, and the first one with an equal name is
        // returned. The result is null when no child matches, including when the only match is a
        // parameterized child.
        for(LightweightNode child : getChildren()) {
            if(child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     * The list returned does not contain the children that are represented as parameters.
     */
    @Override
    public List<LightweightNode> getChildren() {
        List<LightweightNode> children = super.getChildren();
        // removeAll matches by equals, and ParameterizedLightweightNode.equals compares the inner
        // nodes.
        children.removeAll(getParameterizedChildren());
        return children;
    }

    @Override
    public List<LightweightParameter> getParameters() {
        List<LightweightParameter> parameters = getParametersUnsorted();
        Collections.sort(parameters, LightweightParameterNameComparator.getInstance());
        return parameters;
    }

    private List<LightweightParameter> getParametersUnsorted() {
        // Parameterized children come after the base parameters. The list is not sorted, so
        // getAllParameters can add Value before it sorts.
        List<LightweightParameter> parameters = super.getParameters();
        parameters.addAll(getParameterizedChildren());
        return parameters;
    }

    @Override
    public void removeAllChildren() {
        // Only children that are not parameterized are removed. Parameterized ones stay, because
        // they count as parameters.
        for(LightweightNode child : getChildren()) {
            removeChild(child);
        }
    }

    @Override
    public void removeParameter(String name) {
        // This calls the overload below, so a parameterized child found by name is also removed
        // from the children. An unknown name does nothing.
        LightweightParameter parameter = LightweightNodeUtils.getParameter(this, name);
        if(parameter != null) {
            removeParameter(parameter);
        }
    }

    @Override
    public void removeParameter(LightweightParameter parameter) {
        // A parameter that wraps a parameterized node is first removed as a child.
        // super.removeParameter runs in both cases.
        if(isDecoratedByParameterizedLightweightNode(parameter)) {
            removeChild(getUnderlyingNode(parameter));
        }
        super.removeParameter(parameter);
    }

    /**
     * {@inheritDoc}
     * If the parameter is stored as a child, the child is replaced by a basic parameter
     * holding the new value.
     */
    @Override
    public void setParameterValue(String name, String value) {

        // Every parameter with this name is updated, not only the first. For example, a
        // parameterized child Gain with value 2 and a call with Gain and 3 remove the child and
        // add a basic Gain parameter with value 3. Any other match is simply given the new value.
        for(LightweightParameter parameter : getParametersUnsorted()) {
            if(parameter.getName().equals(name)) {
                if(parameter instanceof LightweightNode && isDecoratedByParameterizedLightweightNode(parameter)) {
                    removeChild((LightweightNode)parameter);
                    LightweightParameter basicParameter = new LightweightBasicParameter(parameter);
                    basicParameter.setValue(value);
                    addParameter(basicParameter);
                } else {
                    parameter.setValue(value);
                }
            }
        }
    }

    private Collection<LightweightParameter> createParametersFromChildren() {

        Collection<LightweightParameter> parameters = new ArrayList<LightweightParameter>();

        for(LightweightNode child : getParameterizedChildren()) {
            // The copy's value is set again from the original child.
            final LightweightParameter parameter = child.copy();
            parameter.setValue(child.getValue());
            parameters.add(parameter);
        }

        return parameters;
    }

    /**
     * Gets the wrapped children that are represented as parameters.
     * @return The wrapped children
     */
    private Collection<LightweightNode> getParameterizedChildren() {

        // super.getChildren is used because this class's getChildren already leaves these children
        // out and calls this method.
        List<LightweightNode> children = super.getChildren();
        Collection<LightweightNode> parameterizedChildren = new ArrayList<LightweightNode>(children.size());

        for(LightweightNode child : children) {
            if(isDecoratedByParameterizedLightweightNode(child)) {
                parameterizedChildren.add(child);
            }
        }

        return parameterizedChildren;
    }

    private static LightweightNode getUnderlyingNode(LightweightParameter parameter) {

        // A parameter decorator is unwrapped to its innermost parameter. The result is then
        // returned only if it is a node decorator, so a plain undecorated node gives null.
        if(parameter instanceof ParameterDecorator) {
            parameter = ((ParameterDecorator)parameter).getInnerParameter();
        }

        if(parameter instanceof NodeDecorator) {
            return (LightweightNode)parameter;
        }

        return null;
    }

    private static boolean isDecoratedByParameterizedLightweightNode(LightweightParameter parameter) {
        LightweightNode underlyingNode = getUnderlyingNode(parameter);
        return underlyingNode != null && NodeDecorator.isDecoratedBy(underlyingNode, ParameterizedLightweightNode.class);
    }
}
