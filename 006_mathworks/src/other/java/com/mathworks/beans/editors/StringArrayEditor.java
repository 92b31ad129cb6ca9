package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWTextArea;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

/**
 * 
 * <code>StringArrayEditor</code> edits a String array, one element
 * per line. A Boolean can be attached under the
 * <code>StringArrayEditor.AllowBlanks</code> data key.
 * 
 */
public class StringArrayEditor extends MWPropertyEditorSupport
{
    public static final String ALLOW_BLANKS = "StringArrayEditor.AllowBlanks";

    /**
     * Lines are joined with the platform separator, for example "\n" or "\r\n".
     */
    private static final String DELIM = System.getProperty( "line.separator" );

    // PropertyEditor implementation
    /** Gets the initial text value for the editor.
     * For String values we take the initial string value directly.
     * For arrays of Strings we take the first value in the array.
     * @return The initial value in text form displayed in-line 
     * in the editor.
     */
    public String getAsText() 
    {
        // The inline text shows only the first element, and a null or empty array shows as empty.
        String theText = "";

        Object value = getValue();
        if ( value instanceof String[] )
        {
            String[] vals = (String[])getValue();
            if ( vals != null && vals.length > 0 )
                theText = vals[0];
        }
        else if ( value != null )
            theText = value.toString();
        
        return theText;
    }

    /** Sets the initial value of the editor.
     * For String values we simply set the text at the value.
     * For arrays of Strings we set the first value in the array.
     * @param val the new string value
     */
    public void setAsText( String val ) 
    {
        // An existing array is changed in place at index 0, so its other elements are kept. A
        // non-array value is replaced by the text.
        if ( getValue() instanceof String[] )
        {
            String[] vals = (String[])getValue();
        	if ( vals == null || vals.length == 0 )
                vals = new String[1];

            vals[0] = val;
            setValue( vals );
        }
        else
        {
            setValue( val );
        }
    }

    // deal with the Component support

    public boolean supportsInPlaceEditing()
    {
        return true;
    }

    public boolean supportsCustomEditor()
    {
        return true;
    }

    private MWTextArea fTextArea;
    public Component getCustomEditor()
    {
        // The same text area is reused and refilled from the current value each time. A null value
        // leaves the previous text in place.
        if ( fTextArea == null )
            fTextArea = new MWTextArea( 12, 40 );

        fTextArea.requestFocus();

        Object value = getValue();
        if ( value instanceof String[] )
        {
            fTextArea.setText( arrayToDelimited( (String[])getValue() ) );
        }
        else if ( value != null )
        {
            fTextArea.setText( value.toString() );
        }

        return fTextArea;
    }

    public boolean canApply()
    {
        return true;
    }

    public void apply()
    {
        // If no custom editor was ever created, apply stores an empty array.
        String[] theVals = delimitedToArray( fTextArea != null ? fTextArea.getText() : "" );
        if ( !fAllowBlanks )
        {
            Vector vect = new Vector();
            for ( int i = 0; i < theVals.length; i++ )
            {
                if ( !"".equals( theVals[i] ) )
                    vect.addElement( theVals[i] );
            }
            theVals = new String[vect.size()];
            vect.copyInto( theVals );
        }
        setValue( theVals );
    }

    // MWPropertyEditor implementation

    private static Image sIcon = null;

    public Image getIcon()
    {
        if ( sIcon == null )
        {
            MWImageResource imageIcon = new MWImageResource( "/com/mathworks/beans/editors/resources/StringArrayIcon.gif" );
            sIcon = imageIcon.getImage();
        }
        return sIcon;
    }

    private boolean fAllowBlanks = true;
    public boolean hasAttachedData()
    {
        return true;
    }

    public String getDataKey()
    {
        return ALLOW_BLANKS;
    }

    public void setData( Object data )
    {
        // Data of any other type is ignored and leaves the flag unchanged.
        if ( data instanceof Boolean )
            fAllowBlanks = ((Boolean)data).booleanValue();
    }

    // Utilities

    private static final String arrayToDelimited( String[] vals )
    {
        // Every element, the last included, is followed by the separator, so {"a", "b"} gives "a",
        // DELIM, "b", DELIM.
        String theVal = "";

        if ( vals != null )
        {
            for ( int i = 0; i < vals.length; i++ )
                theVal += vals[i] + DELIM;
        }

        return theVal;
    }

    private static final String[] delimitedToArray( String vals )
    {
        String[] theVals = null;

        // Each line becomes one element, in order. Null text gives an empty array, never null.
        Vector vect = new Vector();

        if ( vals != null )
        {
            StringLiner stringer = new StringLiner( vals );

            while ( stringer.hasMoreLines() )
                vect.addElement( stringer.nextLine() );
        }

        theVals = new String[vect.size()];
        vect.copyInto( theVals );

        return theVals;
    }
}
