/*
 * Builds a compact strip of four buttons, all driven by one Undoable: from left to right an undo
 * history dropdown, undo, redo and a redo history dropdown. The main buttons use single-step undo
 * and redo actions, and those actions are also registered as listeners on the Undoable. On every
 * state change, two background workers ask whether the undo and redo stacks are empty, then enable
 * or disable the matching dropdown on the event thread. Opening a dropdown reads the current
 * command list, turns it into actions whose depth is their position in the list, and shows them in
 * a popup under the main button.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.icon.IconSize;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.RedoAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.UndoAction;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.UndoableDescription;
import com.mathworks.toolbox.slproject.project.undo.UndoableListener;
import com.mathworks.toolbox.slproject.project.undo.UndoableState;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.SwingWorker;

/**
 * Combination Undo and Redo button.
 */
public class UndoRedoControl extends MJComponent {
    /**
     * Multiplies before dividing so integer arithmetic keeps precision: for a standard icon height
     * of 16, 16 * 6 = 96 and 96 / 4 gives a 24 pixel button.
     */
    private static final int BUTTON_WIDTH = IconSize.getStandardHeight() * 6 / 4;
    /**
     * Half the main button width, so 12 pixels in the same example; integer division drops any odd
     * remainder.
     */
    private static final int DROPDOWN_WIDTH = BUTTON_WIDTH / 2;
    private final Undoable fUndoable;

    public UndoRedoControl(Undoable undoable) {
        fUndoable = undoable;
        // One handler, tied to this component, is shared by both main actions; each popup action
        // gets its own handler from createAction.
        final ExceptionHandler handler = ProjectExceptionHandler.generateCompUtilsHandler(this);
        final UndoAction undoAction = new UndoAction(fUndoable, 1, handler);
        // Each action is added as a listener right after it is built, so it hears every state
        // change from then on.
        fUndoable.addListener(undoAction);
        final JButton undoButton = createButton(undoAction);
        undoButton.setName("slprojectUndo");
        final JButton undoDropdown = createUndoDropdownButton(undoButton);
        final RedoAction redoAction = new RedoAction(fUndoable, 1, handler);
        fUndoable.addListener(redoAction);
        final JButton redoButton = createButton(redoAction);
        redoButton.setName("slprojectRedo");
        final JButton redoDropdown = createRedoDropdownButton(redoButton);
        // The dropdowns start disabled, and this listener is the only code that turns them on;
        // until the first state change they stay off, whatever the Undoable already holds.
        fUndoable.addListener(new UndoableListener() {
            @Override
            public void onStateChange() {
                // The state query runs in doInBackground, off the event thread, and done() applies
                // the result on the event thread as Swing requires.
                new SwingWorker<Boolean, Object>() {
                    @Override
                    protected Boolean doInBackground() throws Exception {
                        return fUndoable.getUndoState() != UndoableState.EMPTY;
                    }

                    @Override
                    protected void done() {
                        try {
                            // get() rethrows any failure of the query; it is logged and the
                            // dropdown keeps its previous enabled state.
                            undoDropdown.setEnabled(get());
                        } catch (Exception e) {
                            ProjectExceptionHandler.logException(e);
                        }
                    }
                }.execute();

                // The same pattern runs for redo as an independent worker, so the two dropdowns
                // may update in either order.
                new SwingWorker<Boolean, Object>() {
                    @Override
                    protected Boolean doInBackground() throws Exception {
                        return fUndoable.getRedoState() != UndoableState.EMPTY;
                    }

                    @Override
                    protected void done() {
                        try {
                            redoDropdown.setEnabled(get());
                        } catch (Exception e) {
                            ProjectExceptionHandler.logException(e);
                        }
                    }
                }.execute();
            }
        });

        GroupLayout layout = new GroupLayout(this);

        setLayout(layout);
        // Calls the inherited component setOpaque(boolean), not the static setOpaque(JButton)
        // helper below, so the strip itself paints no background.
        setOpaque(false);
        // Passing the same value as minimum, preferred and maximum fixes each width, so the strip
        // is always two dropdown widths plus two button widths across, 72 pixels in the example
        // above.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addComponent(undoDropdown, DROPDOWN_WIDTH, DROPDOWN_WIDTH, DROPDOWN_WIDTH)
            .addComponent(undoButton, BUTTON_WIDTH, BUTTON_WIDTH, BUTTON_WIDTH)
            .addComponent(redoButton, BUTTON_WIDTH, BUTTON_WIDTH, BUTTON_WIDTH)
            .addComponent(redoDropdown, DROPDOWN_WIDTH, DROPDOWN_WIDTH, DROPDOWN_WIDTH));
        // A minimum of 0 and a maximum of Integer.MAX_VALUE let all four buttons stretch or shrink
        // together to whatever height the container gives.
        layout.setVerticalGroup(layout.createParallelGroup()
            .addComponent(undoDropdown, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            .addComponent(undoButton, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            .addComponent(redoButton, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            .addComponent(redoDropdown, 0, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE));
    }

    /**
     * Only Windows is touched: the classic look gets an opaque button, other Windows looks a
     * transparent one, and other platforms keep the look-and-feel default.
     */
    private static void setOpaque(JButton button) {
        if (PlatformInfo.isWindowsClassicAppearance()) {
            button.setOpaque(true);
        } else if (PlatformInfo.isWindows()) {
            button.setOpaque(false);
        }
    }

    private static JButton createButton(final Action action) {
        JButton button = new MJButton(action);

        // Drops the text the button took from the action, so the button shows without a label.
        button.setText(null);
        setOpaque(button);
        return button;
    }

    private static JButton createDropDownButton() {
        JButton button = new DropdownButton();

        setOpaque(button);
        // Starts disabled, enabled on state change when undoable or redoable not empty
        button.setEnabled(false);
        // We want the option of using a popup menu
        for (ActionListener actionListener : button.getActionListeners()) {
            // Removing every listener the DropdownButton installed leaves only the one the caller
            // adds, so a click does only what that listener does.
            button.removeActionListener(actionListener);
        }
        return button;
    }

    private JButton createUndoDropdownButton(final JButton mainButton) {
        // One popup per dropdown is created here and reused; every click refills it with a fresh
        // list.
        final PopupActionList popup = new PopupActionList("undo.ui.popup.undoCommand", 
                                                          "undo.ui.popup.undoCommands");
        JButton dropdownButton = createDropDownButton();
        dropdownButton.setName("slprojectUndoDropDownButton");
        dropdownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The command list is read at click time on the event thread, so the popup
                // reflects the stack as it is at that moment.
                final List<UndoableDescription> descriptions = fUndoable.getUndoCommands();
                final List<Action> actions = buildActionList(descriptions, true);

                popup.updateList(actions);
                final Dimension buttonSize = mainButton.getSize();
                final Dimension popupSize = popup.getPreferredSize();
                // An x of button width minus popup width right-aligns the popup with the undo
                // button, so it opens leftwards and below it: a 24 pixel button with a 100 pixel
                // popup gives x = -76.
                popup.show(mainButton, buttonSize.width - popupSize.width, buttonSize.height);
            }
        });
        return dropdownButton;
    }

    private JButton createRedoDropdownButton(final JButton mainButton) {
        final PopupActionList popup = new PopupActionList("undo.ui.popup.redoCommand", 
                                                          "undo.ui.popup.redoCommands");
        JButton dropdownButton = createDropDownButton();
        dropdownButton.setName("slprojectRedoDropDownButton");
        dropdownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final List<UndoableDescription> descriptions = fUndoable.getRedoCommands();
                final List<Action> actions = buildActionList(descriptions, false);
                
                popup.updateList(actions);
                final Dimension buttonSize = mainButton.getSize();
                // The redo popup is left-aligned with the redo button (x = 0) and opens to the
                // right, mirroring the undo popup.
                popup.show(mainButton, 0, buttonSize.height);
            }
        });
        return dropdownButton;
    }

    /**
     * Returns one action per description, in order, but stops right after the first action that
     * cannot run, which stays in the list disabled. For example, descriptions A, B and C where
     * only B cannot run give A at depth 1, B at depth 2 disabled, and C is left out.
     */
    private List<Action> buildActionList(List<UndoableDescription> descriptions, boolean undo) {
        final List<Action> result = new LinkedList<Action>();
        int depth = 0;
        for (UndoableDescription description : descriptions) {
            // Incremented before use, so depth is 1-based and equals the entry's position in the
            // list.
            depth++;
            final Action action = createAction(description, undo, depth);
            result.add(action);
            if (!action.isEnabled()) {
                break;
            }
        }
        return result;
    }

    /**
     * Undo entries are gated by isUndoable and redo entries by isExecutable; the label comes from
     * the description, and the tooltip gains an error line only when the entry cannot run.
     */
    private Action createAction(UndoableDescription description, boolean undo, int depth) {
        boolean isExecutable;
        Action action;
        final ExceptionHandler handler = ProjectExceptionHandler.generateCompUtilsHandler(this);
        if (undo) {
            isExecutable = description.isUndoable();
            action = new UndoAction(fUndoable, depth, handler);
            action.putValue(Action.SHORT_DESCRIPTION,
                            generateToolTipText("undo.ui.tooltip.undoCommand",
                                                description,
                                                isExecutable ? null : "undo.command.nullUndo.error"));
        } else {
            isExecutable = description.isExecutable();
            action = new RedoAction(fUndoable, depth, handler);
            action.putValue(Action.SHORT_DESCRIPTION,
                            generateToolTipText("undo.ui.tooltip.redoCommand",
                                                description,
                                                isExecutable ? null : "undo.command.nullExecute.error"));
        }
        action.putValue(Action.NAME, description.getDescription());
        action.setEnabled(isExecutable);
        return action;
    }

    /**
     * Builds an HTML tooltip from up to four parts in a fixed order, skipping any that are null:
     * the error message when an error key is given, the formatted general description, the
     * detailed description and each affected item. For an error E and description D it yields
     * <html>E<br>(D formatted by the tooltip message)</html>.
     */
    private static String generateToolTipText(String toolTipMessageID,
                                              UndoableDescription description,
                                              String errorMessageID) {

        String toolTip = "";
        if (errorMessageID != null) {
            final String errorString = SlProjectResources.getString(errorMessageID);
            toolTip = addToolTipTextLine(toolTip, errorString);
        }
        final String generalDescription = description.getDescription();
        if (generalDescription != null) {
            toolTip = addToolTipTextLine(toolTip,
                    SlProjectResources.getString(toolTipMessageID, generalDescription));
        }
        final String detailedDescription = description.getDetailedDescription();
        if (detailedDescription != null) {
            toolTip = addToolTipTextLine(toolTip, detailedDescription);
        }
        final Collection<String> affectedItemDescritions = description.getAffectedItemDescriptions();
        if (affectedItemDescritions != null) {
            for (String affectedItemDescription : affectedItemDescritions) {
                toolTip = addToolTipTextLine(toolTip, affectedItemDescription);
            }
        }
        // When every part is null this still returns <html></html>, an empty HTML string rather
        // than null.
        return "<html>" + toolTip + "</html>";
    }

    private static String addToolTipTextLine(String toolTip, final String line) {
        // A separator goes in only between lines, so the first line gets no leading <br>.
        if (!toolTip.isEmpty()) {
            toolTip += "<br>";
        }
        toolTip += line;
        return toolTip;
    }
    
}
