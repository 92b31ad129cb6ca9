/*
 * Carries a PrefsNode from a PrefsNavigator, which is recorded as the event source.
 */
package com.mathworks.widgets.prefs;

import java.util.EventObject;

public class PrefsNavigationEvent extends EventObject {
   private final PrefsNode node;

   public PrefsNavigationEvent(PrefsNavigator source, PrefsNode node) {
      super(source);
      this.node = node;
   }

   public PrefsNode getNode() {
      return node;
   }
}
