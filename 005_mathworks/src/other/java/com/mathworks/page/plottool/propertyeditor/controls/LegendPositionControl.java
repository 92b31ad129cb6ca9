/*
 * A legend-position editor made of a clickable map of sixteen position regions, with Best,
 * BestOutside and manual radio buttons beneath it. Each value is the Integer index of a name in
 * valueMap. Selecting a radio button pushes its index into the selector. When the selector reports
 * a value through onValueChanged, the matching button is selected. forwardEventsToSelector is
 * cleared during that sync, so the buttons do not feed the value straight back. getDisplayedValue
 * always reads the selector.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.event.CellEditorListener;

public class LegendPositionControl extends PropertyControl {

	// Member fields.
	protected LegendPositionSelector fSelector = new LegendPositionSelector();

	protected MJRadioButton fBestBtn = new MJRadioButton(
						PropertyEditorResources.getBundle().getString(
							"LegendPositionControl.value.best"));	// NON-NLS-1

	protected MJRadioButton fBestOutsideBtn = new MJRadioButton(
						PropertyEditorResources.getBundle().getString(
							"LegendPositionControl.value.bestoutside"));	// NON-NLS-1

	protected MJRadioButton fManualBtn = new MJRadioButton(
						PropertyEditorResources.getBundle().getString(
							"LegendPositionControl.value.manual"));	// NON-NLS-1

	/**
	 * This button is put in the group but never laid out. Selecting it clears the three visible
	 * buttons, which stands for "a map region is chosen".
	 */
	protected MJRadioButton fSelectorBtn = new MJRadioButton("Selector");

	protected ButtonGroup fButtonGroup = new ButtonGroup();

	// Constructors.
	public LegendPositionControl() {
		super();
		constructorHelper();
	}

	public LegendPositionControl(String name, CellEditorListener listener) {
		super(name, listener);
		constructorHelper();
	}

	private void constructorHelper() {
		fButtonGroup.add(fBestBtn);
		fButtonGroup.add(fBestOutsideBtn);
		fButtonGroup.add(fManualBtn);
		fButtonGroup.add(fSelectorBtn);

		// Only SELECTED events act, so the deselect event of the previous button does nothing.
		// Best maps to index 16, BestOutside to 17 and none to 18.
		fBestBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (forwardEventsToSelector)
						fSelector.setSelectedItem(fSelector.valueFor("Best"));
				}
			}
		});
		fBestOutsideBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (forwardEventsToSelector)
						fSelector.setSelectedItem(fSelector.valueFor("BestOutside"));
				}
			}
		});
		fManualBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (forwardEventsToSelector)
						fSelector.setSelectedItem(fSelector.valueFor("none"));
				}
			}
		});

		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(fBestBtn);
		buttonBox.add(Box.createHorizontalStrut(20));
		buttonBox.add(fBestOutsideBtn);
		buttonBox.add(Box.createHorizontalStrut(20));
		buttonBox.add(fManualBtn);

		MJPanel content = new MJPanel(new BorderLayout());
		content.add(fSelector, BorderLayout.CENTER);
		content.add(buttonBox, BorderLayout.SOUTH);

		setCustomEditor(content);
	}

	// Extension of common position selector.
	class LegendPositionSelector extends AbstractPositionSelector {
		/**
		 * Every region is 18 by 10 pixels. Each column step is 18 + 11 = 29 and each inner row
		 * step is 10 + 6 = 16.
		 */
		private int fRegionWidth = 18;
		private int fRegionHeight = 10;

		// Constructor
		public LegendPositionSelector() {
			super();
			// Create and add regions
			int horizontalSpacing = 11;
			int horizontalMargin = 5;
			int verticalMargin = 5;
			int verticalSpacing = 6;
			int outsideSpacing = 4;
			// The worked coordinates are x1 = 34, x2 = 63, x3 = 92, x4 = 121, and y1 = 19, y2 =
			// 25, y3 = 41, y4 = 57, y5 = 63. Columns x1 to x3 and rows y2 to y4 form the inner
			// grid. Column 5 and x4 hold the side-outside regions.
			int x1 = horizontalMargin;
			x1 += fRegionWidth + horizontalSpacing;
			int x2 = x1;
			x2 += fRegionWidth + horizontalSpacing;
			int x3 = x2;
			x3 += fRegionWidth + horizontalSpacing;
			int x4 = x3;
			x4 += fRegionWidth + horizontalSpacing;
			int y1 = verticalMargin;
			y1 += fRegionHeight + outsideSpacing;
			int y2 = y1+verticalSpacing;
			int y3 = y2;
			y3 += fRegionHeight + verticalSpacing;
			int y4 = y3;
			y4 += fRegionHeight + verticalSpacing;
			int y5 = y4+verticalSpacing;

			Dimension regionSize =
				new Dimension(fRegionWidth, fRegionHeight);

			// NorthOutside sits at the top margin, y = 5, above the inner grid.
			addRegion(new SelectableRegion(getStr("northoutside"),	// NON-NLS-1
											valueFor("NorthOutside"),	// NON-NLS-1
											regionSize, x2, verticalMargin));
			addRegion(new SelectableRegion(getStr("northwestoutside"),	// NON-NLS-1
											valueFor("NorthWestOutside"),	// NON-NLS-1
										   regionSize, horizontalMargin, y1));
			addRegion(new SelectableRegion(getStr("northwest"),	// NON-NLS-1
											valueFor("NorthWest"),	// NON-NLS-1
										   regionSize, x1, y2));
			addRegion(new SelectableRegion(getStr("north"),	// NON-NLS-1
											valueFor("North"),	// NON-NLS-1
										   regionSize, x2, y2));
			addRegion(new SelectableRegion(getStr("northeast"),	// NON-NLS-1
											valueFor("NorthEast"),	// NON-NLS-1
										   regionSize, x3, y2));
			addRegion(new SelectableRegion(getStr("northeastoutside"),	// NON-NLS-1
											valueFor("NorthEastOutside"),	// NON-NLS-1
											regionSize, x4, y1));
			addRegion(new SelectableRegion(getStr("westoutside"),	// NON-NLS-1
											valueFor("WestOutside"),	// NON-NLS-1
										   regionSize, horizontalMargin, y3));
			addRegion(new SelectableRegion(getStr("west"),	// NON-NLS-1
											valueFor("West"),	// NON-NLS-1
										   regionSize, x1, y3));
			addRegion(new SelectableRegion(getStr("east"),	// NON-NLS-1
											valueFor("East"),	// NON-NLS-1
										   regionSize, x3, y3));
			addRegion(new SelectableRegion(getStr("eastoutside"),	// NON-NLS-1
											valueFor("EastOutside"),	// NON-NLS-1
										   regionSize, x4, y3));
			addRegion(new SelectableRegion(getStr("southwestoutside"),	// NON-NLS-1
											valueFor("SouthWestOutside"),	// NON-NLS-1
										   regionSize, horizontalMargin, y5));
			addRegion(new SelectableRegion(getStr("southwest"),	// NON-NLS-1
											valueFor("SouthWest"),	// NON-NLS-1
											regionSize, x1, y4));
			addRegion(new SelectableRegion(getStr("south"),	// NON-NLS-1
											valueFor("South"),	// NON-NLS-1
										   regionSize, x2, y4));
			addRegion(new SelectableRegion(getStr("southeast"),	// NON-NLS-1
										   valueFor("SouthEast"),	// NON-NLS-1
										   regionSize, x3, y4));
			addRegion(new SelectableRegion(getStr("southeastoutside"),	// NON-NLS-1
										   valueFor("SouthEastOutside"),	// NON-NLS-1
										   regionSize, x4, y5));
			// SouthOutside sits at y = 63 + 10 + 4 = 77, mirroring NorthOutside below the grid.
			addRegion(new SelectableRegion(getStr("southoutside"),// NON-NLS-1
										   valueFor("SouthOutside"),	// NON-NLS-1
										   regionSize, x2, y5+fRegionHeight+outsideSpacing));
		}

		private String getStr (String lbl) {
			return PropertyEditorResources.getBundle().getString(
				"LegendPositionControl.value." + lbl);
		}

		/**
		 * These sizes are fixed. The inner grid spans x 34–110 and y 25–67, inside the inner
		 * rectangle of x 28–115 and y 19–73. The outside regions lie between that rectangle and
		 * the outer one. Region coordinates and these rectangles have to change together.
		 */
		public Dimension getOverallSize() {
			return new Dimension(145, 95);
		}

		public Rectangle getOuterRect() {
			return new Rectangle(0, 0, 143, 92);
		}

		public Rectangle getInnerRect() {
			return new Rectangle(28, 19, 87, 54);
		}

		/**
		 * The array position is the stored value, so reordering or inserting names changes the
		 * Integer every existing value maps to.
		 */
		protected String[] valueMap = {
				"North",
				"South",
				"East",
				"West",
				"NorthEast",
				"SouthEast",
				"NorthWest",
				"SouthWest",
				"NorthOutside",
				"SouthOutside",
				"EastOutside",
				"WestOutside",
				"NorthEastOutside",
				"SouthEastOutside",
				"NorthWestOutside",
				"SouthWestOutside",
				"Best",
				"BestOutside",
				"none"
		};

		/**
		 * The search is linear. For example, "SouthEast" gives 5. A null or unknown key gives 0,
		 * which cannot be told apart from North.
		 */
		protected Integer valueFor(String key) {
			if (key == null)
				return new Integer(0);
			for (int i = 0; i < valueMap.length; i++)
				if (key.equals(valueMap[i]))
					return new Integer(i);
			// Default to the first entry if key is unknown
			return new Integer(0);
		}

		/**
		 * A null value leaves the buttons untouched. Any index other than 16, 17 or 18 selects the
		 * hidden button. With the flag cleared, the button listeners fired by setSelected do not
		 * call fSelector.setSelectedItem again.
		 */
		protected void onValueChanged(Object newValue) {
			if (newValue == null)
				return;
			forwardEventsToSelector = false;
			if (newValue.equals(valueFor("Best"))) {
				fBestBtn.setSelected(true);
			} else if (newValue.equals(valueFor("BestOutside"))) {
				fBestOutsideBtn.setSelected(true);
			} else if (newValue.equals(valueFor("none"))) {
				fManualBtn.setSelected(true);
			} else {
				fSelectorBtn.setSelected(true);
			}
			forwardEventsToSelector = true;
		}

	}

	// Don't forward events from the radio buttons to the position
	// selector while we're busy changing the component in response
	// to events within the position selector.
	private boolean forwardEventsToSelector = true;

	// Accessor methods.
	public String getName() {
		return fSelector.getName();
	}

	public void setName(String name) {
		fSelector.setName(name);
	}

	public void addEditStoppedSupport() {
		// The inherited action listener is attached, so an action fired by the map ends the edit.
		fSelector.addActionListener(action);
	}

	/**
	 * A null value is ignored. MIXED_VALUES selects the hidden button and clears the map without
	 * events. A Best, BestOutside or none value only selects its button. That button's listener
	 * then forwards the value with setSelectedItem, not the event-free path. If the button is
	 * already selected, Swing fires no item event, so nothing is forwarded. Other values go to the
	 * map directly without events.
	 */
	public void setDisplayedValue(Object value) {
		if (value == null)
			return;
		// Set up the values.
		if(value == MIXED_VALUES) {
			fSelectorBtn.setSelected(true);
			fSelector.setSelectedItemWithoutEvents(null);
		} else if (value.equals(fSelector.valueFor("Best")))
			fBestBtn.setSelected(true);
		else if (value.equals(fSelector.valueFor("BestOutside")))
			fBestOutsideBtn.setSelected(true);
		else if (value.equals(fSelector.valueFor("none")))
			fManualBtn.setSelected(true);
		else
			fSelector.setSelectedItemWithoutEvents(value);
	}

	public Object getDisplayedValue() {
		// The radio buttons hold no value of their own. Their listeners write into the selector,
		// so its item is the result.
		return fSelector.getSelectedItem();
	}

}
