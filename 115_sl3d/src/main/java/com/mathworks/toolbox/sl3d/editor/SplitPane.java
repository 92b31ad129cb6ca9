/*
 * Builds a three-region layout: this outer vertical split holds an inner horizontal split
 * (topPane) on top and one component at the bottom. Callers fill the regions through addToLeftTop,
 * addToRightTop and addToBottom. The "vertical divider" methods act on the inner split, whose
 * divider is the upright bar between the two top components. Both split panes are made unfocusable
 * and lose the "toggleFocus" action. A property listener copies each new outer divider location
 * into the height of the top-right component.
 */
package com.mathworks.toolbox.sl3d.editor;

import com.mathworks.mwswing.MJSplitPane;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.JSplitPane;

public class SplitPane extends MJSplitPane {
    MJSplitPane topPane;

    public SplitPane(){
        super(JSplitPane.VERTICAL_SPLIT);
        setOneTouchExpandable(true);
		
		topPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		topPane.setOneTouchExpandable(true);
		
		// The "top" constraint places the inner split in the outer pane's top slot.
		addImpl(topPane, "top", 0);
		
		setFocusable(false);
		topPane.setFocusable(false);
		
		// The action is removed from the parent action map; when no parent map is set, the step is
		// skipped.
		ActionMap am = this.getActionMap().getParent();
		if(am != null) am.remove("toggleFocus");
		
		am = topPane.getActionMap().getParent();
		if(am != null) am.remove("toggleFocus");

		addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent e){
				String prop = e.getPropertyName();
				
				if(prop.equals("dividerLocation")){
					Component c = topPane.getRightComponent();
					// the right component may not have been set yet
					if(c == null) return;
					Dimension d = c.getSize();
					// The width is kept and only the height changes; for example, moving the outer
					// divider to 200 gives the top-right component a height of 200.
					d.height = (Integer)e.getNewValue();
					c.setSize(d);
				}
			}
		});
    }

	public void addToRightTop(Component c){
		// A zero minimum size lets a divider collapse the region completely. Null is accepted here
		// and clears the slot, while addToLeftTop and addToBottom dereference their argument.
		if(c != null) c.setMinimumSize(new Dimension(0,0));
		topPane.setRightComponent(c);
	}

	public Component getRightTopComponent(){
		return topPane.getRightComponent();
	}
	
	public void addToLeftTop(Component c){
		c.setMinimumSize(new Dimension(0,0));
		topPane.setLeftComponent(c);
	}

	public void addToBottom(Component c){
		c.setMinimumSize(new Dimension(0,0));
		addImpl(c, "bottom", 0);
	}
	
	public void setVerticalDividerLocation(double loc){
		topPane.setDividerLocation(loc);
	}

	public void setVerticalDividerLocation(int loc){
		topPane.setDividerLocation(loc);
	}
	
	public int getVerticalDividerLocation(){
		return topPane.getDividerLocation();
	}

	public void setVerticalResizeWeight(double weight){
		topPane.setResizeWeight(weight);
	}
}
