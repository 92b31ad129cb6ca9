package com.mathworks.beans.editors;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

/**
 * Property editor for double[] values. It offers text conversion and a dialog panel whose result
 * is taken by apply.
 */
public class DoubleArrayEditor
  extends PropertyEditorSupport
  implements EnhancedPropertyEditor, ApplyPropertyEditor
{
  //--------------+------------------------------------------------------------
  //  CONSTANTS   |
  //--------------+------------------------------------------------------------
  /** Resource: editor icon */
  private static Image sIcon = null;


  //--------------+------------------------------------------------------------
  //  INSTANCE    |
  //  VARIABLES   |
  //--------------+------------------------------------------------------------
  private PrimitiveArrayEditPanel fEditPanel = null;

  public String getAsText()
  {
    double[] darray = (double[])getValue();
    return( doubleArrayToString( darray ) );
  }

  public void setAsText( String text )
  {
    // Malformed numbers throw NumberFormatException from stringToDoubleArray, leaving the value
    // unchanged.
    double[] darray = stringToDoubleArray( text );
    setValue( darray );
  }

  //--------+------------------------------------------------------------------
  //  Override |  Replaces a null value with an empty double array
  //         |
  //--------+------------------------------------------------------------------
  public Object getValue()
  {
    // A null value reads as an empty array, so getAsText gives "[]" and the custom panel never
    // receives null.
    Object v = super.getValue();
    if( v == null )
      v = new double[0];
    return( v );

  }


  //--------+------------------------------------------------------------------
  //  IS'ed  |  Methods implemented for contract with IS
  //         |  Implement methods for the EnhancedPropertyEditor interface
  //--------+------------------------------------------------------------------
  /**
   * Indicates to Property Inspector that this editor will provide a
   * custom panel used in a dialog to edit array of doubles values.
   */
  public boolean supportsCustomEditor()
  {
    return( true );
  }
  /**
   *Return the Component for the custom editor panel
   */
  public Component getCustomEditor()
  {
    // A new panel is built on each call, and apply reads whichever panel was built last.
    fEditPanel = new PrimitiveArrayEditPanel( (double[])getValue() );
    return(fEditPanel);
  }
  /**
   *Getting the newly edited value from the custom editor panel.
   */
  public void apply()
  {
    // Calling apply before getCustomEditor leaves the value unchanged.
    if(fEditPanel != null)
      setValue( fEditPanel.getDoubleArray() );
  }
  /**
   *No data from the IS currently identified
   */
  public boolean hasAttachedData()
  {
    return( false );
  }
  /**
   *Identify the data key being required by this property editor
   *Return a string data key identifying it with
   *the inspected bean (if it has one)
   */
  public String getDataKey()
  {
    return( null );
  }
  /**
   *sets the correct data type passed in
   * @param data - data from the IS associated with this editor.
   */
  public void setData( Object data )
  {
  }
  /**
   *Sets the panel's parent frame for the dialog (we don't need this)
   */
  public void setFrame( Frame frame )
  {
  }
  /**
   *Returns the icon file used for this editor type
   */
  public Image getIcon()
  {
    // The icon is loaded once and shared by all instances.
    if(sIcon == null)
      sIcon = new ImageIcon(getClass().getResource( "resources/ArrayIconMono16.gif" ) ).getImage();
    return sIcon;
  }

  //--------+------------------------------------------------------------------
  //  STATIC |
  //  METHODS |
  //--------+------------------------------------------------------------------
  /**
   * Default formatter
   * @param x
   * @return formatted double in string form
   */
  public static String defaultFromat( double x )
  {
    String numStr;

    double fabs   = Math.abs( x );
    boolean zintg = Math.floor( x) == x;
    // This is log10 truncated toward zero; for 0 it is 0. For example, 0.005 gives -2 and 12345.6
    // gives 4. For NaN the cast gives 0, and for infinity it gives Integer.MAX_VALUE.
    int exp10     = (int)( (fabs != 0.0) ? Math.log10( fabs ) : fabs );


    // Magnitudes with exponent -2..1, and non-integers from 100 up to 1000, use plain fixed-point.
    // For example, 0.005 gives "0.0050" and 123.5 gives "123.5000".
    if( exp10 <= 1 && exp10 >= -2 || !zintg && exp10 == 2 )
      exp10 = 0;

    // Whole numbers of 1e9 or more, and infinities, use fixed-point. For example, infinity prints
    // as "Inf" and 1e9 as "1000000000.0000".
    if( zintg && exp10 > 8 ) {

      numStr = String.format( java.util.Locale.US, "%10.4f", x ).replaceAll( "Infinity", "Inf" ).trim();

     } else if( exp10 != 0 && !zintg ) {

      // Other non-integers use scientific notation. For example, 12345.6 gives "1.2346e+04" and
      // 0.0005 gives "5.0000e-04".
      numStr = String.format( java.util.Locale.US, "%13.4e", x ).replaceAll( "Infinity", "Inf" ).trim();

     } else if( zintg ) {

      // The cast is exact here because exp10 is at most 8, so the magnitude is below 1e9. For
      // example, 42.0 prints as "42".
      numStr = String.format( java.util.Locale.US, "%6d", (int)x ).replaceAll( "Infinity", "Inf" ).trim();
     } else {

        numStr = String.format( java.util.Locale.US, "%10.4f", x ).replaceAll( "Infinity", "Inf" ).trim();
     }

     return( numStr );
  }


  //-------------+-------------------------------------------------------------
  //  Array       |
  //  Conversion  |
  //  Methods     |
  //-------------+-------------------------------------------------------------
  /** Section marker for the static methods; does nothing */
  public static void STATIC______________()
  {
  }
  /** Convenience method to convert a double[] to a String */
  public static String doubleArrayToString( double[] darray )
  {
    String out = "[]";

    // A null or empty array gives "[]". Otherwise entries are joined with "; ", so {1, 2.5} gives
    // "[ 1; 2.5000 ]".
    if(darray != null && darray.length > 0)
    {
      StringBuffer buf = new StringBuffer(darray.length*6);
      buf.append("[ ");

      for(int i=0;(i<darray.length); i++)
        buf.append( defaultFromat( darray[i] )+"; ");

      // Removes the trailing "; " left by the loop.
      buf.setLength((buf.length() - 2));
      buf.append(" ]");

      out = buf.toString();
    }

    return(out);
   
  }

  /**
   * Convenience method to convert a String to a double[]
   * If the string contains semicolons together with commas, or with a space
   * before the first semicolon, each semicolon-separated row is parsed and the
   * rows are concatenated. Otherwise all numbers are read as one flat list.
   * Note:
   *  - Limited error checking.
   */
  public static double[] stringToDoubleArray( String dstr )
  {
    // A null or empty string gives an empty array.
    double[]    out = new double[0];

    if( dstr != null && dstr.length() != 0 )
    {
      int  semiC_Idx = dstr.indexOf( ";" );                 // Check for semicolons
      boolean hasSCol= (semiC_Idx >= 0);

      boolean hasComa= (dstr.indexOf( "," ) >=0);
      // With no comma, a space after the start of the text and before the first semicolon selects
      // row mode. "0 0; 1 1" is parsed as rows, while "1; 2" is parsed flat.
      if( !hasComa && hasSCol ) {                     // In this case, assume a example string such as 0 0; 1 1; 1 0; 0 1
          hasComa = dstr.substring( 0, semiC_Idx ).lastIndexOf( " " )>0;
      }
      if( hasSCol && hasComa )
      {

          StringTokenizer st = new StringTokenizer( dstr, ";[]" );
          double[][] rarray  = new double[ st.countTokens() ][];

          int ndx = 0;
          while(st.hasMoreElements()) {
              String ds =  st.nextToken();
              // Each row has no semicolon left, so the recursive call parses it flat.
              rarray[ndx++] = stringToDoubleArray( ds );
          }
          // The output is sized from the sum of the row lengths, and each row is copied whole. For
          // example, "[1 2; 3 4]" gives {1, 2, 3, 4}.
          int total = 0;
          for( int ir = 0; ir< rarray.length; ir++ ) {
            total += rarray[ir].length;
          }
          out= new double[ total ];
          int pos = 0;
          for( int ir = 0; ir< rarray.length; ir++ ) {
            for( int ic = 0; ic < rarray[ir].length; ic++ ) {
                out[pos++] = rarray[ir][ic];
            }
          }
      }
      else
      {
          // Spaces, semicolons, commas and brackets all separate numbers. A token Double.valueOf
          // rejects throws NumberFormatException.
          StringTokenizer st = new StringTokenizer( dstr, " ;,[]" );

          out = new double[ st.countTokens() ];

          int ndx = 0;
          while(st.hasMoreElements())
            out[ndx++] = Double.valueOf( st.nextToken() );
      }

    }
    return(out);
   
  }
}
