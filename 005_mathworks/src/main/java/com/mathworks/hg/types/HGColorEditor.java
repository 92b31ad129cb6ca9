package com.mathworks.hg.types;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.MWImageResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * HGColorEditor  
 *
 * Generic color editor class for hg object fields
 */
public class HGColorEditor
    extends MWPropertyEditorSupport
{
    private static final String ICON ="/com/mathworks/hg/types/resources/tool_paintbucket.gif";
    /**
     * Loaded lazily on the first getIcon call, then shared by every editor.
     */
    private static Image sIcon = null;

    private HGColor fColorValue;
    private MJLabel fLabel = null;
    private MJPanel fPanel = null;
    private ColorGlyph fGlyph = null;

    
    // With a custom editor, we will launch a color chooser
    // dialog when asked
    public boolean hasCustomDialog() { return true; }
    /**
     * The picker runs asynchronously, so the value changes later, in UISetColorComplete, not when
     * this returns.
     */
    public void invokeDialog() { launchColorPicker(); }

    // Pass this and override it in children classes
    // that want to display a string
    // This string will be saved in our field and we will paint a gray
    // X (as opposed to actually filling a panel with a color).
    protected String getCurrentText() {
        // Any non-null text makes the glyph draw a gray X instead of a filled swatch, and the text
        // is shown in the label.
        return null;
    }
    
    /**
     * A value that is not an HGColor, including null, leaves fColorValue as it was.
     */
    public void updateComponentState() {
        Object value = getValue();
        if( value instanceof HGColor ) {
            fColorValue = (HGColor) value;
        }
    }
    
    // Override this method in children classes in order
    // to have this custom editor paint the right color.
    protected Color getCurrentColor() {
        // Re-read on every paint. The value must be an HGColor or null, or the cast throws
        // ClassCastException.
        fColorValue = (HGColor) getValue();
        return HGColor.getColor(fColorValue);
    }

    private class ColorGlyph extends MJLabel {

        public void paint( Graphics g ) {

            super.paint(g);

            // The 20x9 swatch is centred vertically. At the preferred height of 20, midHeight is
            // 10, so it spans y = 6 to 15.
            int midHeight = this.getSize().height / 2;
            
            // Square color swatch
            final Rectangle drawingRect =
                new Rectangle(4, midHeight-4, 20, 9);
            
            // Gets the current color from the color editor.
            Color color = getCurrentColor();
            
            // Get the current text and save it for later use.
            final String txt = getCurrentText();

            // If the current text is null, we paint a colored rectangle.
            if( txt == null ) {
                // A null color leaves the swatch empty apart from the black outline drawn below.
                if (color != null) {
                    g.setColor(color);
                    g.fillRect(drawingRect.x, drawingRect.y, drawingRect.width, drawingRect.height);
                }

            }
            else {  // We paint a gray X
                if (g instanceof Graphics2D) {
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                }
                g.setColor(Color.gray);
                g.drawLine(drawingRect.x,                       drawingRect.y, 
                           drawingRect.x+drawingRect.width,     drawingRect.y+drawingRect.height);
                g.drawLine(drawingRect.x,                       drawingRect.y+drawingRect.height,
                           drawingRect.x+drawingRect.width,     drawingRect.y);
            }

            g.setColor(Color.black);
            g.drawRect(drawingRect.x, drawingRect.y, drawingRect.width, drawingRect.height);


            // Set the text next to the icon later on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fLabel.setText( txt );
                }
            });
        }
    }
    

    // Here we just grab our own panel with the label in it.
    // This panel needs to have the full color swatch as well as
    // any text information that we pass.
    public JComponent getInspectorRenderer(){
        // Built once. Later calls return the same panel, so its listeners and label are reused.
        if ( fPanel == null ){
            fPanel = createPanel();
        }
        return fPanel;
    }

    private MJPanel createPanel(){
        // update the state first, then build the swatch and the label
        updateComponentState();
        
        final BorderLayout layout = new BorderLayout();
        final MJPanel panel = new MJPanel( layout );

        fGlyph = new ColorGlyph();
        fGlyph.setPreferredSize(new Dimension(50,20));
        
        panel.add( fGlyph, BorderLayout.WEST );
        
        fLabel = new MJLabel( getCurrentText() );
        panel.add( fLabel, BorderLayout.CENTER );


        // Pressing either the swatch or the label opens the picker.
        MouseInputAdapter mouseAdapter = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                launchColorPicker();
            }
        };
        fGlyph.addMouseListener(mouseAdapter);
        fLabel.addMouseListener(mouseAdapter);
        
        return panel;
    }
    
    // The value is painted as a rectangle in the
    // color of the property we are editing.
    public boolean isPaintable(){
        return true;
    }

    public void paintValue(Graphics gfx, Rectangle bounds){
        Rectangle rect = new Rectangle(bounds);

        // get bounds
        fColorValue = (HGColor) getValue();

        // Inset by 3 horizontally and 2 vertically, then capped at 60 wide. Bounds of 100x20
        // become 60x16.
        rect.grow(-3, -2);
        if (rect.width > 60){
            rect.width = 60;
        }

        if (fColorValue != null) {
            
            // Components are expected in 0..1 and are scaled and truncated. 0.5 gives 127, and 1.2
            // gives 306, which is clipped to 255.
            int red = (int)(fColorValue.getRed()*255);
            int blue = (int)(fColorValue.getBlue()*255);
            int green = (int)(fColorValue.getGreen()*255);

            // clip the values
            if( red < 0 ) {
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
            

            gfx.setColor(new Color(red, green, blue));
            // The fill is inset one pixel so the black border drawn next surrounds it.
            gfx.fillRect(rect.x+1, rect.y+1, rect.width-2, rect.height-2);

            // draw border
            gfx.setColor(Color.black);
            gfx.drawRect(rect.x, rect.y, rect.width-1, rect.height-1);

            gfx.setColor(Color.darkGray);
            // Dark gray lines one pixel outside the bottom and right edges of the border give a
            // shadow.
            gfx.drawLine(rect.x+1, rect.y+rect.height, rect.x+rect.width, rect.y+rect.height);
            gfx.drawLine(rect.x+rect.width, rect.y+rect.height, rect.x+rect.width, rect.y+1);

        }
    }
    
    
	public boolean supportsCustomEditor(){
	    return true;
	}
	
    public Component getCustomEditor(){
        return null;
    }

    
    public Image getIcon() {
        if( sIcon == null ) {
            MWImageResource paintBucket = new MWImageResource(ICON);
            sIcon = paintBucket.getImage();
        }

        return sIcon;
    }
    
    public boolean canExpand() {
        return true;
    }

    
    public boolean canApply(){
        return true;
    }

    public void apply(){
        // Stores a new HGColor rather than fColorValue itself. A null fColorValue clears the
        // value.
        if( fColorValue != null ) {
            double red = fColorValue.getRed();
            double green = fColorValue.getGreen();
            double blue = fColorValue.getBlue();
            
            setValue(new HGColor(red, green, blue));
        }
        else {
            setValue(null);
        }
    }
    
    /**
     * Invokes MATLAB's uisetcolor through the feval interface,
     * starting from the current color if there is one.
     */
    public void launchColorPicker(){
        Matlab jmm = new Matlab();
        double fvec[] = null;

        // Without a current color, uisetcolor is called with no arguments. Otherwise it gets one
        // [r g b] array. One output is requested.
        if( fColorValue != null ) {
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

    // Inner class that gets notified when a color is selected
    // in MATLAB's colorpicker and stores that color as the
    // editor's value.
    public class UISetColorComplete implements CompletionObserver
    {   
        public void completed( int nargout, Object results ) {
            
            double[] dblcolor = (double[])results;

            if( dblcolor != null &&
                dblcolor.length > 1 )
            {
                // fColorValue and the stored value are separate HGColor instances.
                fColorValue = new HGColor(dblcolor[0], dblcolor[1], dblcolor[2]);
                setValue(new HGColor(dblcolor[0], dblcolor[1], dblcolor[2]));
                if( fPanel != null ) { fPanel.repaint(); }
            }
        }
    }
    
}
