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

/**
 A panel that can display several panels like a stack of cards,
 one at a time.  This container makes it possible to provide tab- and
 notebook-like navigation between different sets of components.  The
 component will handle layout and focus management issues when switching
 between panels.
 <P>
 Typically each panel contains
 simple components such as labels, buttons, and text fields.
 Methods are provided for adding panels, removing panels
 and displaying them based on the order in which they were added
 or their name.
 <P>
 When the current selected panel changes, an ItemEvent will
 be fired to notify all registered ItemListeners.
 The event's ItemSelectable
 source will be the MWCardPanel whose panel has been selected, and the
 item will be the Component for that panel.
 <P>
 The following example creates an applet with a MWCardPanel that
 displays four panels.
 <PRE>
&nbsp;
MWCardPanel panel = new MWCardPanel("CardPanel");
panel.addPanel("one", new MWLabel("One"));
panel.addPanel("two", new MWTable());
panel.addPanel("three", new MWLabel("Three"));
panel.addPanel("four", new MWButton("Four"));
&nbsp;
this.add(panel, "Center");
 </PRE>
 <P>
 The following example creates an application with a MWCardPanel
 and two buttons.  The <CODE>ButtonHandler</CODE> class is used to
 change the panel.  The <CODE>PanelHandler</CODE> class is used to print
 a description of the new panel in the MWCardPanel title whenever the
 selected panel changes.
 <P>
 <PRE>
&nbsp;
{@link MWCardPanel} panel = new {@link MWCardPanel}("CardPanel");
panel.addPanel("one", new {@link MWLabel}("One"));
panel.addPanel("two", new {@link MWTable}());
panel.addPanel("three", new {@link MWLabel}("Three"));
panel.addPanel("four", new {@link MWButton}("Four"));
&nbsp;
// Display an annoying title for purposes of this example.
panel.addItemListener(new PanelHandler());
&nbsp;
// Handler for the 2 buttons which move through the panels
class ButtonHandler implements ActionListener {
    private MWCardPanel fCardPanel;
    ButtonHandler(MWCardPanel cardpanel) {
        fCardPanel = cardpanel;
    }
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();
        if (s.equals("Next")) {
            int index = 1 + fCardPanel.getSelectedIndex();
            if (index < fCardPanel.getPanelCount()) {
                fCardPanel.selectPanel(index);
            }
        } else if (s.equals("Previous")) {
            int index = fCardPanel.getSelectedIndex() - 1;
            if (index >= 0) {
                fCardPanel.selectPanel(index);
            }
        }
    }
}
ButtonHandler handler = new ButtonHandler(panel);
&nbsp;
{@link MWButton} nextButton = new {@link MWButton}("Next");
nextButton.addActionListener(handler);
&nbsp;
{@link MWButton} prevButton = new {@link MWButton}("Previous");
prevButton.addActionListener(handler);
&nbsp;
{@link MWPanel} small = new {@link MWPanel}(new FlowLayout());
small.add(prevButton);
small.add(nextButton);
&nbsp;
this.add(new {@link MWCanvas}(5, 5), BorderLayout.NORTH);
this.add(new {@link MWCanvas}(5, 5), BorderLayout.WEST);
this.add(new {@link MWCanvas}(5, 5), BorderLayout.EAST);
this.add(panel, BorderLayout.CENTER);
this.add(small, BorderLayout.SOUTH);
&nbsp;
// ItemListener which
// appends the panel number to the MWCardPanel's title.
private static class PanelHandler implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
        Object obj = e.getItemSelectable();
        if (obj instanceof MWCardPanel) {
            MWCardPanel panel = (MWCardPanel)obj;
            panel.setLabel("Panel #" + panel.getSelectedIndex());
            panel.repaint();
        }
    }
}
&nbsp;
 </PRE>
 */
public class MWCardPanel extends MWPanel implements ItemSelectable {
    /**
     Indicates to use an etched GroupBox style
     */
    public static final int ETCHED = 0;
    /**
     Indicates to use an embossed GroupBox style
     */
    public static final int EMBOSSED = 1;
    /**
     Indicates to use a raised GroupBox style
     */
    public static final int RAISED = 2;
    /**
     Indicates to use a recessed GroupBox style
     */
    public static final int RECESSED = 3;
    /**
     Indicates to use a simple-lined GroupBox style
     */
    public static final int SIMPLE = 4;
    /**
     Indicates to use no styles
     */
    public static final int NONE = 5;
    /**
     selects no panels.
     */
    public static final int NO_PANEL = -1;

    /**
     * Card names in the CardLayout are this prefix plus the panel id, e.g. id 3 gives "Panel3".
     * Because ids are unique, user-visible panel names may repeat without clashing.
     */
    private static final String PANEL_TAG = "Panel";
    private MWGroupbox fGroupbox;
    private CardLayout fCardLayout;
    private Vector fTaggedPanels;
    private int fSelectedIndex;
    /**
     * Next id to hand out. It starts at 0, grows by one per added panel and is never reused after
     * a removal.
     */
    private int fUniqueId;
    /**
     * Null while no listener is registered; otherwise a single listener or an AWTEventMulticaster
     * chain.
     */
    private ItemListener fItemListener;

    /**
     Creates a new MWCardPanel with
     empty title and ETCHED new style
     @see #getLabel
     */
    public MWCardPanel() {
        this("", ETCHED);
    }

    /**
     Creates a new MWCardPanel with no panels and
     the default ETCHED style.
     @param title The title of this group box
     @see #getLabel
     */
    public MWCardPanel(String title) {
        this(title, ETCHED);
    }

    /**
     Creates a new MWCardPanel with the specified title and style
     @param title The title of this card panel
     @param style The style of this card panel
     @see #getLabel
     */
    public MWCardPanel(String title, int style) {
        // The cards live inside fGroupbox, which fills this panel. Added panel components become
        // children of the groupbox, not of this panel.
        setLayout(new BorderLayout());

        fGroupbox = new MWGroupbox(title, style);
        fCardLayout = new CardLayout();
        fGroupbox.setLayout(fCardLayout);
        add(fGroupbox, BorderLayout.CENTER);

        fUniqueId = 0;
        // Nothing is selected until a panel is added with selection, or selectPanel or showPanel
        // is called.
        fSelectedIndex = NO_PANEL;
        fTaggedPanels = new Vector();
        fItemListener = null;
    }

    /**
     Gets the card panel's MWGroupbox title label.
     @return the current set label
     */
    public String getLabel() {
        return fGroupbox.getLabel();
    }
    /**
     Sets the card panel's MWGroupbox title string.
     @param label the string to change the label to
     */
    public void setLabel(String label) {
        fGroupbox.setLabel(label);
    }
    /**
     Returns the MWGroupbox border and title style
     @return ETCHED, EMBOSSED, RAISED, RECESSED, SIMPLE or NONE
     See MWGroupbox
     */
    public int getStyle() {
        return fGroupbox.getStyle();
    }
    /**
     Changes the MWGroupbox border and title style.
     @param style ETCHED, EMBOSSED, RAISED, RECESSED, SIMPLE or NONE
     See MWGroupbox
     */
    public void setStyle(int style) {
        fGroupbox.setStyle(style);
    }
    /**
     Gets current MWGroupbox inset margins.
     @return the insets of the MWGroupbox
     See MWGroupbox
     */
    public Insets getMargins() {
        return fGroupbox.getMargins();
    }
    /**
     Changes the MWGroupbox inset margins.
     @param insets the new insets
     See MWGroupbox
     */
    public void setMargins(Insets insets) {
        fGroupbox.setMargins(insets);
    }
    /**
     Sets the font of the card panel and of its group box.
     @param f the new font
     */
    public void setFont(Font f) {
        super.setFont(f);
        fGroupbox.setFont(f);
    }
    /**
     Adds a new panel to the stack.  If name or component are null,
     -1 will be returned.  name is the label to used to identify a
     panel, component is the panel that will be displayed.
     addPanel will select the new panel.
     @param name label for the panel
     @param component the component to display
     @return panel id of the newly added panel
     */
    public int addPanel(String name, Component component) {
        return addPanel(name, component, true);
    }
    /**
     Adds a new panel to the stack.  If name or component are null,
     -1 will be returned.  name is the label to used to identify a
     panel, component is the panel that will be displayed.
     addPanel will NOT automatically select the new panel.
     @param name label for the panel
     @param component the component to display
     @return panel id of the newly added panel or -1 MWCardPanel.NO_PANEL
     if the name or component are null.
     */
    public int addPanelNoSelect(String name, Component component) {
        return addPanel(name, component, false);
    }
    /**
     Adds a new panel to the stack.  If name or component are null,
     -1 will be returned.  name is the label to used to identify a
     panel, component is the panel that will be displayed.
     @param name label for the panel
     @param component the component to display
     @param select whether or not to select panel
     @return panel id of the newly added panel or -1 MWCardPanel.NO_PANEL
     if the name or component are null.
     */
    private int addPanel(String name, Component component, boolean select) {
        int id = NO_PANEL;
        // A null name or component adds nothing, consumes no id and returns NO_PANEL.
        if ((name != null) && (component != null)) {
            TaggedPanel panel = new TaggedPanel(name, uniqueID(), component);
            fTaggedPanels.addElement(panel);
            // The id, not the user name, is the CardLayout key, so renaming a panel never requires
            // re-adding its card.
            fGroupbox.add(
                new StringBuffer().append(PANEL_TAG).append(
                    panel.getID()).toString(),
                panel.getComponent());
            if (select) {
                // New panels are always appended, so this one sits at the last index.
                selectPanel(fTaggedPanels.size() - 1);
            }
            // Callers get the id, not the index: indices shift when earlier panels are removed,
            // ids do not.
            id = panel.getID();
        }
        return id;
    }
    /**
     Removes the panel at the specified index.  Does nothing if
     index is not valid.
     @param index an index of the panel that is to be
     removed from the system.
     */
    public void removePanel(int index) {
        if ((index >= 0) && (index < fTaggedPanels.size())) {
            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(index);
            // Removing the component from the groupbox also drops its card from fCardLayout.
            fGroupbox.remove(panel.getComponent());
            fTaggedPanels.removeElementAt(index);

            // Cleared before reselecting so selectPanel does not save focus into the stale index,
            // which after the removal may point at another panel or past the end.
            fSelectedIndex = NO_PANEL;
            // The selection always moves, even if the removed panel was not selected: with four
            // panels and index 2 removed, the former index 3 becomes selected at index 2. Removing
            // the last panel selects the one before it; an empty stack stays at NO_PANEL.
            if (index < fTaggedPanels.size()) {
                selectPanel(index);
            } else if (index > 0) {
                selectPanel(index - 1);
            }
        }
    }
    /**
     Removes any panel named name, or does nothing if there
     is no such panel.  For tabs of a same name, removePanel
     will remove the first panel in its index order that is
     equal to the indicated name.
     @param name the name of the panel that is to be
     removed from the system.
     @see #removePanelID
     @see #removePanel
     */
    public void removePanel(String name) {
        int index = findIndex(name);
        if (index != NO_PANEL) {
            removePanel(index);
        }
    }
    /**
     Removes the panel with the specified id.  Does nothing if
     id is not valid.
     @param id the id of the panel to remove
     @see #removePanel
     @see #removePanelID
     */
    public void removePanelID(int id) {
        int index = findIndex(id);
        if (index != NO_PANEL) {
            removePanel(index);
        }
    }
    /**
     Selects a certain panel and notifies all ItemListener
     of the panel selection.
     @param index an index of the panel that should be selected
     */
    public void selectPanel(int index) {
        if ((index >= 0) && (index < fTaggedPanels.size())) {
            // Before leaving the current panel, remember the window's focus owner in it so a later
            // selectPanel can restore it. With no focus owner, the panel's own component is
            // remembered.
            if (fSelectedIndex != NO_PANEL) {
                TaggedPanel panel =
                    (TaggedPanel)fTaggedPanels.elementAt(fSelectedIndex);

                // Focus is saved only while this panel is inside a window; otherwise the outgoing
                // panel keeps whatever it stored before.
                Window window = MWUtils.getTopLevelWindow(this);
                if (window != null) {
                    Component focus = window.getFocusOwner();
                    if (focus == null) {
                        focus = panel.getComponent();
                    }
                    panel.setFocus(focus);
                }
            }

            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(index);

            // Set before the card is shown and the event fired, so listeners calling
            // getSelectedIndex or getSelectedPanel see the new panel.
            fSelectedIndex = index;

            fCardLayout.show(
                fGroupbox,
                new StringBuffer().append(PANEL_TAG).append(
                    panel.getID()).toString());

            // A panel that has never been left has no stored focus, so its own component takes
            // focus.
            Component focus = panel.getFocus();
            if (focus == null) {
                focus = panel.getComponent();
            }

            focus.requestFocus();
            repaint();

            // The event fires on every valid call, including reselecting the panel already shown.
            if (fItemListener != null) {
                ItemEvent ce =
                    new ItemEvent(
                        this,
                        ItemEvent.ITEM_STATE_CHANGED,
                        getSelectedPanel(),
                        ItemEvent.SELECTED);
                fItemListener.itemStateChanged(ce);
            }
        }
    }
    /**
     Shows a certain panel
     @param index an index of the panel that should be displayed
     */
    public void showPanel(int index) {
        // Like selectPanel, but neither saves the outgoing panel's focus nor requests focus for
        // the new one. It still updates the index and fires the event.
        if ((index >= 0) && (index < fTaggedPanels.size())) {

            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(index);

            fSelectedIndex = index;

            fCardLayout.show(
                fGroupbox,
                new StringBuffer().append(PANEL_TAG).append(
                    panel.getID()).toString());

            repaint();

            if (fItemListener != null) {
                ItemEvent ce =
                    new ItemEvent(
                        this,
                        ItemEvent.ITEM_STATE_CHANGED,
                        getSelectedPanel(),
                        ItemEvent.SELECTED);
                fItemListener.itemStateChanged(ce);
            }
        }
    }
    /**
     Selects any panel named name, or does nothing if there
     is no such panel.  For tabs of a same name, selectPanel
     will select the first panel in its index order that is
     equal to the indicated name.
     @param name the name of the panel that should be selected
     @see #selectPanelID
     @see #selectPanel
     */
    public void selectPanel(String name) {
        int index = findIndex(name);
        if (index != NO_PANEL) {
            selectPanel(index);
        }
    }
    /**
     Selects the panel with the given id, or does nothing if
     there is no such panel.
     @param id panel id
     @see #selectPanel
     */
    public void selectPanelID(int id) {
        int index = findIndex(id);
        if (index != NO_PANEL) {
            selectPanel(index);
        }
    }
    /**
     Returns the number of panels currently on the CardPanel
     @return the number of panels in the MWCardPanel
     */
    public int getPanelCount() {
        return fTaggedPanels.size();
    }
    /**
     Renames the index'th panel.  Does nothing if index is
     not valid.
     @param name the new name of the tab
     @param index an index of the tab to rename
     @see #setPanelNameID
     */
    public void setPanelName(String name, int index) {
        if ((index >= 0) && (index < fTaggedPanels.size())) {
            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(index);
            // Only the display name changes; the CardLayout key is built from the id, so the shown
            // card is unaffected.
            panel.setName(name);
        }
    }
    /**
     Renames a panel with the given id.
     @param name the new name of the tab
     @param id of panel to rename
     @see #setPanelName
     */
    public void setPanelNameID(String name, int id) {
        // Ids are unique, so stopping at the first match is enough. An unknown id does nothing.
        for (int i = 0; i < fTaggedPanels.size(); i++) {
            if (id == ((TaggedPanel)fTaggedPanels.elementAt(i)).getID()) {
                setPanelName(name, i);
                break;
            }
        }
    }
    /**
     Returns the component associated with index.  If index
     is not valid, null is returned.
     @return Component of a certain panel with index
     */
    public Component getPanel(int index) {
        Component c = null;
        if ((index >= 0) && (index < fTaggedPanels.size())) {
            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(index);
            c = panel.getComponent();
        }
        return c;
    }
    /**
     Returns the component associated with the first panel having
     a string name equal to the one passed in.  If name isn't a valid title
     then null is returned.
     @param name the name the literal name of the panel to match
     @return Component of a panel with that name and null if
     no such panel exists.
     @see #getPanel(int)
     */
    public Component getPanel(String name) {
        Component c = null;
        int index = findIndex(name);
        if (index != NO_PANEL) {
            TaggedPanel pan = (TaggedPanel)fTaggedPanels.elementAt(index);
            c = pan.getComponent();
        }
        return c;
    }
    /**
     Returns the name of the component at index.  If index
     is not valid, null is returned.
     @return name of a certain panel with index
     @see #getPanelNameID
     */
    public String getPanelName(int index) {
        String n = null;
        if ((index >= 0) && (index < fTaggedPanels.size())) {
            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(index);
            n = panel.getName();
        }
        return n;
    }
    /**
     Returns the name of the panel with the given id.  If this
     not a valid id, null is returned.
     @param id panel's id
     @return String of panel's name
     @see #getPanel
     @see #getPanelName
     */
    public String getPanelNameID(int id) {
        String n = null;
        for (int i = 0; i < fTaggedPanels.size(); i++) {
            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(i);
            if (panel.getID() == id) {
                n = panel.getName();
                break;
            }
        }
        return n;
    }
    /**
     Returns the index of the currently selected panel
     returns NO_PANEL if there are no tabs defined yet.
     @return currently selected panel's index
     */
    public int getSelectedIndex() {
        return fSelectedIndex;
    }
    /**
     Returns the Component associated with getSelectedIndex().
     @return the component that is currently selected
     @see #getSelectedIndex
     */
    public Component getSelectedPanel() {
        // With no selection this is getPanel(NO_PANEL), which returns null.
        return getPanel(getSelectedIndex());
    }
    /**
     Return an array containing the selected item. This method is
     part of the ItemSelectable interface.
     @return the object (i.e. the Component selected)
     */
    public Object[] getSelectedObjects() {
        // ItemSelectable callers get an empty array, not null, when nothing is selected.
        if (getSelectedIndex() == NO_PANEL) {
            return new Object[0];
        } else {
            Object[] result = new Object[1];
            result[0] = getSelectedPanel();
            return result;
        }
    }

    /**
     * Adds an item listener. This listener will be called whenever
     * the selected panel changes. This method is part of the
     * ItemSelectable interface.
     * @param l the item listener
     */
    public void addItemListener(ItemListener l) {
        // AWTEventMulticaster chains listeners; adding null leaves the chain unchanged.
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }
    /**
     * Removes an item listener. This method is part of the
     * ItemSelectable interface.
     * @param l the item listener
     */
    public void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    protected MWGroupbox getGroupbox() {
        return fGroupbox;
    }

    private int uniqueID() {
        // Post-increment returns the current value and then advances, so the first panel gets id
        // 0.
        return fUniqueId++;
    }

    private int findIndex(String name) {
        int index = NO_PANEL;
        for (int i = 0; i < fTaggedPanels.size(); i++) {
            TaggedPanel panel = (TaggedPanel)fTaggedPanels.elementAt(i);
            // name must not be null here. A panel renamed to null never matches, and duplicate
            // names resolve to the lowest index.
            if (name.equals(panel.getName())) {
                index = i;
                break;
            }
        }
        return index;
    }
    private int findIndex(int id) {
        int index = NO_PANEL;
        for (int i = 0; i < fTaggedPanels.size(); i++) {
            if (id == ((TaggedPanel)fTaggedPanels.elementAt(i)).getID()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * One card: its user-visible name, the fixed id used for the CardLayout key, the component
     * shown, and the component that held focus when the card was last left.
     */
    private class TaggedPanel {
        private String fName;
        private int fID;
        private Component fComponent;
        private Component fFocus;

        TaggedPanel(String name, int id, Component component) {
            fName = name;
            fID = id;
            fComponent = component;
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
        void setFocus(Component focus) {
            fFocus = focus;
        }
    }

    /**
     * Listener used by main; after each change it retitles the panel with the selected index.
     */
    private static class PanelHandler implements ItemListener {
        // ItemListener which appends the panel number
        // to the MWCardPanel title
        public void itemStateChanged(ItemEvent e) {
            Object obj = e.getItemSelectable();
            if (obj instanceof MWCardPanel) {
                MWCardPanel panel = (MWCardPanel)obj;
                panel.setLabel(
                    new StringBuffer().append("Panel #").append(
                        panel.getSelectedIndex()).toString());
                panel.repaint();
            }
        }
    }

    private static class ButtonHandler implements ActionListener {
        // Moves through the panels in response to the Next and Previous buttons
        private MWCardPanel fCardPanel;

        ButtonHandler(MWCardPanel cardpanel) {
            fCardPanel = cardpanel;
        }
        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();
            if (s.equals("Next")) {
                // From NO_PANEL (-1) this gives 0, so Next selects the first panel. Past the last
                // panel it does nothing.
                int index = fCardPanel.getSelectedIndex() + 1;
                if (index < fCardPanel.getPanelCount()) {
                    fCardPanel.selectPanel(index);
                }
            } else if (s.equals("Previous")) {
                // At index 0, or with nothing selected, the result is negative and nothing
                // changes.
                int index = fCardPanel.getSelectedIndex() - 1;
                if (index >= 0) {
                    fCardPanel.selectPanel(index);
                }
            }
        }
    }

    /**
     * Standalone demo: four panels stepped through with the Previous and Next buttons.
     */
    public static void main(String argv[]) {
        try {
            MWFrame f = new MWFrame("Test");

            MWCardPanel panel = new MWCardPanel("CardPanel");
            panel.addPanel("one", new MWLabel("One"));
            panel.addPanel("two", new MWTable());
            panel.addPanel("three", new MWLabel("Three"));
            panel.addPanel("four", new MWButton("Four"));

            panel.addItemListener(new PanelHandler());

            ButtonHandler handler = new ButtonHandler(panel);

            MWButton nextButton = new MWButton("Next");
            nextButton.addActionListener(handler);

            MWButton prevButton = new MWButton("Previous");
            prevButton.addActionListener(handler);

            MWPanel small = new MWPanel(new FlowLayout());
            small.add(prevButton);
            small.add(nextButton);

            f.add(new MWCanvas(5, 5), BorderLayout.NORTH);
            f.add(new MWCanvas(5, 5), BorderLayout.WEST);
            f.add(new MWCanvas(5, 5), BorderLayout.EAST);
            f.add(panel, BorderLayout.CENTER);

            f.add(small, BorderLayout.SOUTH);

            f.pack();
            f.setResizable(false);
            f.setVisible(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
