package com.mathworks.widgets.text;

/**
 * Components that conform to this interface use the STP change
 * listener APIs to fire a change when the hierarchy presented
 * by this component has changed.
 */
public interface ViewHierarchyModificationComponent {
    public void addViewHierarchyChangeListener(ViewHierarchyChangeListener listener);
    public void removeViewHierarchyChangeListener(ViewHierarchyChangeListener listener);
    /**
     * Called when the component is no longer needed, so it can release what it holds.
     */
    public void cleanup();
}
