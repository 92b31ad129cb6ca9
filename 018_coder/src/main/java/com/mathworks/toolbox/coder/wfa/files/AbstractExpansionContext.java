/*
 * Provides the common base for expansion contexts of a grouping table whose items are
 * FileScopedNode objects. It holds the node being expanded and can check at construction that the
 * node's value type fits an expected class. It also keeps a list of expansion listeners.
 * Subclasses report changes through the protected fire methods, which notify each registered
 * listener in the order it was added. Here close and refresh do nothing.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.widgets.grouptable.ExpansionChangeListener;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * Base {@link ExpansionContext} implementation for {@link FileScopedNode} items, optionally
 * checking the node's value type.
 */
public abstract class AbstractExpansionContext implements ExpansionContext<FileScopedNode> {
    
    /**
     * Kept in insertion order. Adding the same listener twice makes it notified twice, and
     * removing it drops one occurrence.
     */
    private final Collection<ExpansionChangeListener<FileScopedNode>> fListeners;
    private final FileScopedNode fNode;
    
    AbstractExpansionContext(FileScopedNode node) {
        this(node, null);
    }
    
    /**
     * A null node or a null expected type skips the check. Otherwise the node's value type must be
     * the expected class or a subtype. For example, expecting Object accepts any node, while
     * expecting File rejects a node whose value type is String, and the exception is thrown before
     * any field is set.
     */
    AbstractExpansionContext(FileScopedNode node, Class<?> expectedType) {
        IllegalArgumentException ex = null;
        if(node != null && expectedType != null) {
            if(!expectedType.isAssignableFrom(node.getValueType())) {
                String msg = String.format("Node value type mismatch: Expected %s but found %s",
                    expectedType,
                    node.getValueType());
                ex = new IllegalArgumentException(msg);
            }
        }
        
        if(ex != null) {
            throw ex;
        }
        
        fNode = node;
        fListeners = new LinkedList<>();
    }
    
    @Override
    public FileScopedNode createChildPlaceholder() {
        // The placeholder is a new node built from this context's node and the literal text "...".
        return new FileScopedNode(getItem(), "...");
    }
    
    @Override
    public FileScopedNode getItem() {
        return fNode;
    }
    
    @Override
    public Icon getOpenIcon(FileScopedNode node) {
        // No custom open icon is given; null is returned for every node.
        return null;
    }
    
    public void addListener(ExpansionChangeListener<FileScopedNode> el) {
        fListeners.add(el);
    }
    
    public void removeListener(ExpansionChangeListener<FileScopedNode> el) {
        fListeners.remove(el);
    }
    
    public void close() {
    }

    public void refresh() {
    }
    
    /**
     * Hands the same transaction to each listener's childrenChanged, in registration order.
     */
    protected void fireExpansionChange(GroupingTableTransaction<FileScopedNode> transaction) {
        for(Iterator<ExpansionChangeListener<FileScopedNode>> it = fListeners.iterator(); it.hasNext();) {
            ExpansionChangeListener<FileScopedNode> l = it.next();
            l.childrenChanged(transaction);
        }
    }
    
    /**
     * Carries no data; it only tells listeners that whether the node has children may have
     * changed.
     */
    protected void firePopulationStateChanged() {
        for(Iterator<ExpansionChangeListener<FileScopedNode>> it = fListeners.iterator(); it.hasNext();) {
            ExpansionChangeListener<FileScopedNode> l = it.next();
            l.hasChildrenChanged();
        }
    }
}
