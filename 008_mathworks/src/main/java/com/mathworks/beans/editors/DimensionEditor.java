package com.mathworks.beans.editors;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * Property editor for java.awt.Dimension. Its sub-properties are edited through an
 * IntrospectableSize rather than at the top level.
 */
public class DimensionEditor
  extends PropertyEditorSupport
  implements CompoundPropertyEditor
{
  //--------------+------------------------------------------------------------
  //  CONSTANTS   |
  //--------------+------------------------------------------------------------
  /** Resource: editor icon */
  private static Image sIcon = null;


  /**
   * Return the dimension as "[ width height ]", or an empty string
   * if there is no value.
   */
  public String getAsText()
  {
    String result = "";
    // A value that is not a Dimension throws ClassCastException. A 640 by 480 value gives "[ 640
    // 480 ]".
    Dimension d = (Dimension)getValue();

    // Surround the values with brackets.
    if( d != null)
      result = "[ "+ d.width +
               " "+ d.height +" ]";

    return(result);
  }

  //--------+------------------------------------------------------------------
  //  IS'ed  |  Methods implemented for contract with IS
  //         |  Implement methods for the CompoundPropertyEditor interface
  //--------+------------------------------------------------------------------
  /**
   * Indicates to introspector that this is NOT a top-level editor
   */
  public boolean isTopLevelEditable()
  {
    // This editor is not edited at the top level; its value is edited through
    // getIntrospectableValue.
    return(false);
  }
  //------------------------+--------------------------------------------------
  //  Getting the internal  |
  //  value of the property |
  //------------------------+--------------------------------------------------
  /**
   * Return an internal implementation of the object associated with this
   * property editor.
   *
   * @return <CODE>IntrospectableSize</CODE>
   */
  public Object getIntrospectableValue()
  {
    return( new IntrospectableSize( (Dimension)getValue() ) );
  }

  //------------------------+--------------------------------------------------
  //  Setting the internal  |  Accepts an IntrospectableSize and sets the
  //  value of the property |  value of the property editor accordingly
  //------------------------+--------------------------------------------------
  public void setIntrospectableValue( Object pie )
  {
    // Only an IntrospectableSize is accepted. A String becomes the exception message, and null or
    // any other type throws IllegalArgumentException with no message.
    if(pie instanceof IntrospectableSize)
      setValue( ((IntrospectableSize)pie).sizeValue() );
    else if(pie instanceof String)
      throw new IllegalArgumentException((String)pie);
    else
      throw new IllegalArgumentException();
  }
}
