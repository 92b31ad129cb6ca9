package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Static methods for doing things to components
 */
public class ComponentUtils {

  /**
   * Not instantiable
   */
  private ComponentUtils(){}

  /**
   * Returns true if child is a contained within the parent component,
   * either directly or indirectly, or if child equals parent
   */
  public static boolean isChild(Component parent, Component child) {
    // Recurses up through parent's own ancestor chain, comparing each one with child. Reaching a
    // null parent ends the search with false.
    return (child != null && parent != null &&
            (child.equals(parent) || isChild(parent.getParent(), child)));
  }

  /**
   * Calls setEnabled(enable) on child using recursion to change all
   * of a component's sub components' enable state.
   */
  public static void setComponentEnabled(Container child, boolean enable) {
    child.setEnabled(enable);

    for (Component aChild : child.getComponents()) {
      // Only JComponents are recursed into. Other AWT containers are disabled themselves, but
      // their children are left unchanged.
      if (aChild instanceof JComponent)
        setComponentEnabled((Container) aChild, enable);
      else
        aChild.setEnabled(enable);
    }
  }

  /**
   * Gets the &quot;actual&quot; background color behind a component, by checking
   * up the parent hierarchy, starting with the specified component.
   * @param component the component at which to start
   * @return the &quot;actual&quot; background color behind a component
   */
  public static Color getActualBackgroundColor(Component component) {
    for (; component != null; component = component.getParent()) {
      // Only an opaque component whose background was explicitly set counts. If no ancestor
      // qualifies, the Look and Feel panel background is returned.
      if (component.isOpaque() && component.isBackgroundSet())
        return component.getBackground();
    }

    return UIManager.getColor("Panel.background");
  }

  /**
   * Recursively search a Component containment hierarchy for any heavyweight components
   *
   * @param component - Component to search
   * @return whether any heavyweight components were found
   */
  public static boolean hasAnyHeavyweights(Component component)
  {
    // A Window is heavyweight itself but is treated like a lightweight root here, so only its
    // contents are searched. Any other heavyweight returns true at once.
    if (component instanceof Window || component.isLightweight())
    {
      if (component instanceof Container)
      {
        Container c = (Container)component;
        int count = c.getComponentCount();
        for (int i = 0; i < count; i++)
        {
          if (hasAnyHeavyweights(c.getComponent(i)))
            return true;
        }
      }
      return false;
    }
    return true;
  }
}
