package com.mathworks.toolbox.coder.nwfa.start;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Presentation for a {@link WidgetList}. A {@code WidgetListPresenter} creates the components
 * used to display and edit the items of a {@code WidgetList} driven by a {@link WidgetListModel}.
 *
 */
public interface WidgetListPresenter<T> {
  /**
   * Set the given list as the list that will be presentated.
   */
  void setWidgetList(WidgetList<T> list);

  /**
   * Returns a {@code Component} that represents the given {@code Object}. This is used to render
   * list items inside the corresponding {@link WidgetList}.
   */
  Component createItemWidget(T item);

  /**
   * Deletes a given {@code Object}'s representing child from its parent {@code Container}, if
   * changes to index values have not invalidated this reference. This method must conform to the
   * same standards as {@link java.awt.Container#remove(java.awt.Component)}.
   */
  void deleteItemWidget(T item);

  /**
   * Returns an editor for assigning a value to the given item of a {@link WidgetList}.
   */
  Component checkoutEditor(T item);

  /**
   * Invoked when a specific item is no longer being edited.
   */
  void checkinEditor(T item);

  /**
   * Create a button that will allow a user to add items to a list.
   */
  Component createAddButton(Runnable addAction);

  /**
   * Set whether the presentation of a list signals actions may be performed.
   */
  void setEnabled(boolean enabled);

  /**
   * Create a button that will allow a user to remove items from a list.
   */
  Component createRemoveButton(Runnable removeAction);

  /**
   * Returns a fully functional {@code HeadingWidget} instance that will be added to the
   * corresponding {@link WidgetList}.
   */
  HeadingWidget createHeadingWidget(T item);

  /**
   * Returns a {@code JComponent} that contains all {@link Component}s that represent items of the
   * corresponding {@link WidgetList}.
   */
  JComponent createRowContainer();

  /**
   * Returns the action components for the given item.
   */
  List<Component> getItemActions(T item);

  /**
   * Row header component for the list. The interface does not say whether a new component is
   * created per call.
   */
  Component getRowHeader();

  JButton createScrollButton(boolean scrollForward);

  /**
   * Paints the header of container with g, restricted to the given bounds.
   */
  void paintHeaderContainer(Component container, Graphics2D g, Rectangle bounds);

  void headerExpansionNotify();

  Component createTitleComponent();


  /**
   * Returned by createHeadingWidget for a single item. Its index can be updated after creation
   * through setCurrentIndex.
   */
  interface HeadingWidget {
    Component getComponent();

    void setCurrentIndex(int index);
  }
}
