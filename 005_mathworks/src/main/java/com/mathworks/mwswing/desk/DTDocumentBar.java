/*
 * Builds a scrollable bar of toggle buttons, one per docked document client, with one group panel
 * per document group, and keeps the buttons in step with each group's docked-document list through
 * the DTNotifyingList.Listener callbacks. fGroups and the group panels inside fContentPanel are
 * kept in the same order. Each group panel holds an optional header, then a separator and button
 * pair per client, then an end separator, so list index i maps to component 2*i, plus one when
 * headers are shown. Menus, move actions and accelerators reorder documents or groups through the
 * lists, and the lists' notifications then update the buttons. Mouse listeners resize the bar or
 * its buttons, drag a button to a new slot in its group, or hand a drag of a button or of the bar
 * to the DTDocumentContainer.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollStrip;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseLatch;
import com.mathworks.mwswing.NarrowBevelBorder;
import com.mathworks.mwswing.NarrowButtonBorder;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TooManyListenersException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * Registers itself as listener on the docked-document list of every group passed to addGroup, so
 * those lists drive all button creation, removal and reordering.
 */
class DTDocumentBar extends MJPanel implements DTNotifyingList.Listener {
    private ContentPanel fContentPanel;
    private MJScrollStrip fScroller;
    private MJGrip fGrip;
    /**
     * One listener instance is shared by every document button; it builds the per-document context
     * menu from whichever button fired the event.
     */
    private MouseListener fButtonMouseListener = new MouseLatch(new ButtonMouseListener());
    /**
     * Shared by every group header and by each header's title button, so the menu can be raised
     * from either.
     */
    private MouseListener fHeaderMouseListener = new MouseLatch(new HeaderMouseListener());

    private DTDocumentContainer fContainer;
    /**
     * Group order here must match the child order of fContentPanel, because every callback uses an
     * index from this list as a component index in the content panel.
     */
    private List fGroups = new ArrayList();
    /**
     * The first group added with a null title; it stays last, because addGroup inserts every later
     * group in front of it.
     */
    private DTGroup fUnnamedGroup;
    private int fOrientation;
    /**
     * Upper bound applied to the bar's preferred width and to each document button and header;
     * BarResizer and ButtonResizer change it while the user drags.
     */
    private int fMaxWidth;
    /**
     * When true each group panel begins with a GroupHeader, which shifts every separator and
     * button index in that panel up by one.
     */
    private boolean fMultipleGroups;

    private MouseInputListener fBarResizer = new BarResizer();
    private MouseInputListener fButtonResizer = new ButtonResizer();
    private MouseInputListener fBarDragDetector = new BarDragDetector();
    private MouseInputListener fButtonDragDetector = new ButtonDragDetector();
    /**
     * Non-null only while a button is being dragged inside the bar; ButtonDragDetector.startDrag
     * sets it and ButtonDragger.endDrag clears it.
     */
    private ButtonDragger fButtonDragger;

    /**
     * Created on the first addDropTargetListener call and attached to the bar itself.
     */
    private DropTarget fDropTarget;

    static final Icon SMALL_CLOSE_ICON = new ImageIcon(DTDocumentBar.class.getResource("resources/smallclose.gif"));
    static final Border NARROW_RAISED_BEVEL = new NarrowBevelBorder(BevelBorder.RAISED);
    static final Border NARROW_BUTTON_BORDER = new NarrowButtonBorder();
    /**
     * Loaded on first need, when a close button's background is black and the standard close icon
     * would not stand out.
     */
    private static Icon sWhiteCloseIcon;
    /**
     * Margin for the small undock and close buttons; the default shifts the content one pixel
     * left, and the static block replaces it under the Motif look and feel and on the Mac.
     */
    private static Insets sUndockCloseInsets = new Insets(0, -1, 0, 0);
    /**
     * Margins for document buttons with and without a close box; both are computed once by the
     * first DocumentButton and shared by all later ones.
     */
    private static Insets sButtonInsets;
    private static Insets sNoCloseButtonInsets;
    // On the Mac the close buttons are placed at the left
    private static final boolean sButtonsAtLeft = PlatformInfo.isMacintosh();
    /**
     * Passed to ButtonDragDetector as its drag threshold.
     */
    private static final Dimension BUTTON_DRAG_THRESHOLD = new Dimension(10, 6);

    static {
        // Chosen once at class load from the look and feel active at that moment; later
        // look-and-feel switches do not change these insets.
        if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
            sUndockCloseInsets = new Insets(1, 2, 1, 2);
        } else if (PlatformInfo.isMacintosh()) {
            sUndockCloseInsets = new Insets(0, 2, 0, 2);
        }
    }

    /**
     * Floor used both for the bar width in BarResizer and for how far ButtonResizer may shrink
     * buttons.
     */
    private static final int MINIMUM_WIDTH = 64;

    /**
     * Move kinds shared by group moves, document moves and accelerators; each selects a label, an
     * icon and a keystroke for the current orientation.
     */
    private static final int MOVE_BACK     = 1;
    private static final int MOVE_AHEAD    = 2;
    private static final int MOVE_TO_BEGIN = 3;
    private static final int MOVE_TO_END   = 4;

    /**
     * Icons are loaded on first use by getMoveIcon and then shared by all bars.
     */
    private static Icon sMoveUpIcon;
    private static Icon sMoveDownIcon;
    private static Icon sMoveToTopIcon;
    private static Icon sMoveToBottomIcon;
    private static Icon sMoveLeftIcon;
    private static Icon sMoveRightIcon;
    private static Icon sMoveToBeginIcon;
    private static Icon sMoveToEndIcon;

    /**
     * Single-entry cache for tweakBackground: the last input colour and the result computed from
     * it.
     */
    private static Color sLastColorToTweak;
    private static Color sLastTweakedColor;

    DTDocumentBar(DTDocumentContainer container, int orientation, int maxWidth,
                  boolean multipleGroups) {
        // The orientation is a SwingConstants value and decides the content layout axis, the grip
        // side and which mouse resizing is offered.
        fContainer = container;
        fOrientation = orientation;
        fMaxWidth = maxWidth;
        fMultipleGroups = multipleGroups;
        setLayout(new BorderLayout());

        fContentPanel = new ContentPanel();
        // The scroll strip scrolls the content panel only along the bar's axis; the viewport gets
        // the standard control colour so gaps between group panels match the rest of the bar.
        fScroller = new MJScrollStrip(orientation, fContentPanel, true);
        fScroller.getViewport().setBackground(UIManager.getColor("control"));
        add(fScroller, BorderLayout.CENTER);
        MouseLatch contextMouseListener = new MouseLatch(new ContextMouseListener());
        // The grip runs across the bar, so its orientation is the opposite of the bar's; it sits
        // at the top of a vertical bar and at the left of a horizontal one.
        fGrip = new MJGrip(fOrientation == SwingConstants.VERTICAL ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        fGrip.addMouseListener(contextMouseListener);
        add(fGrip, fOrientation == SwingConstants.VERTICAL ? BorderLayout.NORTH : BorderLayout.WEST);

        // The resizer sits on the bar itself, because only the bar's insets form the edges that
        // BarResizer.overEdge accepts.
        addMouseListener(fBarResizer);
        addMouseMotionListener(fBarResizer);
        addMouseListener(contextMouseListener);

        // The bar drag detector is attached to the content panel, the viewport and the grip, so a
        // drag that starts on any empty part of the bar moves the whole bar through the container.
        fContentPanel.addMouseListener(fBarDragDetector);
        fContentPanel.addMouseMotionListener(fBarDragDetector);

        fScroller.getViewport().addMouseListener(contextMouseListener);
        fScroller.getViewport().addMouseListener(fBarDragDetector);
        fScroller.getViewport().addMouseMotionListener(fBarDragDetector);

        fGrip.addMouseListener(fBarDragDetector);
        fGrip.addMouseMotionListener(fBarDragDetector);
    }

    /**
     * Does nothing when the orientation is unchanged; otherwise it relays out every group panel,
     * moves the grip to the matching side with the crossing orientation, and turns the scroll
     * strip.
     */
    void setOrientation(int orientation) {
        if (orientation != fOrientation) {
            fOrientation = orientation;
            fContentPanel.updateOrientation();
            remove(fGrip);
            fGrip.setOrientation(fOrientation == SwingConstants.VERTICAL ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
            add(fGrip, orientation == SwingConstants.VERTICAL ? BorderLayout.NORTH : BorderLayout.WEST);
            fScroller.setOrientation(orientation);
        }
    }

    int getOrientation() {
        return fOrientation;
    }

    int getMaxWidth() {
        return fMaxWidth;
    }

    void setMaxWidth(int maxWidth) {
        fMaxWidth = maxWidth;
    }

    /**
     * Limits only the width, in either orientation; the height comes from the superclass
     * unchanged.
     */
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        if (preferredSize.width > fMaxWidth)
            preferredSize.width = fMaxWidth;
        return preferredSize;
    }

    /**
     * Adding the same group twice is ignored. A new group is appended unless an untitled group
     * exists, in which case it goes just before it. Example: with [A, Untitled], adding B gives
     * index 2 - 1 = 1 and the order [A, B, Untitled].
     */
    void addGroup(DTGroup group) {
        // Make sure the group was not added yet
        if (fGroups.contains(group))
            return;

        // Abort any button drag because insertion point may change
        if (fButtonDragger != null) {
            // While a drag is in progress the dragged button has been taken out of its group
            // panel, so index arithmetic on the panels would be off; aborting first puts it back.
            fButtonDragger.abortDrag();
        }

        int index = fGroups.size();
        if (fUnnamedGroup != null) {
            index--;
        } else if (group.getTitle() == null) {
            fUnnamedGroup = group;
        }

        // The group list and the content panel are updated at the same index to keep them
        // mirrored.
        fGroups.add(index, group);
        fContentPanel.add(new GroupPanel(group), index);

        // From here on the group's list reports added, removed and moved clients back to this bar.
        group.getDockedDocuments().addListener(this);
    }

    /**
     * Unregisters from the group's list, then drops its group panel at the same index it held in
     * fGroups; an unknown group only clears the listener and the untitled slot if it matches.
     */
    void removeGroup(DTGroup group) {
        // Abort any button drag
        if (fButtonDragger != null) {
            fButtonDragger.abortDrag();
        }

        group.getDockedDocuments().removeListener(this);

        int index = fGroups.indexOf(group);
        if (index != -1) {
            fGroups.remove(index);
            fContentPanel.remove(index);
        }
        if (group == fUnnamedGroup) {
            fUnnamedGroup = null;
        }
        fContentPanel.revalidate();
        fContentPanel.repaint();
    }

    boolean isEmpty() {
        // True when no group panels remain; clients are not counted.
        return fContentPanel.getComponentCount() == 0;
    }

// DTNotifyingList.Listener methods - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void objectAdded(DTNotifyingList list, Object object, int index) {
        // Abort any button drag
        if (fButtonDragger != null) {
            // A drag leaves the dragged button outside its group panel, so the component indices
            // computed below would not line up until it is put back.
            fButtonDragger.abortDrag();
        }

        // Create a button in the appropriate location of the appropriate panel.
        assert object instanceof DTClient;
        DTClient client = (DTClient)object;
        int groupPanelIndex = fGroups.indexOf(client.getGroup());
        // Separator slot for list position index; the button follows it. Example: with headers
        // shown, index 2 gives separator 5 and button 6; without headers, index 0 gives separator
        // 0 and button 1.
        int componentIndex = 2 * index + (fMultipleGroups ? 1 : 0);
        GroupPanel groupPanel = (GroupPanel)fContentPanel.getComponent(groupPanelIndex);

        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        // Separators are shown only in horizontal bars, and the very first one only when a header
        // precedes it, so no line appears before the first button of a bar without headers.
        separator.setVisible((fOrientation == SwingConstants.HORIZONTAL) && (fMultipleGroups || (index > 0)));
        // Separators are the handles that ButtonResizer listens on to change button widths.
        separator.addMouseListener(fButtonResizer);
        separator.addMouseMotionListener(fButtonResizer);
        groupPanel.add(separator, componentIndex++);

        MJToggleButton button = new DocumentButton(client);
        button.addMouseListener(fButtonMouseListener);
        button.addMouseListener(fButtonDragDetector);
        button.addMouseMotionListener(fButtonDragDetector);
        groupPanel.add(button, componentIndex);

        groupPanel.revalidate();
        // Scrolling to the new button is deferred until the revalidation has given it bounds.
        SwingUtilities.invokeLater(new ViewAdjuster(button));
    }

    public void objectRemoved(DTNotifyingList list, Object object, int index) {
        // Abort any button drag
        if (fButtonDragger != null) {
            fButtonDragger.abortDrag();
        }

        assert object instanceof DTClient;
        DTClient client = (DTClient)object;
        // Locates the group panel through the client's group, so the client must still report the
        // group the list belongs to.
        int groupPanelIndex = fGroups.indexOf(client.getGroup());
        int componentIndex = 2 * index + (fMultipleGroups ? 1 : 0);
        GroupPanel groupPanel = (GroupPanel)fContentPanel.getComponent(groupPanelIndex);
        // Removes the separator first; the button then slides into the same index and is read and
        // removed from there.
        groupPanel.remove(componentIndex);
        DocumentButton button = (DocumentButton)groupPanel.getComponent(componentIndex);
        groupPanel.remove(componentIndex);
        groupPanel.invalidate();
        // Detaches the button from its client's property events and close action before it is
        // disposed.
        button.cleanup();
        fContentPanel.revalidate();
        fContentPanel.repaint();
    }

    public void objectMoved(DTNotifyingList list, Object object, int fromIndex, int toIndex) {
        // Abort any button drag
        if (fButtonDragger != null) {
            fButtonDragger.abortDrag();
        }

        // Replace the action in each button originally at a higher (or lower) index with the
        // action in the button immediately below (above) it.
        assert object instanceof DTClient;
        DTClient client = (DTClient)object;
        int count, delta;
        // Example: fromIndex 1 and toIndex 3 give count 2 and a step of 2 components; button 1
        // gets client 2, button 2 gets client 3, and button 3 gets the moved client, as if the
        // element had been removed and reinserted at 3.
        if (fromIndex < toIndex) {
            count = (toIndex - fromIndex);
            delta = 2;
        } else {
            count = (fromIndex - toIndex);
            delta = -2;
        }
        int groupPanelIndex = fGroups.indexOf(client.getGroup());
        // The extra 1 skips the separator, so this is the button slot of fromIndex.
        int componentIndex = 2 * fromIndex + (fMultipleGroups ? 1 : 0) + 1;
        GroupPanel groupPanel = (GroupPanel)fContentPanel.getComponent(groupPanelIndex);
        DocumentButton button = (DocumentButton)groupPanel.getComponent(componentIndex);
        Action firstAction = button.getAction();
        for (int i = 0; i < count; i++) {
            componentIndex += delta;
            DocumentButton nextButton = (DocumentButton)groupPanel.getComponent(componentIndex);
            button.setAction(nextButton.getAction());
            button.setClient(nextButton.getClient());
            button = nextButton;
        }
        button.setAction(firstAction);
        button.setClient(client);
    }

    public void objectsReordered(DTNotifyingList movedList) {
        // An empty list has no client to name the group, so there is nothing to realign.
        int size = movedList.size();
        if (size == 0)
            return;

        // Abort any button drag
        if (fButtonDragger != null) {
            fButtonDragger.abortDrag();
        }

        // Fetch the relevant sub-panel providing the group button panel.
        DTGroup group = ((DTClient)movedList.get(0)).getGroup();
        int groupPanelIndex = fGroups.indexOf(group);
        // Button slot of position 0; each later button is two components further on.
        int componentIndex = 1 + (fMultipleGroups ? 1 : 0);
        GroupPanel groupPanel = (GroupPanel)fContentPanel.getComponent(groupPanelIndex);

        // Ensure that the button action of each subpanel component always mirrors the current
        // contents of the group.
        for (int i = 0; i < size; i++) {
            DTClient curClient = (DTClient)movedList.get(i);
            MJAbstractAction curAction = curClient.getSelectAction();
            DocumentButton button = (DocumentButton)groupPanel.getComponent(componentIndex);
            // Only buttons whose action differs are rebound, which leaves buttons already in place
            // untouched.
            if (button.getAction() != curAction) {
                button.setAction(curAction);
                button.setClient(curClient);
            }
            componentIndex += 2;
        }
    }

    public void clientSelected(DTClient client) {
        // Abort any button drag
        if (fButtonDragger != null) {
            fButtonDragger.abortDrag();
        }

        // Determine if the bar might contain the specified client.
        int groupIndex = fGroups.indexOf(client.getGroup());
        // A client whose group is not on this bar is ignored.
        if (groupIndex < 0 || groupIndex >= fContentPanel.getComponentCount())
            return;

        // Find the button whose client corresponds to the given client.
        GroupPanel groupPanel = (GroupPanel)fContentPanel.getComponent(groupIndex);
        int n = groupPanel.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component c = groupPanel.getComponent(i);
            // Matches by client identity rather than by index, then scrolls that button into view.
            if (c instanceof DocumentButton && ((DocumentButton)c).fClient == client) {
                ensureVisible(c);
                break;
            }
        }
    }

// Other public methods - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    Iterator getClientIterator() {
        // Visits the clients of every group in bar order, each group's clients in list order,
        // skipping empty groups.
        return new ClientIterator();
    }

    int getGroupCount() {
        return fGroups.size();
    }

    Iterator getGroupIterator() {
        // Iterates the live group list, so groups must not be added or removed while it is in use.
        return fGroups.iterator();
    }

    DTClient getSelectedDocument() {
        // Yields null when no document button is selected.
        DocumentButton button = getSelectedButton();
        return button != null ? button.getClient() : null;
    }

    private DocumentButton getSelectedButton() {
        // Scans group panels in bar order and returns the first selected button; the instanceof
        // checks skip a dragged button sitting directly on the content panel and skip headers and
        // separators.
        for (int i = 0; i < fContentPanel.getComponentCount(); i++) {
            Component panel = fContentPanel.getComponent(i);
            if (panel instanceof GroupPanel) {
                for (int j = 0; j < ((Container)panel).getComponentCount(); j++) {
                    Component button = ((Container)panel).getComponent(j);
                    if (button instanceof DocumentButton) {
                        DocumentButton documentButton = (DocumentButton)button;
                        if (documentButton.isSelected())
                            return documentButton;
                    }
                }
            }
        }
        return null;
    }

    DTGroup getSelectedGroup() {
        DTClient client = getSelectedDocument();
        return client != null ? client.getGroup() : null;
    }

    Action getAlphabetizeAction() {
        // With only one group that group is used even if nothing is selected; otherwise null is
        // returned when no document is selected.
        DTGroup group = fGroups.size() == 1 ? (DTGroup)fGroups.get(0) : getSelectedGroup();
        return group != null ? new AlphabetizeAction(group) : null;
    }

    Action[] getDocumentMoveActions() {
        DTClient client = getSelectedDocument();
        // Gives an empty array rather than null when nothing is selected, so callers can always
        // loop over the result.
        return client != null ? getDocumentMoveActions(client) : new Action[0];
    }

    Action[] getDocumentMoveActions(DTClient client) {
        // Builds back, ahead, to-start and to-end actions with their target indices fixed now.
        // Example: 5 clients with the client at 0 give targets -1, 1, 0 and 4, and the back and
        // to-start actions are disabled.
        DTGroup group = client.getGroup();
        int count = group.getDockedDocuments().size();
        int index = group.getDockedDocuments().indexOf(client);
        boolean atStart = index == 0;
        boolean atEnd = index == count - 1;
        Action[] moveDocumentActions = new Action[4];

        moveDocumentActions[0] = new MoveDocumentAction(group, MOVE_BACK, index, index - 1,
                !atStart);
        moveDocumentActions[1] = new MoveDocumentAction(group, MOVE_AHEAD, index, index + 1,
                !atEnd);
        moveDocumentActions[2] = new MoveDocumentAction(group, MOVE_TO_BEGIN, index, 0,
                !atStart);
        moveDocumentActions[3] = new MoveDocumentAction(group, MOVE_TO_END, index, count - 1,
                !atEnd);

        return moveDocumentActions;
    }

    Action[] getGroupMoveActions() {
        DTGroup group = getSelectedGroup();
        return (group != null) ? getGroupMoveActions(group) : new Action[0];
    }

    Action[] getGroupMoveActions(DTGroup group) {
        // Same four actions for a whole group, computed from its position in fGroups; a group not
        // on the bar gets index -1.
        int index = fGroups.indexOf(group);
        int count = fGroups.size();
        boolean atStart = index == 0;
        boolean atEnd = index == count - 1;
        Action[] moveActions = new Action[4];

        moveActions[0] = new MoveGroupAction(MOVE_BACK, index, index - 1, !atStart);
        moveActions[1] = new MoveGroupAction(MOVE_AHEAD, index, index + 1, !atEnd);
        moveActions[2] = new MoveGroupAction(MOVE_TO_BEGIN, index, 0, !atStart);
        moveActions[3] = new MoveGroupAction(MOVE_TO_END, index, count - 1, !atEnd);

        return moveActions;
    }

    Action[] getHypotheticalDocumentMoveActions() {
        // One action per accelerator so the keys can be registered in advance. Orientation 1 is
        // vertical and 0 horizontal; -1 serves both, because getMoveAccelerator gives Page Up and
        // Page Down for the begin and end moves in either orientation.
        Action[] actions = new Action[6];

        actions[0] = new HypotheticalMoveAction(MOVE_BACK, 1);
        actions[1] = new HypotheticalMoveAction(MOVE_BACK, 0);
        actions[2] = new HypotheticalMoveAction(MOVE_AHEAD, 1);
        actions[3] = new HypotheticalMoveAction(MOVE_AHEAD, 0);
        actions[4] = new HypotheticalMoveAction(MOVE_TO_BEGIN, -1);
        actions[5] = new HypotheticalMoveAction(MOVE_TO_END, -1);

        return actions;
    }

    Action getAdjustWidthAction() {
        // Yields null on the Mac, so callers must allow for a missing action.
        return PlatformInfo.isMacintosh() ? null : new AdjustWidthAction();
    }

    private void moveGroup(int fromIndex, int toIndex) {
        // Removes the group and inserts it at toIndex in the shifted list, then does the same with
        // its panel. Example: [A, B, C] moved from 0 to 2 becomes [B, C, A].
        DTGroup movedGroup = (DTGroup)fGroups.get(fromIndex);
        fGroups.remove(fromIndex);
        fGroups.add(toIndex, movedGroup);
        Component movedPanel = fContentPanel.getComponent(fromIndex);
        fContentPanel.remove(fromIndex);
        fContentPanel.add(movedPanel, toIndex);
        fContentPanel.revalidate();
        fContentPanel.repaint();
    }

    void addDropTargetListener(DropTargetListener dtl) throws TooManyListenersException {
        // Only one DropTarget is ever made; further listeners are added to it, and the exception
        // from DropTarget passes to the caller.
        if (fDropTarget == null){
            fDropTarget = new DropTarget();
            fDropTarget.setComponent(this);
        }
        fDropTarget.addDropTargetListener(dtl);
    }

    void removeDropTargetListener(DropTargetListener dtl) {
        // Calling this before any listener was added does nothing.
        if (fDropTarget != null)
            fDropTarget.removeDropTargetListener(dtl);
    }

// Private classes and methods - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void ensureVisible(Component button) {
        // Shifts the button's bounds by its group panel's position to get content-panel
        // coordinates, and scrolls the trailing edge into view before the leading edge. For a
        // button larger than the view the leading edge wins. Example: a vertical view 100 to 200
        // and a button 180 to 230 set the bottom to 230, then the top 180 is already visible.
        Rectangle r1 = fScroller.getViewRect();
        Rectangle r2 = button.getBounds();
        Component parent = button.getParent();
        r2.x += parent.getX();
        r2.y += parent.getY();
        if (fOrientation == SwingConstants.VERTICAL) {
            int bottom = r2.y + r2.height;
            if (bottom > r1.y + r1.height) {
                fScroller.setViewBottom(bottom);
                r1 = fScroller.getViewRect();
            }
            if (r2.y < r1.y) {
                fScroller.setViewTop(r2.y);
            }
        } else {
            int right = r2.x + r2.width;
            if (right > r1.x + r1.width) {
                fScroller.setViewRight(right);
                r1 = fScroller.getViewRect();
            }
            if (r2.x < r1.x) {
                fScroller.setViewLeft(r2.x);
            }
        }
    }

    private boolean isEntirelyVisible(Component button) {
        // Converts the button's bounds into content-panel coordinates and reports whether the
        // current view contains them completely.
        Rectangle r1 = fScroller.getViewRect();
        Rectangle r2 = button.getBounds();
        r2 = SwingUtilities.convertRectangle(button.getParent(), r2, fContentPanel);
        return r1.contains(r2);
    }

    /**
     * The result is cached by input colour, so repeated calls during painting skip the HSB
     * conversion. Bright colours, brightness 0.90 and up or 0.75 and up on the Mac, are darkened
     * by 10%, others brightened by 7%, and saturation drops by 30%. Example: brightness 0.95
     * becomes 0.855; brightness 0.50 becomes 0.535.
     */
    static Color tweakBackground(Color c) {
        if (!c.equals(sLastColorToTweak)) {
            sLastColorToTweak = c;
            float[] hsv = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
            if (hsv[2] >= 0.90F || (PlatformInfo.isMacintosh() && hsv[2] >= 0.75F)) {
                hsv[2] *= 0.90F;
            } else {
                hsv[2] *= 1.07F;
            }
            hsv[1] *= 0.70F;

            sLastTweakedColor = Color.getHSBColor(hsv[0], hsv[1], hsv[2]);
        }
        return sLastTweakedColor;
    }

    private String getMoveLabel(int type) {
        // Vertical bars use up and down wording, horizontal ones left and right; an unknown type
        // yields null.
        if (fOrientation == SwingConstants.VERTICAL) {
            switch (type) {
                case MOVE_BACK:     return Desktop.sRes.getString("menuitem.Up");
                case MOVE_AHEAD:    return Desktop.sRes.getString("menuitem.Down");
                case MOVE_TO_BEGIN: return Desktop.sRes.getString("menuitem.ToTop");
                case MOVE_TO_END:   return Desktop.sRes.getString("menuitem.ToBottom");
            }
        } else {
            switch (type) {
                case MOVE_BACK:     return Desktop.sRes.getString("menuitem.Left");
                case MOVE_AHEAD:    return Desktop.sRes.getString("menuitem.Right");
                case MOVE_TO_BEGIN: return Desktop.sRes.getString("menuitem.ToBeginning");
                case MOVE_TO_END:   return Desktop.sRes.getString("menuitem.ToEnd");
            }
        }
        return null;
    }

    private Icon getMoveIcon(int type) {
        // Each icon is loaded once on first request and then shared; the orientation picks the
        // arrow direction, and an unknown type yields null.
        if (fOrientation == SwingConstants.VERTICAL) {
            switch (type) {
                case MOVE_BACK:
                    if (sMoveUpIcon == null) {
                        sMoveUpIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/moveup.gif"));
                    }
                    return sMoveUpIcon;
                case MOVE_AHEAD:
                    if (sMoveDownIcon == null) {
                        sMoveDownIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/movedown.gif"));
                    }
                    return sMoveDownIcon;
                case MOVE_TO_BEGIN:
                    if (sMoveToTopIcon == null) {
                        sMoveToTopIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/movetotop.gif"));
                    }
                    return sMoveToTopIcon;
                case MOVE_TO_END:
                    if (sMoveToBottomIcon == null) {
                        sMoveToBottomIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/movetobottom.gif"));
                    }
                    return sMoveToBottomIcon;
            }
        } else {
            switch (type) {
                case MOVE_BACK:
                    if (sMoveLeftIcon == null) {
                        sMoveLeftIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/moveleft.gif"));
                    }
                    return sMoveLeftIcon;
                case MOVE_AHEAD:
                    if (sMoveRightIcon == null) {
                        sMoveRightIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/moveright.gif"));
                    }
                    return sMoveRightIcon;
                case MOVE_TO_BEGIN:
                    if (sMoveToBeginIcon == null) {
                        sMoveToBeginIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/movetobegin.gif"));
                    }
                    return sMoveToBeginIcon;
                case MOVE_TO_END:
                    if (sMoveToEndIcon == null) {
                        sMoveToEndIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/movetoend.gif"));
                    }
                    return sMoveToEndIcon;
            }
        }
        return null;
    }

    private KeyStroke getMoveAccelerator(int type, int orientation) {
        // Every move uses Ctrl+Alt; the arrow key follows the orientation, while the begin and end
        // moves use Page Up and Page Down in both orientations. Any value other than VERTICAL
        // takes the horizontal keys.
        if (orientation == SwingConstants.VERTICAL) {
            switch (type) {
                case MOVE_BACK:     return KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_AHEAD:    return KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_BEGIN: return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_END:   return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
            }
        } else {
            switch (type) {
                case MOVE_BACK:     return KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_AHEAD:    return KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_BEGIN: return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                case MOVE_TO_END:   return KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
            }
        }

        return null;
    }

// Private classes - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private class HeaderMouseListener extends ContextMouseListener {
        void showMenu(MouseEvent e) {
            // The event can come from the header itself or from its title button, so the header is
            // taken directly or found as an ancestor; anything else shows no menu.
            Component component = (Component)e.getSource();
            GroupHeader header = (GroupHeader)(component instanceof GroupHeader ?
                                               component :
                                               SwingUtilities.getAncestorOfClass(GroupHeader.class, component));
            if (header == null)
                return;
            DTGroup group = header.fGroup;

            MJPopupMenu menu = new MJPopupMenu();

            String title = group.getTitle();
            // Only titled groups offer close, undock and moving the group; an untitled group gets
            // just the alphabetize toggle and the bar position menu.
            if (title != null) {
                menu.add(group.getCloseDockedAction());
                menu.add(group.getUndockAction());
                menu.addSeparator();
            }

            menu.add(new MJCheckBoxMenuItem(new AlphabetizeAction(group)));

            if (title != null) {
                MJMenu submenu = new MJMenu(MessageFormat.format(Desktop.sRes.getString("menu.MoveThisOnBar"),
                                                                  new Object[] {title}));
                Action[] moveActions = getGroupMoveActions(group);
                for (int i = 0; i < moveActions.length; i++) {
                    submenu.add(moveActions[i]);
                }
                menu.add(submenu);
            }

            MJMenu submenu = new MJMenu(Desktop.sRes.getString("menu.BarPosition"));
            JComponent[] barMoveMenuItems = createPositionMenuItems();
            for (int i = 0; i < barMoveMenuItems.length; i++) {
                submenu.add(barMoveMenuItems[i]);
            }
            menu.add(submenu);

            menu.show(component, e.getX(), e.getY());
        }
    }

    private class ButtonMouseListener extends ContextMouseListener {
        void showMenu(MouseEvent e) {
            // The source is always a DocumentButton, because this listener is only added to
            // document buttons in objectAdded.
            DocumentButton button = (DocumentButton)e.getSource();
            DTClient client = button.fClient;
            MJPopupMenu menu = new MJPopupMenu();

            // Counts the entries the client permits, so the separator appears only when at least
            // one was added.
            int n = 0;
            if (client.permitUserClose()) {
                menu.add(client.getCloseAction());
                n++;
            }
            if (client.permitUserUndock()) {
                menu.add(client.getUndockAction());
                n++;
            }
            if (n > 0) {
                menu.addSeparator();
            }

            DTGroup group = client.getGroup();
            // The move submenu is named after the client's short title and holds the four document
            // moves, some possibly disabled.
            menu.add(new MJCheckBoxMenuItem(new AlphabetizeAction(group)));
            MJMenu submenu = new MJMenu(MessageFormat.format(Desktop.sRes.getString("menu.MoveThisOnBar"),
                                                              new Object[] {client.getShortTitle()}));

            Action[] moveActions = getDocumentMoveActions(client);
            for (int i = 0; i < moveActions.length; i++) {
                submenu.add(moveActions[i]);
            }
            menu.add(submenu);

            submenu = new MJMenu(Desktop.sRes.getString("menu.BarPosition"));
            JComponent[] barMoveMenuItems = createPositionMenuItems();
            for (int i = 0; i < barMoveMenuItems.length; i++) {
                submenu.add(barMoveMenuItems[i]);
            }
            menu.add(submenu);

            menu.show(button, e.getX(), e.getY());
        }
    }

    private class ContextMouseListener extends MouseAdapter {
        /**
         * The popup trigger is checked on both press and release, because platforms differ on
         * which of the two reports it.
         */
        public void mousePressed(MouseEvent e) {
            checkContextTrigger(e);
        }

        public void mouseReleased(MouseEvent e) {
            checkContextTrigger(e);
        }

        void checkContextTrigger(MouseEvent e) {
            // Ensure that this is not in the scroll buttons.
            if (e.isPopupTrigger()) {
                // Converts the point to bar coordinates and shows the menu only when it lies
                // inside the bar; consuming the event keeps BarDragDetector from starting a bar
                // drag.
                Point pt = SwingUtilities.convertPoint(e.getComponent(), e.getX(), e.getY(), DTDocumentBar.this);
                if (DTDocumentBar.this.contains(pt)) {
                    showMenu(e);
                    e.consume();
                }
            }
        }

        void showMenu(MouseEvent e) {
            Component component = (Component)e.getSource();
            MJPopupMenu menu = new MJPopupMenu();

            // With several groups the bar menu holds just the position items; with one group it
            // adds that group's alphabetize toggle, and fGroups must then hold at least one group.
            if (fMultipleGroups) {
                JComponent[] menuItems = createPositionMenuItems();
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(menuItems[i]);
                }
            } else {
                DTGroup group = (DTGroup)fGroups.get(0);
                menu.add(new MJCheckBoxMenuItem(new AlphabetizeAction(group)));
                MJMenu submenu = new MJMenu(Desktop.sRes.getString("menu.BarPosition"));
                JComponent[] menuItems = createPositionMenuItems();
                for (int i = 0; i < menuItems.length; i++) {
                    submenu.add(menuItems[i]);
                }
                menu.add(submenu);
            }

            menu.show(component, e.getX(), e.getY());
        }

        JComponent[] createPositionMenuItems() {
            // The four side choices and hide share a new ButtonGroup, so exactly one can be
            // checked in each menu; the separator at position 4 is not part of the group.
            JComponent[] menuItems = new JComponent[6];
            ButtonGroup group = new ButtonGroup();

            menuItems[0] = new MJRadioButtonMenuItem(fContainer.getBarToNorthAction());
            group.add((AbstractButton)menuItems[0]);
            menuItems[1] = new MJRadioButtonMenuItem(fContainer.getBarToSouthAction());
            group.add((AbstractButton)menuItems[1]);
            menuItems[2] = new MJRadioButtonMenuItem(fContainer.getBarToEastAction());
            group.add((AbstractButton)menuItems[2]);
            menuItems[3] = new MJRadioButtonMenuItem(fContainer.getBarToWestAction());
            group.add((AbstractButton)menuItems[3]);
            menuItems[4] = new JSeparator();
            menuItems[5] = new MJRadioButtonMenuItem(fContainer.getBarHideAction());
            group.add((AbstractButton)menuItems[5]);

            return menuItems;
        }
    }

    private class AlphabetizeAction extends MJAbstractAction {
        DTGroup fGroup;

        AlphabetizeAction(DTGroup group) {
            // The initial check state is read from the group when the action is built, so each
            // menu shows the current setting.
            super(Desktop.sRes.getString("menuitem.Alphabetize"));
            fGroup = group;
            setSelected(group.getAlphabetizeDocuments());
        }

        public void actionPerformed(ActionEvent e) {
            // Takes the new state from the check box that fired it, so the event source must be an
            // AbstractButton.
            AbstractButton box = (AbstractButton)e.getSource();
            fGroup.setAlphabetizeDocuments(box.isSelected());
        }
    }

    private class AdjustWidthAction extends MJAbstractAction {
        AdjustWidthAction() {
            super(Desktop.sRes.getString("menu.ButtonWidth"));
        }

        public void actionPerformed(ActionEvent e) {
            // In a horizontal bar, when the selected button is fully visible, the component after
            // it (its following separator or the end separator) becomes the handle; the loop stops
            // one short so i + 1 always exists.
            Component component = null;
            if (fOrientation == SwingConstants.HORIZONTAL) {
                DocumentButton selectedButton = getSelectedButton();
                if (selectedButton != null && isEntirelyVisible(selectedButton)) {
                    Container group = selectedButton.getParent();
                    for (int i = 0; i < group.getComponentCount() - 1; i++) {
                        if (group.getComponent(i) == selectedButton) {
                            component = group.getComponent(i + 1);
                            break;
                        }
                    }
                } else {
                    // Without a visible selected button, the first fully visible separator of each
                    // group panel is taken; the break leaves only the inner loop, so a later group
                    // panel's separator replaces one found earlier.
                    for (int i = 0; i < fContentPanel.getComponentCount(); i++) {
                        Component subpanel = fContentPanel.getComponent(i);
                        if (subpanel instanceof GroupPanel) {
                            for (int j = 0; j < ((Container)subpanel).getComponentCount(); j++) {
                                Component button = ((Container)subpanel).getComponent(j);
                                if (button instanceof JSeparator && isEntirelyVisible(button)) {
                                    component = button;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // A vertical bar is resized as a whole, through its edge, rather than through a
                // separator.
                component = DTDocumentBar.this;
            }

            if (component != null) {
                // Nothing happens when no suitable handle was found.
                new KeyControlledResizer().activate(component);
            }
        }
    }

    private class KeyControlledResizer extends KeyControlledDragger {
        /**
         * Drives width changes from the keyboard; the pointer starts at the handle's centre.
         */
        protected Cursor getDragCursor() {
            return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        }

        protected Point getDragStartPoint() {
            Point p = new Point(fInvoker.getWidth()/2, fInvoker.getHeight()/2);
            if (fInvoker instanceof DTDocumentBar) {
                // For the bar itself the start point moves to 2 pixels inside the edge away from
                // the container side: the left edge when the bar is at EAST, the right edge
                // otherwise.
                p.x = fContainer.getBarPosition() == SwingConstants.EAST ? 2 : fInvoker.getWidth() - 2;
            }
            SwingUtilities.convertPointToScreen(p, fInvoker);
            return p;
        }

        /**
         * Up and down keys return the same point, so they never change the width.
         */
        protected Point getNextPoint(Point fromPoint, int direction) {
            // Only horizontal moves change the width
            return (direction == SwingConstants.NORTH || direction == SwingConstants.SOUTH) ?
                        fromPoint :
                        super.getNextPoint(fromPoint, direction);
        }
    }

    private class MoveGroupAction extends MJAbstractAction {
        int fFromIndex;
        int fToIndex;

        /**
         * The indices are fixed when the action is built; moveGroup uses them as they are.
         */
        MoveGroupAction(int type, int fromIndex, int toIndex, boolean active) {
            setName(getMoveLabel(type));
            putValue(SMALL_ICON, getMoveIcon(type));
            setEnabled(active);
            fFromIndex = fromIndex;
            fToIndex = toIndex;
        }

        public void actionPerformed(ActionEvent event) {
            moveGroup(fFromIndex, fToIndex);
        }
    }

    private class HypotheticalMoveAction extends MJAbstractAction {
        int iMoveID, iOrientation;
        HypotheticalMoveAction(int iMoveID, int iOrientation) {
            // The name joins the move type and orientation, so all six actions get distinct names.
            this.iOrientation = iOrientation;
            setName("move" + Integer.toString(iMoveID) +
                    Integer.toString(iOrientation));
            putValue(ACCELERATOR_KEY, getMoveAccelerator(iMoveID, iOrientation));
        }

        public void actionPerformed(ActionEvent event) {
            // An accelerator for the other orientation does nothing, so the arrow keys of a
            // vertical bar do not also fire horizontal moves.
            if ((iOrientation == -1) || (iOrientation == fOrientation)) {
                // The accelerators registered in the submenu should match the
                // movements through the submenu.
                KeyStroke ks = (KeyStroke)getValue(ACCELERATOR_KEY);
                // Runs the first enabled document move whose accelerator equals this one, so the
                // keys act exactly as the menu items would for the selected document.
                Action[] movementActions = getDocumentMoveActions();
                for (int j = 0; j < movementActions.length; j++) {
                    if (movementActions[j].isEnabled() &&
                        ks.equals(movementActions[j].getValue(ACCELERATOR_KEY))) {
                        movementActions[j].actionPerformed(event);
                        break;
                    }
                }

                // Consume the release of the ALT key
                if ((ks.getModifiers() & InputEvent.ALT_MASK) != 0) {
                    // Swallows the next Alt key release once and then removes itself, so that
                    // release does not reach the focused component.
                    KeyEventDispatcher altConsumer = new KeyEventDispatcher() {
                        public boolean dispatchKeyEvent(KeyEvent ke) {
                            if ((ke.getID() == KeyEvent.KEY_RELEASED) &&
                                (ke.getKeyCode() == KeyEvent.VK_ALT)) {
                                KeyboardFocusManager kfm =
                                    KeyboardFocusManager.getCurrentKeyboardFocusManager();
                                kfm.removeKeyEventDispatcher(this);
                                return true;
                            }

                            return false;
                        }
                    };

                    KeyboardFocusManager currentKFM =
                        KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    currentKFM.addKeyEventDispatcher(altConsumer);
                }
            }
        }
    }

    private class MoveDocumentAction extends MJAbstractAction {
        DTGroup fGroup;
        int fFromIndex;
        int fToIndex;

        /**
         * The accelerator is chosen for the bar's current orientation, so it matches one of the
         * HypotheticalMoveAction keystrokes.
         */
        MoveDocumentAction(DTGroup group, int type, int fromIndex, int toIndex, boolean active) {
            fGroup = group;
            setName(getMoveLabel(type));
            putValue(SMALL_ICON, getMoveIcon(type));
            putValue(ACCELERATOR_KEY, getMoveAccelerator(type, fOrientation));
            setEnabled(active);
            fFromIndex = fromIndex;
            fToIndex = toIndex;
        }

        public void actionPerformed(ActionEvent event) {
            // Alphabetical ordering is switched off before the move, as endDrag also does after a
            // drag reorder; the list move then reaches objectMoved to update the buttons.
            fGroup.setAlphabetizeDocuments(false);
            fGroup.getDockedDocuments().move(fFromIndex, fToIndex);
        }
    }

    class ClientIterator implements Iterator {
        Iterator fGroupIterator;
        Iterator fClientIterator;

        ClientIterator() {
            fGroupIterator = fGroups.iterator();
        }

        public boolean hasNext() {
            // Advances past exhausted or empty groups until a group with a remaining client is
            // found or the groups run out.
            while ((fClientIterator == null || !fClientIterator.hasNext()) && fGroupIterator.hasNext()) {
                DTGroup g = (DTGroup)fGroupIterator.next();
                fClientIterator = g.getDockedDocuments().iterator();
            }
            return fClientIterator != null && fClientIterator.hasNext();
        }

        public Object next() {
            // next relies on hasNext to load the next group's iterator.
            if (!hasNext())
                throw new NoSuchElementException();
            Object next = fClientIterator.next();
            // Dropping an exhausted iterator makes the next hasNext move on to the following
            // group.
            if (!fClientIterator.hasNext())
                fClientIterator = null;
            return next;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A layered pane is used so a dragged button can sit on the drag layer above the group panels
     * while it moves.
     */
    class ContentPanel extends MJLayeredPane implements Scrollable {
        /**
         * Set by ButtonDragger for the length of a drag so that layout does not undo the positions
         * it assigns by hand.
         */
        boolean fSuppressLayout;

        ContentPanel() {
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        }

        /**
         * Rebuilds the layout for the new axis and passes the change to every child; each child
         * must be a GroupPanel, so no drag may be in progress.
         */
        void updateOrientation() {
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));

            int n = getComponentCount();
            for (int i = 0; i < n; i++) {
                GroupPanel subPanel = (GroupPanel)getComponent(i);
                subPanel.updateOrientation();
            }
        }

        public void doLayout() {
            if (!fSuppressLayout)
                super.doLayout();
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
            // Scrolls exactly to the next button edge. Forward, the result is the distance to the
            // far edge of the component just past the view's start; backward, the signed distance
            // to the near edge of the one just before. Example: view top 100 and a button at 80 +
            // 30 with height 25 give 135 - 100 = 35.
            int unit = direction < 0 ? -1 : 1;
            if (orientation == SwingConstants.VERTICAL) {
                if (direction > 0) {
                    Component c = getGrandChildAt(r.x, r.y + 1);
                    if (c != null)
                        unit = c.getParent().getY() + c.getY() + c.getHeight() - r.y;
                } else {
                    Component c = getGrandChildAt(r.x, r.y - 1);
                    if (c != null)
                        unit = c.getParent().getY() + c.getY() - r.y;
                }
            } else {
                if (direction > 0) {
                    Component c = getGrandChildAt(r.x + 1, r.y);
                    if (c != null)
                        unit = c.getParent().getX() + c.getX() + c.getWidth() - r.x;
                } else {
                    Component c = getGrandChildAt(r.x - 1, r.y);
                    if (c != null)
                        unit = c.getParent().getX() + c.getX() - r.x;
                }
            }
            // Falls back to one pixel in the scrolling direction when no button is found at the
            // probe point.
            return unit;
        }

        Component getGrandChildAt(int x, int y) {
            // Looks one level into a group panel; points outside any group panel, such as a
            // dragged button on the drag layer, give null.
            Component grandchild = null;
            Component child = getComponentAt(x, y);
            if (child instanceof GroupPanel)
                grandchild = child.getComponentAt(x - child.getX(), y - child.getY());
            return grandchild;
        }

        public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
            // Block scrolling moves by the same one-button step as unit scrolling.
            return getScrollableUnitIncrement(r, orientation, direction);
        }

        public boolean getScrollableTracksViewportWidth() {
            // Tracking the viewport across the bar's axis leaves scrolling possible only along it.
            return fOrientation == SwingConstants.VERTICAL;
        }

        public boolean getScrollableTracksViewportHeight() {
            return fOrientation == SwingConstants.HORIZONTAL;
        }
    }

    class GroupPanel extends MJPanel {
        DTGroup fGroup;
        JSeparator fEndSeparator;
        boolean fSuppressLayout;

        GroupPanel(DTGroup group) {
            // Children are, in order: a header when several groups are shown, a separator and
            // button pair per client, and fEndSeparator, which always stays last.
            fGroup = group;
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
            if (fMultipleGroups) {
                add(new GroupHeader(group));
            }
            fEndSeparator = new BorderedSeparator();
            configureEndSeparator();
            // The end separator is also a ButtonResizer handle, and unlike the separators between
            // buttons it stays visible in vertical bars.
            fEndSeparator.addMouseListener(fButtonResizer);
            fEndSeparator.addMouseMotionListener(fButtonResizer);
            add(fEndSeparator);
        }

        void configureEndSeparator() {
            // The end separator crosses the bar's axis, with padding only after it in a vertical
            // bar and on both sides in a horizontal one.
            if (fOrientation == SwingConstants.VERTICAL) {
                fEndSeparator.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 1));
                fEndSeparator.setOrientation(SwingConstants.HORIZONTAL);
            } else {
                fEndSeparator.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
                fEndSeparator.setOrientation(SwingConstants.VERTICAL);
            }
        }

        void updateOrientation() {
            setLayout(new BoxLayout(this, fOrientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
            if (fMultipleGroups) {
                GroupHeader header = (GroupHeader)getComponent(0);
                header.updateOrientation();
            }
            configureEndSeparator();
            // Skips index 0 and the end separator. Without a header, index 0 is the first
            // separator, which keeps the hidden state objectAdded gave it.
            int n = getComponentCount() - 1;
            for (int i = 1; i < n; i++) {
                Component buttonSeparator = getComponent(i);
                if (buttonSeparator instanceof JSeparator) {
                    buttonSeparator.setVisible(fOrientation == SwingConstants.HORIZONTAL);
                }
            }
        }

        public void doLayout() {
            if (!fSuppressLayout)
                super.doLayout();
        }
    }

    private class GroupHeader extends MJPanel {
        DTGroup fGroup;

        GroupHeader(DTGroup group) {
            fGroup = group;
            String title = group.getTitle();
            // An untitled group gets the name "nullHeader", from string concatenation with null.
            setName(title + "Header");
            addMouseListener(fHeaderMouseListener);
            setLayout(new BorderLayout());
            setBorder();
            // Untitled groups get an empty header that only carries the border and the context
            // menu.
            if (title != null) {
                MJButton titleButton = new MJButton(group.getTitle(), group.getSmallIcon());
                titleButton.setFocusTraversable(false);
                titleButton.setFlyOverAppearance(true);
                titleButton.setDefaultCapable(false);
                titleButton.setFont(titleButton.getFont().deriveFont(Font.BOLD));
                titleButton.setMargin(new Insets(0, 0, 0, 0));
                titleButton.addMouseListener(fHeaderMouseListener);
                // Clicking the bold title selects the group through its select action.
                titleButton.addActionListener(group.getSelectAction());
                if (sButtonsAtLeft) {
                    titleButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
                }
                add(titleButton, BorderLayout.CENTER);
                Box box = Box.createHorizontalBox();
                box.add(Box.createHorizontalStrut(4));
                MJButton undock = new DTTitleButton(1);
                configureUndockCloseButton(undock);
                undock.addActionListener(group.getUndockAction());
                undock.setToolTipText(group.getUndockAction().getTip());
                undock.setName((String)group.getUndockAction().getValue("ComponentName") + "Button");
                MJButton close = new DTTitleButton(5);
                configureUndockCloseButton(close);
                close.addActionListener(group.getCloseDockedAction());
                close.setToolTipText(group.getCloseDockedAction().getTip());
                close.setName((String)group.getCloseAction().getValue("ComponentName") + "Button");
                // The close button comes before undock on the Mac and after it elsewhere; on the
                // Mac the pair goes to the left side.
                if (PlatformInfo.isMacintosh()) {
                    box.add(close);
                    box.add(undock);
                } else {
                    box.add(undock);
                    box.add(close);
                }
                if (sButtonsAtLeft) {
                    box.add(Box.createHorizontalStrut(4));
                }
                add(box, sButtonsAtLeft ? BorderLayout.WEST : BorderLayout.EAST);
            }
            setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        void setBorder() {
            if (fOrientation == SwingConstants.VERTICAL) {
                setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 1));
            } else {
                setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
            }
        }

        void updateOrientation() {
            setBorder();
        }

        void configureUndockCloseButton(MJButton button) {
            button.setMargin(sUndockCloseInsets);
            if (PlatformInfo.isMacintosh()) {
                button.setBorderPainted(false);
            } else {
                button.setFlyOverAppearance(true);
            }
        }

        public Dimension getPreferredSize() {
            // In a vertical bar the header is no wider than fMaxWidth less the bar's left and
            // right insets.
            Dimension size = super.getPreferredSize();
            if (fOrientation == SwingConstants.VERTICAL) {
                Insets insets = DTDocumentBar.this.getInsets();
                int adjMax = fMaxWidth;
                adjMax -= insets.left;
                adjMax -= insets.right;
                if (size.width > adjMax)
                    size.width = adjMax;
            }
            return size;
        }
    }

    private class ViewAdjuster implements Runnable {
        Component fComponent;

        ViewAdjuster(Component component) {
            fComponent = component;
        }

        /**
         * The button may have been removed before this deferred run; scrolling is skipped then.
         */
        public void run() {
            if (fComponent.getParent() != null)
                ensureVisible(fComponent);
        }
    }

    class BorderedSeparator extends JSeparator {
        /**
         * Adds the border insets to the separator's size, so the empty borders set by
         * configureEndSeparator widen its footprint.
         */
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            Insets insets = getInsets();
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom;
            return size;
        }
    }

    private class DocumentButton extends MJToggleButton implements PropertyChangeListener {
        DTClient fClient;
        MJButton fCloseButton;
        /**
         * While true, mouse-entered events are ignored so the rollover look stays off during a
         * drag.
         */
        boolean fBeingDragged;
        /**
         * While true, getComponentCount reports no children, so size computations made by the
         * superclass measure the button without its close box.
         */
        boolean fComputingSize;

        DocumentButton(DTClient client) {
            setOpaque(true);
            fClient = client;
            setAction(fClient.getSelectAction());
            setFocusTraversable(false);
            setFlyOverAppearance(true);
            setHorizontalAlignment(SwingConstants.LEFT);

            fCloseButton = new MJButton() {
                // The close box takes a tweaked version of its parent's background; before it is
                // added it uses its own.
                public Color getBackground() {
                    Container parent = getParent();
                    if (parent == null)
                        return super.getBackground();
                    return tweakBackground(parent.getBackground());
                }
            };
            Icon closeIcon = SMALL_CLOSE_ICON;
            // The check runs before the close button is added, so it sees the close button's own
            // background, not the tweaked one.
            if (fCloseButton.getBackground().equals(Color.black)) {
                if (sWhiteCloseIcon == null) {
                    sWhiteCloseIcon = new ImageIcon(DTDocumentBar.class.getResource("resources/smallwhiteclose.gif"));
                }
                closeIcon = sWhiteCloseIcon;
            }
            fCloseButton.setIcon(closeIcon);
            fCloseButton.setActionCommand("Close");

            fCloseButton.setDefaultCapable(false);
            fCloseButton.setFocusTraversable(false);
            fCloseButton.setMargin(sUndockCloseInsets);
            if (PlatformInfo.isMacintosh()) {
                fCloseButton.setBorderPainted(false);
            } else {
                fCloseButton.setBorder(NARROW_BUTTON_BORDER);
                fCloseButton.setFlyOverAppearance(true);
            }
            setClient(client);
            add(fCloseButton);
            // The shared margins come from the first close button's width: 6 pixels more than that
            // width on the close box side, and 4 on the other side. The Mac adds 2 at top and
            // bottom.
            if (sButtonInsets == null) {
                int m = PlatformInfo.isMacintosh() ? 2 : 0;
                if (sButtonsAtLeft) {
                    sButtonInsets = new Insets(m, fCloseButton.getPreferredSize().width + 6, m, 0);
                } else {
                    sButtonInsets = new Insets(m, 4, m, fCloseButton.getPreferredSize().width + 6);
                }
            }
            if (sNoCloseButtonInsets == null) {
                int m = PlatformInfo.isMacintosh() ? 2 : 0;
                sNoCloseButtonInsets = new Insets(m, 4, m, 4);
            }
            // Reserves room for the close box only when the client permits closing.
            setMargin(fCloseButton.isVisible() ? sButtonInsets : sNoCloseButtonInsets);
        }

        void setClient(DTClient client) {
            // Moves the property listener and the close action from the old client to the new one;
            // null, as used by cleanup, only detaches.
            if (fClient != null) {
                fClient.removePropertyListener(this);
                fCloseButton.removeActionListener(fClient.getCloseAction());
            }
            if (client != null) {
                client.addPropertyListener(this);
                fCloseButton.setName("CloseDocument" + client.getComponentName());
                fCloseButton.addActionListener(client.getCloseAction());
                fCloseButton.setVisible(client.permitUserClose());
            }
            fClient = client;
        }

        DTClient getClient() {
            return fClient;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Only the PERMIT_USER_CLOSE change of the current client is handled; it shows or
            // hides the close box and switches margins to match.
            if (fClient != evt.getSource())
                return;
            if (evt.getPropertyName() == DTClientProperty.PERMIT_USER_CLOSE.toString()) {
                boolean visible = ((Boolean)evt.getNewValue()).booleanValue();
                fCloseButton.setVisible(visible);
                setMargin(visible ? sButtonInsets : sNoCloseButtonInsets);
            }
        }

        public String getToolTipText() {
            // No tooltip while the window is inactive.
            Window window = SwingUtilities.windowForComponent(this);
            if (window != null && !window.isActive())
                return null;
            String tip = super.getToolTipText();
            fComputingSize = true;
            Dimension size = super.getPreferredSize();
            fComputingSize = false;

            // A tooltip equal to the label is hidden when the full label fits. Example: natural
            // width 150, button width 140 and close width 12 give 150 <= 156, so no tooltip.
            return (tip == null || (tip.equals(getText()) &&
                    size.width <= getWidth() + fCloseButton.getPreferredSize().width + 4)) ?
                        null :
                        tip;
        }

        public Dimension getPreferredSize() {
            // Adds the close box width plus 4 when it shows, then caps at fMaxWidth less the bar's
            // insets. Example: text width 120 and close width 14 give 138; fMaxWidth 130 with
            // insets 1 and 1 caps it at 128.
            fComputingSize = true;
            Dimension size = super.getPreferredSize();
            fComputingSize = false;
            if (fCloseButton.isVisible()) {
                size.width += fCloseButton.getPreferredSize().width + 4;
            }
            Insets insets = DTDocumentBar.this.getInsets();
            int adjMax = fMaxWidth;
            adjMax -= insets.left;
            adjMax -= insets.right;
            if (size.width > adjMax)
                size.width = adjMax;
            // On the Mac a height above 16 is reduced by 4.
            if (PlatformInfo.isMacintosh() && size.height > 16) {
                size.height -= 4;
            }
            return size;
        }

        public Dimension getMaximumSize() {
            fComputingSize = true;
            Dimension size = super.getMaximumSize();
            fComputingSize = false;
            // A very large maximum width lets BoxLayout stretch the button to the space it is
            // given.
            size.width = 10000;
            return size;
        }

        public Dimension getMinimumSize() {
            fComputingSize = true;
            Dimension size = super.getMinimumSize();
            fComputingSize = false;
            return size;
        }

        int getTruePreferredWidth() {
            // Natural width without the close box and without the fMaxWidth cap; ButtonResizer
            // compares it with the current width to see whether a label is cut off.
            fComputingSize = true;
            int trueWidth = super.getPreferredSize().width;
            fComputingSize = false;
            return trueWidth;
        }

        public int getComponentCount() {
            return fComputingSize ? 0 : super.getComponentCount();
        }

        public void doLayout() {
            // Position the close box
            int w = getWidth();
            int h = getHeight();
            int b = fCloseButton.getPreferredSize().width + 4;
            if (sButtonsAtLeft) {
                fCloseButton.setBounds(2, 2, b - 4, h - 4);
            } else {
                fCloseButton.setBounds(w - b - 2, 2, b, h - 4);
            }
        }

        void cleanup() {
            // Must run before the button is dropped, or it would keep receiving the client's
            // property events and close action.
            setClient(null);
            MJUtilities.dispose(this);
        }

        void setBeingDragged(boolean inDrag) {
            // Disarms the button and turns off fly-over while dragged, so it does not fire or
            // highlight when the mouse is released over it.
            fBeingDragged = inDrag;
            getModel().setArmed(!inDrag);
            setFlyOverAppearance(!inDrag);
        }

        public void processMouseEvent(MouseEvent e) {
            // Mouse-entered is the only event dropped, and only during a drag.
            if (!fBeingDragged || e.getID() != MouseEvent.MOUSE_ENTERED)
                super.processMouseEvent(e);
        }
    }

    private class BarResizer extends MouseInputAdapter {
        /**
         * Resizes the bar through its thicker inset edge; only vertical bars offer this, and
         * fDragEdge is WEST, EAST or -1.
         */
        boolean fIsSizing;
        int fDragEdge = -1;
        int fCurrentCursor = Cursor.DEFAULT_CURSOR;
        int fInitialX, fInitialWidth, fInitialMax;

        public void mousePressed(MouseEvent e) {
            // Records the pointer in container coordinates, because the bar's own bounds change
            // while it is resized.
            fDragEdge = overEdge(e);
            fIsSizing = fDragEdge != -1;
            if (fDragEdge != -1) {
                Point point = new Point(e.getX(), e.getY());
                Component component = (Component)e.getSource();
                point = SwingUtilities.convertPoint(component, point, fContainer);
                fInitialX = point.x;
                fInitialWidth = getWidth();
                fInitialMax = fMaxWidth;
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (fIsSizing) {
                // Restores the cursor for wherever the pointer now is, then settles fMaxWidth.
                updateCursor(overEdge(e));
                endSizing();
            }
        }

        public void mouseEntered(MouseEvent e) {
            if (!fIsSizing) {
                updateCursor(overEdge(e));
            }
        }

        public void mouseExited(MouseEvent e) {
            if (!fIsSizing) {
                updateCursor(-1);
            }
        }

        public void mouseMoved(MouseEvent e) {
            // Updates the cursor even during sizing, so it keeps the resize shape while over the
            // edge.
            updateCursor(overEdge(e));
        }

        public void mouseDragged(MouseEvent e) {
            if (!fIsSizing)
                return;

            Point point = new Point(e.getX(), e.getY());
            Component component = (Component)e.getSource();
            point = SwingUtilities.convertPoint(component, point, fContainer);
            int width = point.x - fInitialX;
            // A west edge grows the bar when the pointer moves left, so the sign flips. Example:
            // initial width 200 with the east edge pulled 30 pixels right gives 230.
            width = fInitialWidth + (fDragEdge == SwingConstants.WEST ? -1 : 1) * width;
            int preferred = fMaxWidth;

            // Narrower widths are floored at MINIMUM_WIDTH and wider ones are taken as they are; a
            // width equal to fMaxWidth changes nothing.
            if (width < fMaxWidth) {
                preferred = width;
                if (preferred < MINIMUM_WIDTH) {
                    preferred = MINIMUM_WIDTH;
                }
            } else if (width > fMaxWidth) {
                preferred = width;
            }

            // Every group panel is revalidated along with the container, so headers and buttons
            // pick up the new cap.
            if (preferred != fMaxWidth) {
                fMaxWidth = preferred;
                fContentPanel.revalidate();
                int n = fContentPanel.getComponentCount();
                for (int i = 0; i < n; i++) {
                    JComponent c = (JComponent)fContentPanel.getComponent(i);
                    c.revalidate();
                }
                fContainer.revalidate();
                fContainer.repaint();
            }
        }

        private void endSizing() {
            // fMaxWidth ends no larger than the bar's actual width or the initial maximum,
            // whichever is greater. Example: initial 200, dragged to 400, but the bar only grew to
            // 260, so fMaxWidth becomes 260.
            fIsSizing = false;
            fDragEdge = -1;
            int initialWidth = getWidth();
            if (initialWidth < fInitialMax)
                initialWidth = fInitialMax;
            if (fMaxWidth > initialWidth)
                fMaxWidth = initialWidth;
        }

        int overEdge(MouseEvent e){
            // Horizontal bars never report an edge. The edge is the side with the larger inset,
            // and it counts only when the pointer lies within that inset.
            if (fOrientation == SwingConstants.HORIZONTAL)
                return -1;

            Insets insets = getInsets();
            if (insets.left > insets.right) {
                if (e.getX() <= insets.left)
                    return SwingConstants.WEST;
            } else {
                if (e.getX() >= getWidth() - insets.right)
                    return SwingConstants.EAST;
            }

            return -1;
        }

        void updateCursor(int edge) {
            // The cursor is set only when its type changes.
            int newCursor = Cursor.DEFAULT_CURSOR;
            if (edge == SwingConstants.EAST)
                newCursor = Cursor.E_RESIZE_CURSOR;
            else if (edge == SwingConstants.WEST)
                newCursor = Cursor.W_RESIZE_CURSOR;
            if (newCursor != fCurrentCursor) {
                setCursor(Cursor.getPredefinedCursor(newCursor));
                fCurrentCursor = newCursor;
            }
        }
    }

    private class ButtonResizer extends MouseInputAdapter {
        /**
         * Resizes buttons by dragging a separator: dragging forward lets cut-off buttons grow
         * toward their natural width, dragging back shrinks buttons wider than MINIMUM_WIDTH, both
         * by changing fMaxWidth.
         */
        boolean fIsSizing;
        List fButtonWidths, fPreferredWidths;
        int fBelowPreferredCount, fAboveMinimumCount;
        int fCurrentCursor = Cursor.DEFAULT_CURSOR;
        int fInitialX, fInitialMax;

        public void mousePressed(MouseEvent e) {
            Component separator = (Component)e.getSource();

            // Snapshots every document button that comes before the pressed separator, in bar
            // order, with its current and natural width, and counts how many are cut off and how
            // many are above the minimum.
            fIsSizing = true;
            fButtonWidths = new ArrayList();
            fPreferredWidths = new ArrayList();
            fBelowPreferredCount = 0;
            fAboveMinimumCount = 0;
            DTDocumentBar.GroupPanel subPanel = (GroupPanel)separator.getParent();
            for (int i = 0; i < fContentPanel.getComponentCount(); i++) {
                Component panel = fContentPanel.getComponent(i);
                if (panel instanceof GroupPanel) {
                    for (int j = 0; j < ((Container)panel).getComponentCount(); j++) {
                        Component button = ((Container)panel).getComponent(j);
                        if (button instanceof DocumentButton) {
                            int w1 = button.getWidth();
                            int w2 = ((DocumentButton)button).getTruePreferredWidth();
                            fButtonWidths.add(new Integer(w1));
                            fPreferredWidths.add(new Integer(w2));
                            if (w1 < w2)
                                fBelowPreferredCount++;
                            if (w1 > MINIMUM_WIDTH)
                                fAboveMinimumCount++;
                        }
                        // Stops at the pressed separator inside its own group panel; the outer
                        // loop then stops after that panel.
                        if (button == separator)
                            break;
                    }
                }
                if (panel == subPanel)
                    break;
            }

            Point point = new Point(e.getX(), e.getY());
            Component component = (Component)e.getSource();
            point = SwingUtilities.convertPoint(component, point, DTDocumentBar.this);
            // The start point is kept in bar coordinates and compared with later drag points in
            // the same space.
            fInitialX = point.x;
            fInitialMax = fMaxWidth;
        }

        public void mouseReleased(MouseEvent e) {
            if (fIsSizing) {
                updateCursor(overSeparator(e));
                endSizing();
            }
        }

        public void mouseEntered(MouseEvent e) {
            if (!fIsSizing) {
                updateCursor(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            if (!fIsSizing) {
                updateCursor(false);
            }
        }

        public void mouseMoved(MouseEvent e) {
            updateCursor(overSeparator(e));
        }

        public void mouseDragged(MouseEvent e) {
            if (!fIsSizing)
                return;

            Point point = new Point(e.getX(), e.getY());
            Component component = (Component)e.getSource();
            point = SwingUtilities.convertPoint(component, point, DTDocumentBar.this);
            int dragX = point.x - fInitialX;
            int width = fMaxWidth;

            if (dragX > 0) {
                // With no cut-off button there is nothing to grow; otherwise the first guess
                // spreads the drag over the cut-off buttons.
                if (fBelowPreferredCount == 0)
                    return;
                width = fInitialMax + dragX/fBelowPreferredCount;

                // Grow the width until the buttons below their preferred width
                // take up the drag distance or all of them have reached it.
                int used = 0;
                boolean adjustedMax = true;
                // Raises the cap a pixel at a time until their combined growth reaches the drag or
                // none is still held by the cap. Example: max 100, drag 30, buttons 100/110 and
                // 100/200: start at 115 with growth 25, at 120 growth is 30, and the loop ends at
                // 121.
                while (used < dragX && adjustedMax) {
                    adjustedMax = false;
                    used = 0;
                    for (int i = 0; i < fButtonWidths.size(); i++) {
                        int w1 = ((Integer)fButtonWidths.get(i)).intValue();
                        int w2 = ((Integer)fPreferredWidths.get(i)).intValue();
                        if (w1 < w2) {
                            if (w2 <= width) {
                                used += w2 - w1;
                            } else {
                                used += width - fInitialMax;
                                adjustedMax = true;
                            }
                        }
                    }
                    width++;
                }
            } else {
                // With no button above the minimum there is nothing to shrink; dragX is negative,
                // so the first guess lowers the cap.
                if (fAboveMinimumCount == 0)
                    return;
                width = fInitialMax + dragX/fAboveMinimumCount;

                // Shrink the width until the buttons above the minimum width take
                // up the drag distance, but never below the minimum width.
                int used = 0;
                // Lowers the cap until the summed shrink of buttons above it matches the drag.
                // Example: max 150, two 150-pixel buttons, drag -40: start 130 gives -40, and the
                // loop ends at 129, never below MINIMUM_WIDTH.
                while (used > dragX && MINIMUM_WIDTH < width) {
                    used = 0;
                    for (int i = 0; i < fButtonWidths.size(); i++) {
                        int w1 = ((Integer)fButtonWidths.get(i)).intValue();
                        if (w1 > MINIMUM_WIDTH && w1 > width) {
                            used += width - w1;
                        }
                    }
                    width--;
                }
                if (width < MINIMUM_WIDTH)
                    width = MINIMUM_WIDTH;
            }

            // Unlike BarResizer, the container is not revalidated, since the bar size limit itself
            // is what changes the buttons.
            if (width != fMaxWidth) {
                fMaxWidth = width;
                fContentPanel.revalidate();
                int n = fContentPanel.getComponentCount();
                for (int i = 0; i < n; i++) {
                    JComponent c = (JComponent)fContentPanel.getComponent(i);
                    c.revalidate();
                }
            }
        }

        private void endSizing() {
            // Drops the snapshot so the next press starts afresh.
            fIsSizing = false;
            fButtonWidths = null;
            fPreferredWidths = null;
            fBelowPreferredCount = 0;
            fAboveMinimumCount = 0;
        }

        boolean overSeparator(MouseEvent e) {
            // True when the deepest component under the pointer is any JSeparator in the bar.
            Point point = new Point(e.getX(), e.getY());
            Component component = (Component)e.getSource();
            point = SwingUtilities.convertPoint(component, point, DTDocumentBar.this);
            Component click = SwingUtilities.getDeepestComponentAt(DTDocumentBar.this, point.x, point.y);
            return click instanceof JSeparator;
        }

        void updateCursor(boolean value) {
            // Shows the east resize cursor over a separator and the default one elsewhere, setting
            // it only on change.
            int newCursor = value ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
            if (newCursor != fCurrentCursor) {
                setCursor(Cursor.getPredefinedCursor(newCursor));
                fCurrentCursor = newCursor;
            }
        }
    }

    private class ButtonDragDetector extends DTDragDetector {
        ButtonDragDetector() {
            fDragThreshold = BUTTON_DRAG_THRESHOLD;
        }

        protected Object getLoad(MouseEvent e) {
            // The drag load is the client of the pressed button.
            return ((DocumentButton)e.getSource()).fClient;
        }

        protected void startDrag(MouseEvent e) {
            // The load must be a client; the drag is then handled inside the bar while the pointer
            // is on it, or handed to the container otherwise.
            if (!(fLoad instanceof DTClient))
                return;
            super.startDrag(e);
            DTClient client = (DTClient)fLoad;
            DocumentButton button = (DocumentButton)e.getSource();

            Point point = SwingUtilities.convertPoint(button, e.getPoint(), DTDocumentBar.this);
            // If the drag starts outside of this bar, let the container handle it;
            // otherwise drag the button within the bar.
            if (DTDocumentBar.this.contains(point)) {
                fButtonDragger = new ButtonDragger(button);
            } else {
                fContainer.startClientDrag(client, button);
            }
        }

        /**
         * Status hint naming the client's short title.
         */
        protected String getHint(MouseEvent e) {
            DTClient client = (DTClient)getLoad(e);
            Object[] args = {client.getShortTitle()};
            return MessageFormat.format(Desktop.sRes.getString("status.ToMoveThisOrButton"), args);
        }
    }

    class ButtonDragger extends MouseInputAdapter implements ChangeListener {
        /**
         * Moves one button by hand along its group panel and slides neighbours into its old slot
         * as it passes their middles. The list is changed only once, when the drag ends.
         */
        DTClient fDragClient;
        GroupPanel fGroupPanel;
        DocumentButton fDragButton;
        JSeparator fDragSeparator;
        int fInitialIndex, fClientIndex;
        int fInitialCoord, fLowerLimit, fUpperLimit;
        Rectangle fInitialBounds;
        Rectangle fViewRect;
        boolean fButtonIndexHasChanged;

        ButtonDragger(DocumentButton button) {
            // The button remembers its drag state, and its group panel is the only panel it can
            // move within.
            fDragButton = button;
            fDragButton.setBeingDragged(true);
            fDragClient = button.getClient();
            fGroupPanel = (GroupPanel)fDragButton.getParent();
            fInitialCoord = -1;
            fInitialBounds = fDragButton.getBounds();
            // Limits in content-panel coordinates: from the leading edge of the group panel's
            // second component to its far edge less the button size and 2 pixels.
            if (fOrientation == SwingConstants.VERTICAL) {
                fLowerLimit = fGroupPanel.getComponent(1).getY() + fGroupPanel.getY();
                fUpperLimit = fGroupPanel.getY() + fGroupPanel.getHeight() - fInitialBounds.height - 2;
            } else {
                fLowerLimit = fGroupPanel.getComponent(1).getX() + fGroupPanel.getX();
                fUpperLimit = fGroupPanel.getX() + fGroupPanel.getWidth() - fInitialBounds.width - 2;
            }

            // Disable any layout until the drag ends.
            fContentPanel.fSuppressLayout = true;
            fGroupPanel.fSuppressLayout = true;

            // Remember the initial index so that, should nothing change, the button can be
            // placed back without any DTNotifyingList changes.
            fInitialIndex = fClientIndex = fDragClient.getGroup().getDockedDocuments().indexOf(fDragClient);
            // Bounds move from group-panel to content-panel coordinates, because the button is
            // about to become a child of the content panel.
            fInitialBounds.x += fGroupPanel.getX();
            fInitialBounds.y += fGroupPanel.getY();

            // The separator before the dragged button stays in the group panel and holds its slot;
            // it is reinserted there by endDrag.
            fDragSeparator = (JSeparator)fGroupPanel.getComponent(2*fClientIndex + (fMultipleGroups ? 1 : 0));
            // Adding the button to the content panel's drag layer takes it out of its group panel,
            // so later group-panel indices after it drop by one.
            fContentPanel.add(fDragButton, JLayeredPane.DRAG_LAYER);

            fDragButton.setBounds(fInitialBounds);
            fDragButton.addMouseListener(this);
            fDragButton.addMouseMotionListener(this);

            // Listening to the viewport lets scrolling during the drag move the button too.
            fScroller.addViewportChangeListener(this);
            fViewRect = fScroller.getViewRect();
        }

        public void mouseDragged(MouseEvent e) {
            Component component = (Component)e.getSource();
            Point point = e.getPoint();
            // Drag points are converted into content-panel coordinates, the space the limits and
            // bounds use.
            point = SwingUtilities.convertPoint(component, point, fContentPanel);

            // If the pointer leaves the bar before the order has changed, let the
            // container take over the drag.
            if (!fButtonIndexHasChanged &&
               ((fOrientation == SwingConstants.VERTICAL && (point.x < 0 || point.x > fContentPanel.getWidth())) ||
                (fOrientation == SwingConstants.HORIZONTAL && (point.y < 0 || point.y > fContentPanel.getHeight())))) {
                abortDrag();
                fContainer.startClientDrag(fDragClient, component);
                return;
            }

            dragButton(point.x, point.y);
        }

        public void mouseReleased(MouseEvent e) {
            // A popup trigger does not end the drag.
            if (!e.isPopupTrigger() && !MJUtilities.isPopupSuccesor(e)) {
                endDrag();
            }
        }

        void abortDrag() {
            // Resetting the target index makes endDrag restore the original order without touching
            // the list.
            fClientIndex = fInitialIndex;
            endDrag();
        }

        private void endDrag() {
            // Layout is allowed again before the button and separator go back into the group
            // panel.
            fContentPanel.fSuppressLayout = false;
            fGroupPanel.fSuppressLayout = false;

            // Put the button back into the panel and move the client to its final position
            int index = 2*fInitialIndex + (fMultipleGroups ? 1 : 0);

            // Separator and button return to their original slots so component order matches the
            // unchanged list; the list move then lets objectMoved rotate clients into the final
            // order.
            fGroupPanel.remove(fDragSeparator);
            fGroupPanel.add(fDragSeparator, index++);
            fGroupPanel.add(fDragButton, index);
            fDragButton.setBeingDragged(false);
            // The list is moved only when the slot changed, and alphabetical ordering is then
            // switched off so the manual order holds.
            if (fInitialIndex != fClientIndex) {
                DTGroup group = fDragClient.getGroup();
                group.getDockedDocuments().move(fInitialIndex, fClientIndex);
                group.setAlphabetizeDocuments(false);
            }

            fDragButton.removeMouseListener(this);
            fDragButton.removeMouseMotionListener(this);
            fScroller.removeViewportChangeListener(this);
            // Clearing the field ends the drag for every check in the bar's callbacks.
            fButtonDragger = null;
        }

        void dragButton(int mouseX, int mouseY) {
            // The first drag point only sets the reference coordinate; the button moves from the
            // next one on.
            if (fInitialCoord == -1) {
                fInitialCoord = fOrientation == SwingConstants.VERTICAL ? mouseY : mouseX;
                return;
            }

            // The new position is the initial position plus the pointer travel, clamped to the
            // limits. The direction is then taken from the clamped position against the current
            // one.
            int x = fInitialBounds.x;
            int y = fInitialBounds.y;
            int delta;

            // The same algorithm is used for both orientations.
            if (fOrientation == SwingConstants.VERTICAL) {
                y += (delta = mouseY - fInitialCoord);
                if (delta > 0) {
                    if (y > fUpperLimit)
                        y = fUpperLimit;
                } else {
                    if (y < fLowerLimit)
                        y = fLowerLimit;
                }
                delta = y >= fDragButton.getY() ? 1 : -1;
            } else {
                x += (delta = mouseX - fInitialCoord);
                if (delta > 0) {
                    if (x > fUpperLimit)
                        x = fUpperLimit;
                } else {
                    if (x < fLowerLimit)
                        x = fLowerLimit;
                }
                delta = x >= fDragButton.getX() ? 1 : -1;
            }

            // Move the dragged button, and shift the neighbouring button into the vacated
            // slot once the dragged button passes its middle.
            fDragButton.setLocation(x, y);
            // Moving ahead compares the button's trailing edge with the next button's middle; once
            // past it, that neighbour and its separator shift back by the dragged button's size
            // and the target index grows by one.
            if (delta > 0) {
                // Moving ahead, look at the next button
                int next = fClientIndex;
                // Slots after the dragged button's original place are one higher because its
                // separator remains there. Example: without headers, initial index 1 and target 1
                // look at separator 3, the separator of original client 2.
                int index = 2*next + (fMultipleGroups ? 1 : 0) + (next >= fInitialIndex ? 1 : 0);
                // The separator and button must both come before the end separator; at the last
                // client this fails and nothing shifts.
                if (index < fGroupPanel.getComponentCount() - 1) {
                    JSeparator nextSeparator = (JSeparator)fGroupPanel.getComponent(index++);
                    DocumentButton nextButton = (DocumentButton)fGroupPanel.getComponent(index);
                    if (fOrientation == SwingConstants.VERTICAL) {
                        int nextY = nextButton.getY();
                        int nextMidY = nextY + (nextButton.getHeight() >> 1) + fGroupPanel.getY();
                        if (y + fInitialBounds.height > nextMidY) {
                            nextButton.setLocation(nextButton.getX(), nextY -= fInitialBounds.height);
                            nextSeparator.setLocation(nextSeparator.getX(), nextSeparator.getY() - fInitialBounds.height);
                            fClientIndex++;
                            fButtonIndexHasChanged = true;

                            // Repaints the strip covering the dragged button's old place and the
                            // shifted neighbour.
                            fContentPanel.repaint(0l, x, nextSeparator.getY(), fInitialBounds.width, fInitialBounds.height + nextButton.getHeight() + nextSeparator.getHeight());
                        }
                    } else {
                        int nextX = nextButton.getX();
                        int nextMidX = nextX + (nextButton.getWidth() >> 1) + fGroupPanel.getX();
                        if (x + fInitialBounds.width > nextMidX) {
                            nextButton.setLocation(nextX - fInitialBounds.width, nextButton.getY());
                            nextSeparator.setLocation(nextSeparator.getX() - fInitialBounds.width, nextSeparator.getY());
                            fClientIndex++;
                            fButtonIndexHasChanged = true;

                            fContentPanel.repaint(0l, nextSeparator.getX(), y, fInitialBounds.width + nextButton.getWidth() + nextSeparator.getWidth(), fInitialBounds.height);
                        }
                    }
                }
            } else {
                // Moving back, look at the previous button
                int previous = fClientIndex - 1;
                // Moving back looks at the button before the target slot with the same index
                // offset; at position 0 there is no previous button.
                int index = 2*previous + (fMultipleGroups ? 1 : 0) + (previous >= fInitialIndex ? 1 : 0);
                if (previous >= 0) {
                    JSeparator previousSeparator = (JSeparator)fGroupPanel.getComponent(index++);
                    DocumentButton previousButton = (DocumentButton)fGroupPanel.getComponent(index);
                    if (fOrientation == SwingConstants.VERTICAL) {
                        int previousY = previousButton.getY();
                        int previousMidY = previousY + (previousButton.getHeight() >> 1) + fGroupPanel.getY();
                        // The neighbour shifts forward once the dragged button's leading edge
                        // passes its middle.
                        if (y < previousMidY) {
                            previousButton.setLocation(previousButton.getX(), previousY += fInitialBounds.height);
                            previousSeparator.setLocation(previousSeparator.getX(), previousSeparator.getY() + fInitialBounds.height);
                            fClientIndex--;
                            fButtonIndexHasChanged = true;

                            fContentPanel.repaint(0l, x, previousSeparator.getY() - fInitialBounds.height, fInitialBounds.width, fInitialBounds.height + previousButton.getHeight() + previousSeparator.getHeight());
                        }
                    } else {
                        int previousX = previousButton.getX();
                        int previousMidX = previousX + (previousButton.getWidth() >> 1) + fGroupPanel.getX();
                        if (x < previousMidX) {
                            previousButton.setLocation(previousX + fInitialBounds.width, previousButton.getY());
                            previousSeparator.setLocation(previousSeparator.getX() + fInitialBounds.width, previousSeparator.getY());
                            fClientIndex--;
                            fButtonIndexHasChanged = true;

                            fContentPanel.repaint(0l, previousSeparator.getX() - fInitialBounds.width, y, fInitialBounds.width + previousButton.getWidth() + previousSeparator.getWidth(), fInitialBounds.height);
                        }
                    }
                }
            }
        }

        public void stateChanged(ChangeEvent e) {
            // Nothing to do until the first drag point has been received.
            if (fInitialCoord == -1)
                return;

            Rectangle oldViewRect = fViewRect;
            fViewRect = fScroller.getViewRect();
            // Only a change in the view's position counts; a size change alone is ignored.
            if (fViewRect.x == oldViewRect.x && fViewRect.y == oldViewRect.y)
                return;

            // Generate a point at the edge of the view that the view scrolled towards
            // and drag the button there.
            int mouseX, mouseY;
            // Example: a vertical view moving from y 0 to 20 with height 100 gives mouseY 119, the
            // last visible row.
            if (fOrientation == SwingConstants.VERTICAL) {
                mouseX = fViewRect.x + (fViewRect.width >> 1);
                mouseY = (fViewRect.y > oldViewRect.y) ? fViewRect.y + fViewRect.height - 1 : fViewRect.y + 1;
            } else {
                mouseY = fViewRect.y + (fViewRect.height >> 1);
                mouseX = (fViewRect.x > oldViewRect.x) ? fViewRect.x + fViewRect.width - 1 : fViewRect.x + 1;
            }
            dragButton(mouseX, mouseY);
        }
    }

    private class BarDragDetector extends DTDragDetector {
        /**
         * Status hint shown for dragging the bar itself.
         */
        protected String getHint(MouseEvent e) {
            return Desktop.sRes.getString("status.ToMoveDocumentBar");
        }

        protected void startDrag(MouseEvent e) {
            // A consumed event, such as one that opened the context menu, starts no drag;
            // otherwise the container moves the bar.
            if (e.isConsumed())
                return;
            super.startDrag(e);
            Component component = (Component)e.getSource();
            fContainer.startBarDrag(component);
        }
    }
}
