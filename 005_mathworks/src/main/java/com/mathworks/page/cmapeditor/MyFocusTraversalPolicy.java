/*
 * Makes the component passed to the constructor the first to receive focus in every container, and
 * defers to the default policy whenever that component is null.
 */
package com.mathworks.page.cmapeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;

// Focus traversal policy whose first component is set explicitly

class MyFocusTraversalPolicy extends DefaultFocusTraversalPolicy
{
   private Component fFirstComponent = null;
   public MyFocusTraversalPolicy(Component c)
   {
      super();
      fFirstComponent = c;
   }

   public Component getFirstComponent()
   {
      return fFirstComponent;
   }

   public Component getFirstComponent(Container aContainer)
   {
      // Only this overload falls back to the default; the no-argument getter still returns null
      // when no component was given.
      return fFirstComponent != null ? fFirstComponent : super.getFirstComponent(aContainer);
   }
}
