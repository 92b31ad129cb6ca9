package com.mathworks.beans.editors;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJTextField;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Display a panel containing RGB slider controls, associated
 * color bars and text fields, and the "original" and "selected" 
 * color swatches.
 *
 */
public class ColorPicker extends MJPanel implements ItemSelectable
{
	//-- Array indices -----------------------------------------
    private static final int RED = 0;
    private static final int GREEN = 1;
    private static final int BLUE = 2;
    private static final int NCOLORS = 3;

	//-- Event change masks ------------------------------------
    private static final int RED_MASK = (1<<RED);
    private static final int GREEN_MASK = (1<<GREEN);
    private static final int BLUE_MASK = (1<<BLUE);
    private static final int ALL_MASK = RED_MASK|GREEN_MASK|BLUE_MASK;

	//-- Constants ---------------------------------------------
    private static final int GAP = 8;

	//-- Option variables --------------------------------------
	/** Color bars shown below the sliders */
    private ColorBar[] fBars;
	/** Red/Green/Blue sliders */
    private MJSlider[] fSliders;
	/** Red/Green/Blue text fields */
    private MJTextField[] fFields;
	/** Max range value */
    private int fMaxValue;

	//-- State variables ---------------------------------------
	/** Red component */
    private int fR;
	/** Green component */
    private int fG;
	/** Blue component */
    private int fB;

	//-- GUI elements ------------------------------------------
	/** Initial color swatch */
    private ColorSwatch fOriginal;
	/** Selected color swatch */
    private ColorSwatch fSelected;

	//-- Event handlers ----------------------------------------
	/** Handles slider, text field and focus events */
    private EventHandler fHandler;

	//-- Listeners ---------------------------------------------
	/** Item listeners notified of color changes */
    private transient ItemListener fItemListener;

	/** Standard resource bundle */
    private static ResourceBundle sRes = null;

    /**
     * Create a color chooser initalized to the given color.
     *
     * @param red initial red component
     * @param green initial green component
     * @param blue initial blue component
     * @param maxValue maximum component value
     */
    public ColorPicker( int red, int green, int blue, int maxValue )
    {
        // The bundle is loaded once, by the first picker built, and then shared by every instance.
        if( sRes == null )
        {
            sRes = ResourceBundle.getBundle( "com.mathworks.beans.editors.resources.RES_Editors" );
        }
        fHandler = new EventHandler();
        fMaxValue = maxValue;
        fR = red;
        fG = green;
        fB = blue;
        // Both swatches start at the same color. Only fSelected follows later edits; fOriginal
        // changes only through setInitialColor.
        fOriginal = new ColorSwatch( fR, fG, fB, fMaxValue );
        MJPanel originalPanel = makeSwatchPanel( fOriginal, "Original" );
        fSelected = new ColorSwatch( fR, fG, fB, fMaxValue );
        MJPanel selectedPanel = makeSwatchPanel( fSelected, "New" );
        setLayout( new BorderLayout( 8, 8 ) );
        setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
        // The selected swatch is added first, so it sits above the original.
        MJPanel swatchesPanel = new MJPanel( new GridLayout( 2, 1, 8, 8 ) );
        swatchesPanel.add( selectedPanel );
        swatchesPanel.add( originalPanel );
        fSliders = new MJSlider[ NCOLORS ];
        fBars = new ColorBar[ NCOLORS ];
        fFields = new MJTextField[ NCOLORS ];
        MJLabel[] labels;
        labels = new MJLabel[ NCOLORS ];
        fSliders[ RED ] = makeColorSlider( fR );
        // Each bar gets -1 in its own channel's slot and the other two channels on the 0-255
        // scale. For example, with maxValue 100 and green 50, green is passed as 128.
        fBars[ RED ] = new ColorBar( -1, valueToNative( fG ), valueToNative( fB ), 2 );
        fFields[ RED ] = makeColorField( valueToPercent( fR ) );
        labels[RED] = new MJLabel(sRes.getString("label.red"));
        fSliders[ GREEN ] = makeColorSlider( fG );
        fBars[ GREEN ] = new ColorBar( valueToNative( fR ), -1, valueToNative( fB ), 2 );
        fFields[ GREEN ] = makeColorField( valueToPercent( fG ) );
        labels[GREEN] = new MJLabel(sRes.getString("label.green"));
        fSliders[ BLUE ] = makeColorSlider( fB );
        fBars[ BLUE ] = new ColorBar( valueToNative( fR ), valueToNative( fG ), -1, 2 );
        fFields[ BLUE ] = makeColorField( valueToPercent( fB ) );
        labels[BLUE] = new MJLabel(sRes.getString("label.blue"));
        MJPanel controlsPanel = new MJPanel( new GridLayout( NCOLORS, 1, 8, 8 ) );
        MJPanel sliderPanel = null;
        for( int index = 0; index < NCOLORS; index++ )
        {
            sliderPanel = new MJPanel( new BorderLayout() );
            sliderPanel.add( fSliders[ index ], BorderLayout.CENTER );
            sliderPanel.add( fBars[ index ], BorderLayout.SOUTH );
            // FlowLayout(2) is FlowLayout.RIGHT.
            MJPanel rowPanel = new MJPanel( new FlowLayout( 2 ) );
            rowPanel.add( labels[ index ] );
            rowPanel.add( sliderPanel );
            rowPanel.add( fFields[ index ] );
            rowPanel.add( new MJLabel( "%" ) );
            controlsPanel.add( rowPanel );
        }

        add( controlsPanel, BorderLayout.CENTER );
        add( swatchesPanel, BorderLayout.EAST );
    }

    /**
     * Create a color chooser initalized to the given color.
     *
     * @param color initial color
     */
    public ColorPicker( Color color )
    {
        // Color components are 0-255, so this picker works directly on that scale.
        this( color.getRed(), color.getGreen(), color.getBlue(), 255 );
    }

    /**
     * Create a color chooser initialized to black.
     */
    public ColorPicker()
    {
        // Black on a 0-100 scale, so slider values and percentages coincide.
        this( 0, 0, 0, 100 );
    }

    /**
     * @return The current amount of red, from 0-MAX_VALUE
     */
    public int getRed()
    {
        return fR;
    }

    /**
     * @return The current amount of green, from 0 to MAX_VALUE
     */
    public int getGreen()
    {
        return fG;
    }

    /**
     * @return The current amount of blue, from 0 to MAX_VALUE
     */
    public int getBlue()
    {
        return fB;
    }

    /**
     * @return The selected color
     */
    public Color getSelectedColor()
    {
        // Integer division truncates here, while valueToNative rounds. With maxValue 100 and fR 50
        // this gives 127, but the bars get 128. A maxValue of 0 throws ArithmeticException.
        int red = 255 * fR / fMaxValue;
        int green = 255 * fG / fMaxValue;
        int blue = 255 * fB / fMaxValue;
        return new Color( red, green, blue );
    }

    /**
     * Set the current color.
     *
     * @param r new red component
     * @param g new green component
     * @param b new blue component
     */
    public void setSelectedColor( int r, int g, int b )
    {
        // All three components are clamped to 0..fMaxValue and stored before any slider is
        // touched. A change event raised by a slider update therefore sees the complete new color.
        fR = r;
        fG = g;
        fB = b;
        if( fR < 0 )
        {
            fR = 0;
        }
        else
        if( fR > fMaxValue )
        {
            fR = fMaxValue;
        }
        if( fG < 0 )
        {
            fG = 0;
        }
        else
        if( fG > fMaxValue )
        {
            fG = fMaxValue;
        }
        if( fB < 0 )
        {
            fB = 0;
        }
        else
        if( fB > fMaxValue )
        {
            fB = fMaxValue;
        }
        fSelected.setColor( fR, fG, fB, fMaxValue );
        fSelected.repaint();
        updateSliders( ALL_MASK );
        updateTextFields( ALL_MASK );
        updateColorBars( ALL_MASK );
    }

    /**
     * Set the initial color swatch
     *
     * @param r red component
     * @param g green component
     * @param b blue component
     */
    public void setInitialColor( int r, int g, int b )
    {
        // Clamps to the same range as setSelectedColor. It only changes the original swatch: no
        // slider, field, bar or listener is involved.
        if( r < 0 )
        {
            r = 0;
        }
        else
        if( r > fMaxValue )
        {
            r = fMaxValue;
        }
        if( g < 0 )
        {
            g = 0;
        }
        else
        if( g > fMaxValue )
        {
            g = fMaxValue;
        }
        if( b < 0 )
        {
            b = 0;
        }
        else
        if( b > fMaxValue )
        {
            b = fMaxValue;
        }
        fOriginal.setColor( r, g, b, fMaxValue );
        fOriginal.repaint();
    }

    /**
     * IS added to contract.
     */
    public Object[] getSelectedObjects()
    {
        // The single selected object is the color on the 0-255 scale.
        Object[] objects = new Object[ 1 ];
        objects[ 0 ] = getSelectedColor();
        return objects;
    }

    /**
     * IS added to contract.
     */
    public synchronized void addItemListener( ItemListener listener )
    {
        // AWTEventMulticaster chains listeners and accepts a null on either side. Adding the same
        // listener twice gets it notified twice.
        fItemListener = AWTEventMulticaster.add( fItemListener, listener );
    }

    /**
     * IS added to contract.
     */
    public synchronized void removeItemListener( ItemListener listener )
    {
        fItemListener = AWTEventMulticaster.remove( fItemListener, listener );
    }

    /**
     * Update slider values to match color values. Uses mask to figure out
     * whether or not it needs to bother updating a particular color component.
     */
    private void updateSliders( int mask )
    {
        // Only the bits RED_MASK, GREEN_MASK and BLUE_MASK are tested, so any higher bits set by
        // ~mask are ignored.
        if( ( mask & RED_MASK ) != 0 )
        {
            fSliders[ RED ].setValue( fR );
            fSliders[ RED ].repaint();
        }
        if( ( mask & GREEN_MASK ) != 0 )
        {
            fSliders[ GREEN ].setValue( fG );
            fSliders[ GREEN ].repaint();
        }
        if( ( mask & BLUE_MASK ) != 0 )
        {
            fSliders[ BLUE ].setValue( fB );
            fSliders[ BLUE ].repaint();
        }
    }

    /**
     * Update color components in text boxes on right
     */
    private void updateTextFields( int mask )
    {
        if( ( mask & RED_MASK ) != 0 )
        {
            // Fields show percentages of fMaxValue, not raw values. For example, with maxValue 255
            // a value of 128 shows as 50.
            fFields[ RED ].setText( (new StringBuilder()).append("").append( valueToPercent( fR ) ).toString() );
        }
        if( ( mask & GREEN_MASK ) != 0 )
        {
            fFields[ GREEN ].setText( (new StringBuilder()).append("").append( valueToPercent( fG ) ).toString() );
        }
        if( ( mask & BLUE_MASK ) != 0 )
        {
            fFields[ BLUE ].setText( (new StringBuilder()).append("").append( valueToPercent( fB ) ).toString() );
        }
    }

    /**
     * Update color slider bars
     */
    private void updateColorBars( int mask )
    {
        // A channel's bar is built from the other two channels. So after a change to one channel,
        // callers pass ~mask to refresh only the other channels' bars.
        if( ( mask & RED_MASK ) != 0 )
        {
            fBars[ RED ].applyFilter( -1, valueToNative( fG ), valueToNative( fB ) );
            fBars[ RED ].repaint();
        }
        if( ( mask & GREEN_MASK ) != 0 )
        {
            fBars[ GREEN ].applyFilter( valueToNative( fR ), -1, valueToNative( fB ) );
            fBars[ GREEN ].repaint();
        }
        if( ( mask & BLUE_MASK ) != 0 )
        {
            fBars[ BLUE ].applyFilter( valueToNative( fR ), valueToNative( fG ), -1 );
            fBars[ BLUE ].repaint();
        }
    }

    /**
     * Notify all item listeners of a change.
     */
    private synchronized void fireItemStateChanged()
    {
        if( fItemListener != null )
        {
            // Listeners run while this picker's lock is held.
            ItemEvent event = new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, getSelectedColor(), ItemEvent.SELECTED );
            fItemListener.itemStateChanged( event );
        }
    }

    /**
     * Make a panel holding a color swatch with a label below it.
     */
    private MJPanel makeSwatchPanel( ColorSwatch swatch, String label )
    {
        // FlowLayout(1) is FlowLayout.CENTER.
        MJPanel labelPanel = new MJPanel( new FlowLayout( 1 ) );
        labelPanel.add( new MJLabel(label) );
        MJPanel panel = new MJPanel( new BorderLayout() );
        panel.add( swatch, BorderLayout.CENTER );
        panel.add( labelPanel, BorderLayout.SOUTH );
        return panel;
    }

    /**
     * Make and configure a color entry field
     */
    private MJTextField makeColorField( int percent )
    {
        MJTextField field = new MJTextField( (""+percent ), 3 );
        field.addActionListener( fHandler );
        field.addFocusListener( fHandler );
        return field;
    }

    /**
     * Make and configure a color slider
     */
    private MJSlider makeColorSlider( int value )
    {
        // The slider range is 0..fMaxValue, so slider values are raw component values, not
        // percentages.
        MJSlider slider = new MJSlider( 0, 0, fMaxValue, value );
        slider.addChangeListener( fHandler );
        return slider;
    }

    /**
     * Convert a numeric value to its percentage as an integer.
     */
    private int valueToPercent( int value )
    {
        // Rounds to the nearest percent. For example, with maxValue 255, 128 gives 50.196, which
        // rounds to 50.
        return Math.round( 100F * (float )value / (float )fMaxValue );
    }

    /**
     * Convert a numeric value to its "native" value.
     */
    private int valueToNative( int value )
    {
        // Rescales to 0-255 with rounding. For example, with maxValue 100, 50 gives 127.5, which
        // rounds to 128.
        return Math.round( 255F * (float )value / (float )fMaxValue );
    }

    /**
     * Convert a percentage to a numeric value in the range 0-MAX_VALUE.
     */
    private int percentToValue( int percent )
    {
        // Rounding means a value does not always survive a trip through a percentage. With
        // maxValue 255, 127 shows as 50%, and converting 50% back yields 128.
        return Math.round( (float )fMaxValue * ( (float )percent / 100F ) );
    }

    /**
     * Parse a percentage string and convert it to a value in the range
     * 0-MAX_VALUE; returns the fallback if the string can't be parsed.
     */
    private int getValFromString( String text, int fallback )
    {
        int value = 0;
        try
        {
            // Percentages below 0 or above 100 parse fine here; the caller clamps the result.
            int percent = Integer.parseInt(text);
            value = ( percent == valueToPercent( fallback ) ) ? fallback : percentToValue( percent );
        }
        catch( Exception exception )
        {
            // Non-numeric text, or a number outside int range, keeps the current component value.
            value = fallback;
        }
        return value;
    }

    /**
     * One of the text fields was committed or lost focus. Update the associated
     * slider to agree with the current text field contents.
     */
    private void updateViaField( Object source )
    {
        String redText = fFields[ RED ].getText();
        String greenText = fFields[ GREEN ].getText();
        String blueText = fFields[ BLUE ].getText();
        // If the source is none of the three fields, no component changes and ALL_MASK refreshes
        // every field and slider.
        int mask = ALL_MASK;
        if( source == fFields[ RED ] )
        {
            // An empty field means 0. Whitespace-only text fails to parse and keeps the previous
            // value instead.
            if( redText.equals("") )
            {
                fR = 0;
            }
            else
            {
                fR = getValFromString( redText, fR );
                if( fR < 0 )
                {
                    fR = 0;
                }
                else
                if( fR > fMaxValue )
                {
                    fR = fMaxValue;
                }
            }
            mask = RED_MASK;
        }
        else
        if( source == fFields[ GREEN ] )
        {
            if( greenText.equals("") )
            {
                fG = 0;
            }
            else
            {
                fG = getValFromString( greenText, fG );
                if( fG < 0 )
                {
                    fG = 0;
                }
                else
                if( fG > fMaxValue )
                {
                    fG = fMaxValue;
                }
            }
            mask = GREEN_MASK;
        }
        else
        if( source == fFields[ BLUE ] )
        {
            if( blueText.equals("") )
            {
                fB = 0;
            }
            else
            {
                fB = getValFromString( blueText, fB );
                if( fB < 0 )
                {
                    fB = 0;
                }
                else
                if( fB > fMaxValue )
                {
                    fB = fMaxValue;
                }
            }
            mask = BLUE_MASK;
        }
        fSelected.setColor( fR, fG, fB, fMaxValue );
        fSelected.repaint();
        // Writes the normalized percentage back into the edited field. For example, "150" becomes
        // 100, and "abc" reverts to the previous value.
        updateTextFields( mask );
        updateSliders( mask );
        // With ALL_MASK, ~mask has none of the three channel bits, so no bar is refreshed.
        updateColorBars( ~mask );
        fireItemStateChanged();
    }

    /**
     * Need the focus adaptor so we can update based on loss of focus in 
     * the color text fields.
     */
    private class EventHandler extends FocusAdapter implements ActionListener, ChangeListener
    {

        public void actionPerformed( ActionEvent event )
        {
            updateViaField( event.getSource() );
        }

        /**
         * Losing focus commits the text just as Enter does, so tabbing away applies an edit.
         */
        public void focusLost( FocusEvent event )
        {
            updateViaField( event.getSource() );
        }

        /**
         * Fires on every value change while dragging. The source slider already holds the value,
         * so updateSliders is not called here.
         */
        public void stateChanged( ChangeEvent event )
        {
            int mask = ALL_MASK;
            Object source = event.getSource();
            if( source == fSliders[ RED ] )
            {
                fR = fSliders[ RED ].getValue();
                mask = RED_MASK;
            }
            else
            if( source == fSliders[ GREEN ] )
            {
                fG = fSliders[ GREEN ].getValue();
                mask = GREEN_MASK;
            }
            else
            if( source == fSliders[ BLUE ] )
            {
                fB = fSliders[ BLUE ].getValue();
                mask = BLUE_MASK;
            }
            fSelected.setColor( fR, fG, fB, fMaxValue );
            fSelected.repaint();
            updateTextFields( mask );
            updateColorBars( ~mask );
            fireItemStateChanged();
        }

    }

}
