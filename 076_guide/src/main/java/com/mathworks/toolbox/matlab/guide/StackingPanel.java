package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.MWPanel;
import com.mathworks.toolbox.matlab.guide.palette.ControlFactory;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LayoutWrapperOwner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.SwingUtilities;

/**
 * This panelis aware of the structure of the layers within the
 * figure. It is used to implement the canvas (RuntimeArea), which
 * requires layering capabilities.
 */

public class StackingPanel extends MWPanel implements LayoutStackingArea {
	//Constructor
	public StackingPanel() {
		// Call superclass's constructor
		super();
		
		// Set the layout of MWPanel to be our custom layout
		setLayout(new CustomLayout());
		
		// Set the default font to match matlab behaviour
		setFont(ControlFactory.getDefaultFont());
		
		// Makes room for as many components as layers in figure
		for (int nCount = 0; nCount < LayoutWrapperOwner.getNumberOfLayers(); nCount++) {
			// One layer per figure layer. AWT draws lower component indices on top, so component 0
			// is the topmost layer, hence the reversed order in addToLayer.
			add(new StackingLayer ("Stacking Layer " + nCount));
		}	
	}
	
	/*
	 * This method overrides repaint to not do anything when the
	 * component is not visible.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height)
	{
		// Repaint requests are dropped while the panel is hidden.
		if(isVisible())
			super.repaint(tm, x, y, width, height);
	}
	
	/*
	 * This method overrides isShowing and always reports the
	 * panel as showing.
	 */
	@Override
	public boolean isShowing() 
	{
		return true;
	}
	
	
	/**
	 * Add widget to its correct layer in the runtimeArea
	 * @param wrapper the widget's wrapper
	 * @param index where to place it
	 */
	public void addToLayer(final LOControlWrapper wrapper, final int index)
	{
		// Layers are stored in reverse order within the StackingPanel
		final int layer = LayoutWrapperOwner.getNumberOfLayers() - 1 -
		LayoutWrapperOwner.getLayerIndexOfWrapper(wrapper);
		
		// The layer index is computed on the calling thread. The control is checked when the
		// runnable runs, so a control cleared before then is skipped.
		Runnable addHelper = new Runnable() 
		{
			public void run()
			{
				if (wrapper.getControl() == null)
					return;
				// Relies on the layers being the only children. Example: with 3 layers, a wrapper
				// in layer index 0 goes into component 2.
				Container layerContainer = (Container) getComponent(layer);
				// AWT accepts -1 to append, or 0 up to the layer's component count. Any other
				// index throws IllegalArgumentException.
				layerContainer.add(wrapper.getControl(), index);
				StackingPanel.this.validate();
				StackingPanel.this.repaint();		
			}
		};
		if(SwingUtilities.isEventDispatchThread()) {
			addHelper.run();
		} else {
			SwingUtilities.invokeLater(addHelper);
		}		
	} // addToLayer
	
	public void removeFromLayer(final LOControlWrapper wrapper) {
		Runnable addHelper = new Runnable() 
		{
			public void run()
			{
				// Removes from whatever container currently holds the control, so no layer index
				// is needed. It does nothing if the control is not attached.
				if (wrapper.getControl() == null || (wrapper.getControl().getParent() == null))
					return;
				wrapper.getControl().getParent().remove(wrapper.getControl());
				StackingPanel.this.validate();
				StackingPanel.this.repaint();
			}
		};
		if(SwingUtilities.isEventDispatchThread()) {
			addHelper.run();
		} else {
			SwingUtilities.invokeLater(addHelper);
		}
	} //removeFromLayer

	/**
	 * StackingLayer emulates a transparent background for any component it 
	 * might contain.
	 */
	protected static class StackingLayer extends Container {
		//Constructor
		StackingLayer (String name) {
			// With a null layout, children keep whatever bounds they are given.
			super();
			
			// Set the component's name
			setName(name);
			
			// We do our own layout here, so set layout to null
			setLayout(null);
		} // StackingLayer constructor
		
	} //StackingLayer
	
	//CustomLayout handles the width and height of the StackingPanel.
	private static class CustomLayout implements LayoutManager {
		public CustomLayout() {
			super();
		} // CustomLayout constructor
		
		/**
		 * Nothing to track, since every method reads the children directly.
		 */
		public void addLayoutComponent(String name, Component comp) {
			
		} //addLayoutComponent
		
		public void removeLayoutComponent(Component comp) {
			
		} // removeLayoutComponent
		
		/**
		 * Each dimension is the largest across the layers, taken separately. Example: 100x50 and
		 * 80x70 give 100x70. An empty panel gives 0x0.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			int tWidth = 0, tHeight = 0, nLen = parent.getComponentCount();
			int width, height;
			
			// Get the preferred bounds of the components
			for (int count = 0; count < nLen; count++) {
				// current component
				Component currComp = parent.getComponent(count);
				width = currComp.getPreferredSize().width;
				height = currComp.getPreferredSize().height;
				// Set the preferred of the first component
				if (count == 0) {
					tWidth = width;
					tHeight = height;
				} else { // Keep the largest of all bounds
					tWidth = width > tWidth ? width : tWidth;
					tHeight = height > tHeight ? height : tHeight;
				}
			}
			return new Dimension(tWidth, tHeight);
		}  // preferredLayoutSize
		
		/**
		 * Each dimension is the smallest across the layers. An empty panel gives 0x0.
		 */
		public Dimension minimumLayoutSize(Container parent) {
			int tWidth = 0, tHeight = 0, nLen = parent.getComponentCount();
			int width, height;
			for (int count = 0; count < nLen; count++) {
				Component currComp = parent.getComponent(count);
				width = currComp.getMinimumSize().width;
				height = currComp.getMinimumSize().height;
				if (count == 0) {
					tWidth = width;
					tHeight = height;
				} else {
					tWidth = width < tWidth ? width : tWidth;
					tHeight = height < tHeight ? height : tHeight;
				}
			}
			return new Dimension(tWidth, tHeight);
		} // minimumLayoutSize
		
		// Every component fills the whole container
		public void layoutContainer(Container parent)
		{
			// Every layer covers the whole panel at (0, 0), so the layers overlap exactly.
			Dimension parentSize = parent.getSize();
			int nLen = parent.getComponentCount();
			for (int count = 0; count < nLen; count++)
			{
				Component currComp = parent.getComponent(count);
				currComp.setLocation(0, 0);
				currComp.setSize(parentSize.width, parentSize.height);
			}			
		} // layoutContainer
		
	} // CustomLayout
} // StackingPanel
