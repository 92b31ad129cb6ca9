package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.util.MulticastChangeListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * FileScopedNode is a tree node which is scoped to a specific file within a {@link FileScopedTreeModel}.
 */
final class FileScopedNode {

    public static enum NodeType {
        INTERNAL_ROOT, // "ROOT"
        FILE_NODE, // a node that represents a file
        VALUE_NODE // a node that holds a value of some particular object
    }

    /**
     * A node's parent, file, value and type are fixed at construction; only its children,
     * properties and listeners change afterwards.
     */
    private final FileScopedNode fParent;
    private final File fFile;
    private final List<FileScopedNode> fChildren;
    private final Map<String, Object> fProperties;
    private final Object fValue;
    private final NodeType fNodeType;
    private final PropertyChangeSupport fSupport;
    private final MulticastChangeListener fListeners;

    /**
     * Constructor for an arbitrary VALUE node in the tree (i.e. not FILE_NODE or INTERNAL_ROOT). The
     * typical case where one simply wants to scope a particular value to some file (node).
     *
     * @param parent parent -- the parent node.
     * @param value  value -- child value.
     */
    FileScopedNode(FileScopedNode parent,
                   Object value)
    {
        this(NodeType.VALUE_NODE, parent, null, value);
    }

    /**
     * In specialized cases, you may want to associate the value with a different file while not being
     * recognized as a file node.
     *
     * @param parent parent -- parent node.
     * @param value  value -- child value.
     * @param file   file -- file.
     */
    FileScopedNode(FileScopedNode parent,
                   Object value,
                   File file)
    {
        this(NodeType.VALUE_NODE, parent, file, value);
    }

    /**
     * Creates a NodeType.FILE_NODE for the given file. The node has no value.
     *
     * @param parent parent node
     * @param file   file -- file.
     */
    FileScopedNode(FileScopedNode parent,
                   File file)
    {
        this(NodeType.FILE_NODE, parent, file, null);
    }


    /**
     * Creates a new FileScopedNode of type INTERNAL_ROOT whose value is the given integration context.
     *
     * @param context context -- The integration context to which this internal root refers.
     */
    FileScopedNode(FileSetIntegrationContext context) {
        this(NodeType.INTERNAL_ROOT, null, null, context);
    }

    private FileScopedNode(NodeType type,
                           FileScopedNode parent,
                           File file,
                           Object value)
    {
        fParent = parent;
        fFile = file;
        fValue = value;
        fNodeType = type;
        fProperties = new HashMap<String, Object>();
        fChildren = new LinkedList<FileScopedNode>();
        fSupport = new PropertyChangeSupport(this);
        fListeners = new MulticastChangeListener();

        // Registration comes last, after every field is set, because addChild checks this node
        // through getParent and equals and then fires listeners. A node with a parent is therefore
        // always listed among that parent's children; an INTERNAL_ROOT has no parent and registers
        // nowhere.
        if (fParent != null) {
            fParent.addChild(this);
        }
    }


    /**
     * Fire the listeners that something in the subtree of this node has changed. Fires on this node
     * and then on each of its ancestors, bubbling up.
     */
    protected void fireStateChange() {
        // Each level fires with itself as the event source, so an ancestor's listeners see the
        // ancestor. Example: a change at B under ROOT -> A -> B fires on B (source B), then A
        // (source A), then ROOT.
        fListeners.stateChanged(new ChangeEvent(this));
        if (fParent != null) {
            fParent.fireStateChange();
        }
    }

    void addChild(FileScopedNode node) {
        // The node's parent must equal this node by equals, not identity; a node with no parent
        // fails here with a NullPointerException.
        if (!node.getParent().equals(this)) {
            throw new IllegalArgumentException(String.format("Node '%s' is not a child node of '%s'", node, this));
        }
        // Duplicates are not filtered: adding the same node twice lists it twice.
        fChildren.add(node);
        fireStateChange();
    }

    public void setProperty(String key, Object value) {
        Object oldValue = fProperties.get(key);
        fProperties.put(key, value);
        // PropertyChangeSupport sends no event when old and new values are equal and non-null. A
        // key set to null reads the same as a key never set.
        fSupport.firePropertyChange(key, oldValue, value);
    }

    public Object getProperty(String key) {
        return fProperties.get(key);
    }

    public File getAssociatedFile() {
        // A node without its own file takes the nearest ancestor's, so value nodes under a
        // FILE_NODE report that file. The result is null only when no node up to the top has one.
        if (fFile != null) {
            return fFile;
        } else if ((fParent != null)) {
            // bubble up to find it
            return fParent.getAssociatedFile();
        } else
            return null;
    }

    public FileScopedNode getParent() {
        return fParent;
    }

    /**
     * Return the associated external root (i.e. the ancestor FileScopedNode which is a direct child of an
     * internal root, or the topmost ancestor if there is none). There are no methods in TreePath for getting
     * at the path element below the root, so the parents are walked instead.
     *
     * @return the associated node which is connected to the internal root (or null for the internal root node)
     */
    public FileScopedNode getExternalRoot() {
        if (getNodeType().equals(NodeType.INTERNAL_ROOT)) {
            return null;
        }
        // Example: for ROOT -> A -> B -> C, calling this on C walks up to A and returns it,
        // stopping because A's parent is the INTERNAL_ROOT.
        FileScopedNode current = this;
        while (current.getParent() != null) {
            FileScopedNode parent = current.getParent();
            if (!parent.getNodeType().equals(NodeType.INTERNAL_ROOT)) {
                current = parent;
            } else {
                break;
            }
        }
        return current;
    }

    public FileSetIntegrationContext getInternalRootContext() {
        if (getNodeType().equals(NodeType.INTERNAL_ROOT)) {
            return (FileSetIntegrationContext)getValue();
        }
        // Every non-root node needs an INTERNAL_ROOT above it; a chain that ends without one
        // reaches a null parent and throws NullPointerException.
        return getParent().getInternalRootContext();
    }

    public boolean hasParent() {
        return fParent != null;
    }

    /**
     * Get a copy of the children.
     *
     * @return children.
     */
    public List<FileScopedNode> getChildren() {
        return new ArrayList<FileScopedNode>(fChildren);
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.addChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fSupport.addPropertyChangeListener(listener);
    }

    /**
     * Get the value associated with this node.
     *
     * @return The object associated with the file set tree node.
     */
    public Object getValue() {
        return fValue;
    }

    @NotNull
    public Class<?> getValueType() {
        return fValue != null ? fValue.getClass() : null;
    }

    public boolean isValueType(@NotNull Class<?> type) {
        // False for a null value. Subclasses of type also match, unlike valueTypeEquals.
        return type.isInstance(fValue);
    }

    @NotNull
    public NodeType getNodeType() {
        return fNodeType;
    }

    public boolean valueTypeEquals(@NotNull Class<?> type) {
        // Exact class match only; a null value matches only a null type.
        return (fValue != null && type != null && fValue.getClass().equals(type)) || (fValue == null && type == null);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is structural: file, type, value, the whole parent chain and the root context
        // must match, while children and properties are ignored. FileScopedTree.isPathValid relies
        // on this, so a different node object in the same position with an equal value counts as
        // present.
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileScopedNode)) {
            return false;
        }
        FileScopedNode that = (FileScopedNode) o;

        // Check the associated file
        if ((getAssociatedFile() != null ? !getAssociatedFile().equals(that.getAssociatedFile()) : that.getAssociatedFile() != null)) {
            return false;
        }

        if (fNodeType != that.fNodeType) {
            return false;
        }

        // ensure that they are in the same position in the tree
        if (fParent != null ? !fParent.equals(that.fParent) : that.fParent != null) {
            return false;
        }

        // Check the value
        if (fValue != null ? !fValue.equals(that.fValue) : that.fValue != null) {
            return false;
        }

        // Lastly, check if the internal root contexts are different or not. This ensures that the integration context to
        // which this node associates is the same.
        FileSetIntegrationContext rootContext = getInternalRootContext();
        if ((rootContext != null ? !(rootContext.equals(that.getInternalRootContext())) : (that.getInternalRootContext() != null))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal nodes hash alike. Children and properties are
        // left out, so adding a child does not change a node's hash while it sits in a hash-based
        // collection.
        int result = 0;
        File fileForFileNode = getAssociatedFile();
        result = 31 * result + (fileForFileNode != null ? fileForFileNode.hashCode() : 0);
        result = 31 * result + (fValue != null ? fValue.hashCode() : 0);
        result = 31 * result + fNodeType.hashCode();
        // Requires an INTERNAL_ROOT ancestor, as getInternalRootContext does.
        result = 31 * result + getInternalRootContext().hashCode();
        result = 31 * result + (fParent != null ? fParent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        if (getNodeType().equals(NodeType.INTERNAL_ROOT)) {
            return "ROOT";
        }
        // A FILE_NODE holds no value and prints as "null".
        return fValue != null ? fValue.toString() : "null";
    }

}
