/*
 * Describes one property through public fields: name, type, constraint, constraint value, default
 * value, a read-only flag held as a String, and an int interface-specific marker. The constructor
 * sets all seven fields. Each final setter replaces one field without checks. Because the fields
 * are public, callers can also assign them directly, bypassing the setters.
 */
package com.mathworks.toolbox.instrument;

public class IniProp
{
  public String name;
  public String type;
  public String constraint;
  public Object constraintValue;
  public Object defaultValue;
  /**
   * A String rather than a boolean; its content is taken as given.
   */
  public String readOnly;
  /**
   * A plain int.
   */
  public int interfaceSpecific;
  
  public IniProp(String name, String type, String constraint, Object constraintValue, Object defaultValue, String readOnly, int interfaceSpecific)
  {
    this.name = name;
    this.type = type;
    this.constraint = constraint;
    this.constraintValue = constraintValue;
    this.defaultValue = defaultValue;
    this.readOnly = readOnly;
    this.interfaceSpecific = interfaceSpecific;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public final void setType(String type)
  {
    this.type = type;
  }
  
  public final void setConstraint(String constraint)
  {
    this.constraint = constraint;
  }
  
  public final void setConstraintValue(Object constraintValue)
  {
    this.constraintValue = constraintValue;
  }
  
  public final void setDefaultValue(Object defaultValue)
  {
    this.defaultValue = defaultValue;
  }
  
  public final void setReadOnly(String readOnly)
  {
    this.readOnly = readOnly;
  }
  
  public final void setInterfaceSpecific(int interfaceSpecific)
  {
    this.interfaceSpecific = interfaceSpecific;
  }
}
