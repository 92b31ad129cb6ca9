package com.mathworks.widgets.prefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the navigation listeners of a PrefsNavigator and tells them about each node it displays.
 */
public abstract class AbstractPrefsNavigator implements PrefsNavigator {
   private final List<PrefsNavigationListener> fListeners =
      new CopyOnWriteArrayList<PrefsNavigationListener>();

   public void addNavigationListener(PrefsNavigationListener l) {
      fListeners.add(l);
   }

   public void removeNavigationListener(PrefsNavigationListener l) {
      fListeners.remove(l);
   }

   protected void fireNodeDisplayed(PrefsNode node) {
      PrefsNavigationEvent event = new PrefsNavigationEvent(this, node);
      for (PrefsNavigationListener l : fListeners) {
         l.nodeDisplayed(event);
      }
   }
}
