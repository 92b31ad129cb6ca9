package com.mathworks.widgets.text;

/**
 * Interface for setting listeners on view hierarchy changes.
 */
public interface STPViewModificationInterface {
    /**
     * Listen for hierarchy changes.
     * @param comp component whose view hierarchy changes are to be tracked
     */
    public void registerViewHierarchyModificationComponent(ViewHierarchyModificationComponent comp);
}
