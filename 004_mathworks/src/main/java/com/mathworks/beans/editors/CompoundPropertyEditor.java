package com.mathworks.beans.editors;

/**
 * This interface should be implemented by the editors of type that
 * need to be introspected to build up a list of JavaBean properties.
 * This is used, for example, in the Property Editor.
 */
public interface CompoundPropertyEditor {
  /**
   * callback for the expand button of the property in the Property
   * Editor.
   * @return true if I want to be made expandable with the "+"
   */
  boolean isTopLevelEditable();
  /**
   * get the value that the PropertyBrowser needs to introspect.
   */
  Object getIntrospectableValue();
  /**
   * set back the value of my corresponding property after
   * modification by a subproperty
   */
  void setIntrospectableValue(Object objToIntrospect);
}
