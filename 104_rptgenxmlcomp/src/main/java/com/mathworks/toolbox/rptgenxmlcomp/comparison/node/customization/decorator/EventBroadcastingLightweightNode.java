package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameterListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections15.Closure;

/**
 * A lightweight node that broadcasts child removed/added, partner changed and node modified events.
 *
 */
public class EventBroadcastingLightweightNode extends NodeDecorator {

    private final transient Collection<LightweightNodeListener> fListeners =
        new CopyOnWriteArrayList<LightweightNodeListener>();

    /**
     * Constructs an event broadcasting lightweight node.
     * 
     * @param baseNode the lightweight node to decorate
     */
    public EventBroadcastingLightweightNode(LightweightNode baseNode) {
        super(baseNode);

        decorateParametersWithEventBroadcaster();
    }
    
    /**
     * Adds a {@link LightweightNodeListener}.
     * 
     * @param listener a {@link LightweightNodeListener}
     */
    public void addListener(LightweightNodeListener listener) { fListeners.add(listener); }

    /**
     * Removes a {@link LightweightNodeListener}.
     * 
     * @param listener a {@link LightweightNodeListener}
     */
    public void removeListener(LightweightNodeListener listener) { fListeners.remove(listener); }

    @Override
    public NodeDecorator copy() {
        return new EventBroadcastingLightweightNode(getBaseNode().copy());
    }
    
    /**
     * Sets the partner.
     * 
     * @param partner the partner node to set
     */
    @Override
    public void setPartner(LightweightNode partner) {
        super.setPartner(partner);
        
        firePartnerChanged();
    }

    private void firePartnerChanged() {
        dispatch(new Closure<LightweightNodeListener>() {
            public void execute(LightweightNodeListener listener) { listener.partnerChanged(); }
        });
    }
    
    /**
     * Adds a new lightweight parameter to this node's lightweight parameters collection.
     * 
     * @param parameter the parameter to be added
     */
    @Override
    public void addParameter(LightweightParameter parameter) {
        super.addParameter(parameter);
        
        fireNodeModified();
    }
    
    /**
     * Sets the edited state of the node.
     * 
     * @param isEdited the edited state of the node
     */
    @Override
    public void setEdited(boolean isEdited) {
        super.setEdited(isEdited);
        
        fireNodeModified();
    }
    
    /**
     * Sets the name of this node.
     *
     * @param name the name of this node
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        
        fireNodeModified();
    }

    /**
     * Sets the value of the specified parameter.
     *
     * @param parameterName the name of the parameter to set
     * @param parameterValue the new value of the parameter
     */
    @Override
    public void setParameterValue(String parameterName, String parameterValue) {
        super.setParameterValue(parameterName, parameterValue);
        
        fireNodeModified();
    }
    
    /**
     * Sets the node's value.
     *
     * @param value the node's value
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        
        fireNodeModified();
    }
    
    protected void fireNodeModified() {
        dispatch(new Closure<LightweightNodeListener>() {
            public void execute(LightweightNodeListener listener) { listener.nodeModified(); }
        });
    }

    /**
     * Removes the specified child from this node. Listeners are notified only if the child
     * was found among this node's children.
     *
     * @param removedChild the node to be removed
     */
    @Override
    public void removeChild(LightweightNode removedChild) {
        Map<Integer, LightweightNode> removedChildren = new HashMap<Integer, LightweightNode>();

        final int indexOfChild =
            LightweightNodeUtils.getIndexOfChild(getOuterDecorator(), removedChild);
        removedChildren.put(indexOfChild, removedChild);

        super.removeChild(removedChild);

        if (indexOfChild >= 0) fireChildrenRemoved(removedChildren);
    }
    
    /**
     * Removes all of this node's children and notifies listeners of the removed children.
     */
    @Override
    public void removeAllChildren() {
        Map<Integer, LightweightNode> oldChildren = new HashMap<Integer, LightweightNode>();

        final List<LightweightNode> children = getOuterDecorator().getChildren();
        for (int i = 0; i < children.size(); ++i) {
            final LightweightNode child = children.get(i);
            oldChildren.put(i, child);
        }

        super.removeAllChildren();

        fireChildrenRemoved(oldChildren);
    }

    private void fireChildrenRemoved(final Map<Integer, LightweightNode> removedChildren) {
        dispatch(new Closure<LightweightNodeListener>() {
            public void execute(LightweightNodeListener listener) {
                listener.childrenRemoved(removedChildren);
            }
        });
    }
    
    /**
     * Adds the specified child to this node.
     *
     * @param child the child node to be added
     */
    @Override
    public void addChild(LightweightNode child) {
        super.addChild(child);

        fireChildrenAdded(Collections.singletonList(child));
    }

    /**
     * Adds the specified child to this node.
     *
     * @param child the child node to be added
     * @param index the index at which to insert the child node
     */
    @Override
    public void addChild(LightweightNode child, int index) {
        super.addChild(child, index);

        fireChildrenAdded(Collections.singletonList(child));
    }

    private void fireChildrenAdded(final List<LightweightNode> modifiedChildren) {
        dispatch(new Closure<LightweightNodeListener>() {
            public void execute(LightweightNodeListener listener) {
                listener.childrenAdded(modifiedChildren);
            }
        });
    }
    
    private void dispatch(Closure<LightweightNodeListener> closure) {
        for (LightweightNodeListener listener : fListeners) closure.execute(listener);
    }
    
    private void decorateParametersWithEventBroadcaster() {
        for (LightweightParameter parameter : getAllParameters()) {
            final EventBroadcastingLightweightParameter eventBroadcastingParam;
            if (ParameterDecorator.isDecoratedBy(parameter, EventBroadcastingLightweightParameter.class)) {
                eventBroadcastingParam = ParameterDecorator.getDecoratedParameter(parameter, EventBroadcastingLightweightParameter.class);
            } else {
                eventBroadcastingParam = new EventBroadcastingLightweightParameter(parameter);
            }

            eventBroadcastingParam.addListener(new LightweightParameterListener() {

                public void parameterModified() { fireNodeModified(); }
            });
        }
    }
}
