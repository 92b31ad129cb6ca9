package com.mathworks.toolbox.coder.nwfa.start;

import javax.swing.DefaultListModel;

/**
 * Model for use with a {@link WidgetList}. A {@link WidgetListPresenter} will determine the
 * behavior of widget items.
 * 
 */
public abstract class WidgetListModel<T> extends DefaultListModel<T> {
  /**
   * Inserts and initializes a new data item to the model based on the
   * {@link WidgetListPresenter} of the associated {@link WidgetList}. The model should already have
   * been configured for use by a specific {@code WidgetList}.
   */
  public abstract void addNewEntry();
}
