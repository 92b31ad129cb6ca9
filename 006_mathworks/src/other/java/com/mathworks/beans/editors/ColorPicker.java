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
 * Choose a Color panel.  The panel consists of a few parts:
 * <ul>
 * <li>two boxes on the right: the currently selected colour &
 * the original colour for reference
 * <li>three adjustment sliders: red, green and blue.  Each can be
 * modified both by dragging a slider
 * and by entering values in an associated text field.
 * <li>each slider has a colour bar underneath it.
 * </ul>
 *
 */
public class ColorPicker extends MWPanel implements ItemSelectable {
    //
    // Constants:
    //
    private final static int RED = 0, GREEN = 1, BLUE = 2, NCOLORS = 3;
    /**
     * Bit flags, one per channel, so several channels can be selected in one int; ALL_MASK (7)
     * sets all three, and ~mask selects every channel but the given one.
     */
    private final static int RED_MASK = 1, GREEN_MASK = 2, BLUE_MASK = 4, ALL_MASK = 7;
    private final static int GAP = 8;
    //
    // The sliders, and their accompanying text fields & colour bars:
    //
    private ColorBar[] fBars;
    private MWSlider[] fSliders;
    private MWTextField[] fFields;
    //
    // The RGB value of the "selected" colour:
    //
    private int fMaxValue;
    /**
     * Channel values are kept in 0..fMaxValue, not 0..255, and are converted only for display and
     * for Color.
     */
    private int fR;
    private int fG;
    private int fB;
    //
    // Swatches:
    //
    private ColorSwatch fOriginal;
    private ColorSwatch fSelected;
    //
    // The listener.
    //
    private transient ItemListener fItemListener;
    //
    // An event handler
    //
    private EventHandler fHandler;
    //
    // Resources:
    //
    private static ResourceBundle sRes = null;
    /**
     * Constructs the Color Picker.
     *
     * @param r initial value of red
     * @param g initial value of green
     * @param b initial value of blue
     * @param maxRGBComponentValue maximum allowed value for r, g and b
     */
    public ColorPicker(int r, int g, int b, int maxRGBComponentValue) {
        MWPanel originalPanel, selectedPanel;
        //
        // Load the resources:
        //
        if (sRes == null) {
            // Loaded by the first instance only and shared by all later ones, since the field is
            // static.
            sRes = ResourceBundle.getBundle("com.mathworks.beans.editors.resources.RES_Editors");
        }
        //
        // And some "local" variables...
        //
        MWPanel panel;
        MWLabel[] labels = new MWLabel[NCOLORS];
        fHandler = new EventHandler();
        //
        // Set some field variables:
        //
        fMaxValue = maxRGBComponentValue;
        // These must be set before the swatches, sliders and bars are built, because every
        // conversion below reads the channels and divides by fMaxValue.
        fR = r; fG = g; fB = b;
        //
        //***********************************************************
        //* Create the swatches:
        //***********************************************************
        //
        fOriginal = new ColorSwatch(fR, fG, fB, fMaxValue); // "Original" colour.
        originalPanel = makeSwatchPanel(fOriginal, "Original"); // Panel to hold it.
        fSelected = new ColorSwatch(fR, fG, fB, fMaxValue); // "Selected" colour.
        selectedPanel = makeSwatchPanel(fSelected, "New"); // Panel to hold it.
        //
        //***********************************************************
        //* Lay out the bits and pieces of the Color Picker:
        //***********************************************************
        //
        this.setLayout(new BorderLayout(GAP, GAP));
        this.setInsets(new Insets(GAP, GAP, GAP, GAP));
        //
        // This panel holds the two colour swatches:
        //
        MWPanel selectedAndOriginalPanel = new MWPanel(new GridLayout(2, 1, GAP, GAP));
        selectedAndOriginalPanel.add(selectedPanel);
        selectedAndOriginalPanel.add(originalPanel);
        //
        // Set up the slider, colour bar & associated text fields:
        //
        fSliders = new MWSlider[NCOLORS];
        fBars = new ColorBar[NCOLORS];
        fFields = new MWTextField[NCOLORS];

        fSliders[RED]    = makeColorSlider(fR);
        // -1 marks the channel this bar's own slider controls. The other two channels are passed
        // in the 0..255 scale.
        fBars[RED]       = new ColorBar(-1, valueToNative(fG), valueToNative(fB), fSliders[RED].sliderThumbLength()/2);
        // Fields show percentages, not raw values, hence the "%" label added beside each one.
        fFields[RED]     = makeColorField(valueToPercent(fR));
        labels[RED]      = new MWLabel(sRes.getString("label.red"));

        fSliders[GREEN]  = makeColorSlider(fG);
        fBars[GREEN]     = new ColorBar(valueToNative(fR), -1, valueToNative(fB), fSliders[GREEN].sliderThumbLength()/2);
        fFields[GREEN]   = makeColorField(valueToPercent(fG));
        labels[GREEN]    = new MWLabel(sRes.getString("label.green"));

        fSliders[BLUE]   = makeColorSlider(fB);
        fBars[BLUE]      = new ColorBar(valueToNative(fR), valueToNative(fG), -1, fSliders[BLUE].sliderThumbLength()/2);
        fFields[BLUE]    = makeColorField(valueToPercent(fB));
        labels[BLUE]     = new MWLabel(sRes.getString("label.blue"));
        //
        // Set up a panel to hold the sliders, colour bars & fields:
        //
        MWPanel sliderPanel = new MWPanel(new GridLayout(NCOLORS, 1, GAP, GAP));
        sliderPanel.setUseBackingStore(true);
        for (int c=0; c<NCOLORS; c++) {
            panel = new MWPanel( new BorderLayout());
            panel.add(fSliders[c], BorderLayout.CENTER);
            panel.add(fBars[c], BorderLayout.SOUTH);
            //
            MWPanel panel2 = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
            panel2.add(labels[c]);
            panel2.add(panel);
            panel2.add(fFields[c]);
            panel2.add(new MWLabel("%"));
            sliderPanel.add(panel2);
        }
        //
        // Set up and add the main panels to this:
        //
        add(sliderPanel, BorderLayout.CENTER);
        add(selectedAndOriginalPanel, BorderLayout.EAST);
        //
        // That's it...
        //
    }
    //
    //*******************************************************************
    //* Constructors:
    //*******************************************************************
    //
    /**
     * Constructs a Colour Picker initialised with a colour
     */
    public ColorPicker(Color c) {
        // Color components already run 0..255, so no scaling is needed.
        this(c.getRed(), c.getGreen(), c.getBlue(), 255); // RBG max value is 0-255
    }
    /**
     * Constructs a Colour Picker with an initial colour of black
     */
    public ColorPicker() {
        // With a maximum of 100 the raw values are percentages, so valueToPercent returns them
        // unchanged.
        this(0, 0, 0,100); // RGB strength is 0-100%.
    }
    //
    //*******************************************************************
    //* Public Methods:
    //*******************************************************************
    //
    /**
     * @return The red value of the currently selected colour, in the range 0..MaxValue.
     * @see #getSelectedColor
     */
    public int getRed(){
        return fR;
    }
    //
    /**
     * @return The green value of the currently selected colour, in the range 0..MaxValue.
     * @see #getSelectedColor
     */
    public int getGreen(){
        return fG;
    }
    //
    /**
     * @return The blue value of the currently selected colour, in the range 0..MaxValue.
     * @see #getSelectedColor
     */
    public int getBlue(){
        return fB;
    }
    //
    /**
     * Gets the current selected colour.
     *
     * @return the currently selected colour.
     */
    public Color getSelectedColor(){
        //
        // Because the Color constructor requires values in the range 0..255...
        //
        int rr = 255 * fR / fMaxValue;
        int rg = 255 * fG / fMaxValue;
        int rb = 255 * fB / fMaxValue;

        Color selectedColor = new Color(rr, rg, rb);

        return selectedColor;
    }
    //
    /**
     * Sets the current selected colour.
     *
     * @param r new R value, between 0 and MaxValue
     * @param g new G value
     * @param b new B value
     * @see com.mathworks.beans.editors.ColorPicker#ColorPicker(int, int, int, int)
     */
    public void setSelectedColor(int r, int g, int b){
        fR = r; fG = g; fB = b;
        //
        // Clip values to sane bounds:
        //
        if (fR < 0) fR = 0; else if (fR > fMaxValue) fR = fMaxValue;
        if (fG < 0) fG = 0; else if (fG > fMaxValue) fG = fMaxValue;
        if (fB < 0) fB = 0; else if (fB > fMaxValue) fB = fMaxValue;

        fSelected.setColor(fR, fG, fB, fMaxValue);
        fSelected.repaint();

        updateSliders(ALL_MASK);
        updateTextFields(ALL_MASK);
        updateColorBars(ALL_MASK);
    }
    //
    /**
     * Sets the original colour.
     *
     * @param r RED component, in the range 0..MaxValue.
     * @param g GREEN component, in the range 0..MaxValue.
     * @param b BLUE component, in the range 0..MaxValue.
     * @see #getSelectedColor
     */
    public void setInitialColor(int r, int g, int b){
        //
        // Clip values to sane bounds:
        //
        if (r < 0) r = 0; else if (r > fMaxValue) r = fMaxValue;
        if (g < 0) g = 0; else if (g > fMaxValue) g = fMaxValue;
        if (b < 0) b = 0; else if (b > fMaxValue) b = fMaxValue;

        fOriginal.setColor(r, g, b, fMaxValue);
        fOriginal.repaint();
    }
    //
    //*******************************************************************
    //* ItemSelectable Stuff:
    //*******************************************************************
    //
    public Object[] getSelectedObjects() {
        // Always exactly one element: the current colour scaled to 0..255.
        Object[] selected = new Object[1];
        selected[0] = getSelectedColor();
        return selected;
    }
    //
    public synchronized void addItemListener(ItemListener l) {
        // The multicaster chains any number of listeners into one field. The field is transient,
        // so listeners are not serialised with the panel.
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }
    //
    public synchronized void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }
    //
    //*******************************************************************
    //* Private Methods:
    //*******************************************************************
    //
    //
    // Update the sliders.  Do not fire an item state changed event.
    //
    private void updateSliders(int mask){
        // Each bit is tested on its own, so any combination of channels can be refreshed in one
        // call.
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
    //
    //
    // Update the text fields.
    //
    private void updateTextFields(int mask){
        if ((mask & RED_MASK) != 0) {
            // Shown as a truncated percentage. For example, 128 with a maximum of 255 gives 12800
            // / 255 = 50.
            fFields[RED].setText("" + valueToPercent(fR));
        }
        if ((mask & GREEN_MASK) != 0) {
            fFields[GREEN].setText("" + valueToPercent(fG));
        }
        if ((mask & BLUE_MASK) != 0) {
            fFields[BLUE].setText("" + valueToPercent(fB));
        }
    }
    //
    // Update the colour bars under the sliders selected by the mask,
    // filtering each with the current values of the other two colours.
    //
    private void updateColorBars(int mask){
        //
        // Update the bit of the bar that controls non-red...
        //
        if ((mask & RED_MASK) != 0) {
            // A bar shows its own channel varying with the other two fixed. When a channel
            // changes, the two other bars need refiltering, which is why callers pass ~mask.
            fBars[RED].applyFilter(-1, valueToNative(fG), valueToNative(fB));
            fBars[RED].repaint();
        }
        //
        // Update the bit of the bar that controls non-green...
        //
        if ((mask & GREEN_MASK) != 0) {
            fBars[GREEN].applyFilter(valueToNative(fR), -1, valueToNative(fB));
            fBars[GREEN].repaint();
        }
        //
        // Update the bit of the bar that controls non-blue...
        //
        if ((mask & BLUE_MASK) != 0) {
            fBars[BLUE].applyFilter(valueToNative(fR), valueToNative(fG), -1);
            fBars[BLUE].repaint();
        }
    }
    //
    // Notifies listeners of item state change
    //
    private void fireItemStateChanged() {
        ItemEvent e = null;

        // Skip building the event when nobody is listening.
        if (fItemListener == null) return;
        e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
            getSelectedColor(), ItemEvent.SELECTED);

        fItemListener.itemStateChanged(e);
    }
    //
    //
    // Helper: Constructs a panel containing a swatch and a label:
    //
    private MWPanel makeSwatchPanel(ColorSwatch swatch, String name) {
        MWPanel panel1 = new MWPanel(new BorderLayout());
        MWPanel panel2 = new MWPanel(new FlowLayout(FlowLayout.CENTER));
        panel2.add(new MWLabel(name));
        panel1.add(swatch, BorderLayout.CENTER);
        panel1.add(panel2, BorderLayout.SOUTH);
        return panel1;
    }
    //
    // Makes a colour-entry field:
    //
    private MWTextField makeColorField(int value){
        // Three columns fit the widest percentage, 100.
        MWTextField field = new MWTextField("" + value, 3);
        field.setFont(Decorations.getFont(0));
        // Enter and loss of focus both commit the text, through updateViaField.
        field.addActionListener(fHandler);
        field.addFocusListener(fHandler);
        return field;
    }
    //
    // Makes a colour slider with default values:
    //
    private MWSlider makeColorSlider(int r) {
        MWSlider slider;
        slider = new MWSlider(0,r,0,fMaxValue);
        // One block step is a fifteenth of the range: 17 for a maximum of 255, 6 for 100.
        slider.setBlockIncrement(fMaxValue/15);
        slider.addAdjustmentListener(fHandler);
        return slider;
    }
    //
    //*******************************************************************
    //* Private Methods:
    //*******************************************************************
    //
    // Converts 0->MaxColorValue to 0->100
    //
    private final int valueToPercent(int c) {
        // Truncates. For example, 255 of 255 gives 100 and 254 of 255 gives 99.
        int r = 100 * c / fMaxValue;
        return r;
    }
    //
    // Converts 0->MaxColorValue to 0->0xff
    //
    private final int valueToNative(int c) {
        int r = 255 * c / fMaxValue;
        return r;
    }
    //
    // Converts 0->100 to 0->MaxColorValue
    //
    private final int percentToValue(int c) {
        // A round trip through a percentage can shift a value. For example, 128 of 255 shows 50,
        // and 50 converts back to 255 * 50 / 100 = 127.
        int r = fMaxValue * c / 100;
        return r;
    }
    //
    private final int getValFromString(String text, int lastVal) {
        // Unparsable text keeps the previous value. The caller clips parsed values that fall
        // outside 0..fMaxValue.
        int r = lastVal;
        try {
            r = Integer.parseInt(text);
            r = percentToValue(r);
        }catch(Exception e){
            r = lastVal;
        }
        return r;
    }
    //
    // Update through a text field.
    //
    private void updateViaField(Object source){
        // Stays ALL_MASK only if the source is none of the three fields.
        int mask = ALL_MASK;
        String txtR = fFields[RED].getText();
        String txtG = fFields[GREEN].getText();
        String txtB = fFields[BLUE].getText();

        if (source == fFields[RED]) {
            // An emptied field means zero.
            if (txtR.equals("")) {
                fR = 0;
            } else {
                fR = getValFromString(txtR, fR);
                if (fR < 0) fR = 0; else if (fR > fMaxValue) fR = fMaxValue;
            }
            mask = RED_MASK;
        } else if (source == fFields[GREEN]) {
            if (txtG.equals("")) {
                fG = 0;
            } else {
                fG = getValFromString(txtG, fG);
                if (fG < 0) fG = 0; else if (fG > fMaxValue) fG = fMaxValue;
            }
            mask = GREEN_MASK;
        } else if (source == fFields[BLUE]) {
            if (txtB.equals("")) {
                fB = 0;
            } else {
                fB = getValFromString(txtB, fB);
                if (fB < 0) fB = 0; else if (fB > fMaxValue) fB = fMaxValue;
            }
            mask = BLUE_MASK;
        }
        // The swatch is repainted here because setColor only stores the colour.
        fSelected.setColor(fR, fG, fB, fMaxValue);
        fSelected.repaint();

        // Rewriting the edited field puts the clipped value back into it as a percentage. Its
        // slider is moved to match.
        updateTextFields(mask);
        updateSliders(mask);
        // ~mask also sets bits above the three channels, but only those three are tested.
        updateColorBars(~mask);

        // Fires on every commit, including a focus loss with unchanged text.
        fireItemStateChanged();
    }
    //
    //*******************************************************************
    //* Event Handling:
    //*******************************************************************
    //
    //
    // Inner class listening for adjustments & changes in the text field:
    //
    private class EventHandler extends FocusAdapter implements ActionListener, AdjustmentListener {
        //
        //*******************************************************************
        //* Action Listener Stuff:
        //*******************************************************************
        //
        public void actionPerformed(ActionEvent e) {
            updateViaField(e.getSource());
        }
        //
        //*******************************************************************
        //* Focus Listener Stuff:
        //*******************************************************************
        //
        public void focusLost(FocusEvent e) {
            updateViaField(e.getSource());
        }
        //
        //*******************************************************************
        //* Adjustment Listener Stuff:
        //*******************************************************************
        //
        public void adjustmentValueChanged(AdjustmentEvent e) {
            Adjustable sb = e.getAdjustable();
            int mask = ALL_MASK;
            if (sb == fSliders[RED]) {
                // The slider that moved needs no update of its own, so only the text fields and
                // other bars are refreshed.
                fR = fSliders[RED].getValue();
                mask = RED_MASK;
            } else if (sb == fSliders[GREEN]) {
                fG = fSliders[GREEN].getValue();
                mask = GREEN_MASK;
            } else if (sb == fSliders[BLUE]) {
                fB = fSliders[BLUE].getValue();
                mask = BLUE_MASK;
            }
            fSelected.setColor(fR, fG, fB, fMaxValue);
            fSelected.repaint();

            updateTextFields(mask);
            updateColorBars(~mask);

            fireItemStateChanged();
        }
    };
    //
    // main method allowing testing:
    //
    public static void main(String args[]) {
        // Any failure while building the test frame is printed rather than thrown.
        try {
            MWFrame frame = new MWFrame("Color Picker");
            frame.add(new ColorPicker(), BorderLayout.CENTER);
            frame.setResizable(false);
            frame.pack();
            frame.setVisible(true);
        } catch (Throwable t){
            t.printStackTrace();
        }
    }
}
