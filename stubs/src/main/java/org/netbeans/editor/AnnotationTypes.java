package org.netbeans.editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Stands in for the early NetBeans editor library's AnnotationTypes: shared gutter options. */
public class AnnotationTypes {
    public static final String PROP_SHOW_GLYPH_GUTTER = "showGlyphGutter";
    private static final AnnotationTypes types = new AnnotationTypes();

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private Boolean showGlyphGutter = Boolean.TRUE;

    private AnnotationTypes() {
    }

    public static AnnotationTypes getTypes() {
        return types;
    }

    public Boolean isShowGlyphGutter() {
        return showGlyphGutter;
    }

    public void setShowGlyphGutter(Boolean show) {
        Boolean old = showGlyphGutter;
        showGlyphGutter = show;
        pcs.firePropertyChange(PROP_SHOW_GLYPH_GUTTER, old, show);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }
}
