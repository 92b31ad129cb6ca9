package com.mathworks.toolbox.coder.widgets;

import javax.swing.Icon;

/**
 * An interface that provides the context for the result of the Object methods
 * for a CustomComboBox's inserted entities.
 *
 */
public interface CustomComboModelContext<T> {
  /**
   * The name that will be shown for the object in the cell renderer.
   */
  public String getName( final Object o);


  /**
   * The text shown in the closed combo box itself, where the renderer is called with index -1.
   */
  public String getShortName( final Object o);


  /**
   * Icon associated with a particular row item.
   */
  public Icon getIcon( final Object o);


  /** @return Text for the object that will be shown when the combo box is popped-up. */
  public String getDescription( final Object o);
}
