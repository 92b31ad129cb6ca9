package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Signal is a JavaBean that implements Signals
 * used inside a CANdb.
 */

public class Signal implements Serializable, Cloneable {

  /**
   * indicates this Signal is standard (not a mode-specific multiplexer
   * nor multiplexed.)
   */
  public static final int STANDARD_SIGNAL = 0;

  /**
   * indicates this Signal is a mode-specific multiplexer.
   */
  public static final int MULTIPLEXOR_SIGNAL = 1;

  /**
   * indicates this Signal is multiplexed.
   */
  public static final int MULTIPLEXED_SIGNAL = 2;

  /**
   * Create a new Signal
   */
  public Signal() {
    // propertySupport has no initializer, so every constructor must set it before any setter fires
    // an event.
    propertySupport = new PropertyChangeSupport(this);
  }

  /**
   * Creates and returns a copy of this object.
   */
  public Object clone() {
    try {
      // Shallow copy with its own change-support objects, so events from the clone's setters name
      // the clone as source and reach only the clone's listeners.
      Signal copy = (Signal) super.clone();
      copy.propertySupport = new PropertyChangeSupport(copy);
      copy.vetoableChangeSupport = new VetoableChangeSupport(copy);
      return copy;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * adds a PropertyChangeListener that will be notified
   * when a property of this Signal is changed.
   *
   * @param listener the PropertyChangeListener
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
{
      propertySupport.addPropertyChangeListener(listener);
  }

  /**
   * removes a PropertyChangeListener that will be notified
   * when a property of this Signal is changed.
   *
   * @param listener the PropertyChangeListener
   */
  public void removePropertyChangeListener(PropertyChangeListener
listener) {
      propertySupport.removePropertyChangeListener(listener);
  }

  /**
   * Translates the given bit position by reversing the byte order.
   * @param b the bit position
   * @param n the number of bytes used by this Signal
   * @return the translated bit position
   */
  public static int translateBit(int b, int n) {
    // Mirrors the byte index and keeps the bit within its byte. With n=2, bit 3 maps to 11 and bit
    // 10 maps to 2.
    return (n-1)*8 - 8*(b/8) + (b%8);
  }



  /*
    Name (ASCII string) of the signal.
  */
  private String name = "";

  /**
   * @return the name (ASCII string) of the signal.
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name (ASCII string) of this Signal.
   */
  public void setName(String name) {
    String oldName = this.name;
    this.name = name;
    // Listeners must watch "signalName", not "name".
    propertySupport.firePropertyChange ("signalName", oldName, name);
  }

  /**
   * Support for firing VetoableChange events.
   */
  private VetoableChangeSupport vetoableChangeSupport = new VetoableChangeSupport(this);

  /**
   * Add a vetoable change listener
   */
  public void addVetoableChangeListener(VetoableChangeListener l) {
    vetoableChangeSupport.addVetoableChangeListener(l);
  }
  /**
   * Remove a vetoable change listener
   */
  public void removeVetoableChangeListener(VetoableChangeListener l) {
    vetoableChangeSupport.removeVetoableChangeListener(l);
  }

  /*
    Signal start bit.
  */
  private int startBit;

  /**
   * @return the start bit position of this Signal.
   */
  public int getStartBit() {
    return startBit;
  }

  /**
   * Sets the startbit position for this Signal.
   * @param startBit Startbit position
   */
  public void setStartBit(int startBit) throws PropertyVetoException {
      int oldStartBit = this.startBit;
      vetoableChangeSupport.fireVetoableChange("startBit", new Integer(oldStartBit), new Integer(startBit));
      this.startBit = startBit;
      // No event is sent when the value is unchanged, because PropertyChangeSupport skips equal
      // non-null old and new values.
      propertySupport.firePropertyChange("startBit", new Integer(oldStartBit), new Integer(startBit));
  }

  /*
    Length of this Signal.
  */
  private int length;

  /**
   * @return the length of this Signal.
   */
  public int getLength() {
    return length;
  }

  /**
   * Sets the length of this Signal.
   * @param length the new length
   */
  public void setLength(int length) {
    int oldLength = this.length;
    this.length = length;
    propertySupport.firePropertyChange("length", new Integer(oldLength), new Integer(length));
  }

  /*
    The type of this Signal. One of STANDARD_SIGNAL,
    MULTIPLEXOR_SIGNAL or MULTIPLEXED_SIGNAL.
  */
  private int signalType;

  /**
   * @return the type of this Signal, one of STANDARD_SIGNAL,
   * MULTIPLEXOR_SIGNAL or MULTIPLEXED_SIGNAL.
   */
  public int getSignalType () {
    return signalType;
  }

  /**
   * Sets the type of this Signal
   * @param signalType Type (one of STANDARD_SIGNAL,
   * MULTIPLEXOR_SIGNAL or MULTIPLEXED_SIGNAL)
   */
  public void setSignalType (int signalType) {
    int oldSignalType = this.signalType;
    this.signalType = signalType;
    // The property is announced as "type", not "signalType".
    propertySupport.firePropertyChange ("type", new Integer(oldSignalType), new Integer(signalType));
  }

  /**
   * Byte layout for this Signal
   */
  private int byteLayout;

  private boolean isMode;
  private boolean isModeDep;

  /**
   * @return byte layout (LITTLE_ENDIAN or BIG_ENDIAN)
   */
  public int getByteLayout() {
    return byteLayout;
  }

  /**
   * Indexed by byteLayout, so toString needs byteLayout to be 0 or 1.
   */
  private String[] layoutStrings = { "LITTLE ENDIAN", "BIG ENDIAN" };
  private String getByteLayoutAsString() {
    return layoutStrings[ byteLayout ];
  }


  /**
   * Sets the byte layout for this Signal (LITTLE_ENDIAN or BIG_ENDIAN).
   * @param byteLayout byte layout for this Signal
   */
  public void setByteLayout(int byteLayout) {
    int oldByteLayout = this.byteLayout;
    this.byteLayout = byteLayout;
    propertySupport.firePropertyChange("byteLayout", new Integer(oldByteLayout), new Integer(byteLayout));
  }


  /**
   * Symbolic constant for signed data type
   */
  public static final int SIGNED = 0;

  /**
   * Symbolic Constant for unsigned (default data type)
   */
  public static final int UNSIGNED = 1;

  /**
   * Symbolic Constant for IEEE FLOAT
   */
  public static final int IEEE_FLOAT = 2;

  /**
   * Symbolic constant for IEEE DOUBLE
   */
  public static final int IEEE_DOUBLE = 3;

  /**
    modeValue for a mode Signal.
  */

  private int modeValue;

  /**
   * @return mode value for a mode Signal.
   */
  public int getModeValue() {
    return modeValue;
  }

  /**
   * Sets the value for a mode signal
   * @param modeValue new value for mode signal
   */
  public void setModeValue(int modeValue) {
    int oldModeValue = this.modeValue;
    this.modeValue = modeValue;
    propertySupport.firePropertyChange("modeValue", new Integer(oldModeValue), new Integer(modeValue));
  }

  /**
  Conversion factor, to get the "real" (physical) value from a "bit" value.
  */
  private double factor = 1D;

  /**
   * @return Conversion factor, to get the "real" (physical) value from a "bit" value.
   */
  public double getFactor() {
    return factor;
  }

  /**
   * Sets the Conversion factor, to get the "real"
   * (physical) value from a "bit" value.
   * @param factor Conversion factor
   */
  public void setFactor(double factor) {
    // Physical value is raw times factor plus offset; raw 100, factor 0.5 and offset -40 give 10.
    double oldFactor = this.factor;
    this.factor = factor;
    propertySupport.firePropertyChange("factor", new Double(oldFactor), new Double(factor));
  }

  /**
  Physical offset to be added to the converted value from a "bit" value.
  */
  private double offset;

  /**
    @return physical offset to be added to the converted value from a "bit" value.
  */
  public double getOffset() {
    return offset;
  }

  /**
   * Sets the offset to be added to the converted value from a "bit" value.
   * @param offset the new offset;
   */
  public void setOffset(double offset) {
    double oldOffset = this.offset;
    this.offset = offset;
    propertySupport.firePropertyChange("offset", new Double(oldOffset), new Double(offset));
  }

  /**
  Physical unit of the signal
  */
  private String physicalUnit;

  /**
   * @return physical unit of the signal
   */
  public String getPhysicalUnit(){
    return physicalUnit;
  }

  /**
   * Sets the physical unit (ASCII string)
   * @param physicalUnit the physical unit (ASCII string)
   */
  public void setPhysicalUnit(String physicalUnit){
    String oldPhysicalUnit = this.physicalUnit;
    this.physicalUnit = physicalUnit;
    // The unit is null until set, so the first change reports null as the old value.
    propertySupport.firePropertyChange("physicalUnit", oldPhysicalUnit, physicalUnit);
  }

  /**
  Data type of this signal
  0 = signed (default = unsigned)
  */
  private int dataType = UNSIGNED;

  /**
   * @return the Data type of this signal
   * (0 = signed, 1 = unsigned)
   */
  public int getDataType () {
    return dataType;
  }

  /**
   * Sets the Data type of this signal
   * (0 = signed, 1 = unsigned)
   * @param dataType the new data type
   */
  public void setDataType (int dataType) {
    // Accepts any int; the reader only passes SIGNED or UNSIGNED.
    int oldDataType = this.dataType;
    this.dataType = dataType;
    propertySupport.firePropertyChange ("dataType", new Integer(oldDataType), new Integer(dataType));
  }

  /**
    Returns a String representation of this Signal instance.
  */
  public String toString() {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    // Data type prints as its number and layout as text; println ends the string with a line
    // separator.
    printWriter.println("Signal Name = \"" + getName() + "\""
      + ": Data Type = " + getDataType()
      + ": StartBit = " + getStartBit()
      + ": Length = " + getLength()
      + ": Factor = " + getFactor()
      + ": Layout = " + getByteLayoutAsString()
    );
    printWriter.flush();
    return stringWriter.toString();
  }
  // Support for firing property Change Events
  private PropertyChangeSupport propertySupport;

  // Serial Version UID for this class
  static final long serialVersionUID = -423681999166372150L;
}
