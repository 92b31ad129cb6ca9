/*
 * Shows one of several named child components at a time inside an MWGroupbox laid out by a
 * CardLayout, and reports the shown panel to ItemListeners. Each added component is wrapped in a
 * TaggedPanel holding its name, an id from a counter, and the component that last had focus. The
 * card key is PANEL_TAG plus the id, so names may repeat or change without touching the layout.
 * Order in fTaggedPanels defines indexes, and fSelectedIndex tracks the shown one or NO_PANEL.
 * selectPanel saves and restores focus while showPanel does not, and main builds a test frame with
 * Next and Previous buttons.
 */
package com.mathworks.mwt;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class MWCardPanel extends MWPanel implements ItemSelectable {
	// Constants
	public static final int ETCHED = 0;
	public static final int EMBOSSED = 1;
	public static final int RAISED = 2;
	public static final int RECESSED = 3;
	public static final int SIMPLE = 4;
	public static final int NONE = 5;
	/**
	 * Returned by lookups and by addPanel when nothing matches or nothing is added, and held in
	 * fSelectedIndex while no panel is selected.
	 */
	public static final int NO_PANEL = -1;
	private static final String PANEL_TAG = "Panel";
	
	// Fields
	private MWGroupbox fGroupbox;
	private CardLayout fCardLayout;
	/**
	 * TaggedPanel entries in add order; a panel's position here is the index every public index
	 * method uses.
	 */
	private Vector fTaggedPanels;
	private int fSelectedIndex;
	/**
	 * The next id to issue; it only grows, so removing a panel never makes its id come back.
	 */
	private int fUniqueId;
	private ItemListener fItemListener;
	
	
	private class TaggedPanel {
		private String fName;
		private int fID;
		private Component fComponent;
		
		/**
		 * The component that had focus when this panel was last left; it is null until then and is
		 * restored by selectPanel.
		 */
		private Component fFocus;
		
		TaggedPanel(String name, int id, Component compnt) {
			fName = name;
			fID = id;
			fComponent = compnt;
		}
		
		void setName(String name) {
			fName = name;
		}
		
		String getName() {
			return fName;
		}
		
		int getID() {
			return fID;
		}
		
		Component getComponent() {
			return fComponent;
		}
		
		Component getFocus() {
			return fFocus;
		}
		
		void setFocus(Component v) {
			fFocus = v;
		}
	}
	
	
	public MWCardPanel(String label, int style) {
		super();
		
		// The groupbox fills this panel and holds the cards, so its border and label frame
		// whichever card is shown.
		setLayout(new BorderLayout());
		
		fGroupbox = new MWGroupbox(label, style);
		fCardLayout = new CardLayout();
		fGroupbox.setLayout(fCardLayout);
		
		add(fGroupbox, "Center");
		
		fUniqueId = 0;
		fSelectedIndex = NO_PANEL;
		fTaggedPanels = new Vector();
		fItemListener = null;
	}
	
	public MWCardPanel(String label) {
		this(label, ETCHED);
	}
	
	public MWCardPanel() {
		this("", ETCHED);
	}
	
	public String getLabel() {
		return fGroupbox.getLabel();
	}
	
	public void setLabel(String label) {
		fGroupbox.setLabel(label);
	}
	
	public int getStyle() {
		return fGroupbox.getStyle();
	}
	
	public void setStyle(int style) {
		fGroupbox.setStyle(style);
	}
	
	public Insets getMargins() {
		return fGroupbox.getMargins();
	}
	
	public void setMargins(Insets insets) {
		fGroupbox.setMargins(insets);
	}

	public void setFont(Font f) {
		super.setFont(f);
		// Forwarded so the groupbox label uses the same font.
		fGroupbox.setFont(f);
	}
	
	public int addPanel(String name, Component compnt) {
		return addPanel(name, compnt, true);
	}

	
	public int addPanelNoSelect(String name, Component compnt) {
		return addPanel(name, compnt, false);
	}
	
	private int addPanel(String name, Component compnt, boolean select) {
		// Returns the new panel's id, not its index; a null name or component adds nothing and
		// returns NO_PANEL. For example, the first panel added gets id 0, card key "Panel0" and
		// index 0.
		int id = NO_PANEL;
		if (name != null && compnt != null) {
			TaggedPanel tagged = new TaggedPanel(name, uniqueID(), compnt);
			fTaggedPanels.addElement(tagged);
			fGroupbox.add(PANEL_TAG+tagged.getID(), tagged.getComponent());
			if (select)
				selectPanel(fTaggedPanels.size() - 1);
			id = tagged.getID();
		}
		return id;
	}
	
	public void removePanel(int index) {
		if (index >= 0 && index < fTaggedPanels.size()) {
			TaggedPanel tagged = (TaggedPanel) fTaggedPanels.elementAt(index);
			fGroupbox.remove(tagged.getComponent());
			fTaggedPanels.removeElementAt(index);
			// Cleared before reselecting so selectPanel does not save focus through an index that
			// now points past the end or at a different panel.
			fSelectedIndex = NO_PANEL;
			// The panel that slid into the removed slot is selected, or else the one before it:
			// removing index 2 of 3 selects index 1, and removing the only panel leaves NO_PANEL.
			// This happens whichever panel was selected before.
			if (index < fTaggedPanels.size())
				selectPanel(index);
			else if (index > 0)
				selectPanel(index - 1);
		}
	}
	
	public void removePanel(String name) {
		int index = findIndex(name);
		if (index != NO_PANEL)
			removePanel(index);
	}
	
	public void removePanelID(int id) {
		int index = findIndex(id);
		if (index != NO_PANEL)
			removePanel(index);
	}

	public void selectPanel(int index) {
		if (index >= 0 && index < fTaggedPanels.size()) {
			
			// Remember which component had the focus on the panel being left
			if (fSelectedIndex != NO_PANEL) {
				TaggedPanel current = (TaggedPanel) fTaggedPanels.elementAt(fSelectedIndex);
				// Focus is saved only when this panel sits in a window; if there is no focus
				// owner, the panel's own component is stored.
				Window win = MWUtils.getTopLevelWindow(this);
				Component fFocus = null;
				if (win != null) {
					fFocus = win.getFocusOwner();
					if (fFocus == null) {
						fFocus = current.getComponent();
					}
					current.setFocus(fFocus);
				}
			}
			
			TaggedPanel tagged = (TaggedPanel) fTaggedPanels.elementAt(index);
			
			// Set before the listener runs so that getSelectedPanel reports the new panel.
			fSelectedIndex = index;
			
			fCardLayout.show(fGroupbox, PANEL_TAG + tagged.getID());
			
			Component fFocus = tagged.getFocus();
			if (fFocus == null) {
				fFocus = tagged.getComponent();
			}
			// Focus returns to the saved component, or goes to the panel itself the first time it
			// is shown.
			fFocus.requestFocus();
			
			repaint();
			
			// Listeners hear every call, even one that reselects the current index, with the
			// selected component as the item.
			if (fItemListener != null) {
				fItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedPanel(), ItemEvent.SELECTED));
			}
		}
	}
	
	/**
	 * Makes the same switch as selectPanel but leaves focus alone and saves nothing into the panel
	 * being left.
	 */
	public void showPanel(int index) {
		if (index >= 0 && index < fTaggedPanels.size()) {
			TaggedPanel tagged = (TaggedPanel) fTaggedPanels.elementAt(index);
			
			fSelectedIndex = index;
			
			fCardLayout.show(fGroupbox, PANEL_TAG + tagged.getID());
			
			repaint();
			
			if (fItemListener != null) {
				fItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedPanel(), ItemEvent.SELECTED));
			}
		}
	}
	
	/**
	 * Selects the first panel with this name; a name with no match does nothing.
	 */
	public void selectPanel(String name) {
		int index = findIndex(name);
		if (index != NO_PANEL)
			selectPanel(index);
	}
	
	public void selectPanelID(int id) {
		int index = findIndex(id);
		if (index != NO_PANEL)
			selectPanel(index);
	}
	
	public int getPanelCount() {
		return fTaggedPanels.size();
	}
	
	/**
	 * Out-of-range indexes are ignored, and names need not be unique.
	 */
	public void setPanelName(String name, int index) {
		if (index >= 0 && index < fTaggedPanels.size()) {
			((TaggedPanel) fTaggedPanels.elementAt(index)).setName(name);
		}
	}
	
	/**
	 * Renames the panel found by id; an unknown id does nothing.
	 */
	public void setPanelNameID(String name, int id) {
		for (int i = 0; i < fTaggedPanels.size(); i++) {
			if (id == ((TaggedPanel) fTaggedPanels.elementAt(i)).getID()) {
				setPanelName(name, i);
				break;
			}
		}
	}
	
	public Component getPanel(int index) {
		Component p = null;
		if (index >= 0 && index < fTaggedPanels.size()) {
			p = ((TaggedPanel) fTaggedPanels.elementAt(index)).getComponent();
		}
		return p;
	}
	
	public Component getPanel(String name) {
		Component p = null;
		int index = findIndex(name);
		if (index != NO_PANEL)
			p = ((TaggedPanel) fTaggedPanels.elementAt(index)).getComponent();
		return p;
	}
	
	public String getPanelName(int index) {
		String name = null;
		if (index >= 0 && index < fTaggedPanels.size())
			name = ((TaggedPanel) fTaggedPanels.elementAt(index)).getName();
		return name;
	}
	
	public String getPanelNameID(int id) {
		String name = null;
		for (int i = 0; i < fTaggedPanels.size(); i++) {
			TaggedPanel tagged = (TaggedPanel) fTaggedPanels.elementAt(i);
			if (tagged.getID() == id) {
				name = tagged.getName();
				break;
			}
		}
		return name;
	}
	
	public int getSelectedIndex() {
		return fSelectedIndex;
	}
	
	public Component getSelectedPanel() {
		// With no selection the index is NO_PANEL, and getPanel returns null for it.
		return getPanel(getSelectedIndex());
	}
	
	public Object[] getSelectedObjects() {
		Object selected[];
		// An empty array when nothing is selected, otherwise the one selected component.
		if (getSelectedIndex() == NO_PANEL) {
			selected = new Object[0];
		} else {
			selected = new Object[1];
			selected[0] = getSelectedPanel();
		}
		return selected;
	}
	
	public void addItemListener(ItemListener l) {
		// AWTEventMulticaster chains the listeners into the single fItemListener field.
		fItemListener = AWTEventMulticaster.add(fItemListener, l);
	}
	
	public void removeItemListener(ItemListener l) {
		fItemListener = AWTEventMulticaster.remove(fItemListener, l);
	}
	
	protected MWGroupbox getGroupbox() {
		return fGroupbox;
	}
	
	private int uniqueID() {
		// The post-increment hands out 0, 1, 2 and so on.
		return fUniqueId++;
	}
	
	/**
	 * Find the index of the component with a matching name.
	 * If a match is not found, NO_PANEL is returned.
	 */
	
	private int findIndex(String name) {
		int index = NO_PANEL;
		for (int i = 0; i < fTaggedPanels.size(); i++) {
			// A null name throws NullPointerException here; the first match in add order wins.
			if (name.equals(((TaggedPanel) fTaggedPanels.elementAt(i)).getName())) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Find the index of the component with a matching id.
	 * If a match is not found, NO_PANEL is returned.
	 */
	
	private int findIndex(int id) {
		int index = NO_PANEL;
		for (int i = 0; i < fTaggedPanels.size(); i++) {
			if (id == ((TaggedPanel) fTaggedPanels.elementAt(i)).getID()) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	
	/**
	 * The following two classes are here just to provide some testing.
	 */
	
	private static class PanelHandler implements ItemListener {
		
		public void itemStateChanged(ItemEvent event) {
			ItemSelectable source = event.getItemSelectable();
			if (source instanceof MWCardPanel) {
				MWCardPanel cardPanel = (MWCardPanel) source;
				// Retitles the groupbox with the newly selected index, for example "Panel #2".
				cardPanel.setLabel("Panel #" + cardPanel.getSelectedIndex());
				cardPanel.repaint();
			}
		}
	}
	
	private static class ButtonHandler implements ActionListener {
		private MWCardPanel fCardPanel;
		
		ButtonHandler(MWCardPanel panel) {
			fCardPanel = panel;
		}
		
		public void actionPerformed(ActionEvent event) {
			String command = event.getActionCommand();
			// Next and Previous move one step and stop at either end; from NO_PANEL, Next gives
			// index 0, while Previous gives -2 and is ignored.
			if (command.equals("Next")) {
				int index = fCardPanel.getSelectedIndex() + 1;
				if (index < fCardPanel.getPanelCount())
					fCardPanel.selectPanel(index);
			} else if (command.equals("Previous")) {
				int index = fCardPanel.getSelectedIndex() - 1;
				if (index >= 0)
					fCardPanel.selectPanel(index);
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			MWFrame frame = new MWFrame("Test");
			MWCardPanel panel = new MWCardPanel("CardPanel");
			
			// Each addPanel selects its panel, so "four" at index 3 is shown when the frame opens,
			// and the listener added afterwards does not retitle it until a button is pressed.
			panel.addPanel("one", new MWLabel("One"));
			panel.addPanel("two", new MWTable());
			panel.addPanel("three", new MWLabel("Three"));
			MWButton four = new MWButton("Four");
			panel.addPanel("four", four);
			
			panel.addItemListener(new PanelHandler());
			
			ButtonHandler handler = new ButtonHandler(panel);
			
			MWButton next = new MWButton("Next");
			next.addActionListener(handler);
			MWButton previous = new MWButton("Previous");
			previous.addActionListener(handler);
			
			MWPanel temp = new MWPanel(new FlowLayout());
			temp.add(previous);
			temp.add(next);
			
			// The 5x5 canvases leave 5-pixel gaps above and beside the card panel.
			frame.add(new MWCanvas(5, 5), "North");
			frame.add(new MWCanvas(5, 5), "West");
			frame.add(new MWCanvas(5, 5), "East");
			frame.add(panel, "Center");
			frame.add(temp, "South");
			
			frame.pack();
			frame.setResizable(false);
			frame.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
