/*
 * Group event that carries either a fixed title or a property provider. With a provider,
 * getGroupTitle reads the provider's TITLE property at call time, so it reflects later changes and
 * returns null if TITLE is unset.
 */
package com.mathworks.widgets.desk;

public class DTGroupEvent extends DTEvent {
    protected String fGroupTitle;
    protected DTGroupPropertyProvider fPropertyProvider;

    public DTGroupEvent(String groupTitle, int id) {
        super(id);
        this.fGroupTitle = groupTitle;
    }

    public DTGroupEvent(DTGroupPropertyProvider propertyProvider, int id) {
        super(id);
        this.fPropertyProvider = propertyProvider;
    }

    public final String getGroupTitle() {
        return this.fPropertyProvider == null ? this.fGroupTitle : (String)this.fPropertyProvider.getGroupProperty(DTGroupProperty.TITLE);
    }

    public DTGroupPropertyProvider getPropertyProvider() {
        return this.fPropertyProvider;
    }
}
