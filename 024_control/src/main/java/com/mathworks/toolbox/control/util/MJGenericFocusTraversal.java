package com.mathworks.toolbox.control.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Generic focus traversal policy.
 */
public class MJGenericFocusTraversal extends FocusTraversalPolicy {
    private Component [] componentList;
    private Component defaultComponent;
    private Component firstComponent;
    private Component lastComponent;

    public MJGenericFocusTraversal(Component [] newItems) {
		componentList = newItems;
	}

    public void setComponentList(Component [] newItems) {
		componentList = newItems;

		defaultComponent = null;
		firstComponent = null;
		lastComponent = null;
	}
    public void setFirstComponent(int index) {firstComponent = getTravComponent(index);}
    public void setLastComponent(int index) {lastComponent = getTravComponent(index);}
    public void setDefaultComponent(int index) {defaultComponent = getTravComponent(index);}

    public Component getComponentAfter(Container root, Component comp) {
		Component returnComp = null;
		int i = 0;
		boolean foundComp = false;

		while (!foundComp && i < componentList.length) {
			if (comp.equals(componentList[i++]))
				foundComp = true;
		}

		if (foundComp) {
// return next component
			int index = i%componentList.length;
			if (componentList[index].isEnabled())
				returnComp = componentList[index];
			else
				returnComp = getNextEnabled(index, true);
		} else {
// focus is outside of list...don't care where it goes
// send it to the Default position
			returnComp = getDefault();
		}

		return (returnComp);
	}
    public Component getComponentBefore(Container root, Component comp) {
		Component returnComp = null;
		int i = componentList.length - 1;
		boolean foundComp = false;

		while (!foundComp && i>= 0) {
			if (comp.equals(componentList[i--]))
				foundComp = true;
		}

		if (foundComp) {
// return previous component
			int index = (i<0)? componentList.length - 1 : i;

			if (componentList[index].isEnabled())
				returnComp = componentList[index];
			else
				returnComp = getNextEnabled(index, false);
		} else {
// focus is outside of list...don't care where it goes
// send it to the DefaultComponent
			returnComp = getDefault();
		}

		return (returnComp);
	}
    public Component getDefaultComponent(Container root) {;return getDefault();	}
    public Component getLastComponent(Container root) {
		if (lastComponent == null)
			return (componentList[componentList.length - 1]);
		else
			return (lastComponent);
	}
    public Component getFirstComponent(Container root) {
		if (firstComponent == null)
			return (componentList[0]);
		else
			return (firstComponent);
	}

    private Component getDefault() {
		if (defaultComponent == null)
			return (componentList[0]);
		else
			return (defaultComponent);
    }

// returns the component at index, or null if index is out of range
    private Component getTravComponent(int index) {
		Component newRef = null;

		if ((index >= 0) && (index < componentList.length))
			newRef = componentList[index];

		return newRef;
	}

// returns next enabled Component in list
    private Component getNextEnabled(int newIndex, boolean forwardTraverse) {
		Component returnComp = null;
		int j = 0;
		boolean gotIt = false;

		while (!gotIt && j < componentList.length) {
			if (componentList[newIndex].isEnabled()) {
				gotIt = true;
			} else {
				j++;
				if (forwardTraverse)
// traverse forward down list
					newIndex= (newIndex + 1)%componentList.length;
				else
// traverse backwards up list
					newIndex= (newIndex == 0)? componentList.length - 1 : newIndex - 1;
			}
		}

		return(componentList[newIndex]);
    }

}
