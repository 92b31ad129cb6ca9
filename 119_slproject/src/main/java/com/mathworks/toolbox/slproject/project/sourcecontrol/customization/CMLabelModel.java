/*
 * Holds a label's text and runs the change callback each time the text is replaced; subclasses
 * reuse dispatchChange so their own updates report through the same callback.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol.customization;

import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.util.labels.CMReadableLabel;

/**
 * A basic model of a {@link CMLabel}.
 */
public class CMLabelModel implements CMReadableLabel {
  private final Runnable fOnChange;
  /**
   * Volatile so text set by changeText on one thread is visible to getText on another without
   * locking.
   */
  private volatile String fText;

  public CMLabelModel(String text, Runnable onChange) {
    this.fText = text;
    this.fOnChange = onChange;
  }

  public void changeText(String text) {
    this.fText = text;
    dispatchChange();
  }

  @Override
  public String getText() {
    return fText;
  }

  protected void dispatchChange() {
    fOnChange.run();
  }
}
