package com.mathworks.widgets.text;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.MarkFactory;

/**
* A ColoringDrawLayer is used to add a non-default <code>Coloring</code> to the draw layer
* hierarchy.
*      
*/
public class ColoringDrawLayer extends DrawLayer.AbstractLayer {
   
    /**
     * Must be non-null by the time updateContext runs.
     */
    private Coloring fColoring;
   
    public ColoringDrawLayer(final String bgTypeName, final Coloring coloring) {
        super(bgTypeName); 
        fColoring = coloring;
    }
       
    /**
     * The new coloring is used from the next updateContext onward.
     */
    public void setColoring(final Coloring coloring) {
        fColoring = coloring;
    }
    
    @Override public void updateContext(final DrawContext context) {
	// Use the Coloring.apply method to override any member
	// Colorings that are specified.
        fColoring.apply(context);
    }

    @Override public boolean isActive(final DrawContext context, final MarkFactory.DrawMark mark) {
	// Active only where a mark activates this layer.
        return mark != null && mark.getActivateLayer();
    }
}
