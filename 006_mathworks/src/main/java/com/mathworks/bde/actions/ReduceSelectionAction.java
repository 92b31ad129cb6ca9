/*
 * Shrinks the focus diagram's selection to lines whose two end blocks are both selected and to
 * blocks whose lines all pass that test. The first loop only collects elements into a list, using
 * removeFromSelection for each line and getNumberOfUnSelectedLines for each block. The second loop
 * then removes them while painting and selection notification are deferred, so the selection is
 * not changed while it is being iterated.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.ElementCollection;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * ReduceSelectionAction removes from the current selection the lines
 * whose end blocks are not both selected, and the blocks that have
 * such lines together with all of their lines.
 */
public class ReduceSelectionAction extends BDEAbstractAction {

    public ReduceSelectionAction(final BDEAppContext context) {
        super("Reduce Selection", null, context);
    }

    public void actionPerformed(ActionEvent event) {
        DiagramElement elem;
        final Diagram diagram = context.getFocusDiagram();
        
        if (diagram != null) {
            final ElementCollection collection = diagram.getSelectionManager().getSelection();
            Vector toremove = new Vector();           
            
            for (Iterator it = collection.iterator(); it.hasNext(); ) {
                elem = (DiagramElement)it.next();
                
                // Unselectable elements stay in the selection untouched.
                if (!elem.isSelectable()) {
                    continue;
                }
                
                if (elem instanceof com.mathworks.bde.elements.lines.Line) {
                    if (removeFromSelection((Line)elem)) {
                        toremove.addElement(elem);
                    }
                    
                    continue;
                }
                
                if (elem instanceof Block) {
                    Block block = ((Block)elem);
                    // One failing line is enough: the block and every line attached to it are
                    // queued, whatever the state of those lines.
                    if (getNumberOfUnSelectedLines(block) >= 1) {
                        toremove.addElement(block);
                        Collection lines = block.getLines();
                        
                        for(Iterator i = lines.iterator(); i.hasNext(); ) {
                            toremove.add(i.next());
                        }
                    }
                }
            }
            diagram.deferPainting();
            diagram.getSelectionManager().deferNotification();
            
            for(int i = 0; i < toremove.size(); i++) {
                diagram.getSelectionManager().remove((DiagramElement)toremove.elementAt(i));
            }
            
            diagram.stopDeferringPainting();
            diagram.getSelectionManager().stopDeferringNotification();
        }
    }

    private int getNumberOfUnSelectedLines(Block block) {
        int count = 0;
        for(Iterator iter = block.getLines().iterator(); iter.hasNext(); ) {
           final Line line =(Line)iter.next();
           // Unselected lines count as well, so a block with any unselected line is removed.
           if (removeFromSelection(line)) ++count;
        }
        
        return count;
    }
    
    
    /**
     * Returns false only if the line is selected and both of its end blocks
     * are selected; otherwise the line should be removed from the selection.
    **/
    private boolean removeFromSelection(Line line) {
        boolean end = false;
        boolean start = false;
        
        // An unselected line always counts as removable.
        if (!line.isSelected()) {
            return true;
        }
        
        // A missing end block counts as unselected, so a dangling line is removed; for example, a
        // selected start block with a null end block gives true.
        if (line.getEndBlock() != null) {
            end = line.getEndBlock().isSelected();
        }
        
        if (line.getStartBlock() != null) {
            start = line.getStartBlock().isSelected();
        }
        
        if (end && start) {
            return false;
        }
        
        return true;
    }
}
