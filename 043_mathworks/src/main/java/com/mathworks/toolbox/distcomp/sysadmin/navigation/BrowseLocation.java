package com.mathworks.toolbox.distcomp.sysadmin.navigation;

import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;

import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * {@link BrowseLocation} overrides {@link #toString} and should be used like:
 * <pre>
 * BrowseLocation location = ...;
 * String name = location.toString();
 * </pre>
 * instead of:
 * <pre>
 * BrowseLocation location = ...;
 * String name = location.getDisplayName();
 * </pre>
 * That way, localized name changes are reflected in user interface components.
 */
public abstract class BrowseLocation<P extends BrowseLocation> {

    /**
     * Null only for the root; getCluster() and getRootLocation() walk up through it.
     */
    private final P fParent;
    private final HashSet<BrowseCancellable> fBrowseCancellables = new HashSet<BrowseCancellable>();
    /**
     * Shared by subclasses for display names and veto messages.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.sysadmin.resources.RES_sysadmin");  // NOI18N

    public BrowseLocation(final P parent) {
        fParent = parent;
    }

    /**
     * Gets the human-readable identifier for this location.
     * @return the fully localized, human-readable title
     */
    abstract public String getDisplayName();

    public String toString() {
        return getDisplayName();
    }

    public BrowseLocation[] getChildren() {
        return new BrowseLocation[0];
    }

    public int getChildrenCount() {
        return 0;
    }

    public ClusterData getCluster() {
        // Delegates up the parent chain to the root, which holds the cluster; without a parent
        // this is null.
        return fParent != null ? fParent.getCluster() : null;
    }
    
    public void browseTo(final Object source) {
        getRootLocation().getNavigationManager().browseTo(this, source);
    }
    
    /**
     * Walks back through every earlier location via getPrevious(), so the earliest failing
     * location's veto wins and this location's doValidate() runs only if all earlier ones pass.
     */
    public final BrowseVeto validate() {
        //
        // Validate the preceding locations
        //
        final BrowseLocation parent = getPrevious();
        if (parent != null) {
            final BrowseVeto veto = parent.validate();
            if (veto != null) {
                return veto;
            }
        }
        return doValidate();
    }
    
    public RootLocation getRootLocation() {
        return (fParent != null ? fParent.getRootLocation() : null);
    }

    /**
     * <p>This function assumes that, at index 0, this location has the first browsable element and,
     * at index n, it has the last one.
     * @return the next location or null if the current location is the very last one. 
     */
    public BrowseLocation getNext() {
        
        //
        // First child
        //
        if (getChildrenCount() > 0) {
            // Pre-order traversal: first child, then next sibling, then the nearest ancestor's
            // next sibling.
            return getChildren()[0];
        }
        
        // Next sibling
        final BrowseLocation nextSibling = getNextSibling();
        if (nextSibling != null) {
            return nextSibling;
        }

        //
        // Next sibling of the parent
        //
        BrowseLocation parent = getParent();
        // Stops at the root so the walk never leaves the tree; returning null means this is the
        // last location.
        while (parent != null && parent != getRootLocation()) {

            final BrowseLocation parentsSibling = parent.getNextSibling();
            if (parentsSibling != null) {
                return parentsSibling;
            }
            parent = parent.getParent(); 
        }
        
        return null;
    }
    
    /**
     * This function assumes that, at index 0, this location has the first browsable element and,
     * at index n, it has the last one.
     * 
     * @return the previous location or null if this is the very first one. 
     */
    public BrowseLocation getPrevious() {
        
        // Last child of the direct sibling
        final BrowseLocation prevSibling = getPreviousSibling();
        if (prevSibling != null) {
            // Inverse of getNext(): the previous sibling's deepest last descendant comes directly
            // before this location.
            BrowseLocation current = prevSibling;
            // Look for the deepest last child of the sibling
            while (current.getChildrenCount() > 0) {
                current = current.getChildren()[current.getChildrenCount() - 1];
            }
            return current;
        }
        
        //
        // Parent
        //
        if (getParent() != getRootLocation()) {
            return getParent();
        }

        return null;
    }
    
    /**
     * Adds a new BrowseCancellable to this Location.
     * 
     * @param browseCanceller the cancellable to add
     */
    public void addBrowseCancellable(final BrowseCancellable browseCanceller) {
        // A HashSet, so adding the same cancellable twice keeps one entry.
        fBrowseCancellables.add(browseCanceller);
    }
    
    /**
     * Removes a BrowseCancellable from this Location
     * 
     * @param browseCanceller the cancellable to remove
     */
    public void removeBrowseCancellable(final BrowseCancellable browseCanceller) {
        fBrowseCancellables.remove(browseCanceller);
    }

    /**
     * Gets all fBrowseCancellables attached to this LocationBrowse
     * 
     * @return the array of BrowseCancellable
     */
    public BrowseCancellable[] getBrowseCancellables() {
        // HashSet iteration order is unspecified, so the order of the returned cancellables is
        // too.
        final BrowseCancellable[] result = new BrowseCancellable[fBrowseCancellables.size()];
        return fBrowseCancellables.toArray(result);
    }

    /**
     * Clears all fBrowseCancellables attached to this LocationBrowse and its children
     */
    void clearBrowseCancellables() {
        // Clears this location and recursively all descendants.
        fBrowseCancellables.clear();
        for (BrowseLocation child : getChildren()) {
            child.clearBrowseCancellables();
        }
    }

    protected abstract BrowseVeto doValidate();

    private P getParent() {
        return fParent;
    }
    
    /**
     * Finds this location among the parent's children via equals(); null for the last child or for
     * the root.
     */
    private BrowseLocation getNextSibling() {
    
        if (getParent() != null) {
            boolean foundThis = false;
            for (final BrowseLocation child : getParent().getChildren()) {
                if (foundThis) {
                    return child;
                }
                if (equals(child)) {
                    foundThis = true;
                }
            }
        }
        return null;
    }

    /**
     * Null when this is the first child or the root.
     */
    private BrowseLocation getPreviousSibling() {

        if (getParent() != null) {
            BrowseLocation previous = null;
            for (final BrowseLocation child : getParent().getChildren()) {
                if (equals(child)) {
                    return previous;
                } else {
                    previous = child;
                }
            }
        }
        return null;
    }
}
