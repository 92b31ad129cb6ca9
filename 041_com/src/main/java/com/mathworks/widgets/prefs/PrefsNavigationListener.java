/*
 * Listener interface whose one method receives a PrefsNavigationEvent for a displayed node.
 */
package com.mathworks.widgets.prefs;

import java.util.EventListener;

public interface PrefsNavigationListener extends EventListener {
   void nodeDisplayed(PrefsNavigationEvent event);
}
