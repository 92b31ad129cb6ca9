/*
 * Adds a fixed angle in radians to the orientation of each Block among the focus diagram's action
 * elements, deferring painting around the loop; other kinds of element are ignored.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.KeyStroke;

/**
 * RotateBlockAction rotates each block about its
 * center point by angleToRotate radians
 */
public class RotateBlockAction extends BDEAbstractAction {

    // angle to rotate- in radians- defaults to pi / 20
    private double angleToRotate = Math.PI / 20;
    
    /**
     * This constructor sets no accelerator.
     */
    public RotateBlockAction(BDEAppContext context) {
        super("Rotate Block", "playback_play.gif", context);
    }
    
    public RotateBlockAction(String title, String imageFileName, BDEAppContext context) {
        super(title, imageFileName, context);
        configureAccelerator();
    }
    
    public RotateBlockAction(final BDEAppContext context, double angleToRotate) {
        super("Rotate Block", "playback_play.gif", context);
        this.angleToRotate = angleToRotate;
        configureAccelerator();
        
    }
    
    /**
     * The key binding follows the sign of the angle: a non-negative angle gets menu shortcut + R,
     * while a negative one, such as -π/20, adds Shift to that combination.
     */
    private void configureAccelerator() {
         if (angleToRotate >= 0) {
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                MENU_SHORTCUT_KEY_MASK, false));
        } else {
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                MENU_SHORTCUT_KEY_MASK | InputEvent.SHIFT_MASK, false));
        }
    }

    public void actionPerformed(final ActionEvent event) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram == null) return;
        diagram.deferPainting();
        
        for (Iterator i = diagram.getActionElements().iterator(); i.hasNext(); ) {
            DiagramElement elt = (DiagramElement)i.next();
            if (elt instanceof Block) {
                Block block = (Block)elt;
                // The angle is added without wrapping; twenty runs with the default π/20 bring an
                // orientation of 0 to π.
                double orientation = block.getOrientation() + angleToRotate;
            
                block.setOrientation(orientation);
            }
        }
        
        diagram.stopDeferringPainting();
    }
}
