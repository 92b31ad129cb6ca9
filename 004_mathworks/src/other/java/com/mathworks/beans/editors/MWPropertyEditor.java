package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;

/**
  An interface that provides the functionality of EnhancedPropertyEditor as well
  as additional capabilities.
  **/
public interface MWPropertyEditor
{
  /**
   * Indicates this editor has customized rendering for the property icon.
   * returns Image - if this editor provides custom rendering for the property
   * icon this will return the icon it renders with.  If null is returned
   * then there is no custom icon.
   */
  public Image getIcon();

  /**
   * This method is used to allow fonts and colors that the editor returns to be
   * appropriate for the environment that the Editor is being used in.
   */
  public void setFrame(Frame f);

  /**
   * Enables the user to pass a JavaBean instance to a property editor that
   * can use it to perform additional customizations to the editors behaviour.
   * The editor should not make a copy of this object it should directly use
   * the object that is passed into it.
   */
  public void setEditObject(Object instance);

  /**
   * Determines whether the data for this editor can be modified with
   * a call to setData(Object).
   */
  public boolean hasAttachedData();

  /**
   * Returns a String key for the data for this editor.  The component
   * storing or requesting the info should know what to do with the information
   * for this editor.
   */
  public String getDataKey();

  /**
   * Sets the data for this editor.
   */
  public void setData(Object o);

  /**
   * <code>true</code> if this editor is capable of providing custom GUI
   * editing in a pop-up dialog.
   */
  public boolean canExpand();

  /**
   * <code>true</code> if this editor can edit in place (for example,
   * in a table cell),
   */
  public boolean supportsInPlaceEditing();

  /**
   * If this editor <code>canExpand</code>, may the top-level value be edited
   * in place while its subvalues are edited in an expanded dialog?
   */
  public boolean isTopLevelEditable();

  /**
   * <p>By default returns getValue() but can be overridden to return a
   * composite value used by the property sheet.</p>
   *
   * @return Object The value for this property
   */
  public Object getIntrospectableValue();

  /**
   * <p>This method is used by the property sheet to set the value of the
   * property.  The value is usually set using setValue.  This method allows
   * the editor writer to cause the property to be updated in the correct
   * fashion.</p>
   *
   * @param value Object The new value for this property
   */
  public void setIntrospectableValue(Object value);

  /**
   * Determines whether this editor can be applied
   */
  public boolean canApply();

  /**
   * Applies the value in the editor
   */
  public void apply();
}
