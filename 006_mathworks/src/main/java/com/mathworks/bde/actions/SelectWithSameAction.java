/*
 * Grows the focus diagram's selection with each selectable, unselected Block that shares the
 * chosen property with at least one selected Block. getValues gathers the selected blocks' values
 * into a HashSet, and matches tests each candidate's value from getPropertyValue against it, so
 * equality comes from each value's equals and hashCode. The additions happen while painting and
 * selection notification are deferred.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * SelectWithSameAction selects the coincident blocks specified by some criteria:
 * 
 * FaceColor
 * EdgeColor
 * Image
 * Shape
 * Pinned State
 */

public class SelectWithSameAction extends BDEAbstractAction {

    /**
     * These codes index LABELS and pick the branch in getValues, matches and getPropertyValue.
     */
    public static final int FACECOLOR = 0;
    public static final int EDGECOLOR = 1;
    public static final int IMAGE = 2;
    public static final int SHAPE = 3;
    public static final int PINNED = 4;
    
    private static final String[] LABELS = {
        "FaceColor",
        "EdgeColor",
        "Image",
        "Shape",
        "Pinned State",
    };

    private int property;
    
    public SelectWithSameAction(final BDEAppContext context, final int property) {
        super("Same", null, context);
        this.property = property;
        // A code outside 0 to 4 fails here with ArrayIndexOutOfBoundsException; SHAPE, for
        // example, gives the name "Same Shape".
        setName("Same " + LABELS[property]);
    }

    public void actionPerformed(final ActionEvent event) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram != null) {
            // get values for property based on focus elements
            final HashSet values = getValues(diagram.getSelectionManager().getSelection());
            diagram.deferPainting();
            diagram.getSelectionManager().deferNotification();            
            
            // scan all unselected elements for possible selection
            final Collection elements =
                new ArrayList(diagram.getElements().getCollection());
            
            // Working on a copy minus the selection means only unselected elements are scanned,
            // and the loop can add to the selection without changing the list it iterates.
            elements.removeAll(diagram.getSelectionManager().getSelection().getCollection());
            
            for(Iterator i = elements.iterator(); i.hasNext(); ) {
                final DiagramElement elt = (DiagramElement)i.next();
                if (elt instanceof Block) {
                    if (elt.isSelectable()) {
                        // select element if it matches key
                        if (matches((Block)elt, values)) {
                            diagram.getSelectionManager().add(elt);
                        }
                    }
                }
            }
            
            diagram.stopDeferringPainting();
            diagram.getSelectionManager().stopDeferringNotification();            
        }
    }
    
    /**
     * Returns a HashSet containing values for the property specified.
    **/
    private HashSet getValues(ElementCollection collection) {
        final HashSet values = new HashSet();
        for(Iterator i = collection.iterator(); i.hasNext(); ) {
            final DiagramElement elt = (DiagramElement)i.next();
            if (elt instanceof Block) {
                // pluck out property value
                final Block block = (Block)elt;
                switch (property) {
                    case FACECOLOR:
                        values.add(block.getBackground());
                        break;
                    case EDGECOLOR:
                        values.add(block.getForeground());
                        break;
                    case IMAGE:
                        // Image values come only from blocks that use an icon, and shape values
                        // only from blocks that do not, so a selected icon block adds nothing for
                        // SHAPE.
                        if (block.getUseIcon()) {
                            values.add(block.getImageString());
                        }
                        break;
                    case SHAPE:
                        if (!block.getUseIcon()) values.add(new Integer(block.getShape()));
                        break;
                    case PINNED:
                        // If the selection holds both pinned and unpinned blocks, the set holds
                        // both values and every selectable, unselected block matches.
                        values.add(new Boolean(block.isPinned()));
                        break;
                }
            }
        }
        
        return values;
    }
    
    
    /**
     * Returns true if block matches property value(s) in HashSet...
    **/
    private boolean matches(final Block block, final HashSet values) {
        // For IMAGE the candidate's image string is used only if it uses an icon.
        final Object value = getPropertyValue(block);
        switch (property) {
            case FACECOLOR:
                // For example, selected blocks with red and blue faces put both colors in the set,
                // so an unselected block with either face color is selected.
                return (values.contains(value));
            case EDGECOLOR:
                return (values.contains(value));
            case IMAGE:
                // A candidate without an icon never matches on IMAGE, even if its image string
                // equals one that was collected.
                return (block.getUseIcon() && values.contains(value));
            case SHAPE:
                // For icon blocks getPropertyValue returns null for SHAPE; the break then reaches
                // return false, so such blocks never match on shape.
                if (value != null) return (values.contains(value));
                break; // intentional...
            case PINNED:
                return (values.contains(value));
        }
        
        return false;
    }
    
    private Object getPropertyValue(Block block) {
        switch (property) {
            case FACECOLOR:
                return block.getBackground();
            case EDGECOLOR:
                return block.getForeground();
            case IMAGE:
                return block.getImageString();
            case SHAPE:
                if (!block.getUseIcon()) return new Integer(block.getShape());
                break; // intentional
            case PINNED:
                return new Boolean(block.isPinned());
        }
        // Null is returned only for SHAPE on icon blocks or for a property code outside the five
        // cases.
        return null;
    }
}
