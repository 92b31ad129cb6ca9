package com.mathworks.bde.components.pagesetup;

import java.awt.Graphics;

/**
 * The notes printed above or below the diagram, as the print preferences say; with "don't include
 * notes" they take no room.
 */
public class DiagramNotes extends Annotation {
    private final DiagramPrintPreferences fPreferences;

    public DiagramNotes(String notes, DiagramPrintPreferences preferences) {
        super(notes);
        fPreferences = preferences;
    }

    private boolean included() {
        return !DiagramPrintPreferences.NOTES_LOC[DiagramPrintPreferences.NOTES_LOCATION_DONT_INCLUDE]
                .equals(fPreferences.getNotesLocation());
    }

    public double getHeight(Graphics g, float width) {
        return included() ? super.getHeight(g, width) : 0;
    }

    /** The gap between the notes and the diagram. */
    public double getSpacing(Graphics g, float width) {
        return included() && getAnnotation().length() > 0 ? getInterAnnotationSpacing() : 0;
    }

    /** The gap between the notes and the neighbouring annotation or diagram. */
    public double getInterAnnotationSpacing() {
        return FONT.getSize();
    }
}
