package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolstrip.components.PopupListener;

import javax.swing.Action;

/**
 * Represents an {@link Action} that provides a popup menu.
 */
public interface ActionWithPopupMenu extends Action {
  /**
   * Display the popup menu associated with this action.
   * @param callback the callback used to show the popup.
   */
  void showPopup(PopupListener.PopupCallback callback);
}
