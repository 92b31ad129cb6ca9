/*
 * Provides a numeric spinner whose text field and arrow step follow the size of the current value.
 * The outer constructor installs an ICSpinnerNumberModel and then an ICNumberEditor, which reads
 * that model, so the model must exist first. Arrow clicks reach the model through
 * setValue(Object). That call may jump ten steps at once, rounds the value to the digits the
 * display format shows, and resets the step to the value's decade. Typed text is parsed by the
 * editor and set with exact true. Each model change fires a change event that makes the editor
 * redisplay the stored value.
 */
package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.mwswing.MJSpinner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The number spinner provides an interface for viewing and altering 
 * numbers.
 */

public class ICNumberSpinner extends MJSpinner
//============================================
{
    /**
     * Plain format for magnitudes from 0.001 to 1000 and for zero, with one to eight fraction
     * digits, so 2 displays as "2.0". It uses the default locale's symbols, and parseValue also
     * uses it as the fallback parser.
     */
    private static DecimalFormat fSmallNumberFormat = new DecimalFormat( "##0.0#######" );
    /**
     * Scientific format for values outside that range; because the pattern allows up to three
     * integer digits, DecimalFormat keeps the exponent a multiple of three.
     */
    private static DecimalFormat fLargeNumberFormat = new DecimalFormat( "##0.000#####E0" );
    private ICSpinnerNumberModel fModel;
    private ICNumberEditor fEditor;
    // The minimum content of the spinner.
    double fMinimum;
    // The maximum content of the spinner.
    double fMaximum;

    public ICNumberSpinner( double value, double minimum, double maximum, double stepSize )
    // ---------------------------------------------------------------------------
    {
        fMinimum = minimum;
        fMaximum = maximum;
        // The model must be assigned before the editor is built, because the editor's constructor
        // reads fModel for its initial text.
        fModel = new ICSpinnerNumberModel( value, minimum, maximum, stepSize );
        this.setModel( fModel );
        fEditor = new ICNumberEditor( this );
        this.setEditor(fEditor);       
    }

    /*
     * Converts a numeric value to a string with up to 8 digits of
     * precision
     */
    protected static String stringForValue( double value )
    //---------------------------------------
    {
        String newValue;
        double valueMagnitude = Math.abs( value );
        // Exactly 1000 and exactly 0.001 still take the plain format; zero is excluded from the
        // small test so it shows as "0.0" rather than in scientific form.
        if( valueMagnitude > 1000 || ( valueMagnitude < .001 && valueMagnitude != 0 ) )
        {
            newValue = fLargeNumberFormat.format( value );
        }
        else
        {
            newValue = fSmallNumberFormat.format( value );
        }
        return( newValue );
    }

    /*
     * Parses a number in plain Java form or in the default locale's form
     */
    private static double parseValue( String text )
    //---------------------------------------
    {
        try
        {
            // Double.parseDouble accepts only Java's own syntax with a '.' separator, so text
            // produced under a locale with another decimal separator fails here and falls through
            // to the locale-aware parse below.
            return Double.parseDouble( text );
        }
        catch( NumberFormatException e )
        {
            String trimmed = text.trim();
            ParsePosition position = new ParsePosition( 0 );
            Number number = fSmallNumberFormat.parse( trimmed, position );
            // The locale parse must consume the whole trimmed text; a partial match, such as one
            // with a trailing letter, rethrows the original NumberFormatException, so callers see
            // one failure type.
            if( number == null || position.getIndex() != trimmed.length() )
                throw e;
            return number.doubleValue();
        }
    }

    /**
     * Number model that remembers the last value it accepted and recomputes the step size after
     * every set, so the arrows move by one unit of the current value's decade.
     */
    public class ICSpinnerNumberModel extends SpinnerNumberModel
    //============================================================
    {
        // The value last set on the spinner.
        double fLastValue=0;

        public ICSpinnerNumberModel( double value, double minimum, double maximum, double stepSize )
        // ---------------------------------------------------------------------------
        {
            super( value, minimum, maximum, stepSize );
            setLastValue(value);
            // The step starts at the initial value's decade; the stepSize argument only reaches
            // the superclass and is overwritten here.
            updateStepSize();
        }

        public void setValue( Object newValue )
        //-------------------------------------
        {
            // Calls from JSpinner, such as arrow clicks, come through here as inexact, so they are
            // subject to the ten-step jump.
            setValue(newValue, false);
        }
        public void setValue( Object newValue, boolean exact )
        //-------------------------------------
        {
           // Any Number is accepted; an argument that is not a Number fails this cast with
           // ClassCastException.
           setValue( ( ( Number ) newValue ).doubleValue(), exact );
        }
        
        public void setValue( double newDoubleValue, boolean exact)
        //---------------------------------------------------------
        {
            if( ! exact )
            {
                double lastValue = getLastValue();
                double roundedLastValue;
                // roundedLastValue is the decade just above the last value when its magnitude
                // exceeds one and just below it otherwise; the tests below jump only when
                // lastValue divided by ten to that power is exactly -1 or 1.
                double lastValueMagnitude = orderOfMagnitude( lastValue );
                if( Math.abs( lastValue ) > 1 )
                {
                    roundedLastValue = lastValueMagnitude + 1;
                }
                else
                {
                    roundedLastValue = lastValueMagnitude - 1;
                }
                // If the last value was a negative power of ten and the value
                // decreases, jump by ten steps (clamped to the minimum).
                if( fLastValue < 0)
                {
                    if(fLastValue / Math.pow(10.0, roundedLastValue) == -1 && newDoubleValue < lastValue)
                    {
                        // Ten of the current steps are taken from the last value, not from the
                        // requested one, and the result is then clamped to the bounds.
                        newDoubleValue = lastValue - (10 * getStepSize().doubleValue());
                        if( newDoubleValue < ((Number)getMinimum()).doubleValue() )
                            newDoubleValue = ((Number)getMinimum()).doubleValue();
                    }
                }
                // If the last value was a positive power of ten and the value
                // increases, jump by ten steps (clamped to the maximum).
                else
                {
                    // A case with no jump: last value 50 has order 1 and step 10, so rounded is 2,
                    // 50 / 100 = 0.5, and an up-arrow request of 60 passes unchanged.
                    if(fLastValue / Math.pow(10.0, roundedLastValue) == 1 && newDoubleValue > lastValue)
                    {
                        newDoubleValue = lastValue + (10 * getStepSize().doubleValue());
                        if( newDoubleValue > ((Number)getMaximum()).doubleValue() )
                            newDoubleValue = ((Number)getMaximum()).doubleValue();
                    }
                }
            }
            // Formatting and re-parsing keeps only the digits the editor can show. For example,
            // 0.1 + 0.2 = 0.30000000000000004 formats as "0.3" and is stored as 0.3, so repeated
            // steps do not build up binary error.
            Double roundedNewValue = Double.valueOf( parseValue( stringForValue( newDoubleValue ) ) );
            // super.setValue fires the change event that refreshes the editor; the last value and
            // step are updated only after those listeners have run.
            super.setValue( roundedNewValue);
            setLastValue( roundedNewValue);
            updateStepSize();
        }

        // Update the step size now that a new value has been set.
        protected void updateStepSize()
        //----------------------------------------
        {
            // Examples: 250 has order 2, so the step becomes 100; 0.05 has order -2, so it becomes
            // 0.01; zero gives order 0 and step 1.
            double newStepSize = Math.pow( 10, orderOfMagnitude( getDoubleValue() ) );
            setStepSize( new Double( newStepSize ) );
        }

        private double orderOfMagnitude( double value )
        //---------------------------------------------
        {
            // What is the order of magnitude of the argument?
            if( value == 0.0 )
                return 0;
            double valueMagnitude = Math.abs( value );
            // The constant converts a natural log to base ten. Below one, the order comes from the
            // reciprocal: 0.05 gives 1/0.05 = 20, the floor of log10 20 is 1, and the result is
            // -2.
            if( valueMagnitude >= 1 )
                return Math.floor( (.4342944819) * Math.log( valueMagnitude ));
            else
                return -( 1 + Math.floor( (.4342944819) * Math.log( 1 / valueMagnitude ) ) );
        }
        
        public double getDoubleValue() 
        // ----------------------------------------
        {
            // This reads the stored Number, so it is the value after setValue's rounding.
            return(getNumber()).doubleValue();
        }
        private double getLastValue( ) {return fLastValue;}
        private void setLastValue( double value ) { fLastValue = value; }
    }

    public class ICNumberEditor extends JTextField
    implements ChangeListener, FocusListener, ActionListener
    //======================================================
    {

        // Uses the default left alignment for numbers and the default tooltip
        // and caret movement behavior.

        public ICNumberEditor( ICNumberSpinner spinner )
        // -------------------------------------------
        {
            this.setOpaque( true );
            // Registering on the spinner means every model change that JSpinner forwards reaches
            // stateChanged below.
            spinner.addChangeListener( this );
            this.updateToolTipText( spinner );
            // The initial text uses the same formatting as the model's rounding, so the displayed
            // text matches the stored value.
            this.setText( stringForValue( fModel.getDoubleValue() ) );
            this.addActionListener( this );
            this.addFocusListener( this );
        }

        protected void updateToolTipText( JSpinner spinner )
        //--------------------------------------------------
        {
            // A null spinner tooltip leaves the editor's own tooltip in place rather than clearing
            // it; an equal one is skipped so it is not set again.
            String toolTipText = spinner.getToolTipText();
            if( toolTipText == null )
            {
                return;
            }
            if( toolTipText.equals( this.getToolTipText() ) )
            {
                return;
            }
            this.setToolTipText( toolTipText );
        }

        // ChangeEvent.getSource() returns the JSpinner that fired the
        // event.  Typically we'd update our text field and toolTipText
        // here.  

        public void stateChanged( ChangeEvent e )
        // ----------------------------------
        {
            JSpinner spinner = ( JSpinner ) e.getSource();
            // The text is rebuilt from the model rather than from the event, so any unfinished
            // edit in the field is replaced by the stored value.
            this.setText( stringForValue( fModel.getDoubleValue() ) );
            updateToolTipText( spinner );
        }

        /**
         * Commits typed text. Unparsable or out-of-range input restores the display of the current
         * value and leaves the model unchanged. Valid input is set with exact true, so no ten-step
         * jump applies, though it is still rounded to the displayed digits.
         */
        protected void valueChanged()
        //---------------------------
        {
            double newValue;
            try
            {
                newValue = parseValue( getText() ); 
            }
            catch( NumberFormatException e ) 
            {
                this.setText( stringForValue( fModel.getDoubleValue() ) );
                return;
            }
            if( newValue < ((Number)fModel.getMinimum()).doubleValue()
                || newValue > ((Number)fModel.getMaximum()).doubleValue() )
            {
                this.setText( stringForValue( fModel.getDoubleValue() ) );
                return;
            }
            fModel.setValue(newValue, true);
        }

        public void actionPerformed(ActionEvent e)
        //----------------------------------------
        {
            valueChanged();
        }

         public void focusGained( FocusEvent e )
        // -------------------------------------------------
        {
        }
        /**
         * Enter and loss of focus both commit through valueChanged, so an edit is applied even
         * when the user tabs away without pressing Enter.
         */
        public void focusLost( FocusEvent e )
        // -------------------------------------------------
        {
            valueChanged();
        }
    }
    
}
