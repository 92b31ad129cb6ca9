/*
 * Color-picking dialog that adds nothing of its own, passing an optional title to its superclass.
 */
package com.mathworks.mlwidgets.graphics;

/**
 * Dialog for color picking.
 */
public final class ColorDialog extends com.mathworks.widgets.color.ColorDialog  {
  public ColorDialog() {
    super();
  }
  public ColorDialog(String aDialogTitle) {
    super(aDialogTitle);
  }
}
