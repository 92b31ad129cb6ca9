/*
 * Color chooser panel. It keeps one integer per RGB channel on a scale of 0 to fMaxValue, and
 * shows each channel three ways: a slider in native units, a text field in percent, and a ColorBar
 * fed the other two channels scaled to 0-255. A single EventHandler receives every slider and
 * field event and writes the changed channel back into fR/fG/fB. It then refreshes the "New"
 * swatch and the other views, using a bit mask to pick which channels to redraw, and notifies
 * ItemListeners. setSelectedColor and setInitialColor change the colors from code and send no
 * event.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSlider;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 *   Custom property editor for color properties.
 *
 *   Contains three sliders (RGB) representing the range of RGB values. 
 *   And two swatches, one of which shows a new selection and 
 *   the other an old color.
 */
public class ColorPicker extends MWPanel implements ItemSelectable {
    /**
     * Array indexes into fSliders, fFields and fBars, one per channel.
     */
    private static final int RED   =  0; // Index selection.
    private static final int GREEN =  1;
    private static final int BLUE  =  2;
    private static final int NCOLORS = 3;
    /**
     * One bit per channel; ALL_MASK (0x07) selects all three.
     */
    private static final int RED_MASK   = 0x01; // Bit mask selection
    private static final int GREEN_MASK = 0x02;
    private static final int BLUE_MASK  = 0x04;
    private static final int ALL_MASK   = 0x07;

    private static final int GAP = 8;

    // Individual Color Bars.
    private ColorBar[] fBars;
    
    // The color slider controls.
    private MWSlider[] fSliders;

    // Text fields.
    private MWTextField[] fFields;

    // Color values.
    private int fMaxValue; 
    /**
     * Channel values on the 0..fMaxValue scale, not 0-255. Readers convert them with valueToNative
     * or valueToPercent.
     */
    private int fR;
    private int fG;
    private int fB;

    private ColorSwatch fOriginal;
    private ColorSwatch fSelected;

    private EventHandler fHandler;

    /**
     * AWTEventMulticaster chain of listeners; null while none is registered.
     */
    private transient ItemListener fItemListener;

    /**
     * Resource bundle for the editor labels.
     */
    private static ResourceBundle sRes = null;
    
    
    /**
     * Standard RGB color Picker.
     */
    public ColorPicker(int r, int g, int b, int m)
    {
	// The bundle is loaded once, by the first instance, and then shared by all instances.
	if ( sRes == null ) {
	    sRes = ResourceBundle.getBundle("com.mathworks.beans.editors.resources.RES_Editors");
	}

	// Must be created before makeColorSlider and makeColorField, because both register fHandler on
	// the controls they build.
	fHandler = new EventHandler(this);

	fMaxValue = m; 
	fR = r;
	fG = g;
	fB = b;     

	//
	// Swatches
	//
	fOriginal = new ColorSwatch(fR, fG, fB, fMaxValue);
        MWPanel oPanel = makeSwatchPanel(fOriginal, "Original");
	
	fSelected = new ColorSwatch(fR, fG, fB, fMaxValue);
	MWPanel nPanel = makeSwatchPanel(fSelected, "New");

	setLayout(new BorderLayout(GAP, GAP));
	setInsets(new Insets(GAP, GAP, GAP, GAP));

	MWPanel swatchPanel = new MWPanel( new GridLayout(2, 1, GAP, GAP) );
        swatchPanel.add(nPanel);
	swatchPanel.add(oPanel);

	MWLabel[] labels = new MWLabel[NCOLORS];
	fSliders = new MWSlider[NCOLORS];
	fBars = new ColorBar[NCOLORS];
	fFields = new MWTextField[NCOLORS];

	// RED
	// The ColorBar reps discreet RGB colors for each slider setting 
	// that can be set to the same length as the corresponding slider.
	fSliders[RED] = makeColorSlider(fR);

	// The -1 goes in this bar's own channel slot, and the other two channels are passed in 0-255.
	// The last argument is half of the slider's thumb length.
	fBars[RED] = new ColorBar(-1,
				  valueToNative(fG), 
				  valueToNative(fB), 
				  fSliders[RED].sliderThumbLength()/2);
	
	// The field shows a percent. For example, with fMaxValue 255 and fR 128 it shows 50.
	fFields[RED] = makeColorField(valueToPercent(fR));
	labels[RED] = new MWLabel(sRes.getString("label.red"));

	// GREEN 
	fSliders[GREEN] = makeColorSlider(fG);

	fBars[GREEN] = new ColorBar(valueToNative(fR), 
				    -1, 
				    valueToNative(fB),
				    fSliders[GREEN].sliderThumbLength()/2);
	
	fFields[GREEN] = makeColorField(valueToPercent(fG));
	labels[GREEN] = new MWLabel(sRes.getString("label.green"));

	// BLUE
	fSliders[BLUE] = makeColorSlider(fB);

	fBars[BLUE] = new ColorBar(valueToNative(fR), 
				   valueToNative(fG), 
				   -1, 
				   fSliders[BLUE].sliderThumbLength()/2);
	
	fFields[BLUE] = makeColorField(valueToPercent(fB));
	labels[BLUE] = new MWLabel(sRes.getString("label.blue"));

	MWPanel colors = new MWPanel(new GridLayout(3, 1, GAP, GAP));
        colors.setUseBackingStore(true);
	for (int i = 0 ; i < NCOLORS; i++)
	{
	    MWPanel temp = new MWPanel(new BorderLayout());
	    temp.add(fSliders[i], BorderLayout.CENTER);
	    temp.add(fBars[i], BorderLayout.SOUTH);

	    MWPanel panel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
	    panel.add(labels[i]);
	    panel.add(temp);
	    panel.add(fFields[i]);
	    panel.add(new MWLabel("%"));
	    colors.add(panel);	    
	}

	add(colors, BorderLayout.CENTER);
	add(swatchPanel, BorderLayout.EAST);
    }
    

    /**
     * Create a ColorPicker with the specified color
     * @param color the initial color
     */
    public ColorPicker(Color color) {
	// Uses a maximum of 255, so the channels stay in Color's native units.
	this(color.getRed(), color.getGreen(), color.getBlue(), 255);
    }
    
    /**
     * Create a default 100% black ColorPicker
     *
     */
    public ColorPicker() {
	// Uses a maximum of 100, so the channel values are percentages.
	this(0, 0, 0, 100);
    }

    public int getRed()   { return fR; }
    public int getGreen() { return fG; }
    public int getBlue()  { return fB; }

    public Color getSelectedColor() 
    {
	// Scales to 0-255 with integer division, which truncates. For example, with fMaxValue 100 and
	// fR 50, 12750/100 gives 127.
	int r = (255*fR)/fMaxValue;
	int g = (255*fG)/fMaxValue;
	int b = (255*fB)/fMaxValue;
	return new Color(r, g, b);
    }
    
    public void setSelectedColor(int r, int g, int b) 
    {
	// Each channel is clamped into 0..fMaxValue. For example, 150 with a maximum of 100 becomes
	// 100.
	fR = r; fG = g; fB = b;

	if (fR < 0)
	    fR = 0;
        else if (fR > fMaxValue)
	    fR = fMaxValue;

	if (fG < 0)
	    fG = 0;
        else if (fG > fMaxValue)
	    fG = fMaxValue;

	if (fB < 0)
	    fB = 0;
        else if (fB > fMaxValue)
	    fB = fMaxValue;

	fSelected.setColor(fR, fG, fB, fMaxValue);
	fSelected.repaint();

	// All three masks are used because every channel may have changed. No item event is fired.
	updateSliders(ALL_MASK);
	updateTextFields(ALL_MASK);
	updateColorBars(ALL_MASK);
    }
    

    /**
     * Clamps the same way as setSelectedColor, but changes only the "Original" swatch. fR/fG/fB
     * and the controls stay as they are.
     */
    public void setInitialColor(int r, int g, int b)
    {
	if (r < 0)
	    r = 0;
        else if (r > fMaxValue)
	    r = fMaxValue;

	if (g < 0)
	    g = 0;
        else if (g > fMaxValue)
	    g = fMaxValue;

	if (b < 0)
	    b = 0;
        else if (b > fMaxValue)
	    b = fMaxValue;

	fOriginal.setColor(r, g, b, fMaxValue);
	fOriginal.repaint();
    }


    //
    // ** Event methods
    //

   public Object[] getSelectedObjects() 
   {
       // A one-element array holding a new Color built from the current channels.
       Object[] obj = new Object[1];
       obj[0] = (Object)getSelectedColor();
       return obj;
   }
    
    
   /**
   *  ItemSelectable methods: 
   *  <ul>
   *    <li> addItemListener()
   *    <li> removeItemListener()
   * </ul>  
   *  
   */
   public synchronized void addItemListener(ItemListener listener) {
       // AWTEventMulticaster.add returns the other argument when one side is null, so the first
       // listener needs no special case.
       fItemListener = AWTEventMulticaster.add(fItemListener, listener);
   }
    
   public synchronized void removeItemListener(ItemListener listener) {
       fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
   }

   //
   // ** Private methods
   //

    /**
     *  Update the slider values.
     */
    private void updateSliders(int mask)
    {
	// Only the slider path in updateViaField and setSelectedColor call this. The adjustment
	// handler doesn't call it, because the slider it came from already holds the new value.
	if ((mask & RED_MASK) != 0) {
	    fSliders[RED].setValue(fR);
            fSliders[RED].repaint();
        }
	if ((mask & GREEN_MASK) != 0) {
	    fSliders[GREEN].setValue(fG);
            fSliders[GREEN].repaint();
        }
	if ((mask & BLUE_MASK) != 0) {
	    fSliders[BLUE].setValue(fB);
            fSliders[BLUE].repaint();
        }
    }

    private void updateTextFields(int mask)
    {
	// The text is the truncated percent. For example, 127 of 255 shows as 49.
	if ((mask & RED_MASK) != 0)
	    fFields[RED].setText("" + valueToPercent(fR));

	if ((mask & GREEN_MASK) != 0)
	    fFields[GREEN].setText("" + valueToPercent(fG));

	if ((mask & BLUE_MASK) != 0)
	    fFields[BLUE].setText("" + valueToPercent(fB));
    }
    
    private void updateColorBars(int mask)
    {
	// Each bar depends on the other two channels. A change to red must therefore redraw the green
	// and blue bars, which is why callers pass ~mask.
	if ((mask & RED_MASK) != 0) {
	    fBars[RED].applyFilter(-1,
				   valueToNative(fG), // Map from 0-MaxValue to 0-255.
				   valueToNative(fB));
            fBars[RED].repaint();
        }
	if ((mask & GREEN_MASK) != 0) {
	    fBars[GREEN].applyFilter(valueToNative(fR), 
				     -1,
				     valueToNative(fB));
            fBars[GREEN].repaint();
        }
	if ((mask & BLUE_MASK) != 0) {
	    fBars[BLUE].applyFilter(valueToNative(fR), 
				    valueToNative(fG), 
				    -1);
            fBars[BLUE].repaint();
        }
    }

    /**
     * Notify listeners of a color change:
     */
    private void fireItemStateChanged() {
        if (fItemListener != null) {
            // The item carried by the event is the new selected Color, always in the SELECTED
            // state.
            ItemEvent ev = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedColor(), ItemEvent.SELECTED);
            fItemListener.itemStateChanged(ev);
        }
    }

    private MWPanel makeSwatchPanel(ColorSwatch cs, String label) 
    {
	MWPanel panel = new MWPanel(new BorderLayout());

	MWPanel lPanel = new MWPanel(new FlowLayout(FlowLayout.CENTER));
	lPanel.add(new MWLabel(label));
	
	panel.add(cs, BorderLayout.CENTER);
	panel.add(lPanel, BorderLayout.SOUTH);
	
	return panel;
    }    

    private MWTextField makeColorField(int value) 
    {
	// Three columns, enough for "100". Enter and focus loss both end in updateViaField.
	MWTextField field =
	    new MWTextField("" + value, 3);

	field.setFont(Decorations.getFont(0));
	field.addActionListener(fHandler);
	field.addFocusListener(fHandler);
	return field;	
	
    }

    private MWSlider makeColorSlider(int value) 
    {
	// The range runs from 0 to fMaxValue. The block increment is one fifteenth of it, truncated: 6
	// for a maximum of 100, 17 for 255.
	MWSlider slider = new MWSlider(Adjustable.HORIZONTAL, value, 0, fMaxValue);
	slider.setBlockIncrement(fMaxValue/15);
	slider.addAdjustmentListener(fHandler);
	
        return slider;
    }


    /**
     * Convert value to percent.
     */
    private final int valueToPercent(int v)
    {
	// Integer division truncates. For example, with fMaxValue 255, 128 gives 12800/255 = 50.
	return (100*v)/fMaxValue;
    }

    /**
     * Convert value to a color range from 0-255.
     */
    private final int valueToNative(int v)
    {
	return (255*v)/fMaxValue;
    }

    /**
     * Convert a percentage to a value within the natural range of the slider.
     */
    private final int percentToValue(int v)
    {
	// For example, with fMaxValue 255, 50% gives 12750/100 = 127. Feeding that back through
	// valueToPercent gives 49, not 50.
	return (fMaxValue*v)/100;
    }

    /**
     * The text is read as a percent and scaled to the native range. A negative or too-large number
     * passes through unchanged, and the caller clamps it.
     */
    private final int getValFromString(String s, int defaultVal) 
    {
	int val = defaultVal;
	try {
	    val = Integer.parseInt(s);
	    val = percentToValue(val);            
	} catch (Exception e) {
	    // Unparsable input keeps the default value.
	    val = defaultVal;
	}
	return val;
    }

    private void updateViaField(Object source) {

	// If the source is not one of the three fields, mask stays ALL_MASK. Then all fields and
	// sliders are rewritten, and ~ALL_MASK sets no channel bit, so no bar is redrawn.
	int mask = ALL_MASK;
	String rs = fFields[RED].getText();
	String gs = fFields[GREEN].getText();
	String bs = fFields[BLUE].getText();

	if (source == fFields[RED]) {
	    // An empty field counts as zero, not as keeping the old value.
	    if (rs.equals("") ) fR = 0;
	    else {
		fR = getValFromString(rs, fR);
		if (fR < 0) fR = 0; 
		else if (fR > fMaxValue) fR = fMaxValue;
	    }
	    mask = RED_MASK;
	}
	else if (source == fFields[GREEN]) {
	    if (gs.equals("") ) fG = 0;
	    else {
		fG = getValFromString(gs, fG);
		if (fG < 0) fG = 0; 
		else if (fG > fMaxValue) fG = fMaxValue;
	    }
	    mask = GREEN_MASK;
	}
	else if (source == fFields[BLUE]) {
	    if (bs.equals("") ) fB = 0;
	    else  {
		fB = getValFromString(bs, fB);
		if (fB < 0) fB = 0; 
		else if (fB > fMaxValue) fB = fMaxValue;
	    }
	    mask = BLUE_MASK;
	}

	fSelected.setColor(fR, fG, fB, fMaxValue);
	fSelected.repaint();
	// The edited field is rewritten in normalized form. For example, typing 150 with a maximum of
	// 100 redisplays as 100.
	updateTextFields(mask);
	updateSliders(mask);
	updateColorBars(~mask);

        // Fires after every field commit, including a focus loss where the text did not change.
        fireItemStateChanged();
    }

    //
    // ** static methods
    //
        
    private static class EventHandler extends FocusAdapter  
        implements ActionListener, AdjustmentListener {
        
        /**
         * One handler serves the three sliders and the three fields, and dispatches by comparing
         * the event source with the picker's arrays.
         */
        private final ColorPicker colorPicker;
        
        private EventHandler(final ColorPicker colorPicker) {
            this.colorPicker = colorPicker;
        }
        
        public void actionPerformed(final ActionEvent evt) {
            colorPicker.updateViaField(evt.getSource());
        }
        
        public void focusLost(final FocusEvent evt) {
            colorPicker.updateViaField(evt.getSource());
        }
         
        // Event Listeners:
        public void adjustmentValueChanged(final AdjustmentEvent evt) {
            final int mask;
            final Adjustable source = evt.getAdjustable();
            
            if (source == colorPicker.fSliders[RED]) {
                // The slider value is already on the 0..fMaxValue scale, so it is stored with no
                // conversion.
                colorPicker.fR = colorPicker.fSliders[RED].getValue();
                mask = RED_MASK;
            }
            else if (source == colorPicker.fSliders[GREEN]) {
                colorPicker.fG = colorPicker.fSliders[GREEN].getValue();
                mask = GREEN_MASK;
            }
            else if (source == colorPicker.fSliders[BLUE]) {
                colorPicker.fB = colorPicker.fSliders[BLUE].getValue();
                mask = BLUE_MASK;
            } 
            else {
                mask = ALL_MASK;
            }
            
            colorPicker.fSelected.setColor(colorPicker.fR, colorPicker.fG, 
                    colorPicker.fB, colorPicker.fMaxValue);
            colorPicker.fSelected.repaint();
            // Sliders are not refreshed here. For a source that is not one of the sliders, mask is
            // ALL_MASK, so every field is rewritten and no bar is redrawn.
            colorPicker.updateTextFields(mask);
            colorPicker.updateColorBars(~mask);
            
            colorPicker.fireItemStateChanged();
        }
    }


    /**
     * Opens a fixed-size frame holding a default black picker on the percent scale.
     */
    public static void main(String args[])
    {
	try {
	    MWFrame jbwf = new MWFrame("Color Picker");
	    
	    ColorPicker colorPicker = new ColorPicker();
	    jbwf.add(colorPicker, BorderLayout.CENTER);
	    
	    jbwf.setResizable(false);
	    jbwf.pack();
	    jbwf.setVisible(true);
	}
	catch (Throwable t) {
	    t.printStackTrace();
	}
    }
}
