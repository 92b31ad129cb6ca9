package com.mathworks.widgets.desk;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MoveIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Controller for toolbar layout.  Provides the controls and actions used to rearrange the items of a
 * component bar.
 */

class DTToolbarLayoutController {
    /**
     * Every action and key binding delegates to this object; the selection it reports decides
     * which move and remove actions are enabled.
     */
    private DTComponentBar.ItemAccess fItemAccess;

    /**
     * A reusable component which manages layout for the toolbar items.
     */
    private Box fLayoutControls;

    private DTComponentBar fComponentBar;

    private String fLayoutName;

    private MJCheckBox fToggleLabelCheckBox;

    /**
     * Moves the selected group of controls to the beginning of the tool bar.
     */
    Action fMoveToBeginAction;
    /**
     * Moves the selected control one location to the left (earlier).
     */
    Action fMoveToLeftAction;
    /**
     * Moves the selected group of controls one location to the right (later).
     */
    Action fMoveToRightAction;
    /**
     * Moves the selected group of controls to the end of the toolbar.
     */
    Action fMoveToEndAction;

    /**
     * Adds a separator component to the toolbar.
     */
    Action fAddSeparatorAction;

    /**
     * Removes a control.
     */
    Action fRemoveAction;

    /**
     * Restores the default layout.
     */
    Action fRestoreDefaultAction;

    /**
     * Toggle label visibility
     */
    Action fToggleLabelAction;

    /**
     * The select actions have no icon or button; they are reached only through the key bindings
     * set up in the constructor. The command key is the name used in both the input map and the
     * action map.
     */
    private class SelectFirstAction extends MJAbstractAction {
        SelectFirstAction() {
            this.putValue(Action.ACTION_COMMAND_KEY, "SelectFirst");
            setComponentName("SelectFirst_" + fLayoutName);
        }

        public void actionPerformed(ActionEvent e) {
            fItemAccess.selectFirst();
        }
    }

    private class SelectPreviousAction extends MJAbstractAction {
        SelectPreviousAction() {
            this.putValue(Action.ACTION_COMMAND_KEY, "SelectPrevious");
            setComponentName("SelectPrevious_" + fLayoutName);
        }

        public void actionPerformed(ActionEvent e) {
            fItemAccess.selectPrevious();
        }
    }

    private class SelectNextAction extends MJAbstractAction {
        SelectNextAction() {
            this.putValue(Action.ACTION_COMMAND_KEY, "SelectNext");
            setComponentName("SelectNext_" + fLayoutName);
        }

        public void actionPerformed(ActionEvent e) {
            fItemAccess.selectNext();
        }
    }

    private class SelectLastAction extends MJAbstractAction {
        SelectLastAction() {
            this.putValue(Action.ACTION_COMMAND_KEY, "SelectLast");
            setComponentName("SelectLast_" + fLayoutName);
        }

        public void actionPerformed(ActionEvent e) {
            fItemAccess.selectLast();
        }
    }

    private class MoveToBeginAction extends MJAbstractAction {
        MoveToBeginAction() {
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_BEGIN.getIcon()));
            this.putValue(Action.SHORT_DESCRIPTION, Desktop.sRes.getString("tooltip.MoveItemToBegin"));
            setComponentName("MoveItemToBegin_" + fLayoutName);
            this.putValue(Action.ACTION_COMMAND_KEY, "MoveItemToBegin");

            // Starts disabled; updateSelectionDependentActions enables it once an item is selected
            // and is not already first.
            this.setEnabled(false);
        }

        /**
         * Implements an action which moves the currently selected tool group to the
         * beginning of the toolbar.
         */
        public void actionPerformed(ActionEvent event) {
            fItemAccess.moveSelectedItemToBegin();
            // The item's position has changed, so enablement is recomputed. For example, after a
            // move to the beginning, begin and left become disabled.
            updateSelectionDependentActions();
        }
    }

    private class MoveToLeftAction extends MJAbstractAction {
        MoveToLeftAction() {
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_LEFT.getIcon()));
            this.putValue(Action.SHORT_DESCRIPTION, Desktop.sRes.getString("tooltip.MoveItemToLeft"));
            setComponentName("MoveItemToLeft_" + fLayoutName);
            this.putValue(Action.ACTION_COMMAND_KEY, "MoveItemToLeft");

            this.setEnabled(false);
        }

        /**
         * Implements an action which moves the currently selected tool group one tile
         * to the left.
         */

        public void actionPerformed(ActionEvent event) {
            fItemAccess.moveSelectedItemToLeft();
            updateSelectionDependentActions();
        }
    }

    private class MoveToRightAction extends MJAbstractAction {
        MoveToRightAction() {
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_RIGHT.getIcon()));
            this.putValue(Action.SHORT_DESCRIPTION, Desktop.sRes.getString("tooltip.MoveItemToRight"));
            setComponentName("MoveItemToRight_" + fLayoutName);
            this.putValue(Action.ACTION_COMMAND_KEY, "MoveItemToRight");

            this.setEnabled(false);
        }

        /**
         * Implements an action which moves the currently selected tool group one tile
         * to the right.
         */
        public void actionPerformed(ActionEvent event) {
            fItemAccess.moveSelectedItemToRight();
            updateSelectionDependentActions();
        }
    }

    private class MoveToEndAction extends MJAbstractAction {
        MoveToEndAction() {
            super(null, DTUtilities.createContrastingIcon(MoveIcon.MOVE_END.getIcon()));
            this.putValue(Action.SHORT_DESCRIPTION, Desktop.sRes.getString("tooltip.MoveItemToEnd"));
            setComponentName("MoveItemToEnd_" + fLayoutName);
            this.putValue(Action.ACTION_COMMAND_KEY, "MoveItemToEnd");

            this.setEnabled(false);
        }

        /**
         * Implements an action which moves the currently selected tool group to the
         * end of the toolbar.
         */
        public void actionPerformed(ActionEvent event) {
            fItemAccess.moveSelectedItemToEnd();
            updateSelectionDependentActions();
        }
    }

    /**
     * This action sets no command key, so it has a button but no key binding.
     */
    private class AddSeparatorAction extends MJAbstractAction {
        AddSeparatorAction() {
            super(null, DTIcon.ADD_SEPARATOR.getIcon());
            this.putValue(Action.SHORT_DESCRIPTION, Desktop.sRes.getString("tooltip.AddSeparator"));
            setComponentName("AddSeparator_" + fLayoutName);

            // Adding a separator does not depend on the selection, so it is never disabled here.
            this.setEnabled(true);
        }

        /**
         * Implements an action which adds a separator to the toolbar.
         */
        public void actionPerformed(ActionEvent event) {
            fItemAccess.addSeparator();
        }
    }

    private class RemoveAction extends MJAbstractAction {
        RemoveAction() {
            super(null, CommonIcon.DELETE.getIcon());
            this.putValue(Action.SHORT_DESCRIPTION, Desktop.sRes.getString("tooltip.RemoveSelectedItem"));
            this.putValue(Action.ACTION_COMMAND_KEY, "Remove");
            setComponentName("Remove_" + fLayoutName);

            this.setEnabled(false);
        }

        /**
         * Implements an action which removes the currently selected tool or separator.
         */
        public void actionPerformed(ActionEvent e) {
            fItemAccess.removeSelectedItem();
            updateSelectionDependentActions();
        }
    }

    private class RestoreDefaultAction extends MJAbstractAction {
        RestoreDefaultAction() {
            super(Desktop.sRes.getString("tooltip.RestoreFactoryControls"));
            setComponentName("RestoreFactoryControls_" + fLayoutName);
        }

        public void actionPerformed(ActionEvent e) {
            // The selection-dependent actions are not refreshed after restoring the default.
            fItemAccess.restoreDefault();
        }
    }

    private class ToggleLabelAction extends MJAbstractAction {
        ToggleLabelAction() {
            this.putValue(Action.SHORT_DESCRIPTION, Desktop.sRes.getString("tooltip.ShowHideLabel"));
            setComponentName("ToggleLabel" + fLayoutName);
        }

        public void actionPerformed(ActionEvent e) {
            fItemAccess.toggleLabelVisibility();
        }
    }

    /**
     * Listener which forwards focus to the component following the source in the
     * focus traversal cycle when it gains focus but is disabled.
     */
    private class FocusForwarder extends FocusAdapter {
        /**
         * The check is on the button's action rather than the button. When the action is disabled,
         * focus moves to the next component in the cycle. If the policy returns no next component,
         * focus moves with transferFocus instead.
         */
        public void focusGained(FocusEvent fe) {
            Component c = fe.getComponent();
            if (c instanceof AbstractButton && !((AbstractButton) c).getAction().isEnabled()) {
                Container focusCycleRoot = c.getFocusCycleRootAncestor();
                FocusTraversalPolicy policy = focusCycleRoot.getFocusTraversalPolicy();
                Component afterC = policy.getComponentAfter(focusCycleRoot, c);
                if (afterC != null) {
                    afterC.requestFocusInWindow();
                } else {
                    c.transferFocus();
                }
            }
        }
    }

    /**
     * @param itemAccess   Held reference to provider of items
     * @param c            Component representing the current layout
     * @param hasSeperator Set to true if layout component has the "add separator"
     *                     action
     */
    DTToolbarLayoutController(DTComponentBar.ItemAccess itemAccess, DTComponentBar c, boolean hasSeperator,
            String layoutName) {
        fItemAccess = itemAccess;
        fComponentBar = c;
        fLayoutName = layoutName;

        fMoveToBeginAction = new MoveToBeginAction();
        fMoveToLeftAction = new MoveToLeftAction();
        fMoveToRightAction = new MoveToRightAction();
        fMoveToEndAction = new MoveToEndAction();
        fAddSeparatorAction = new AddSeparatorAction();
        fRemoveAction = new RemoveAction();
        fRestoreDefaultAction = new RestoreDefaultAction();
        fToggleLabelAction = new ToggleLabelAction();

        FocusForwarder focusForward = new FocusForwarder();

        fLayoutControls = Box.createHorizontalBox();
		/*
		 * Create a check box to allow toggling of label visibility
		 */
        if (fLayoutName != null) {
            if (fLayoutName.equals("QuickAccess")) {
                fToggleLabelCheckBox = new MJCheckBox(fToggleLabelAction);
                fToggleLabelCheckBox.setText(Desktop.sRes.getString("label.ShowLabel"));
                fToggleLabelCheckBox.addFocusListener(focusForward);
                fLayoutControls.add(fToggleLabelCheckBox);
                fLayoutControls.add(Box.createHorizontalStrut(3));
                // Disabled until a caller enables it through setToggleLabelCheckBoxEnabled.
                fToggleLabelCheckBox.setEnabled(false);
            }
        }
        JButton b = createActionButton(fMoveToBeginAction);
        b.addFocusListener(focusForward);
        fLayoutControls.add(b);
        fLayoutControls.add(Box.createHorizontalStrut(3));

        b = createActionButton(fMoveToLeftAction);
        b.addFocusListener(focusForward);
        fLayoutControls.add(b);
        fLayoutControls.add(Box.createHorizontalStrut(3));

        b = createActionButton(fMoveToRightAction);
        b.addFocusListener(focusForward);
        fLayoutControls.add(b);
        fLayoutControls.add(Box.createHorizontalStrut(3));

        b = createActionButton(fMoveToEndAction);
        b.addFocusListener(focusForward);
        fLayoutControls.add(b);
        // Gaps of 3 pixels separate buttons within a group, and gaps of 10 pixels separate the
        // groups.
        fLayoutControls.add(Box.createHorizontalStrut(10));

        // The add-separator button is added only when the layout supports separators; otherwise
        // its action is created but never shown.
        if (hasSeperator) {
            b = createActionButton(fAddSeparatorAction);
            b.addFocusListener(focusForward);
            fLayoutControls.add(b);
            fLayoutControls.add(Box.createHorizontalStrut(3));
        }

        b = createActionButton(fRemoveAction);
        b.addFocusListener(focusForward);
        // The action already starts disabled; this sets the button's state to match.
        b.setEnabled(false);
        fLayoutControls.add(b);
        fLayoutControls.add(Box.createHorizontalStrut(10));

        b = createActionButton(fRestoreDefaultAction);
        b.addFocusListener(focusForward);
        fLayoutControls.add(b);

		/*
		 * The toolbar items are keyboard accessible. Left/right arrows (with ctrl
		 * for first/last) navigate the items. Alt with left/right (and ctrl for
		 * begin/end) triggers the move actions. The delete key triggers the
		 * remove action.
		 */
        Action selectFirstAction = new SelectFirstAction();
        Action selectPreviousAction = new SelectPreviousAction();
        Action selectNextAction = new SelectNextAction();
        Action selectLastAction = new SelectLastAction();

		/*
		 * Bind the key strokes to the action command keys of the actions.
		 */
        InputMap inputMap = new InputMap();
        // Keys are mapped to command strings, not to actions; each string must match an action map
        // key below. Ctrl+Left/Right select the first or last item, Alt moves the item one place,
        // and Alt+Ctrl moves it to the beginning or end.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK),
                selectFirstAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                selectPreviousAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                selectNextAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK),
                selectLastAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK),
                fMoveToLeftAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK),
                fMoveToBeginAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK),
                fMoveToRightAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK),
                fMoveToEndAction.getValue(Action.ACTION_COMMAND_KEY));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                fRemoveAction.getValue(Action.ACTION_COMMAND_KEY));
        // This replaces the bar's WHEN_FOCUSED input map, so these keys act only while the bar
        // itself has focus.
        fComponentBar.setInputMap(JComponent.WHEN_FOCUSED, inputMap);

        // The entries are added to the bar's existing action map rather than replacing it. The
        // add-separator, restore and toggle-label actions have no key binding.
        ActionMap actionMap = fComponentBar.getActionMap();
        actionMap.put(selectFirstAction.getValue(Action.ACTION_COMMAND_KEY),
                selectFirstAction);
        actionMap.put(selectPreviousAction.getValue(Action.ACTION_COMMAND_KEY),
                selectPreviousAction);
        actionMap.put(selectNextAction.getValue(Action.ACTION_COMMAND_KEY),
                selectNextAction);
        actionMap.put(selectLastAction.getValue(Action.ACTION_COMMAND_KEY),
                selectLastAction);
        actionMap.put(fMoveToLeftAction.getValue(Action.ACTION_COMMAND_KEY),
                fMoveToLeftAction);
        actionMap.put(fMoveToBeginAction.getValue(Action.ACTION_COMMAND_KEY),
                fMoveToBeginAction);
        actionMap.put(fMoveToRightAction.getValue(Action.ACTION_COMMAND_KEY),
                fMoveToRightAction);
        actionMap.put(fMoveToEndAction.getValue(Action.ACTION_COMMAND_KEY),
                fMoveToEndAction);
        actionMap.put(fRemoveAction.getValue(Action.ACTION_COMMAND_KEY),
                fRemoveAction);

    }

    /**
     * @return Returns the layout controls which are offered by this object.
     */
    public Box getLayoutControls() {
        return fLayoutControls;
    }

    /**
     * Valid only for the "QuickAccess" layout; for other layouts the check box is null and this
     * throws NullPointerException.
     */
    public void setToggleLabelCheckBoxSelected(boolean aState) {
        fToggleLabelCheckBox.setSelected(aState);
    }

    /**
     * The same precondition applies: the check box exists only for the "QuickAccess" layout.
     */
    public void setToggleLabelCheckBoxEnabled(boolean aState) {
        fToggleLabelCheckBox.setEnabled(aState);
    }

    /**
     * Creates a button with the specified action and changes the default look so that
     * buttons without text are created with reduced side margins.
     *
     * @param a The action implemented by this button.
     * @return A dimensionally-compact button whose default margins are reduced to
     *         increase the use of space.
     */
    private static JButton createActionButton(Action a) {
        JButton b = new MJButton(a);
        // Only icon-only buttons get the narrow 2-pixel side margins. Buttons with text, such as
        // restore default, keep the default margins. The margin is read, changed, and then set
        // back on the button.
        if (b.getText() == null) {
            Insets i = (Insets) b.getMargin().clone();
            i.left = 2;
            i.right = 2;
            b.setMargin(i);
        }

        // Icon-only buttons have no visible text, so the tooltip text is used as their accessible
        // name.
        b.getAccessibleContext().setAccessibleName((String) a.getValue(Action.SHORT_DESCRIPTION));
        return b;
    }

    /**
     * With no selection, every move, remove and toggle action is disabled. Otherwise, i is the
     * item's layout index and c is the bar's component count. With c = 5 and i = 0, begin and left
     * are disabled while right and end are enabled. With i = 4, right and end are disabled. Remove
     * and toggle are enabled whenever an item is selected.
     */
    void updateSelectionDependentActions() {
        if (fItemAccess.getSelectedItem() == null) {
            fMoveToBeginAction.setEnabled(false);
            fMoveToLeftAction.setEnabled(false);
            fMoveToRightAction.setEnabled(false);
            fMoveToEndAction.setEnabled(false);
            fRemoveAction.setEnabled(false);
            fToggleLabelAction.setEnabled(false);
        } else {
            int i = fComponentBar.layoutIndexOf(fItemAccess.getSelectedItem());
            int c = fComponentBar.getComponentCount();

            fMoveToBeginAction.setEnabled(i > 0);
            fMoveToLeftAction.setEnabled(i > 0);
            fMoveToRightAction.setEnabled(i < c - 1);
            fMoveToEndAction.setEnabled(i < c - 1);
            fRemoveAction.setEnabled(true);
            fToggleLabelAction.setEnabled(true);
        }

    }


}
