package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

public class MouseUtils {
    /**
     * Analyze a mouse event and determine if it qualifies as a double-click event.
     *
     * @param mouseEvent  MouseEvent to analyze.
     * @return true if the specified MouseEvent represents a double-click event.
     */
    public static boolean isDoubleClickEvent(MouseEvent mouseEvent) {
        boolean result = false;
        // Exactly two clicks is required, so a third click returns false. A second click that is a
        // Macintosh popup trigger does not count.
        if (mouseEvent.getClickCount() == 2) {
            if (!MJUtilities.isMacintoshPopupTrigger(mouseEvent)) {
                result = true;
            }
        }
        return result;
    }
}
