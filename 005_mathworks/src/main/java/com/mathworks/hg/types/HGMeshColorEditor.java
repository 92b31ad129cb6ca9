/*
 * Edits a mesh color value that is either a plain RGB color (style -1) or a named style numbered 0
 * to 4, reusing the parent editor's panel, glyph and picker wiring. The editor keeps its own
 * HGMeshColor field, which updateComponentState, paintValue, getAsText and the picker callback
 * refresh in turn. Because getCurrentText returns getAsText, the parent glyph paints a gray X for
 * a named style and a filled swatch only for style -1, where the text is null. Picking a color in
 * uisetcolor always turns the value into a plain color.
 */
package com.mathworks.hg.types;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class HGMeshColorEditor extends HGColorEditor {

    /**
     * This field hides the parent's HGColor field of the same name, so the parent's own methods
     * read and write a different field.
     */
    private HGMeshColor fColorValue;

    public void updateComponentState() {
        Object value = getValue();
        // A value of any other type leaves the previously stored color in place.
        if( value instanceof HGMeshColor ) {
            fColorValue = (HGMeshColor) value;
        }
    }

    // Paints the color of the mesh color value.
    protected Color getCurrentColor() {
        // Reads the field as last stored rather than calling getValue, so the swatch reflects the
        // most recent refresh by another method.
        return HGMeshColor.getColor(fColorValue);
    }

    protected String getCurrentText() {
        return getAsText();
    }

    // Style -1 means the value is a plain color
    public boolean isPaintable(){
        // Named styles have no color to show, so only style -1 reports itself as paintable.
        if ( fColorValue != null &&
             fColorValue.getStyle() == -1 ) {
            return true;
        }

        return false;
    }

    public void paintValue(Graphics gfx, Rectangle bounds){
        Rectangle rect = new Rectangle(bounds);

        // get bounds
        fColorValue = (HGMeshColor) getValue();

        // Each side loses 3 pixels horizontally and 2 vertically, then the width is capped; a 100
        // pixel wide cell becomes 94 and then 60.
        rect.grow(-3, -2);
        if (rect.width > 60){
            rect.width = 60;
        }

        if (fColorValue != null) {
            
            // Channels are scaled from 0..1 to 0..255 and truncated, for example 0.5 gives 127.
            int red = (int)(fColorValue.getRed()*255);
            int blue = (int)(fColorValue.getBlue()*255);
            int green = (int)(fColorValue.getGreen()*255);

            // clip the values
            if( red < 0 ) {
                // Out-of-range channels are clamped, for example 1.2 gives 306 and becomes 255,
                // and -0.1 gives -25 and becomes 0.
                red = 0;
            }
            else if( red > 255 ) {
                red = 255;
            }
            
            if( green < 0 ) {
                green = 0;
            }
            else if( green > 255 ) {
                green = 255;
            }
            
            if( blue < 0 ) {
                blue = 0;
            }
            else if( blue > 255 ) {
                blue = 255;
            }
            
            if( fColorValue.getStyle() == -1 ) {
                gfx.setColor(new Color(red, green, blue));
                gfx.fillRect(rect.x+1, rect.y+1, rect.width-2, rect.height-2);
                
                // draw border
                gfx.setColor(Color.black);
                gfx.drawRect(rect.x, rect.y, rect.width-1, rect.height-1);

                gfx.setColor(Color.darkGray);
                gfx.drawLine(rect.x+1, rect.y+rect.height, rect.x+rect.width, rect.y+rect.height);
                gfx.drawLine(rect.x+rect.width, rect.y+rect.height, rect.x+rect.width, rect.y+1);
            }            
        }
    }
    
    public String getAsText(){
        String returnValue = null;

        fColorValue = (HGMeshColor) getValue();

        if( fColorValue != null ) {
            int style = fColorValue.getStyle();

            // A style outside 0 to 4, including -1, leaves the result null.
            if( style == 0 ) {
                returnValue = "none";
            }
            else if( style == 1 ) {
                returnValue = "flat";
            }
            else if( style == 2 ) {
                returnValue = "interp";
            }
            else if( style == 3 ) {
                returnValue = "texturemap";
            }
            else if( style == 4 ) {
                returnValue = "auto";
            }
        }

        return returnValue;
    }

    public void apply(){
        // Stores the current field unchanged, including null.
        setValue(fColorValue);
    }
    
    /**
     * Invokes MATLAB's uisetcolor, starting from the current
     * color if the value is a plain color.
     */
    public void launchColorPicker(){
        Matlab jmm = new Matlab();
        double fvec[] = null;

        // The picker is seeded with the current RGB only for a plain color; for a named style it
        // opens with no starting color.
        if( fColorValue != null &&
            fColorValue.getStyle() == -1 ) {
            
            fvec = new double[3];

            fvec[0] = fColorValue.getRed();
            fvec[1] = fColorValue.getGreen();
            fvec[2] = fColorValue.getBlue();
        }

        try {
            
            if( fvec == null ) {
                jmm.feval("uisetcolor", null, 1, new UISetColorComplete());
            }
            else {
                jmm.feval("uisetcolor",
                        new Object[] { fvec },
                        1, new UISetColorComplete());
            }
        }
        catch( Exception e ){
            // do nothing
        }
    }
    
    public class UISetColorComplete implements CompletionObserver
    {   
        public void completed( int nargout, Object results ) {
            
            double[] dblcolor = (double[])results;

            if( dblcolor != null &&
                dblcolor.length > 1 )
            {
                // The result is stored as style -1, so a named style is replaced by a plain color.
                fColorValue = new HGMeshColor(dblcolor[0], 
                                                dblcolor[1], 
                                                dblcolor[2], 
                                                -1);
                
                setValue(  new HGMeshColor(dblcolor[0], 
                                             dblcolor[1], 
                                             dblcolor[2],
                                             -1) );
            }
        }
    }
}
