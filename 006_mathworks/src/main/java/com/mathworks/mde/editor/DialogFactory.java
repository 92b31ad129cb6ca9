package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DialogFactory {

    // Confirmation dialog options.
    static final int YES = JOptionPane.YES_OPTION;
    static final int NO = JOptionPane.NO_OPTION;
    static final int CANCEL = JOptionPane.CANCEL_OPTION;
    /**
     * JOptionPane uses 0, 1 and 2 for Yes, No and Cancel, so SAVE_AS is 3 and cannot collide with
     * them.
     */
    static final int SAVE_AS = JOptionPane.CANCEL_OPTION + 1;

    // Message dialog options.
    static final int WARNING = JOptionPane.WARNING_MESSAGE;
    static final int QUESTION = JOptionPane.QUESTION_MESSAGE;
    static final int ERROR = JOptionPane.ERROR_MESSAGE;
    static final int INFO = JOptionPane.INFORMATION_MESSAGE;


    private static final ResourceBundle sRes = EditorApplication.getSRes();
    private static final String sEditorTitle = sRes.getString("MATLABEditor");

    private static DialogImpl sDialogImpl;

    // Initialization
    static {
        // The implementation is chosen once, when the class loads. Every static entry point shares
        // it, including its cached Go To panel.
        if (PlatformInfo.isMacintosh()) {
            sDialogImpl = new MacDialogImpl();
        } else {
            sDialogImpl = new GenericDialogImpl();
        }
    }

    private static DialogImpl getDialogImplementation() {
        return sDialogImpl;
    }


    private interface DialogImpl {
        int showYesNoConfirm(Component parent, String message, int messageType);
        int showOkCancelConfirm(Component parent, String message, int messageType);
        int showReadOnlyOverwrite(Component parent, String message,
                                  boolean allowSaveAs);
        int showCloseDirty(Component parent, String message);
        int showPageSetup(Component parent, String title, Component panel);
        int showEmptyBuffer(Component editor, String message);
        int showExitDebugBeforeSave(Component editor, String message);
        void showAboutDialog(Component parent, String msg, String iconResource);
        void showMessage(Component parent, String msg, int msgType);
        String showConditionalBreakpointDialog(Component parent,
                                               String dialogTitle,
                                               int lineNumber, int anonFunNum,
                                               int numAnonFuns,
                                               String currentCondition);
        String showInputDialog(Component parent, String question);
        int showGetAnonymousIndex(Component parent, String question,
                                  boolean includeMainFunc, List functionsList,
                                  int numAnonFuns);
        Object showSelectBreakpoint(Component parent, String question,
                                    List bkptList);
        List showAllBreakpoints(Component parent, int line,
                                MJList bkptList, ActionListener addListener,
                                ActionListener setCondListener,
                                ActionListener deleteListener,
                                ActionListener enableListener,
                                ActionListener disableListener);
        int showGotoDialog(Component parent, int line, Object[] fcnNames,
                        int[] fcnNums, Object[] cellNames, int[] cellNums,
                        Object symbol);
        void showCannotPublishAndExecuteDialog(Component aParent, boolean isScript);
    }


    /**
     * Dialog implementation for non-Mac platforms.
     */
    private static class GenericDialogImpl implements DialogImpl {

        /**
         * Panel reused by the Go To dialog.
         */
        private GoToDialogPanel iGoToDialogPanel;


        /**
         * Displays a confirmation dialog.
         *
         * @param parent      parent of this dialog
         * @param message     a string to display
         * @param messageType type of message (WARNING or QUESTION)
         */
        public int showYesNoConfirm(Component parent, String message, int messageType) {
            int result = showConfirm(parent, message, JOptionPane.YES_NO_OPTION,
                                     messageType);

            // Anything but Yes, including a closed dialog, gives NO.
            return (result == JOptionPane.YES_OPTION) ? YES : NO;
        }

        /**
         * Displays an OK/Cancel confirmation dialog.
         *
         * @param parent      parent of this dialog
         * @param message     a string to display
         * @param messageType type of message (WARNING, ERROR, INFORMATION, etc.)
         */
        public int showOkCancelConfirm(Component parent, String message, int messageType) {
            int result = showConfirm(parent, message, JOptionPane.OK_CANCEL_OPTION,
                                     messageType);
            // OK_OPTION has the same value as YES_OPTION. Cancel and a closed dialog give NO,
            // never CANCEL.
            return (result == JOptionPane.OK_OPTION) ? YES : NO;
        }


        /**
         * Warn the user before overwriting a read-only file.
         *
         * @param parent    parent of this dialog
         * @param message   warning message to display
         * @param allowSaveAs true if save as allowed.
         * @return CANCEL, YES or SAVE_AS.
         */
        public int showReadOnlyOverwrite(Component parent, String message,
                                         boolean allowSaveAs) {
            String[] options;
            String defaultOption;

            int valueForYes;
            int valueForNo;
            // With Save As, the buttons are Save As, Overwrite, Cancel, and Save As is the
            // default. Without it, they are Overwrite and Cancel, and Cancel is the default.
            if (allowSaveAs) {
                options = new String[] {sRes.getString("msg.SaveAsButton"),
                                        sRes.getString("msg.OverwriteButton"),
                                        MJOptionPane.CANCEL_STRING};
                defaultOption = sRes.getString("msg.SaveAsButton");
                valueForYes = SAVE_AS;
                valueForNo = YES;
            } else {
                options = new String[] {sRes.getString("msg.OverwriteButton"),
                                        MJOptionPane.CANCEL_STRING};
                defaultOption = MJOptionPane.CANCEL_STRING;
                valueForYes = YES;
                valueForNo = NO;
            }

            Frame frame = MJFrame.getFrame(parent);

            int result = MJOptionPane.showOptionDialog(frame, message, sEditorTitle,
                                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                                        JOptionPane.WARNING_MESSAGE,
                                                        null, options, defaultOption);

            // Map result to value for YES, NO or SAVE_AS.
            int returnValue;
            // Results are button indexes. With Save As, 0 gives SAVE_AS and 1 gives YES. Without
            // it, 0 gives YES and 1 (Cancel) falls through because of the allowSaveAs test. A
            // closed dialog always gives CANCEL.
            if (result == JOptionPane.YES_OPTION) {
                returnValue = valueForYes;
            } else if (allowSaveAs && (result == JOptionPane.NO_OPTION)) {
                returnValue = valueForNo;
            } else {
                returnValue = CANCEL;
            }

            return returnValue;
        }


        /**
         * Asks the user whether to save changes before closing.
         *
         * @param parent    parent of this dialog
         * @param message   message to display
         * @return YES, NO or CANCEL.
         */
        public int showCloseDirty(Component parent, String message) {
            int result = MJOptionPane.showConfirmDialog(parent, message, sEditorTitle,
                                                         JOptionPane.YES_NO_CANCEL_OPTION,
                                                         JOptionPane.WARNING_MESSAGE);

            // Map from showConfirmDialog() return values to YES, NO or CANCEL.
            int returnValue = CANCEL;

            // Cancel and a window close both leave the initial CANCEL.
            switch (result) {
                case JOptionPane.YES_OPTION :
                    returnValue = YES;
                    break;
                case JOptionPane.NO_OPTION :
                    returnValue = NO;
                    break;
                default :
                    break;
            }
            return returnValue;
        }


        public int showPageSetup(Component parent, String message, Component pane) {
            int value = MJOptionPane.showConfirmDialog(parent, pane, message,
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.PLAIN_MESSAGE);
            // Only OK gives YES; Cancel and a closed dialog give NO.
            return (value == JOptionPane.OK_OPTION) ? YES : NO;
        }


        public int showEmptyBuffer(Component editor, String message) {
            // Both defaults are JOptionPane values, since NO equals NO_OPTION.
            int defaultOption = (EditorOptions.getNamedBufferOption() == 1)
                ? JOptionPane.YES_OPTION : NO;

            // Puts up "do not show this dialog" check box and save the prefs.
            int result = Dialogs.showOptionalConfirmDialog(editor,
                                 message, sEditorTitle,
                                 JOptionPane.YES_NO_OPTION,
                                 JOptionPane.QUESTION_MESSAGE,
                                 EditorOptions.getShowNewFilePromptKey(),
                                 defaultOption,
                                 EditorOptions.getDefaultShowNewFilePromptValue());

            // Map result to value for YES, NO or CANCEL.
            int returnValue;
            // A closed dialog, or any other result, gives CANCEL.
            if (result == JOptionPane.YES_OPTION) {
                returnValue = YES;
            } else if (result == JOptionPane.NO_OPTION) {
                returnValue = NO;
            } else {
                returnValue = CANCEL;
            }

            return returnValue;
        }


        /**
         * Displays the modal about dialog.
         *
         * @param parent       owner component
         * @param message      message to show
         * @param iconResource resource path of the icon
         */
        public void showAboutDialog(Component parent, String message,
                                    String iconResource) {
            ImageIcon icon = new ImageIcon(getClass().getResource(iconResource));

            String title = MJUtilities.exciseAmpersand(sRes.getString("msg.AboutBoxTitle"));

            // Modal about box.
            MJOptionPane.showMessageDialog(parent, message, title,
                                            JOptionPane.PLAIN_MESSAGE, icon);
        }

        /**
         * Displays a message box.
         *
         * @param parent      parent of this dialog
         * @param msg     a string to display
         * @param msgType type of message (WARNING, ERROR, INFORMATION, etc.)
         */
        public void showMessage(Component parent, String msg, int msgType) {
            Frame parentFrame = MJFrame.getFrame(parent);
            MJOptionPane.showMessageDialog(parentFrame, msg, sEditorTitle, msgType);
        }


        /**
         * Helper method. Displays a confirmation dialog.
         */
        static private int showConfirm(Component parent, String message,
                                       int type, int messageType) {
            return MJOptionPane.showConfirmDialog(parent, message, sEditorTitle,
                                                   type, messageType);
        }

        /**
         * Displays a modal dialog prompting the user for a conditional expression.
         */
        public String showConditionalBreakpointDialog(Component parent, String title,
                                                      int lineNumber,
                                                      int anonNum, int totalAnonFuns,
                                                      String currentCondition) {
            ConditionalBreakpointDialog condDialog
                    = new ConditionalBreakpointDialog(parent, title, lineNumber,
                                       anonNum, totalAnonFuns, currentCondition, false);
            condDialog.show();

            return condDialog.getCondition();
        }


        /**
         * Displays a modal dialog prompting the user for a string.
         */
        public String showInputDialog(Component parent, String question) {
            return MJOptionPane.showInputDialog(parent, question,
                                                 sEditorTitle,
                                                 JOptionPane.QUESTION_MESSAGE);
        }


        /**
         * Displays a modal dialog prompting the user for which anonymous wrapper
         * to place a breakpoint or conditional breakpoint.
         */
        public int showGetAnonymousIndex(Component parent, String question,
                                         boolean includeMainFunc,
                                         List functionsList,
                                         int numAnonFuns) {
            int selectedIndex = -1;

            // With neither the main function nor any entry there is nothing to offer. An error is
            // shown and -1 is returned, the same value as Cancel, without opening the chooser.
            if (!includeMainFunc && functionsList.size() <= 0) {
                // Main function wasn't available, and there were no anonymous
                // functions so there's nothing for which to get an anonymous index.
                String msg = sRes.getString("dialog.anonymousError");
                showErrorMessage(parent, msg);

                return -1;
            }

            String lineString = sRes.getString("dialog.beginningLine");
            String anonString = sRes.getString("dialog.anonymousFunction");

            MJRadioButton mainFunctionButton = new MJRadioButton(lineString, true);
            MJRadioButton anonymousFunctionButton = new MJRadioButton(anonString, false);
            ButtonGroup g = new ButtonGroup();
            g.add(mainFunctionButton);
            g.add(anonymousFunctionButton);

            // Create the combo box of anonymous functions; it starts disabled
            // when the main function option is available.
            MJComboBox anonymousComboBox = new MJComboBox(functionsList.toArray())
            {
                public Dimension getPreferredSize() {
                    final Dimension dim = super.getPreferredSize();

                    // Add a little extra width.
                    return new Dimension(dim.width + 5, dim.height);
                }
            };

            if (includeMainFunc) {
                anonymousComboBox.setEnabled(false);
            }

            if (functionsList.size() > 0) {
                anonymousComboBox.setSelectedIndex(0);
            }

            // Toggle the enabled status of the anonymous combo box based on whether
            // main or an anonymous function is selected.
            ActionListener disEnabler = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    anonymousComboBox.setEnabled(
                            !mainFunctionButton.isSelected());
                }
            };
            mainFunctionButton.addActionListener(disEnabler);
            anonymousFunctionButton.addActionListener(disEnabler);

            // Put all of the controls together.
            final int GAP = 6;
            JComponent cp = new MJPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.WEST;

            // First row, question and label.  Create a label with the question
            // as the text, to size the dialog properly.  These don't need to be
            // modified later, so use an anonymous label.
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.insets = new Insets(0, GAP, GAP, 0);
            cp.add(new MJLabel(question), gbc);
            gbc.weightx = 0.0;

            // Second row: Breakpoint at beginning line.  If includeMainFunc was
            // true and anonymous functions exist, extra space is added to the
            // left of the button.
            gbc.gridwidth = 1;
            gbc.gridy = 1;
            // Radio buttons appear only when there is a real choice. If includeMainFunc is true
            // but the list is empty, the main option is shown as a plain label. If includeMainFunc
            // is false, row two is left empty and row three shows the anonymous option as a label.
            if (includeMainFunc && functionsList.size() > 0) {
                gbc.insets = new Insets(GAP, GAP * 2, GAP, 0);
                cp.add(mainFunctionButton, gbc);
            } else {
                // If no anonymous functions were available, just create a label,
                // with some indent.
                if (functionsList.size() == 0) {
                    gbc.insets = new Insets(GAP, GAP, GAP, 0);
                    cp.add(new MJLabel(mainFunctionButton.getText()), gbc);
                }
            }

            // Third row: Breakpoint in anonymous function.  The text is taken
            // from the button.
            gbc.gridy = 2;
            if (includeMainFunc && functionsList.size() > 0) {
                gbc.insets = new Insets(0, GAP * 2, GAP, 0);
                cp.add(anonymousFunctionButton, gbc);
            } else {
                // If the main function is not available, just create a label,
                // with some indent.
                if (functionsList.size() > 0) {
                    gbc.insets = new Insets(GAP, GAP, GAP, 0);
                    cp.add(new MJLabel(anonymousFunctionButton.getText()), gbc);
                }
            }

            // Put the anonymous combo box next to everything.
            if (functionsList.size() > 0 && numAnonFuns > 1) {
                // Reached only when entries exist and numAnonFuns is above 1. With a single
                // anonymous function the combo stays hidden, and its preselected first entry is
                // what OK returns. The left inset becomes 4 while the row's top and bottom insets
                // are kept, so the combo lines up with the control in column 0.
                gbc.gridx = 1;
                gbc.insets = new Insets(gbc.insets.top, 4, gbc.insets.bottom,
                                        gbc.insets.right);
                cp.add(anonymousComboBox, gbc);
            }

            // Results: -1 for Cancel or a closed dialog, 0 for the main function, and otherwise
            // the Integer picked in the combo box. The main-function branch also tests
            // includeMainFunc because mainFunctionButton is created selected even when it is never
            // added to the panel. Without that test, a dialog offering only anonymous functions
            // would return 0.
            int value = MJOptionPane.showConfirmDialog(
                parent, cp, sEditorTitle,
                JOptionPane.OK_CANCEL_OPTION);

            // Handling dialog input.
            if (value != JOptionPane.OK_OPTION) {
                // nothing was selected
                selectedIndex = -1;
            } else if (mainFunctionButton.isSelected() && includeMainFunc) {
                // Always return zero for the main function to mean main function.
                selectedIndex = 0;
            } else {
                // The return value is an item from the combo box and not just
                // its index in the list.
                final Object item = anonymousComboBox.getSelectedItem();
                // The combo box holds the caller's list elements as they are, so functionsList
                // must contain Integer values. The Integer itself is returned, not its position in
                // the list.
                selectedIndex = ((Integer) item).intValue();
            }

            return selectedIndex;
        }


        /**
         * Displays a modal dialog prompting the user to select a breakpoint
         * from a list of breakpoints.
         */
        public Object showSelectBreakpoint(Component parent, String question,
                                           List bkptList) {
            MJList list = new MJList(bkptList.toArray()) {
                public Dimension getPreferredScrollableViewportSize() {
                    return new Dimension(300, 100);
                }
            };
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Preselecting the first entry means OK without a click returns it.
            if (list.getModel().getSize() > 0) {
                list.setSelectedIndex(0);
            }

            // Put all of the controls together.
            JComponent cp = new MJPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.anchor = GridBagConstraints.WEST;

            // First row, question and label.  Create a label with the question
            // as the text, to size the dialog properly.  These don't need to be
            // modified later, so use an anonymous label.
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.insets = new Insets(0, 0, 10, 0);
            cp.add(new MJLabel(question), gbc);

            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridy = 1;
            cp.add(new MJScrollPane(list), gbc);

            int value = MJOptionPane.showConfirmDialog(
                parent, cp, sEditorTitle,
                JOptionPane.OK_CANCEL_OPTION);

            // Handling dialog input.
            if (value != JOptionPane.OK_OPTION) {
                return null;
            }
            // Returns null both after Cancel and when the list is empty.
            return list.getSelectedValue();
        }


        /**
         * Displays a modal dialog listing all breakpoints on a line, with
         * buttons to add, change, enable, disable and delete them.
         */
        public List showAllBreakpoints(Component parent, int line,
                                       MJList list,
                                       final ActionListener addListener,
                                       final ActionListener setCondListener,
                                       final ActionListener deleteListener,
                                       final ActionListener enableListener,
                                       final ActionListener disableListener) {
            // Confirmation dialog buttons.
            final MJButton addButton = new MJButton(sRes.getString(
                    "prefs.language.addButton"));

            MJPanel cp = new MJPanel(new GridBagLayout());

            addButton.addActionListener(addListener);

            // Hold onto the button so we can enable/disable it later.
            final MJButton setConditionButton = new MJButton(
                sRes.getString("dialog.setConditionButton"));
            setConditionButton.addActionListener(setCondListener);

            final MJButton deleteButton = new MJButton(
                sRes.getString("dialog.setDeleteButton"));
            deleteButton.addActionListener(deleteListener);

            final MJButton enableButton = new MJButton(
                sRes.getString("dialog.setEnableButton"));
            enableButton.addActionListener(enableListener);

            final MJButton disableButton = new MJButton(
                sRes.getString("dialog.setDisableButton"));
            disableButton.addActionListener(disableListener);

            // Allow the list to select multiple breakpoints at the same time.
            // If only a single one is selected, allow user to edit that
            // breakpoint's condition.
            list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // The listener is registered before the first row is preselected, so that preselection
            // already sets the buttons.
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateList(list, setConditionButton, enableButton, disableButton,
                               deleteButton);
                }
            });

            if (list.getModel().getSize() > 0) {
                list.setSelectedIndex(0);
            }

            // Put all of the controls together.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.anchor = GridBagConstraints.WEST;

            // First row, question and label.  Create a label with the question
            // as the text, to size the dialog properly.  These don't need to be
            // modified later, so use an anonymous label.
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.insets = new Insets(0, 0, 10, 0);
            // line is zero-based and is shown plus 1, so 9 is shown as 10.
            cp.add(new MJLabel(MessageFormat.format(
                sRes.getString("dialog.lineContainsMultipleBkpts"),
                new Object[] {new Integer(line + 1)})), gbc);

            gbc.gridy = 1;
            gbc.insets = new Insets(0, 0, 5, 0);
            cp.add(new MJLabel(sRes.getString("dialog.currentBkpts")), gbc);

            // Third row, column 0, breakpoint list.
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.gridy = 2;
            gbc.gridwidth = 1;
            // The list spans rows 2 to 6, so the five buttons stack beside it in column 1.
            gbc.gridheight = 5;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            cp.add(new MJScrollPane(list), gbc);

            // Third row, column 1, add button.
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.0;
            gbc.gridheight = 1;
            gbc.gridx = 1;
            gbc.insets = new Insets(2, 5, 2, 5);
            gbc.anchor = GridBagConstraints.NORTH;
            cp.add(addButton, gbc);

            // Fourth row, column 1, set condition button.
            gbc.gridy = 3;
            cp.add(setConditionButton, gbc);

            // Fifth row, column 1, enable button.
            gbc.gridy = 4;
            cp.add(enableButton, gbc);

            // Sixth row, column 1, disable button.
            gbc.gridy = 5;
            cp.add(disableButton, gbc);

            // Seventh row, column 1, delete button.
            gbc.gridy = 6;
            // The last button row takes all extra height. With the NORTH anchor, the buttons stay
            // together at the top as the dialog grows.
            gbc.weighty = 1.0;
            cp.add(deleteButton, gbc);

            // Call update on the list to enable/disable buttons properly.
            updateList(list, setConditionButton, enableButton, disableButton,
                       deleteButton);

            // OK yields every entry still in the list model, as the listeners left it, not just
            // the selection. The cast below requires the caller's list to use a DefaultListModel.
            // Cancel or a closed dialog yields null.
            int value = MJOptionPane.showConfirmDialog(
                parent, cp, sEditorTitle, JOptionPane.OK_CANCEL_OPTION);

            // Handling dialog input.
            if (value != JOptionPane.OK_OPTION) {
                return null;
            }

            // Get the values in the list as an object.
            Enumeration e = ((DefaultListModel) list.getModel()).elements();
            return Collections.list(e);
        }


        /**
         * Helper method to enable/disable the breakpoint buttons. The condition
         * button is only enabled when a single breakpoint is selected.
         */
        static private void updateList(MJList list, MJButton setConditionButton,
                                       MJButton enableButton, MJButton disableButton,
                                       MJButton deleteButton) {
            // No selection disables every button. One selection enables all of them. Several
            // selections enable all but Set Condition.
            final int[] indices = list.getSelectedIndices();

            // Selected one or more elements of the list.
            if (indices.length == 0) {
                setConditionButton.setEnabled(false);
                enableButton.setEnabled(false);
                disableButton.setEnabled(false);
                deleteButton.setEnabled(false);
            } else {
                if (indices.length == 1) {
                    setConditionButton.setEnabled(true);
                } else {
                    setConditionButton.setEnabled(false);
                }

                enableButton.setEnabled(true);
                disableButton.setEnabled(true);
                deleteButton.setEnabled(true);
            }
        }


        /**
         * Displays a modal Goto Line or Function Cell dialog.
         * Advertise the ability to go to a function and/or cell divider within
         * the current file.
         */
        public int showGotoDialog(Component parent, int line, Object[] fcnNames,
                                  int[] fcnLines, Object[] cellNames, int[] cellLines,
                                  Object symbol) {
            createGotoDialog(parent, fcnNames, fcnLines, cellNames, cellLines, line, symbol).show();
            // The dialog is modal, so show() returns only after it closes. The panel then holds
            // the chosen line, or -1 after Cancel or a window close, because the constructor and
            // setTableInfo both start at -1 and only a successful OK changes it.
            return iGoToDialogPanel.getLineNumber();
        }

        private MJDialog createGotoDialog(Component component, Object[] fcnNames,
                                       int[] fcnLines, Object[] cellNames,
                                       int[] cellLines, int currentLine, Object symbol) {
            MJDialog dialog = new MJDialog(MJFrame.getFrame(component),
                                           sRes.getString("dialog.gotoTitle"),
                                           true);
            // Only one panel is built per implementation, and the implementation is a single
            // static instance. Later calls refill that panel and attach it to a new modal dialog;
            // closing removes it from the old dialog and disposes that dialog.
            if (iGoToDialogPanel == null) {
                iGoToDialogPanel = createGotoDialogPanel(component, fcnNames, fcnLines, cellNames,
                                            cellLines, currentLine, symbol, dialog);
            } else {
                iGoToDialogPanel.setTableInfo(component, fcnNames, fcnLines, cellNames,
                                              cellLines, currentLine, symbol, dialog);
            }
            return dialog;
        }

        protected GoToDialogPanel createGotoDialogPanel(Component parent, Object[] fcnNames,
                                                        int[] fcnNums, Object[] cellNames,
                                                        int[] cellNums, int line, Object symbol,
                                                        MJDialog dialog) {
            return new GoToDialogPanel(parent, fcnNames, fcnNums, cellNames,
                                    cellNums, line, symbol, false, dialog);
        }

        /**
         * Warns the user when exiting debug mode and about to
         * save the buffer.
         *
         * @param editor     parent of this dialog
         * @param message    message to display
         */
        public int showExitDebugBeforeSave(Component editor, String message) {
            int result = Dialogs.showOptionalConfirmDialog(
                editor, message, sEditorTitle,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                EditorOptions.getPromptWhenSavingInDebugKey(),
                JOptionPane.OK_OPTION, EditorOptions.getDefaultPromptWhenSavingInDebug());

            // Map result to value for YES, NO.
            int returnValue;
            // Only OK gives YES; everything else gives NO.
            if (result == JOptionPane.OK_OPTION) {
                returnValue = YES;
            } else {
                returnValue = NO;
            }

            return returnValue;
        }

        public void showCannotPublishAndExecuteDialog(Component aParent, boolean isScript) {
            // Constructing the dialog shows it and returns only after it has been closed and
            // disposed.
            new CannotPublishDialog(aParent, isScript);
        }
    }


    /**
     * Mac implementation, displays dialogs consistent with native Mac look-and-feel.
     */
    private static class MacDialogImpl extends GenericDialogImpl {

        public int showCloseDirty(Component parent, String message) {
            int result = MJOptionPane.showOptionDialog(
                parent, message, sEditorTitle,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
                new String[] { MJOptionPane.SAVE_STRING, MJOptionPane.CANCEL_STRING,
                               MJOptionPane.DONT_SAVE_STRING }, MJOptionPane.SAVE_STRING);
            int returnValue;

            // The buttons run Save, Cancel, Don't Save, so index 1 (NO_OPTION) is Cancel and maps
            // to CANCEL, as does closing the dialog. Don't Save at index 2 maps to NO.
            switch (result) {
                case JOptionPane.YES_OPTION :
                    returnValue = YES;
                    break;

                case JOptionPane.NO_OPTION :
                case JOptionPane.CLOSED_OPTION :
                    returnValue = CANCEL;
                    break;

                default :
                    returnValue = NO;
            }

            return returnValue;
        }


        /**
         * The Mac variant passes true for the Mac button order.
         */
        public String showConditionalBreakpointDialog(Component parent,
                                                      String dialogTitle,
                                                      int lineNumber, int anonNum,
                                                      int totalAnonFuns,
                                                      String currentCondition) {
            ConditionalBreakpointDialog condDialog
                    = new ConditionalBreakpointDialog(parent, dialogTitle, lineNumber,
                                       anonNum, totalAnonFuns, currentCondition, true);
            condDialog.show();

            return condDialog.getCondition();
        }

        protected GoToDialogPanel createGotoDialogPanel(Component parent, Object[] fcnNames,
                                                        int[] fcnNums, Object[] cellNames,
                                                        int[] cellNums, int line, Object symbol,
                                                        MJDialog dialog) {
            return new GoToDialogPanel(parent, fcnNames, fcnNums, cellNames,
                    cellNums, line, symbol, true, dialog);
        }
    }


    /**
     * Centres d on the frame using d's current size. A frame at x 100 with width 800 and a dialog
     * 200 wide gives x = 100 + 400 - 100 = 400. A dialog larger than the frame starts left of or
     * above it.
     */
    static void setLocation(MJDialog d, Frame parent) {
        // Get the width and height of the bounded rectangle.
        int w = d.getSize().width;
        int h = d.getSize().height;

        Rectangle bounds = parent.getBounds();

        // Center the dialog with the given frame.
        bounds.x += (bounds.width / 2) - (w / 2);
        bounds.y += (bounds.height / 2) - (h / 2);

        // Set the new bounds of this bounded rectangle.
        d.setBounds(bounds.x, bounds.y, w, h);
    }



    /**
     * Modal dialog. getCondition returns null after Cancel or a window close, "" after OK with
     * empty text, and otherwise text that MLexer.isExpression accepted.
     */
    private static class ConditionalBreakpointDialog extends MJDialog {
        private MJTextField fConditionalTextField = new MJTextField(30);
        private MJButton fOkButton;
        private String fCondition = null;

        private static ImageIcon sQuestionIcon =
                new ImageIcon(DialogFactory.class.getResource(
                        "/com/mathworks/mwswing/resources/questionicon.gif"));

        /**
         * Create and layout this dialog.
         */
        public ConditionalBreakpointDialog(Component parent, String title,
                                           int lineNumber, int anonNum,
                                           int totalAnonFuns,
                                           String currentCondition, boolean useMacLayout) {
            // The window title is always the editor title. The title argument becomes the text of
            // the question label below.
            super(MJFrame.getFrame(parent), sEditorTitle, true);

            // Place a question icon to the left of the text field.
            getContentPane().setLayout(new BorderLayout());
            final int BORDER_PIXELS = 5;

            MJLabel questionIconLabel = new MJLabel(sQuestionIcon);
            questionIconLabel.setBorder(BorderFactory.createEmptyBorder(
                    BORDER_PIXELS, 2 * BORDER_PIXELS, BORDER_PIXELS, BORDER_PIXELS));
            getContentPane().add(questionIconLabel, BorderLayout.WEST);

            // Layout the labels and their text.
            MJLabel questionLabel = new MJLabel(title);
            questionLabel.setBorder(BorderFactory.createEmptyBorder(0, 0,
                                                                    2 * BORDER_PIXELS, 0));

            MJLabel cFunctionLabel = new MJLabel();

            // anonNum 0 means the line itself rather than an anonymous function. Shown line
            // numbers add 1 to lineNumber, so 9 is shown as 10.
            if (anonNum == 0) {
                // Single conditional breakpoint at the given line.
                cFunctionLabel.setText(
                    MessageFormat.format(sRes.getString("dialog.conditionLine"),
                    new Object[] {new Integer(lineNumber + 1) }));
            } else if (totalAnonFuns > 1) {
                // Conditional breakpoint within an anonymous function w/ more
                // than one anonymous function.
                cFunctionLabel.setText(
                    MessageFormat.format(
                        sRes.getString("dialog.conditionLineAnonymous"),
                        new Object[] {new Integer(lineNumber + 1),
                                      new Integer(anonNum) }));
            } else {
                // Conditional breakpoint within the single anonymous function.
                cFunctionLabel.setText(
                    MessageFormat.format(
                        sRes.getString("dialog.conditionLineSingleAnonymous"),
                        new Object[] {new Integer(lineNumber + 1) }));
            }

            cFunctionLabel.setBorder(BorderFactory.createEmptyBorder(BORDER_PIXELS,
                    0, BORDER_PIXELS, 0));

            fConditionalTextField.setText(currentCondition);
            fConditionalTextField.getAccessibleContext().setAccessibleName(
                    sRes.getString("dialog.condition.acc"));

            // Stack the labels and the text field vertically.
            final int NUM_LABELS = 4;
            // NUM_LABELS must equal the four components added below: the question label, the
            // function label, the text field and the hint label.
            MJPanel textPanel = new MJPanel(new MGridLayout(NUM_LABELS, 0, 0, 0,
                                                      131072));
            textPanel.add(questionLabel);
            textPanel.add(cFunctionLabel);
            textPanel.add(fConditionalTextField);

            MJLabel hintLabel = new MJLabel(
                    sRes.getString("dialog.conditionBeforeLine"));
            hintLabel.setBorder(BorderFactory.createEmptyBorder(
                    3 * BORDER_PIXELS, 0, 0, 0));

            textPanel.add(hintLabel);
            textPanel.setBorder(BorderFactory.createEmptyBorder(2 * BORDER_PIXELS,
                                                                2 * BORDER_PIXELS,
                                                                2 * BORDER_PIXELS,
                                                                2 * BORDER_PIXELS));
            getContentPane().add(textPanel, BorderLayout.CENTER);

            // Add the buttons at the bottom of the dialog.  Switch the order of
            // the buttons if needed for MacOS.
            MJPanel buttonPanel = new MJPanel(new FlowLayout());

            // Confirmation dialog buttons.
            fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
            fOkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Close window if text is empty.
                    String userString = fConditionalTextField.getText();

                    // An empty entry is stored as "", which stays distinct from the null left by
                    // Cancel.
                    if ((userString != null) && !userString.equals("")) {
                        // Only allow it to be closed if it can be parsed as a conditional
                        // expression.
                        if (!MLexer.isExpression(userString)) {
                            // The expression is not parseable as a conditional expression,
                            // so display an error and allow the user to fix the breakpoint.
                            String msg = sRes.getString("dialog.conditionError");

                            MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this, msg,
                                                            sEditorTitle,
                                                            JOptionPane.ERROR_MESSAGE);
                            // An invalid expression keeps the dialog open, selects the text for
                            // editing and leaves fCondition unchanged.
                            fConditionalTextField.selectAll();

                            return;
                        } else {
                            fCondition = userString;
                        }
                    } else {
                        // An empty condition is allowed.
                        fCondition = "";
                    }

                    closeWindow();
                }
            });

            MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeWindow();
                }
            });

            MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MLHelpServices.cshDisplayTopic(ConditionalBreakpointDialog.this,
                                                   MLHelpServices.getMapfileName("matlab",
                                                                                 "matlab_env"),
                                                   "matlab_env_conditional_breakpoints");
                }
            });


            // The Mac order puts OK last and Help first.
            if (useMacLayout) {
                buttonPanel.add(helpButton);
                buttonPanel.add(cancelButton);
                buttonPanel.add(fOkButton);
            } else {
                buttonPanel.add(fOkButton);
                buttonPanel.add(cancelButton);
                buttonPanel.add(helpButton);
            }

            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            // Preselecting the current condition lets typing replace it.
            fConditionalTextField.selectAll();

            addWindowListener(new WindowEventHandler());
            pack();

            // Center with respect to the parent frame.
            DialogFactory.setLocation(this, MJFrame.getFrame(parent));
        }

        /**
         * Inner class that deals with Window related events.
         */
        private class WindowEventHandler extends WindowAdapter {

            /**
             * Dialog was activated.  Focus the text field and have the OK
             * button be the default button in case the user presses ENTER.
             */
            public void windowActivated(WindowEvent event) {
                // Runs on every activation, so focus and the default button also return after the
                // error box closes.
                fConditionalTextField.requestFocus();

                // Make OK default for pressing enter, rather than the text.
                getRootPane().setDefaultButton(fOkButton);
            }

            /**
             * Closing dialog is the same as canceling.
             */
            public void windowClosing(WindowEvent event) {
                // Closing the window leaves fCondition as null, the same as Cancel.
                closeWindow();
            }
        }

        /**
         * Dispose of this dialog's resources.
         */
        private void closeWindow() {
            dispose();
        }

        /**
         * Returns the condition inputed by the dialog.
         */
        public String getCondition() {
            return fCondition;
        }
    }

    private static class GoToDialogPanel extends MJPanel {
        // The MJComponents on this panel.
        RecordlistTable iFunctionCellTable;
        FunctionCellModel iFunctionCellModel;

        MJRadioButton iLineNumberButton;
        MJLabel iLineNumberLabel;

        MJRadioButton iFunctionCellButton;
        MJTextField iLineTextField;

        MJCheckBox iShowFunctionsCheckBox;
        MJCheckBox iShowCellsCheckBox;

        MJPanel iFunctionCellPanel;

        /**
         * Created once with the panel and added again to each new dialog by parentDialog.
         */
        WindowAdapter iWindowListener = new WindowListener();
        MJButton iOKButton;
        MJButton iCancelButton;

        // The selected linenumber.
        private int iSelectedLineNumber;

        // The symbol used to compare this dialog with others to determine
        // if they have the same list of functions in this file from which
        // to jump.
        private Object iCompareObject = null;

        /**
         * Insets throughout the panel are whole or half multiples of this gap.
         */
        static final int GAP_SIZE = 8;

        // The parent dialog.
        MJDialog iParentDialog;

        private GoToDialogPanel(Component parent, Object[] fcnNames,
                            int[] fcnLineNumbers, Object[] cellNames,
                            int[] cellLineNumbers, int currentLine, Object symbol,
                            boolean isMac, MJDialog dialog) {
            // Store the symbol used
            iCompareObject = symbol;

            // Start off with an invalid number, so values can be properly
            // uptdated.
            iSelectedLineNumber = -1;

            // Set up the GridBagLayout.
            setLayout(new GridBagLayout());

            // Create the model for the table.  All function/cell names and line
            // numbers are shown starting off.
            iFunctionCellModel = new FunctionCellModel(fcnNames, fcnLineNumbers,
                                                       cellNames, cellLineNumbers, true,
                                                       true);

            // Create the function/cell table with a forced preferred size.
            // The height should be eight rows or less, but at least three rows,
            // with a width of 230.
            iFunctionCellTable = new RecordlistTable(iFunctionCellModel) {
                public Dimension getPreferredScrollableViewportSize() {
                    final int rowHeight = getRowHeight();

                    // Use the height of all rows, but at least three rows.
                    final int realHeight = getRowCount() * rowHeight;
                    // The height is the row count clamped to between 3 and 8 rows. With a row
                    // height of 16: 1 row gives 48, 5 rows give 80, and 20 rows give 128, which
                    // scrolls.
                    final int minHeight = Math.max(realHeight, 3 * rowHeight);
                    return new Dimension(230, Math.min(8 * rowHeight, minHeight));
                }
            };

            // Show first column sorted (function or cell 'name').
            iFunctionCellTable.setColumnComparator(0, getGotoObjectComparator());

            iFunctionCellTable.getAccessibleContext().setAccessibleName(
                sRes.getString("dialog.gotoTable.acc"));
            iFunctionCellTable.setFullCellSelection(true);

            // Create components needed for the panel that are also modified
            // in updateVisibleGUIOptions().
            iLineNumberButton = new MJRadioButton(sRes.getString(
                    "dialog.gotoLineNumber"));
            iLineTextField = new MJTextField(
                    new PositiveNumberDocument(),
                    String.valueOf(currentLine), 6) {
                // Returning the preferred size keeps GridBagLayout from shrinking the field below
                // its 6 columns.
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
            iLineTextField.getAccessibleContext().setAccessibleName(
                sRes.getString("dialog.gotoLineNumber.acc"));

            iFunctionCellButton = new MJRadioButton();

            iFunctionCellTable.setColumnSelectionAllowed(false);
            iFunctionCellTable.setCellViewerEnabled(true);
            iFunctionCellTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            iFunctionCellTable.setShowGrid(false);
            iFunctionCellTable.getColumnModel().getColumn(0).setPreferredWidth(190);
            iFunctionCellTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
            // Sort by function name by default.
            iFunctionCellTable.sortByColumn(0, 0);

            final MJScrollPane iFunctionCellScrollPane
                    = new MJScrollPane(iFunctionCellTable);
            iFunctionCellScrollPane.getViewport().getAccessibleContext().setAccessibleName(
                    sRes.getString("dialog.gotoTableScrollPane.acc"));
            iFunctionCellScrollPane.setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            iFunctionCellScrollPane.getViewport().setBackground(
                    iFunctionCellTable.getBackground());

            // Group the radio buttons.
            ButtonGroup group = new ButtonGroup();
            group.add(iLineNumberButton);
            group.add(iFunctionCellButton);

            // Used to call enableOptions() to show proper GUI elements.
            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    enableOptions();
                }
            };

            iLineNumberButton.addActionListener(al);
            iFunctionCellButton.addActionListener(al);
            iFunctionCellTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    // Ignore this unless the line number option is selected.
                    if (!iLineNumberButton.isSelected()) {
                        return;
                    }

                    // Select the clicked row, if appropriate.
                    final Point p = me.getPoint();
                    final int row = iFunctionCellTable.rowAtPoint(p);

                    if (row != -1) {
                        iFunctionCellTable.setRowSelectionInterval(row, row);
                    }

                    // Switch to the function/cell option.
                    iFunctionCellButton.doClick();
                }
            });
            iLineTextField.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    // Ignore this unless the function/cell option is selected.
                    if (!iFunctionCellButton.isSelected()) {
                        return;
                    }

                    // Switch to the line number option.
                    iLineNumberButton.doClick();
                }
            });
            iFunctionCellTable.setDefaultAction(new MJAbstractAction("enter action") {
                public void actionPerformed(ActionEvent e) {
                    // Clicking return in the table should be like pressing OK.
                    iOKButton.doClick();
                }
            });

            // Remove the context menu from the table.
            iFunctionCellTable.setSelectionPopupMenu(null);

            final String escapeString = "escape action";

            // The binding goes into the table's own focused input map, so Escape pressed while the
            // table has focus cancels the dialog.
            iFunctionCellTable.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeString);
            iFunctionCellTable.getActionMap().put(escapeString, new MJAbstractAction(
                    escapeString) {
                public void actionPerformed(ActionEvent e) {
                    // Clicking escape in the table should be like pressing Cancel.
                    iCancelButton.doClick();
                }
            });

            // Create the checkboxes that are below the table to the left
            // and right respectively.
            iShowFunctionsCheckBox = new MJCheckBox(
                    sRes.getString("dialog.gotoShowFunctions"), true);
            iShowCellsCheckBox = new MJCheckBox(sRes.getString(
                    "dialog.gotoShowCells"), true);

            ActionListener cbal = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Each toggle fires a model event, and the table recounts and redraws its
                    // rows.
                    iFunctionCellModel.setUseFunctionCellInfo(iShowFunctionsCheckBox.isSelected(),
                                                              iShowCellsCheckBox.isSelected());
                }
            };

            iShowFunctionsCheckBox.addActionListener(cbal);
            iShowCellsCheckBox.addActionListener(cbal);

            // Add GUI components to dialog panel.
            GridBagConstraints gbc = addLineNumberLabel(iLineNumberButton, false);

            gbc.gridx = 1;
            gbc.weightx = 0;
            gbc.insets = new Insets(GAP_SIZE, 0, 0, GAP_SIZE);
            add(iLineTextField, gbc);

            addFunctionCellLabel(iFunctionCellButton);

            // Create a panel to hold the checkboxes and the function/cell table,
            // indented with an empty border.
            iFunctionCellPanel = new MJPanel(new GridBagLayout());
            iFunctionCellPanel.setBorder(
                BorderFactory.createEmptyBorder(0, 3 * GAP_SIZE, 0, 3 * GAP_SIZE));

            GridBagConstraints gbc1 = addFunctionCellTable(iFunctionCellPanel);

            // Place the table in the dialog.
            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.weightx = 1.0;
            gbc1.gridwidth = 2;
            gbc1.insets = new Insets(0, 0, 0, 0);
            iFunctionCellPanel.add(iFunctionCellScrollPane, gbc1);

            // Add row4 with gridy = 3, OK and Cancel buttons
            MJPanel iOKCancelPanel = new MJPanel(new FlowLayout());

            iOKButton = new MJButton(MJUtilities.intlString("labelOK"));
            iCancelButton = new MJButton(MJUtilities.intlString("labelCancel"));

            iOKButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // close becomes false only on a parse failure, which leaves the dialog open
                    // for correction.
                    boolean close = true;
                    try {
                        updateSelectedLineNumber();
                    } catch (NumberFormatException nfe) {
                        close = false;
                    }

                    // Close the dialog if no exceptions occured.
                    if (close) {
                        closeParentDialog();
                    }
                }
            });

            iCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel leaves the selected line at -1.
                    closeParentDialog();
                }
            });

            if (isMac) {
                iOKCancelPanel.add(iCancelButton);
                iOKCancelPanel.add(iOKButton);
            } else {
                iOKCancelPanel.add(iOKButton);
                iOKCancelPanel.add(iCancelButton);
            }

            // Define the constraints for the panel holding the buttons.
            gbc1.gridx = 0;
            // Row 3 sits below the table panel in row 2. A width of 3 and a CENTER anchor centre
            // the OK/Cancel panel under everything.
            gbc1.gridy = 3;
            gbc1.weightx = 1.0;
            gbc1.gridwidth = 3;
            gbc1.weighty = 0;
            gbc1.anchor = GridBagConstraints.CENTER;
            gbc1.insets = new Insets(GAP_SIZE, 0, GAP_SIZE, 0);
            add(iOKCancelPanel, gbc1);

            // Keep the scroll pane and its scroll bars out of the focus cycle.
            iFunctionCellScrollPane.setFocusable(false);
            // Only the table takes focus, so Tab moves from the table straight to the next
            // control.
            iFunctionCellScrollPane.getHorizontalScrollBar().setFocusable(false);
            iFunctionCellScrollPane.getVerticalScrollBar().setFocusable(false);

            // Runs before the line button is selected and before parentDialog. parentDialog's
            // enableOptions reads that selection, and its pack then sees only the controls that
            // apply.
            updateVisibleGUIOptions(fcnNames, cellNames);

            // Select the radio button for the line number instead of the
            // function/cell names.
            iLineNumberButton.setSelected(true);

            // Add the panel to the dialog and set up the default button.
            parentDialog(parent, dialog);

            // Default to the line number field initially.
            iParentDialog.setFocusTarget(iLineTextField);
        }

        /**
         * Chooses between three layouts. With both functions and cells, the checkboxes are shown.
         * With one kind only, the checkboxes are removed and the radio button is titled for that
         * kind. With neither, the line button is replaced by a label and the function/cell button
         * and panel are removed. Returns true only in the first case.
         */
        private boolean updateVisibleGUIOptions(Object[] funcNames, Object[] cellNames) {
            // True if both functions and cells are available.
            boolean doPack = false;

            // Holds whether or not the GUI options need to be repositioned.
            boolean repositionGUI = false;

            if (funcNames.length > 0 && cellNames.length > 0) {
                // Add the function/cell name checkboxes.
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.weightx = 1.0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.NONE;
                iFunctionCellPanel.add(iShowFunctionsCheckBox, gbc);

                gbc.anchor = GridBagConstraints.EAST;
                gbc.gridx = 1;
                iFunctionCellPanel.add(iShowCellsCheckBox, gbc);

                // Add the function/cell name radio button.
                iFunctionCellButton.setText(
                    sRes.getString("dialog.gotoFunctionCellTitle"));

                // Reposition the GUI options if the line label was already
                // added, which happens when neither functions nor cells were
                // available before.
                if (iLineNumberLabel != null) {
                    // A non-null label means the previous fill had neither functions nor cells, so
                    // the removed controls must be put back.
                    repositionGUI = true;
                }

                doPack = true;
            } else {
                // Only function names or cell divider names are available.
                // Remove the checkboxes.
                iFunctionCellPanel.remove(iShowFunctionsCheckBox);
                // Removing a checkbox that is not in the panel does nothing, so both removals also
                // hold on the first build with a single kind.
                iFunctionCellPanel.remove(iShowCellsCheckBox);

                // Choose the right title for the function/cell button.
                if (cellNames.length > 0) {
                    iFunctionCellButton.setText(sRes.getString("dialog.gotoCellTitle"));
                } else {
                    iFunctionCellButton.setText(
                        sRes.getString("dialog.gotoFunctionTitle"));
                }

                // If no functions or cells were found and the label has not
                // been created, replace the line number button with a label
                // and remove the function/cell controls.
                if ((funcNames.length == 0) && (cellNames.length == 0) && (iLineNumberLabel
                                                                          == null)) {
                    // Force line # radio button off
                    remove(iLineNumberButton);
                    // The label copies the button's text. The line button stays selected, and the
                    // label's presence alone also sends OK down the line-number path.
                    iLineNumberLabel = new MJLabel(iLineNumberButton.getText());
                    addLineNumberLabel(iLineNumberLabel, true);

                    // No need to keep the function cell radio button or panel.
                    remove(iFunctionCellButton);
                    remove(iFunctionCellPanel);
                } else if (((funcNames.length > 0) || (cellNames.length > 0))
                           && (iLineNumberLabel != null)) {
                    // Some functions or cells were found.  Mark the GUI for
                    // re-positioning, which will display the GUI elements.
                    repositionGUI = true;
                }
            }

            // If the repositioning is necessary, then replace the line number
            // label and re-add the function/cell elements.
            if (repositionGUI) {
                // Remove the line number label.
                remove(iLineNumberLabel);
                // Puts back the line button, the function/cell button and the panel at rows 0 to
                // 2. The text field at column 1, row 0 was never removed and stays in place.
                iLineNumberLabel = null;

                // Now add in the remaining components again.
                addLineNumberLabel(iLineNumberButton, false);
                addFunctionCellLabel(iFunctionCellButton);
                addFunctionCellTable(iFunctionCellPanel);
            }

            return doPack;
        }

        /**
         * Hiding first ends the modal show() in showGotoDialog. Cleanup is then shared with the
         * window-close path; that handler ignores its event argument, so null is passed.
         */
        private void closeParentDialog() {
            // Hide the dialog.
            iParentDialog.hide();

            // Clean up the parent dialog, listeners and anonymous member.
            iWindowListener.windowClosing(null);
        }

        /**
         * Making OK the default button lets Enter in the line field act as OK.
         */
        private void parentDialog(Component c,
                                  MJDialog dialog) {
            // Store the dialog for later use, and add the panel to it and
            // the window listener.  Also, make sure it has the ok button
            // as its default.
            iParentDialog = dialog;
            iParentDialog.addWindowListener(iWindowListener);
            iParentDialog.getContentPane().add(this);
            iParentDialog.getRootPane().setDefaultButton(iOKButton);

            // Pack the dialog, and center it on the parent frame.
            iParentDialog.pack();
            DialogFactory.setLocation(iParentDialog, MJFrame.getFrame(c));

            // Make sure that the correct components are shown on the screen.
            enableOptions();
        }

        private class WindowListener extends WindowAdapter {
            public void windowClosing(WindowEvent e) {
                // The null check makes every close after the first do nothing, since the first
                // close clears iParentDialog.
                if (iParentDialog != null) {
                    iParentDialog.removeWindowListener(this);

                    enableOptions();

                    // Taking the panel out of the old dialog lets the same panel be added to the
                    // next dialog.
                    iParentDialog.remove(GoToDialogPanel.this);

                    iParentDialog.dispose();
                    iParentDialog = null;
                }
            }
        }

        /**
         * Only panels smaller than 180 by 120 in both directions grow, by GAP_SIZE on each side.
         * For example, 150 by 100 becomes 166 by 116.
         */
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();

            // If the width and height is really small, increase it by the
            // GAP_SIZE on each side.
            if ((dim.width < 180) && (dim.height < 120)) {
                dim.width += (2 * GAP_SIZE);
                dim.height += (2 * GAP_SIZE);
            }

            return dim;
        }

        /**
         * Private helper method to add the line number label component.
         */
        private GridBagConstraints addLineNumberLabel(JComponent labelComponent,
                                                      boolean extraDown) {
            // Create a GridBagConstrains to be used for the line
            // number GUI component
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;

            if (!extraDown) {
                gbc.insets = new Insets(GAP_SIZE, GAP_SIZE, 0, GAP_SIZE / 2);
                gbc.weighty = 0;
            } else {
                gbc.insets = new Insets(GAP_SIZE, 2 * GAP_SIZE, 0, GAP_SIZE / 2);
                gbc.weighty = 1;
            }

            add(labelComponent, gbc);

            return gbc;
        }

        /**
         * Private helper method to re-add the function/cell label.
         */
        private GridBagConstraints addFunctionCellLabel(JComponent labelComponent) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(GAP_SIZE, GAP_SIZE, 2, GAP_SIZE);
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridwidth = 2;
            gbc.gridy = 1;
            gbc.gridx = 0;
            add(labelComponent, gbc);

            return gbc;
        }

        /**
         * Private helper method to re-add the function/cell table.
         */
        private GridBagConstraints addFunctionCellTable(JComponent panel) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;

            // No extra gap to the left of the component; a small gap below it.
            gbc.insets = new Insets(0, 0, GAP_SIZE / 2, 0);
            gbc.gridy = 2;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;

            add(panel, gbc);

            return gbc;
        }

        private int getLineNumber() {
            return iSelectedLineNumber;
        }

        /**
         * The text field is read when the line button is selected or when the label has replaced
         * it. A parse failure shows an error, resets the result to -1, refocuses the field and
         * rethrows, which keeps the OK handler from closing. In function/cell mode a missing
         * selection gives -1, and the dialog still closes.
         */
        private void updateSelectedLineNumber() throws NumberFormatException {
            if (iLineNumberButton.isSelected() || (iLineNumberLabel != null)) {
                // Get the value from the text field and set the return value.
                try {
                    // There is no range check, so 0 or a number past the end of the file is
                    // returned unchanged.
                    iSelectedLineNumber = Integer.parseInt(iLineTextField.getText());
                } catch (NumberFormatException nfe) {
                    String msg = MJUtilities.intlString("labelError1");
                    MJOptionPane.showMessageDialog(iParentDialog, msg,
                                                    sEditorTitle,
                                                    JOptionPane.ERROR_MESSAGE);

                    iSelectedLineNumber = -1;

                    // Select text in a invalid line text field
                    iLineTextField.requestFocus();
                    iLineTextField.selectAll();

                    throw nfe;
                }
            } else {
                // Get the selected row and get the return the line number
                // associated with either the function or the cell.
                final int selected = iFunctionCellTable.getSelectedRow();

                if (selected != -1) {
                    Object o = iFunctionCellTable.getModel().getValueAt(selected, 1);
                    iSelectedLineNumber = ((Integer) o).intValue();
                } else {
                    // No selected row!
                    iSelectedLineNumber = -1;
                }
            }
        }

        /**
         * The panel is reused between calls. If the same symbol comes back, the typed line and the
         * table selection are kept; otherwise the field is reset to selectedLine. symbol must be
         * non-null because equals is called on it. The model's setTableInfo fires no event, so the
         * setUseFunctionCellInfo call after it is what makes the table show the new arrays.
         */
        private void setTableInfo(Component parent, Object[] fcnNames,
                                  int[] fcnLines, Object[] cellNames, int[] cellLines,
                                  int selectedLine, Object symbol,
                                  MJDialog dialog) {
            // Use the new line number.
            final boolean isEqual = symbol.equals(iCompareObject);

            // A different symbol means a different list of functions and cells, so the previous
            // line entry no longer applies.
            if (!isEqual) {
                iLineTextField.setText(String.valueOf(selectedLine));
            }

            // Set the table data.
            iFunctionCellModel.setTableInfo(fcnNames, fcnLines, cellNames,
                                            cellLines);

            // Update the GUI options to only show ones that are necessary for
            // the current set of functions and cells.  This returns whether
            // both functions and cells are available.
            final boolean needsPack = updateVisibleGUIOptions(fcnNames,
                                                              cellNames);

            // Set the status of the function/cell checkboxes, which is now based
            // on what is available.  If the checkboxes aren't shown, use
            // everything.
            iFunctionCellModel.setUseFunctionCellInfo(
                needsPack ? iShowFunctionsCheckBox.isSelected() : true,
                needsPack ? iShowCellsCheckBox.isSelected() : true);

            // With no functions or cells only line mode exists, so the line button is forced on
            // before enableOptions runs in parentDialog.
            if ((fcnNames.length == 0) && (cellNames.length == 0)) {
                iLineNumberButton.setSelected(true);
            }

            // Add the panel to the dialog and set up the default button.
            parentDialog(parent, dialog);

            // The first row is selected only in function/cell mode. In line mode the table stays
            // unselected until the user switches.
            if (!isEqual) {
                // Select nothing initially, but make sure that the first row
                // is visible if it should be selected should the function
                // name be clicked.
                iFunctionCellTable.clearSelection();

                if (iFunctionCellButton.isSelected()) {
                    if (iFunctionCellTable.getRowCount() > 0) {
                        iFunctionCellTable.setRowSelectionInterval(0, 0);
                        iFunctionCellTable.scrollRectToVisible(iFunctionCellTable.getCellRect(
                                0, 0, false));
                    }
                }
            }

            // Reset the compare object
            iCompareObject = symbol;

            // Start off with an invalid number, so values can be properly
            // uptdated.
            iSelectedLineNumber = -1;
        }

        /**
         * Line mode enables only the text field and preselects its text. Function/cell mode
         * enables the table and the checkboxes.
         */
        private void enableOptions() {
            if (iLineNumberButton.isSelected()) {
                iLineTextField.setEnabled(true);
                iLineTextField.selectAll();

                iFunctionCellTable.setEnabled(false);

                iShowFunctionsCheckBox.setEnabled(false);
                iShowCellsCheckBox.setEnabled(false);

                iLineTextField.requestFocus();
            } else {
                iLineTextField.setEnabled(false);

                iFunctionCellTable.setEnabled(true);

                iShowFunctionsCheckBox.setEnabled(true);
                iShowCellsCheckBox.setEnabled(true);

                // Make the table have a selection.
                if (iFunctionCellTable.getRowCount() > 0) {
                    // A row is selected whenever one exists, so OK in this mode has a line to
                    // return.
                    if (iFunctionCellTable.getSelectedRowCount() == 0) {
                        iFunctionCellTable.setRowSelectionInterval(0, 0);
                        iFunctionCellTable.scrollRectToVisible(iFunctionCellTable.getCellRect(
                                0, 0, false));
                    }
                }

                iFunctionCellTable.requestFocus();
            }
        }

        /**
         * An auxiliary class used in the line number field that only allows
         * numbers to be inputed.
         */
        private class PositiveNumberDocument extends PlainDocument {
            /**
             * One non-digit rejects the whole insert, so pasting "12a" inserts nothing. Length is
             * not limited and empty text is allowed, so Integer.parseInt can still fail, for
             * example on "" or on "99999999999", which exceeds 2147483647. Character.isDigit also
             * accepts non-ASCII decimal digits, and Integer.parseInt accepts those as well.
             */
            public void insertString(int offs, String str, AttributeSet a)
                    throws BadLocationException {
                final int length = str.length();

                for (int i = 0; i < length; i++) {
                    // Only decimal digits may be added.  If the char is not a
                    // digit, return without modifying the text displayed.
                    if (!Character.isDigit(str.charAt(i))) {
                        return;
                    }
                }

                super.insertString(offs, str, a);
            }
        }

        /**
         * The model for the function/cell table.
         */
        private class FunctionCellModel extends AbstractRecordlistModel {
            private Object iObject = new Object();
            private Object[] iFunctionNames;
            private int[] iFunctionLines;
            private Object[] iCellDividerNames;
            private int[] iCellDividerLines;
            private boolean iUseFunctionInfo;
            private boolean iUseCellInfo;

            FunctionCellModel(Object[] fcnNames, int[] fcnLines,
                          Object[] cellNames, int[] cellLines,
                          boolean useFunction, boolean useCell) {
                setTableInfo(fcnNames, fcnLines, cellNames, cellLines);
                setUseFunctionCellInfo(useFunction, useCell);
            }

            /**
             * The arrays are stored as passed, and no event is fired here.
             */
            private void setTableInfo(Object[] fcnNames, int[] fcnLines,
                                      Object[] cellNames, int[] cellLines) {
                iFunctionNames = fcnNames;
                iFunctionLines = fcnLines;
                iCellDividerNames = cellNames;
                iCellDividerLines = cellLines;
            }

            /**
             * This is the only setter that fires a model event.
             */
            private void setUseFunctionCellInfo(boolean useFunction,
                                                boolean useCell) {
                iUseFunctionInfo = useFunction;
                iUseCellInfo = useCell;

                fireRecordlistModelEvent(new RecordlistModelEvent());
            }

            public int getPrimaryFieldIndex() {
                return 0;
            }

            public int getPresortFieldOrder() {
                return 0;
            }

            public int getPresortFieldIndex() {
                return -1;
            }

            public int getFieldCount() {
                return 2;
            }

            /**
             * Cells are counted by their line array. This matches the name array only because
             * showGotoDialog rejects arrays of unequal length.
             */
            public int getRecordCount() {
                int count = 0;

                if (iUseFunctionInfo) {
                    count += iFunctionNames.length;
                }

                if (iUseCellInfo) {
                    count += iCellDividerLines.length;
                }

                return count;
            }

            public String getFieldName(int i) {
                return (i == 0) ? sRes.getString("dialog.gotoTableName")
                                : sRes.getString("dialog.gotoTableLine");
            }

            public Object getSemaphore() {
                return iObject;
            }

            public Class getFieldClass(int columnIndex) {
                return (columnIndex == 0) ? Object.class : Integer.class;
            }

            /**
             * Functions come first, then cells. With 3 functions and 2 cells both shown, rows 0 to
             * 2 are functions and rows 3 to 4 are cells, so row 4 is cell index 1. With functions
             * hidden, row 0 is cell index 0.
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                if (columnIndex == 0) {
                    if (iUseFunctionInfo) {
                        if (rowIndex < iFunctionNames.length) {
                            return iFunctionNames[rowIndex];
                        } else if (iUseCellInfo) {
                            return iCellDividerNames[rowIndex - iFunctionNames.length];
                        }
                    } else if (iUseCellInfo) {
                        return iCellDividerNames[rowIndex];
                    }
                } else {
                    if (iUseFunctionInfo) {
                        if (rowIndex < iFunctionLines.length) {
                            return new Integer(iFunctionLines[rowIndex]);
                        } else if (iUseCellInfo) {
                            return new Integer(
                                iCellDividerLines[rowIndex - iFunctionLines.length]);
                        }
                    } else if (iUseCellInfo) {
                        return new Integer(iCellDividerLines[rowIndex]);
                    }
                }

                // Reached only when both kinds are hidden, and then the record count is 0.
                return null;
            }
        }
    }

    /// HELPER CLASS ////
    private static Comparator getGotoObjectComparator() {
        return new GotoObjectComparator();
    }

    /**
     * Compares two goto list model objects.  If either is a String, their
     * string forms are compared.  Otherwise the compareTo() method of the first
     * object is used if it implements Comparable; if it does not, equality is
     * assumed (0 is returned).
     */
    private static class GotoObjectComparator implements Comparator {
        /**
         * Strings compare by their text, so "10" sorts before "9". A Comparable given a value of
         * another type may throw ClassCastException, and any other pair counts as equal.
         */
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof String) || (o2 instanceof String)) {
                return o1.toString().compareTo(o2.toString());
            } else if (o1 instanceof Comparable) {
                return ((Comparable) o1).compareTo(o2);
            } else {
                return 0;
            }
        }
    }

    private static class CannotPublishDialog {
        private final Dialog fDialog;

        private CannotPublishDialog(Component aParent, boolean isScript) {
            final MJOptionPane pane = new MJOptionPane(buildMessagePanel(isScript),
                                                   JOptionPane.INFORMATION_MESSAGE,
                                   JOptionPane.DEFAULT_OPTION);

            // Falls back to the editor group or the main frame when aParent has no frame.
            Frame parentFrame = getParentFrame(aParent);
            fDialog = pane.createDialog(parentFrame, sEditorTitle);
            fDialog.setResizable(false);

            // Show the dialog, then dispose of it.
            fDialog.setVisible(true);
            fDialog.dispose();
        }

        private Component buildMessagePanel(boolean isScript) {
            // Create the link to the publishing preferences.
            final String prefPanelPrefix = EditorPrefsTabPanel.sPrefsRes.getString(
                "area.editordebugger");
            final String publishingPrefPanel = EditorPrefsTabPanel.sPrefsRes.getString(
                "area.editordebugger.codepad");
            HyperlinkLabel.HyperlinkItem[] items = new HyperlinkLabel.HyperlinkItem[] {
                    new HyperlinkLabel.HyperlinkItem(prefPanelPrefix + " " + publishingPrefPanel,
                            new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // Hiding ends the modal wait in the constructor, which then
                                    // disposes the dialog. Preferences open by the prefix and
                                    // panel names joined with a dot, while the link text joins
                                    // them with a space.
                                    fDialog.setVisible(false);
                                    MLPrefsDialogServices.showPrefsDialog(prefPanelPrefix
                                            + "." + publishingPrefPanel);
                                }
                            },
                            "PublishingPrefLink", "Link to publishing preferences.")
            };


            final String solutionText = EditorApplication.intlString(
                    "error.publish.functions.solution");

            HyperlinkLabel solutionLabel = new HyperlinkLabel(solutionText, items);


            // The single element fills the {0} placeholder of the problem message.
            final Object[] errorArray = new Object[1];

            if (isScript) {
                final String scriptFirstTimeErrorPublishText = EditorApplication.intlString(
                        "error.publish.problem.functionsArg");
                errorArray[0] = scriptFirstTimeErrorPublishText;
            } else {
                final String scriptFirstTimeErrorPublishText = EditorApplication.intlString(
                        "error.publish.problem.classArg");
                errorArray[0] = scriptFirstTimeErrorPublishText;
            }

            final String messageText = EditorApplication.intlString(
                    "error.publish.problem");

            // Build the label with bold text.
            MJLabel titleLabel = new MJLabel(MessageFormat.format(messageText, errorArray));
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));

            // Lay out and return the container panel.
            MJPanel containerPanel = new MJPanel(new BorderLayout(0, 12));
            containerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
            containerPanel.add(titleLabel, BorderLayout.CENTER);
            containerPanel.add(solutionLabel, BorderLayout.SOUTH);

            return containerPanel;
        }
    }



    // External interface.


    static int showAddMToFilename(Component parent) {
        return getDialogImplementation().showYesNoConfirm(parent,
                                     sRes.getString("question.Addmtothefilename"),
                                     QUESTION);
    }

    static int showToolboxCaching(Component parent) {
        return getDialogImplementation().showOkCancelConfirm(parent,
                                           sRes.getString("msg.StandaloneToolboxCaching"),
                                           QUESTION);
    }


    static int showReadOnlyOverwrite(Component parent, String filename,
                                     boolean allowSave) {
        // The file name fills the {0} placeholder of the read-only message.
        String warning = MessageFormat.format(sRes.getString("msg.Thisisreadonly"),
                                              new String[] {filename });

        return getDialogImplementation().showReadOnlyOverwrite(parent, warning,
                                                               allowSave);
    }


    public static int showReload(Component parent, String message) {
        message = MessageFormat.format(sRes.getString("question.ReloadModifiedFile"),
                                       new String[] {message });

        return getDialogImplementation().showYesNoConfirm(parent, message, WARNING);
    }


    static int showSaveWhileDebug(Component parent, String message) {
        message = MessageFormat.format(sRes.getString("msg.SaveWhileDebug"),
                                       new String[] {message });

        return getDialogImplementation().showExitDebugBeforeSave(parent, message);
    }


    static int showCloseDirty(Component parent, String message) {
        message = MessageFormat.format(sRes.getString("question.Savechangestofile"),
                                       new String[] {message });

        return getDialogImplementation().showCloseDirty(parent, message);
    }


    /*
     * Error message used by application.
     */
    public static void showErrorMessage(Component parent, String msg) {
        getDialogImplementation().showMessage(parent, msg, ERROR);
    }

    public static void showWarningMessage(Component parent, String msg) {
        getDialogImplementation().showMessage(parent, msg, WARNING);
    }


    static void showInfoMessage(Component parent, String msg) {
        getDialogImplementation().showMessage(parent, msg, INFO);
    }

    static String showInputDialog(Component parent, String question) {
        return getDialogImplementation().showInputDialog(parent, question);
    }


    static int showPageSetup(Component parent, String title, Component panel) {
        return getDialogImplementation().showPageSetup(parent, title, panel);
    }


    /**
     * Puts up a dialog with a "Don't show this dialog again" check box, asking
     * whether the user wants to create the file.
     *
     * @param       fileName        the file name for which to create a new file.
     * @return      the user selection.
     */
    static int showEmptyBuffer(Component editor, String fileName) {
        String message = MessageFormat.format(EditorApplication.intlString(
                    "question.DoesnotexistCreate"), new Object[] {fileName});

        return getDialogImplementation().showEmptyBuffer(editor, message);
    }

    /**
     * Displays the modal about dialog.
     *
     * @param parent       owner component
     * @param message      message to show
     * @param iconResource resource path of the icon
     */
    static void showAboutDialog(Component parent, String message,
                                String iconResource) {
        getDialogImplementation().showAboutDialog(parent, message, iconResource);
    }

    public static String showConditionalBreakpointDialog(Component parent,
                                                         String dialogTitle,
                                                         int lineNumber,
                                                         int anonNum,
                                                         int totalAnonFuns,
                                                         String currentCondition) {
        // Shows a modal dialog prompting the user for a conditional expression.
        return getDialogImplementation().showConditionalBreakpointDialog(parent,
                                                dialogTitle, lineNumber, anonNum,
                                                totalAnonFuns, currentCondition);
    }

    public static int showGetAnonymousIndex(Component parent, String question,
                                            boolean includeMainFunc,
                                            List functionsList,
                                            int numAnonFuns) {
        // Shows a modal dialog prompting the user for which anonymous wrapper to
        // place a breakpoint or conditional breakpoint.
        return getDialogImplementation().showGetAnonymousIndex(parent, question,
                                           includeMainFunc, functionsList, numAnonFuns);
    }

    public static Object showSelectBreakpoint(Component parent, String question,
                                              List bkptList) {
        // Shows a modal dialog prompting the user to select one breakpoint
        // from a list.
        return getDialogImplementation().showSelectBreakpoint(parent, question, bkptList);
    }

    public static List showAllBreakpoints(Component parent, int line, MJList bkptList,
                                          ActionListener addListener,
                                          ActionListener setCondListener,
                                          ActionListener deleteListener,
                                          ActionListener enableListener,
                                          ActionListener disableListener) {
        // Shows a modal dialog letting the user modify the breakpoints on a line.
        return getDialogImplementation().showAllBreakpoints(parent, line, bkptList,
                                                        addListener,
                                                        setCondListener,
                                                        deleteListener,
                                                        enableListener,
                                                        disableListener);
    }

    static int showGotoDialog(Component parent, int line, String[] fcnNames,
                              int[] fcnLines, Object[] cellNames, int[] cellLines,
                              Object symbol) {
        // The checks run before any UI is built. Unequal lengths would misalign names and lines in
        // the table model.
        if (fcnNames.length != fcnLines.length) {
            throw new IllegalArgumentException(
                "Must be the same number of function names and function line numbers.");
        }

        if (cellNames.length != cellLines.length) {
            throw new IllegalArgumentException(
                "Must be the same number of cell divider names and cell divider line numbers.");
        }

        return getDialogImplementation().showGotoDialog(parent, line, fcnNames,
                                                fcnLines, cellNames, cellLines, symbol);
    }

    /**
     * Puts up a yes/no dialog giving the reason why the file cannot be created.
     *
     * @param   reason    reason here is used as a message
     * @return  the user selection.
     */
    static int showCannotCreateNewFile(Component parent, String reason) {
        return getDialogImplementation().showYesNoConfirm(parent, reason, WARNING);
    }

    /**
     * Retrieves the current editor group container associated with the Desktop,
     * if any.
     *
     * @return the component, or <code>null</code> if there isn't one.
     */
    static Component getEditorGroupComponent() {
        // Returns the group container while the group is showing, otherwise the main frame if one
        // exists, and otherwise null.
        Container arg = null;

        // If the group hasn't been created, the group container won't exist.
        if (EditorApplication.getParentDesktop().isGroupShowing(
                EditorGroup.getInstance().getTitle())) {
            arg = EditorApplication.getParentDesktop().getGroupContainer(
                    EditorGroup.getInstance().getTitle());
        }
        // Otherwise, use the mainframe
        else if(EditorApplication.getParentDesktop().hasMainFrame()) {
            arg = EditorApplication.getParentDesktop().getMainFrame();
        }

        return arg;
    }

    static void showCannotPublishAndExecute(Component aParent, boolean isScript) {
        getDialogImplementation().showCannotPublishAndExecuteDialog(aParent, isScript);
    }

    /**
     * A parent without a frame falls back to the editor group component's frame.
     */
    public static Frame getParentFrame(Component parent) {
        MJFrame parentFrame = MJFrame.getFrame(parent);
        if(parentFrame == null) {
            parentFrame = MJFrame.getFrame(getEditorGroupComponent());
        }
        return parentFrame;
    }

}
