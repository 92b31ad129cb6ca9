package com.mathworks.toolbox.images;

import java.awt.Cursor;

/**
 This ModeHandler object does nothing but set the cursor to "default".
 */
public class DefaultModeHandler extends AbstractModeHandler {

  /**
   * Constructor
   * @param scrollPane	view window
   */
  public DefaultModeHandler(ImageScrollPane scrollPane) {
    super(scrollPane);
  }

  /**
   * The cursor is set on the scroll pane's client component, not on the scroll pane itself.
   */
  public void setCursor() {
    getScrollPane().getClient().setCursor(Cursor.getDefaultCursor());
  }

}
