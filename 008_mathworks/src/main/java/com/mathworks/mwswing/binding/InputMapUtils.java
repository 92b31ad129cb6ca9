package com.mathworks.mwswing.binding;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * InputMapUtils is a utility-class for getting information on
 * where InputMap-keystrokes are enabled within a {@link Component} and that
 * Component's hierarchy of ancestors.
 */
public class InputMapUtils {
	
	/** There should be no operations in this utility class. */
	private InputMapUtils() { }
	
	/**
	 * Checks whether a component has an enabled binding for the keystroke in
	 * its WHEN_FOCUSED input map. If not, the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
	 * map of the component and then of every ancestor component is checked.
	 * @param component a component
	 * @param incomingStroke a keystroke
	 * @return whether component and its ancestors have keystroke in the proper input maps
	 */
	public static boolean hasEnabledBinding(Component component, KeyStroke incomingStroke) {
		// WHEN_FOCUSED is checked on the component alone. The ancestor loop starts with the
		// component itself, and WHEN_IN_FOCUSED_WINDOW maps are never checked.
		if (InputMapUtils.hasEnabledBinding(component, incomingStroke,
		                              JComponent.WHEN_FOCUSED)) {
			return true;			
		}
		
		Component currentComponent = component;
		while (currentComponent != null) {
			// A binding to a disabled action returns false at that level, and the search continues
			// to the next ancestor.
			if (InputMapUtils.hasEnabledBinding(currentComponent, incomingStroke,
			                               JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)) {
				return true;
			}
			currentComponent = currentComponent.getParent();
		}		
		
		return false;
	}
	
	/**
	 * Checks whether the input map of a component for the given condition
	 * binds the keystroke to an enabled action.
	 * 
	 * @param component a component to check
	 * @param incomingStroke a keystroke
	 * @param condition the condition, i.e. a static constant in {@link JComponent}
	 *                    used to get the appropriate {@link javax.swing.InputMap}
	 * @return whether component has keybinding in the specified input map
	 */
	public static boolean hasEnabledBinding(Component component, KeyStroke incomingStroke, int condition) {
		// Components that are not JComponents never count as bound. A stroke whose key has no
		// entry in the ActionMap also counts as unbound.
		if (component instanceof JComponent) {
			JComponent bandComponent = (JComponent)component;
			
			InputMap map = bandComponent.getInputMap(condition);
			Object expected = map.get(incomingStroke);
			if (expected != null) {
				Action action = bandComponent.getActionMap().get(expected);
				if (action != null) {
				    return action.isEnabled();
				}
			}
		}
		return false;
	}
}
