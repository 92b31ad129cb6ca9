/*
 * Adds an icon, an enabled flag and a fixed action to the label model; each setter stores its
 * value first and then calls the inherited dispatchChange, so the callback sees the new state.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol.customization;

import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;

import javax.swing.Icon;

public class CMWidgetModel extends CMLabelModel implements CMWidget {
  private volatile Icon fIcon;
  private final CoreAction fAction;
  private volatile boolean fIsEnabled;

  public CMWidgetModel(String text, Icon icon, CoreAction action, Runnable onChange) {
    super(text, onChange);
    fIcon = icon;
    fAction = action;
    // Widgets begin enabled until setEnabled(false) is called.
    fIsEnabled = true;
  }

  public void changeIcon(Icon icon) {
    fIcon = icon;
    dispatchChange();
  }

  public void setEnabled(boolean enabled) {
    fIsEnabled = enabled;
    dispatchChange();
  }

  public CoreAction getAction() {
    return fAction;
  }

  /**
   * The ID is the action's runtime class name, so widgets built with actions of the same class
   * share an ID.
   */
  public String getID() {
    return fAction.getClass().getName();
  }

  public Icon getIcon() {
    return fIcon;
  }

  public boolean isEnabled() {
    return fIsEnabled;
  }
}
