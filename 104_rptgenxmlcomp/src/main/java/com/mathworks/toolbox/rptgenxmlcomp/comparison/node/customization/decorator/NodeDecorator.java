package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.Validate;

/**
 * This class provides a convenient way to implement the decorator design pattern; it is enforced that
 * it must wrap an instance of {@link LightweightNode}. For each method of {@code LightweightNode} that
 * exists in this decorator super-class, a call is passed along to the wrapped lightweight node.
 *
 */
public abstract class NodeDecorator implements LightweightNode {
    private final LightweightNode fBaseNode;
    private volatile NodeDecorator fOuterDecorator;
    private final LightweightNode fInnerNode;

    /**
     * Constructs a basic lightweight node decorator that delegates all calls to the specified base node.
     * <p>
     * The new decorator becomes the outer-most decorator of every decorator it wraps.
     *
     * @param baseNode the {@code LightweightNode} to be wrapped by {@code NodeDecorator}
     */
    protected NodeDecorator(LightweightNode baseNode) {
        Validate.notNull(baseNode, "baseNode");
        fBaseNode = baseNode;
        fInnerNode = getInnerNode();
        if (baseNode instanceof NodeDecorator) {
            ((NodeDecorator)baseNode).setOuterDecorator(this);
            fOuterDecorator = this;
        } else {
            setOuterDecorator(this);
        }
    }
    
    /**
     * Adds the specified child to this node.
     *
     * @param child the child node to be added
     */
    public void addChild(LightweightNode child) {
        fBaseNode.addChild(child);
    }

    /**
     * Adds the specified child to this node.
     *
     * @param child the child node to be added
     * @param index the index at which to insert the child node
     */
    public void addChild(LightweightNode child, int index) {
        fBaseNode.addChild(child, index);
    }

    /**
     * Adds a new lightweight parameter to this node's lightweight parameters collection.
     * 
     * @param parameter the parameter to be added
     */
    public void addParameter(LightweightParameter parameter) {
        fBaseNode.addParameter(parameter);
    }

    /**
     * Creates a deep copy of this node decorator.
     *
     * @return a copy of this node decorator
     */
    public abstract NodeDecorator copy();
    
    /**
     * Returns all this node's lightweight parameters.
     *
     * @return a list of lightweight parameters
     */
    public List<LightweightParameter> getAllParameters() {
        return fBaseNode.getAllParameters();
    }

    /**
     * Gets a child by name.
     * <p>
     * If no matching child can be found, then <tt>null</tt> is returned.
     *
     * @param name the name of the child to find
     * @return a child or <tt>null</tt> if no match can be found
     */
    public LightweightNode getChild(String name) { 
    	final LightweightNode child = fBaseNode.getChild(name);
    	
    	return (child == null) ? null : getOuterDecoratorIfItExists(child); 
    }

    /**
     * Gets children.
     *
     * @return the list of children for this element, each replaced by its outer-most decorator if it has one
     */
    public List<LightweightNode> getChildren() {
    	final List<LightweightNode> children = fBaseNode.getChildren();
    	
    	final List<LightweightNode> outerDecoratedChildren = new ArrayList<LightweightNode>(children.size());
    	for (LightweightNode child : children) {
    	    outerDecoratedChildren.add(getOuterDecoratorIfItExists(child));
    	}
    	
        return outerDecoratedChildren;
    }

    /**
     * Gets the child label string for displaying in the tree.
     *
     * @return the child label string
     */
    public String getDisplayString() {
        return fBaseNode.getDisplayString();
    }

    /**
     * The node's ID.
     *
     * @return the ID of this lightweight node
     */
    public UUID getID() {
        return fBaseNode.getID();
    }

    /**
     * The node's cross-comparison ID.
     *
     * @return a cross-comparison ID for this lightweight node
     */
    public String getCrossComparisonID() {
        return fBaseNode.getCrossComparisonID();
    }

    /**
     * Sets the cross-comparison ID of this node.
     *
     * @param id the cross-comparison ID for this node
     */
    public void setCrossComparisonID(String id) {
        fBaseNode.setCrossComparisonID(id);
    }

    /**
     * Gets the name associated with this node.
     *
     * @return the name of this node
     */
    public String getName() {
        return fBaseNode.getName();
    }

    /**
     * Gets the node's parameters.
     *
     * @return the node's parameters
     */
    public List<LightweightParameter> getParameters() {
        return fBaseNode.getParameters();
    }

    /**
     * Gets parent.
     *
     * @return the parent of this element
     */
    public LightweightNode getParent() {
    	final LightweightNode parent = fBaseNode.getParent();
    	
    	return (parent == null) ? null : getOuterDecoratorIfItExists(parent);
    }

    /**
     * Gets partner.
     *
     * @return the paired partner node (if any) for this element
     */
    public LightweightNode getPartner() {
        final LightweightNode partner = fBaseNode.getPartner();
        
        return (partner == null) ? null : getOuterDecoratorIfItExists(partner);
    }

    /**
     * Gets this node's tag name.
     *
     * @return tagName this element's tag name
     */
    public String getTagName() {
    	return fBaseNode.getTagName();
    }
    
    /**
     * Gets the value associated with this node.
     *
     * @return the value of this node
     */
    public String getValue() {
        return fBaseNode.getValue();
    }

    /**
     * Gets the edited state of this node.
     *
     * @return {@code true} if the node is edited, {@code false} otherwise
     */
    public boolean isEdited() {
        return fBaseNode.isEdited();
    }

    /**
     * Gets the visibility state of this node.
     *
     * @return {@code true} if this node is visible, {@code false} otherwise
     */
    public boolean isVisible() {
        return fBaseNode.isVisible();
    }

    /**
     * Removes all of this node's children.
     */
    public void removeAllChildren() {
        fBaseNode.removeAllChildren();
    }

    /**
     * Removes the specified child from this node.
     *
     * @param removedChild the node to be removed
     */
    public void removeChild(LightweightNode removedChild) {
        fBaseNode.removeChild(removedChild);
    }

    /**
     * Removes a {@link LightweightParameter} from this node.
     *
     * @param removedParameter the parameter to be removed
     */
    public void removeParameter(LightweightParameter removedParameter) {
        fBaseNode.removeParameter(removedParameter);
    }

    /**
     * Removes a parameter by name.
     *
     * @param removedParameter the name of the parameter to remove
     * @see NodeDecorator#removeParameter(LightweightParameter)
     */
    public void removeParameter(String removedParameter) {
        fBaseNode.removeParameter(removedParameter);
    }

    /**
     * Sets the edited state of the node.
     *
     * @param edited the edited state of the node
     */
    public void setEdited(boolean edited) {
        fBaseNode.setEdited(edited);
    }

    /**
     * Sets the node's ID.
     *
     * @param newID the node's ID
     */
    public void setID(UUID newID) {
        fBaseNode.setID(newID);
    }

    /**
     * Sets the name of this node.
     *
     * @param name the name of this node
     */
    public void setName(String name) {
        fBaseNode.setName(name);
    }

    /**
     * Sets the value of the specified parameter.
     *
     * @param name the name of the parameter to set
     * @param value the new value of the parameter
     */
    public void setParameterValue(String name, String value) {
        fBaseNode.setParameterValue(name, value);
    }

    /**
     * Sets the parent.
     *
     * @param parent the parent node to set
     */
    public void setParent(LightweightNode parent) {
        fBaseNode.setParent(parent);
    }
    
    /**
     * Sets the partner.
     *
     * @param partner the partner node to set
     */
    public void setPartner(LightweightNode partner) {
        fBaseNode.setPartner(partner);
    }

    /**
     * Sets the value of this node.
     *
     * @param value the value of this node
     */
    public void setValue(String value) {
        fBaseNode.setValue(value);
    }

    /**
     * Sets the visibility state of this node.
     *
     * @param visible {@code true} if this node is visible, {@code false} otherwise
     */
    public void setVisible(boolean visible) {
        fBaseNode.setVisible(visible);
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof LightweightNode)) {
            return false;
        }
        final LightweightNode thatNode = (LightweightNode)that;

        final LightweightNode node = (that instanceof NodeDecorator) ? ((NodeDecorator)that).fInnerNode : thatNode;
        
        return fInnerNode.equals(node);
    }

    /**
     * Gets the node directly wrapped by this decorator.
     *
     * @return the base node of this decorator
     */
    public LightweightNode getBaseNode() {
        return fBaseNode;
    }

    /**
     * Gets the outer-most decorator of this lightweight node that matches or extends {@code decoratorClass}.
     *
     * @param decoratorClass the class of the decorator being searched for
     * @return the outer-most decorator of this lightweight node that matches or extends {@code decoratorClass} if found.
     * <code>null</code> otherwise.
     */
    public <T extends NodeDecorator> T getDecoratorByClass(Class<T> decoratorClass) {
        return getDecorator(this, decoratorClass);
    }

    /**
     * Gets the inner-most undecorated node for this decorator.
     *
     * @return the inner-most node wrapped by this decorator
     */
    public LightweightNode getInnerNode() {
        LightweightNode node = fBaseNode;

        while (node instanceof NodeDecorator) node = ((NodeDecorator)node).getInnerNode();

        return node;
    }

    /**
     * Gets the outer-most decorator for this lightweight node.
     *
     * @return the outer-most decorator for this lightweight node
     */
    public NodeDecorator getOuterDecorator() {
        return fOuterDecorator;
    }

    @Override
    public int hashCode() { return fInnerNode.hashCode(); }

    private void setOuterDecorator(NodeDecorator outerDecorator) {
        if (fBaseNode instanceof NodeDecorator) {
            ((NodeDecorator)fBaseNode).setOuterDecorator(outerDecorator);
        }
        fOuterDecorator = outerDecorator;
    }

    @Override
    public String toString() { return fOuterDecorator.getName(); }
    
    public ComparisonAlgorithm getClient() { return fBaseNode.getClient(); }

    /**
     * Gets the outer-most decorator of {@code node} that matches {@code decoratorClass} if it exists.
     *
     * @param node the node in which the decorator is being searched for
     * @param decoratorClass the class of the decorator being searched for
     * @return the outer-most decorator of {@code node} that matches
     * {@code decoratorClass} if found. {@code null} otherwise.
     */
    public static <T extends NodeDecorator> T getDecoratedNode(LightweightNode node, Class<T> decoratorClass) {
        return getDecorator(node, decoratorClass);
    }

    /**
     * Whether {@code node} is decorated by a decorator that matches {@code decoratorClass}.
     *
     * @param node the node in which the decorator is being searched for
     * @param decoratorClass the class of the decorator being searched for
     * @return {@code true} if {@code node} has a decorator that matches
     * {@code decoratorClass}. {@code false} otherwise.
     */
    public static <T extends NodeDecorator> boolean isDecoratedBy(LightweightNode node, Class<T> decoratorClass) {
        return getDecorator(node, decoratorClass) != null;
    }

    private static <T extends NodeDecorator> T getDecorator(LightweightNode node, Class<T> decoratorClass) {
        if (!(node instanceof NodeDecorator)) return null;

        LightweightNode decorator = ((NodeDecorator)node).getOuterDecorator();

        while (decorator instanceof NodeDecorator) {
            if (decoratorClass.isAssignableFrom(decorator.getClass())) {
                return decoratorClass.cast(decorator);
            }
            decorator = ((NodeDecorator)decorator).getBaseNode();
        }

        return null;
    }
    
    private static LightweightNode getOuterDecoratorIfItExists(LightweightNode node) {
    	return (node instanceof NodeDecorator) ? ((NodeDecorator)node).getOuterDecorator() : node;
    }
}
