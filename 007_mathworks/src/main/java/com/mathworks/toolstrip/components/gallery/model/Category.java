package com.mathworks.toolstrip.components.gallery.model;

import com.mathworks.toolstrip.factory.TSToolPath;
import javax.swing.Icon;

/**
 * A named group of gallery items, with the label and icon its header shows. FAVORITES is the
 * category of the items the user marked.
 */
public class Category {
    public static final Category FAVORITES = new Category("favorites", "Favorites");

    private final String fName;
    private final String fLabel;
    private final Icon fIcon;
    private ActionsProvider fActionsProvider;
    private TSToolPath fToolPath;
    private final java.beans.PropertyChangeSupport fSupport = new java.beans.PropertyChangeSupport(this);

    public Category(String name, String label) {
        this(name, label, null);
    }

    public Category(String name, String label, Icon icon) {
        fName = name;
        fLabel = label;
        fIcon = icon;
    }

    public String getName() {
        return fName;
    }

    public String getLabel() {
        return fLabel;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public ActionsProvider getActionsProvider() {
        return fActionsProvider;
    }

    public void setActionsProvider(ActionsProvider provider) {
        ActionsProvider old = fActionsProvider;
        fActionsProvider = provider;
        fSupport.firePropertyChange("actionsProvider", old, provider);
    }

    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        fSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        fSupport.removePropertyChangeListener(listener);
    }

    public TSToolPath getToolPath() {
        return fToolPath;
    }

    public void setToolPath(TSToolPath toolPath) {
        fToolPath = toolPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).fName.equals(fName);
    }

    @Override
    public int hashCode() {
        return fName.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}
