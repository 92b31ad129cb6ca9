/*
 * Builds and shows the editor's modal dialogs: confirmations, messages, the read-only overwrite
 * prompt, breakpoint choosers, the conditional breakpoint editor and the Goto line/function/cell
 * dialog. Package-level and public static methods format resource strings and forward each request
 * to one delegate, chosen once at class load: a Mac subclass or the generic implementation. The
 * delegate converts each option pane's raw answer (a button index or JOptionPane constant) into
 * this class's YES, NO, CANCEL or SAVE_AS codes. It also keeps one Goto panel, built on first use
 * and reattached to a fresh modal dialog on each later call, so its checkbox states and typed line
 * survive between calls.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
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
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The <code>DialogFactory</code> class manages the dialog
 * display for the editor.  This includes knowing about what
 * platform logic needs to be used to display some dialogs.
 */
public class DialogFactory
{
    /**
     * Result codes returned by the show methods. YES (0), NO (1) and CANCEL (2) happen to equal
     * JOptionPane's YES_OPTION, NO_OPTION and CANCEL_OPTION, but the delegates still translate
     * every raw answer. Callers should compare only against these constants. SAVE_AS (3) is
     * returned only by showReadOnlyOverwrite, and only when the Save As button was offered.
     */
    static final int YES = 0;
    static final int NO = 1;
    static final int CANCEL = 2;
    static final int SAVE_AS = 3;

    /**
     * Message types passed straight to the option pane, where they pick the icon. They are used as
     * the aMessageType or aErrorType arguments below.
     */
    static final int WARNING = JOptionPane.WARNING_MESSAGE;
    static final int QUESTION = JOptionPane.QUESTION_MESSAGE;

    static final int ERROR = JOptionPane.ERROR_MESSAGE;
    static final int INFO = JOptionPane.INFORMATION_MESSAGE;

    /**
     * Every title, label and message in this class is looked up in this bundle. sEditorTitle is
     * read while the class initializes, so a missing key there fails class initialization instead
     * of a single dialog.
     */
    private static final ResourceBundle sRes = EditorApplication.getSRes();
    private static final String sEditorTitle = sRes.getString("MATLABEditor");

    /**
     * The single delegate that every static show method forwards to. It is set only in the static
     * initializer and never replaced, so any state it holds, such as the cached Goto panel, lives
     * as long as this class.
     */
    private static DialogImpl sDialogImpl;

    //*** STATIC INITIALIZER ***//
    static
    {
        // MacDialogImpl extends GenericDialogImpl and overrides only showCloseDirty,
        // showConditionalBreakpointDialog and createGotoDialogPanel, which change button order and
        // mapping. Every other dialog behaves the same on all platforms.
        if (PlatformInfo.isMacintosh()) {
            sDialogImpl = new MacDialogImpl();
        } else {
            sDialogImpl = new GenericDialogImpl();
        }
    }

    //************************************************************
    //*** DIALOGS DEFINED IN INTERFACE - ONLY  ***//
    //************************************************************
    private static interface DialogImpl
    {
        /**
         * Yes/No prompt whose answer is folded to YES or NO. A closed window counts as NO.
         */
        public int showYesNoConfirm(Component aParent, String aMessage, int aMessageType);

        /**
         * OK/Cancel prompt whose answer is folded to YES (OK) or NO (anything else).
         */
        public int showOkCancelConfirm(Component aParent, String aMessage, int aMessageType);

        /**
         * aFileName carries the already formatted message text, not a bare file name. The result
         * is SAVE_AS, YES (overwrite) or CANCEL.
         */
        public int showReadOnlyOverwrite(Component aParent, String aFileName, boolean showSaveAs);

        /**
         * aFileName is the formatted save-changes question. The result is YES to save, NO to
         * discard or CANCEL to keep the file open.
         */
        public int showCloseDirty(Component aParent, String aFileName);

        /**
         * Wraps a caller-built page setup component in an OK/Cancel pane. OK gives YES, anything
         * else gives NO.
         */
        public int showPageSetup(Component aParent, String aTitle, Component aPageSetupPanel);

        public int showEmptyBuffer(Component aParent, String aMessage);

        public void showAboutDialog(Component aParent, String aMessage, String aIconFile);

        public void showMessage(Component aParent, String aMessage,
                                    int aMessageType);

        /**
         * aZeroBasedLineNumber is shown to the user as one-based. The result is null when
         * cancelled, an empty string when OK is pressed on an empty field, or otherwise the
         * validated expression text.
         */
        public String showConditionalBreakpointDialog(Component aParent, String aFileName,
                        int aZeroBasedLineNumber, int anAnonymousIndex,
                        int anAnonymousCount, String aConditionalString);

        public String showInputDialog(Component aParent, String aQuestion);

        /**
         * The result is -1 when cancelled or when there is nothing to choose, 0 for the line
         * itself, or otherwise the Integer taken from the chosen aFuncList entry.
         */
        public int showGetAnonymousIndex(Component aParent, String aCaption,
                                            boolean aLineSelected,
                                            List aFuncList, int aFuncCount);

        /**
         * The result is the selected element of aCurrBkpts, or null when cancelled or when nothing
         * is selected.
         */
        public Object showSelectBreakpoint(Component aParent, String aMessage,
                                           List aCurrBkpts);

        /**
         * The caller's listeners act on aInitialBkpts while the dialog is open. OK returns the
         * list model's contents as a new List; Cancel returns null.
         */
        public List showAllBreakpoints(Component aParent, int aLineNum,
                        MJList aInitialBkpts,
                        ActionListener aSelectAnonListener,
                        ActionListener aSetListener,
                        ActionListener aDeleteListener,
                        ActionListener aEnableListener,
                        ActionListener aDisableListener);

        /**
         * The result is the chosen one-based line number, or -1 when cancelled or when no table
         * row was selected.
         */
        public int showGotoDialog(Component aParent, int aCurrentLineNumber,
                        Object[] aFuncNames, int[] aFuncLineNums,
                        Object[] aCellDividerNames, int[] aCellDividerLineNums
                        , Object aGotoTableData);
    }
    //************************************************************
    //*** GENERIC IMPLEMENTATION OF DIALOG METHODS ***//
    //************************************************************
    private static class GenericDialogImpl implements DialogImpl
    {

        /**
         * The Goto panel is created on the first showGotoDialog call and reused afterwards. Later
         * calls refresh its data through setTableInfo and move it into a new dialog. This makes
         * the delegate stateful: the Show Functions/Show Cells checkbox states, and the typed line
         * when the data is unchanged, carry over between calls.
         */
        private GoToDialogPanel iGoToDialogPanel;

        //*** PUBLIC  ***//
        public int showYesNoConfirm(Component aParent, String aMessage, int aMessageType)
        {
            // Only an explicit Yes maps to YES. No and closing the window (which returns
            // CLOSED_OPTION, -1) both map to NO, so callers cannot tell a dismissed prompt from a
            // refusal.
            return showConfirm(aParent, aMessage, JOptionPane.YES_NO_OPTION, aMessageType) ==
                   JOptionPane.YES_OPTION ? YES
                                          : NO;
        }

        public int showOkCancelConfirm(Component aParent, String aMessage, int aMessageType)
        {
            // OK maps to YES. Cancel and closing the window both map to NO.
            return showConfirm(aParent, aMessage, JOptionPane.OK_CANCEL_OPTION, aMessageType) ==
                   JOptionPane.OK_OPTION ? YES
                                         : NO;
        }

        public int showReadOnlyOverwrite(Component aParent, String aFileName, boolean aShowSaveAs)
        {
            int result = JOptionPane.CANCEL_OPTION;
            Object[] options;
            String defaultOption;

            // With Save As offered, the buttons are Save As, Overwrite and Cancel, with Save As as
            // the default. Without it, only Overwrite and Cancel are shown, with Cancel as the
            // default.
            if (aShowSaveAs) {
                options = new Object[] {sRes.getString("msg.SaveAsButton"),
                                        sRes.getString("msg.OverwriteButton"),
                                        MJOptionPane.CANCEL_STRING};

                defaultOption = sRes.getString("msg.SaveAsButton");
            } else {
                options = new Object[] {sRes.getString("msg.OverwriteButton"), MJOptionPane.CANCEL_STRING};
                defaultOption = MJOptionPane.CANCEL_STRING;
            }

            // showOptionDialog returns the index of the clicked entry in options, or -1 if the
            // window is closed. It does not return a YES/NO constant, so index 0 means whichever
            // button was built first.
            result = MJOptionPane.showOptionDialog(MJFrame.getFrame(aParent),
                                                 aFileName, sEditorTitle,
                                                 JOptionPane.YES_NO_CANCEL_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null, options, defaultOption);

            // Index mapping, traced. With aShowSaveAs true: 0 (Save As) gives SAVE_AS, 1
            // (Overwrite) gives YES, and 2 or -1 gives CANCEL. With aShowSaveAs false: 0
            // (Overwrite) gives YES, and 1 (Cancel) or -1 gives CANCEL. YES therefore always means
            // overwrite.
            if (result == JOptionPane.YES_OPTION) {
                return aShowSaveAs ? SAVE_AS : YES;
            } else if (aShowSaveAs && result == JOptionPane.NO_OPTION) {
                return DialogFactory.YES;
            } else {
                return DialogFactory.CANCEL;
            }
        }

        public int showCloseDirty(Component aParent, String aFileName)
        {
            // The platform's standard Yes, No, Cancel buttons are used here. The Mac delegate
            // replaces them with Save, Cancel, Don't Save and its own index mapping.
            int retVal = MJOptionPane.showConfirmDialog(aParent, aFileName, sEditorTitle,
                                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                                        JOptionPane.WARNING_MESSAGE);

            // If the return value is one of the constants YES, NO, CANCEL
            // then return that value, otherwise return the value CANCEL
            switch (retVal) {
                case MJOptionPane.YES_OPTION:
                    return YES;
                case MJOptionPane.NO_OPTION:
                    return NO;
                default:
                    return CANCEL;
            }
        }

        public int showPageSetup(Component aParent, String aTitle, Component aPageSetupPanel)
        {
            // Message type -1 matches JOptionPane.PLAIN_MESSAGE, so no icon appears next to the
            // page setup panel. Any answer other than OK becomes NO.
            return MJOptionPane.showConfirmDialog(aParent, aPageSetupPanel, aTitle, JOptionPane.OK_CANCEL_OPTION,
                                                  -1) == JOptionPane.OK_OPTION ? DialogFactory.YES
                                                                               : NO;
        }

        public int showEmptyBuffer(Component aParent, String aMessage)
        {
            // The check box defaults to "Yes" (0) when the named buffer option is 1, otherwise to "No" (1).
            int initialPreferenceValue = (EditorOptions.getNamedBufferOption() == 1) ? 0 : 1;

            // The option pane receives the show-prompt preference key, the initial value computed
            // above and the default value. Its Yes/No/Cancel answer is then translated below.
            int answer = MJOptionPane.showOptionalConfirmDialog(aParent, aMessage, sEditorTitle,
                                                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                                EditorOptions.getShowNewFilePromptKey(), initialPreferenceValue,
                                                                EditorOptions.getDefaultShowNewFilePromptValue());
            //Convert the check box answer to something that the editor understands
            switch (answer) {
                case JOptionPane.YES_OPTION:
                    return YES;

                case JOptionPane.NO_OPTION:
                    return NO;

                case JOptionPane.CANCEL_OPTION:
                    return CANCEL;

                // Any other answer, such as a closed window, is treated as CANCEL.
                default:
                    return CANCEL;
            }
        }

        public void showAboutDialog(Component aParent, String aMessage, String aIcon)
        {
            // The icon is loaded through getClass().getResource, which resolves a relative aIcon
            // path against this class's package. Message type -1 shows no stock icon, so only the
            // loaded image appears.
            MJOptionPane.showMessageDialog(aParent, aMessage,
                                           MJUtilities.exciseAmpersand(sRes.getString("msg.AboutBoxTitle")), -1,
                                           new ImageIcon(getClass().getResource(aIcon)));
        }

        //*** END OF PUBLIC ***//
        //*** PUBLIC MIRROR  ***//
        public void showMessage(Component aParent, String aText, int aErrorType)
        {
            // The dialog is parented to the frame enclosing aParent, not to the component itself.
            // aErrorType picks the icon.
            MJOptionPane.showMessageDialog(MJFrame.getFrame(aParent), aText, sEditorTitle,
                                           aErrorType);
        }
        //*** END OF PUBLIC MIRROR ***//

        //*** PRIVATE ***//
        private static int showConfirm(Component aParent, String aMessage, int aButtons,
                                       int aMessageType)
        {
            // Shared by the Yes/No and OK/Cancel confirms. It always uses the editor title, and
            // aButtons selects the button set.
            return MJOptionPane.showConfirmDialog(aParent, aMessage, sEditorTitle, aButtons,
                                                  aMessageType);
        }
        //*** END OF PRIVATE ***//

        public String showConditionalBreakpointDialog(Component aParent, String aFileName,
                        int aZeroBasedLineNumber, int anAnonymousIndex,
                        int anAnonymousCount, String aConditionalString) {
            // The final false selects the non-Mac button order: OK, Cancel, Help.
            ConditionalBreakpointDialog bkptDlg = new ConditionalBreakpointDialog(aParent,
                            aFileName,
                            aZeroBasedLineNumber,
                            anAnonymousIndex,
                            anAnonymousCount,
                            aConditionalString,
                            false);
            // The dialog is modal, so show() blocks until the dialog disposes itself. getCondition
            // is then null if it was cancelled or closed, and otherwise the value stored by the OK
            // handler.
            bkptDlg.show();
            return bkptDlg.getCondition();
        }

        public String showInputDialog(Component aParent, String aQuestion) {
            // The prompt uses the editor title and the question icon. The typed text is returned
            // to the caller unchanged.
            return MJOptionPane.showInputDialog(aParent, aQuestion, sEditorTitle, QUESTION);
        }

        public int showGetAnonymousIndex(final Component aParent, String aCaption,
                        final boolean aLineSelected,
                        List aFuncList, final int aFuncCount)
        {
            // Quick sanity test
            if (!aLineSelected && (aFuncList.size() <= 0)) {
                showErrorMessage(aParent, sRes.getString("dialog.anonymousError")); // NOI18N
                return -1;
            }

            // Create the UI components
            final MJRadioButton lineOption = new MJRadioButton(sRes.getString("dialog.beginningLine"), true);
            final MJRadioButton funcOption = new MJRadioButton(sRes.getString("dialog.anonymousFunction"), false);
            ButtonGroup group = new ButtonGroup();
            group.add(lineOption);
            group.add(funcOption);

            // The combo lists aFuncList's entries. The result is later read by casting the
            // selected item to Integer, so the list must hold Integer values.
            final MJComboBox indexCombo = new MJComboBox(aFuncList.toArray()) {
                // Make the combo box a bit wider than its natural size
                public Dimension getPreferredSize() {
                    Dimension naturalSize = super.getPreferredSize();
                    return new Dimension(naturalSize.width + 5, naturalSize.height);
                }
            };

            // The combo starts disabled when the line can be chosen, because the line option
            // starts selected. Selecting the function option enables it through the shared
            // listener below.
            if (aLineSelected) {
                indexCombo.setEnabled(false);
            }
            // Preselecting the first entry ensures getSelectedItem is non-null if OK is pressed
            // without touching the combo.
            if (aFuncList.size() > 0) {
                indexCombo.setSelectedIndex(0);
            }

            // One listener serves both radio buttons. It re-reads the line option's state, so the
            // combo is enabled exactly while the function option is selected.
            ActionListener disableListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    indexCombo.setEnabled(!lineOption.isSelected());
                }
            };

            lineOption.addActionListener(disableListener);
            funcOption.addActionListener(disableListener);

            // The caption spans both columns of row 0. Rows 1 and 2 hold the line choice and the
            // function choice, and the combo, when shown, sits in column 1 of the last row filled.
            final int gap = 6;
            final MJPanel panel = new MJPanel(new GridBagLayout());
            GridBagConstraints topConstraints = new GridBagConstraints();
            topConstraints.gridwidth = 2;
            topConstraints.gridheight = 1;
            topConstraints.weightx = 1;
            topConstraints.anchor = GridBagConstraints.WEST;
            topConstraints.gridy = 0;
            topConstraints.gridx = 0;
            topConstraints.insets = new Insets(0, gap, gap, 0);
            panel.add(new MJLabel(aCaption), topConstraints);

            topConstraints.weightx = 0;
            topConstraints.gridwidth = 1;
            topConstraints.gridy = 1;
            // Worked cases. aLineSelected true with 3 functions puts both radio buttons at rows 1
            // and 2, indented 12 pixels. aLineSelected true with no functions puts only a plain
            // label with the line text at row 1. aLineSelected false with functions leaves row 1
            // empty and puts a plain label with the function text at row 2.
            if (aLineSelected && (aFuncList.size() > 0)) {
                // With anonymous functions, show an indented line# radio button
                topConstraints.insets = new Insets(gap, gap * 2, gap, 0);
                panel.add(lineOption, topConstraints);
            } else if (aFuncList.size() == 0) {
                // Without anonymous functions, show the line option as a plain label
                topConstraints.insets = new Insets(gap, gap, gap, 0);
                panel.add(new MJLabel(lineOption.getText()), topConstraints);
            }
            topConstraints.gridy = 2;
            if (aLineSelected && (aFuncList.size() > 0)) {
                topConstraints.insets = new Insets(0, gap * 2, gap, 0);
                panel.add(funcOption, topConstraints);
            } else if (aFuncList.size() > 0) {
                topConstraints.insets = new Insets(gap, gap, gap, 0);
                panel.add(new MJLabel(funcOption.getText()), topConstraints);
            }
            // The combo reuses the row-2 constraints' top and bottom insets and takes a 4-pixel
            // left gap. It appears only when there are functions and aFuncCount exceeds 1; with a
            // single function, the preselected first entry is returned without being shown.
            if ((aFuncList.size() > 0) && (aFuncCount > 1)) {
                // If only one anonymous function, don't show combo box
                topConstraints.gridx = 1;
                topConstraints.insets = new Insets(topConstraints.insets.top, 4,
                                                   topConstraints.insets.bottom,
                                                   topConstraints.insets.right);
                panel.add(indexCombo, topConstraints);
            }

            // Finally - put up the actual dialog
            int result = MJOptionPane.showConfirmDialog(aParent, panel, sEditorTitle,
                                                        JOptionPane.OK_CANCEL_OPTION);

            // Cancel or close returns -1. On OK, 0 is returned only if the line option was
            // actually offered and chosen. Otherwise the combo's Integer is returned, even when
            // the combo was hidden; for example, with aLineSelected false and entries 1 and 2, the
            // preselected first entry is returned.
            if (result != MJOptionPane.OK_OPTION) {
                return -1;
            } else {
                // If we don't have any anonymous functions, the lineOption can also be selected
                //  as a disabled, but its state is still selected - so has to be handled as well.
                if (lineOption.isSelected() && aLineSelected)
                    return 0;
                else
                    return ((Integer)indexCombo.getSelectedItem()).intValue();
            }
        }

        public Object showSelectBreakpoint(Component aParent, String aCaption,
                                           List aCurrentBkptList)
        {
            // The viewport size is fixed at 300 by 100, so the scroll pane's size does not depend
            // on how many breakpoints are listed.
            final MJList bkptList = new MJList(aCurrentBkptList.toArray()) {
                public Dimension getPreferredScrollableViewportSize() {
                    return new Dimension(300, 100);
                }
            };
            // Single selection with the first entry preselected, so pressing OK straight away
            // returns that entry. With an empty list nothing is selected, and OK yields null.
            bkptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            if (bkptList.getModel().getSize() > 0) {
                bkptList.setSelectedIndex(0);
            }

            final MJPanel panel = new MJPanel(new GridBagLayout());
            GridBagConstraints topConstraints = new GridBagConstraints();
            topConstraints.gridwidth = 2;
            topConstraints.gridheight = 1;
            topConstraints.anchor = GridBagConstraints.WEST;
            topConstraints.gridy = 0;
            topConstraints.gridx = 0;
            topConstraints.insets = new Insets(0, 0, 10, 0);
            panel.add(new MJLabel(aCaption), topConstraints);

            topConstraints.insets = new Insets(0, 0, 0, 0);
            topConstraints.weightx = 1;
            topConstraints.weighty = 1;
            topConstraints.gridy = 1;
            panel.add(new MJScrollPane(bkptList), topConstraints);

            int result = MJOptionPane.showConfirmDialog(aParent, panel, sEditorTitle,
                                                        JOptionPane.OK_CANCEL_OPTION);

            // Cancel, close, and OK with no selection all return null, so callers cannot tell them
            // apart.
            if (result != MJOptionPane.OK_OPTION) {
                return null;
            } else {
                return bkptList.getSelectedValue();
            }
        }

        public List showAllBreakpoints(Component aParent, int aLineNum,
                                       final MJList aInitialBkpts,
                                       ActionListener aSelectAnonListener,
                                       ActionListener aSetListener,
                                       ActionListener aDeleteListener,
                                       ActionListener aEnableListener,
                                       ActionListener aDisableListener) {
            // Each button only forwards to the caller's listener. The dialog itself never edits
            // the list; the listeners are expected to change aInitialBkpts' model, whose final
            // contents OK returns.
            final MJButton selectButton = new MJButton(sRes.getString("prefs.language.addButton"));
            final MJPanel panel = new MJPanel(new GridBagLayout());
            selectButton.addActionListener(aSelectAnonListener);

            // Create buttons
            final MJButton setButton = new MJButton(sRes.getString("dialog.setConditionButton"));
            setButton.addActionListener(aSetListener);
            final MJButton deleteButton = new MJButton(sRes.getString("dialog.setDeleteButton"));
            deleteButton.addActionListener(aDeleteListener);
            final MJButton enableButton = new MJButton(sRes.getString("dialog.setEnableButton"));
            enableButton.addActionListener(aEnableListener);
            final MJButton disableButton = new MJButton(sRes.getString("dialog.setDisableButton"));
            disableButton.addActionListener(aDisableListener);

            // Setup selection model, listener
            aInitialBkpts.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            aInitialBkpts.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateList(aInitialBkpts, setButton, enableButton, disableButton, deleteButton);
                }
            });
            // The first breakpoint is preselected so that the per-row buttons start enabled
            // whenever the list is not empty.
            if (aInitialBkpts.getModel().getSize() > 0) {
                aInitialBkpts.setSelectedIndex(0);
            }

            // Constraints for top label
            GridBagConstraints topConstraints = new GridBagConstraints();
            topConstraints.gridwidth = 2;
            topConstraints.gridheight = 1;
            topConstraints.anchor = GridBagConstraints.WEST;
            topConstraints.gridy = 0;
            topConstraints.gridx = 0;
            topConstraints.insets = new Insets(0, 0, 10, 0);
            panel.add(new MJLabel(MessageFormat.format(sRes.getString("dialog.lineContainsMultipleBkpts"),
                                                      new Object[]{new Integer(aLineNum + 1)})), topConstraints);
            // Constraints for second label
            topConstraints.gridy = 1;
            topConstraints.insets = new Insets(0, 0, 5, 0);
            panel.add(new MJLabel(sRes.getString("dialog.currentBkpts")), topConstraints);

            // Constraints for the list, spanning the button rows
            topConstraints.insets = new Insets(0, 0, 0, 0);
            // The list sits in column 0 and spans rows 2 through 6 (gridheight 5), beside the five
            // buttons stacked in column 1 at rows 2 through 6.
            topConstraints.gridy = 2;
            topConstraints.gridwidth = 1;
            topConstraints.gridheight = 5;
            topConstraints.fill = GridBagConstraints.BOTH;
            topConstraints.weightx = 1;
            panel.add(new MJScrollPane(aInitialBkpts), topConstraints);

            // Constraints for the buttons
            topConstraints.fill = GridBagConstraints.HORIZONTAL;
            topConstraints.weightx = 0;
            topConstraints.gridheight = 1;
            topConstraints.gridx = 1;
            topConstraints.insets = new Insets(2, 5, 2, 5);
            topConstraints.anchor = GridBagConstraints.NORTH;
            panel.add(selectButton, topConstraints);

            topConstraints.gridy = 3;
            panel.add(setButton, topConstraints);

            topConstraints.gridy = 4;
            panel.add(enableButton, topConstraints);

            topConstraints.gridy = 5;
            panel.add(disableButton, topConstraints);

            // Giving the last button's row all the extra vertical weight, together with the NORTH
            // anchor, keeps the button stack packed at the top when the dialog grows. updateList
            // then sets the initial enabled states before the pane is shown.
            topConstraints.gridy = 6;
            topConstraints.weighty = 1;
            panel.add(deleteButton, topConstraints);

            // Disable applicable buttons
            updateList(aInitialBkpts, setButton, enableButton, disableButton, deleteButton);

            // Show the dialog
            int result = MJOptionPane.showConfirmDialog(aParent, panel, sEditorTitle, JOptionPane.OK_CANCEL_OPTION);

            // Determine which option was selected
            if (result != MJOptionPane.OK_OPTION) {
                // On cancel the list model is not read and null is returned.
                return null;
            } else {
                // The model must be a DefaultListModel, or the cast fails. Collections.list copies
                // its enumeration into a new ArrayList in display order.
                DefaultListModel model = (DefaultListModel)aInitialBkpts.getModel();
                return Collections.list(model.elements());
            }
        }

        /**
         * Enabled-state rules. With no rows selected, all four buttons are disabled. With exactly
         * one row, all four are enabled. With two or more rows, Set Condition is disabled and the
         * other three stay enabled. The select button is never changed here.
         */
        private static void updateList(MJList aList,
                                       MJButton aSetButton,
                                       MJButton aEnableButton,
                                       MJButton aDisableButton,
                                       MJButton aDeleteButton)
        {
            // Handle graying or disabling the conditional button
            int[] selectRows = aList.getSelectedIndices();
            if (selectRows.length == 0) {
                aSetButton.setEnabled(false);
                aEnableButton.setEnabled(false);
                aDisableButton.setEnabled(false);
                aDeleteButton.setEnabled(false);
            } else {
                if (selectRows.length == 1) {
                    aSetButton.setEnabled(true);
                } else {
                    aSetButton.setEnabled(false);
                }
                aEnableButton.setEnabled(true);
                aDisableButton.setEnabled(true);
                aDeleteButton.setEnabled(true);
            }
        }

        /**
         * The dialog is modal, so show() returns only after the panel's OK or Cancel handler hides
         * it. The panel's stored line number is then read: a parsed or table line on OK, and -1 on
         * Cancel because setup resets it.
         */
        public int showGotoDialog(Component aParent, int aCurrentLineNumber,
                        Object[] aFuncNames, int[] aFuncLineNums,
                        Object[] aCellDividerNames, int[] aCellDividerLineNums,
                        Object aGotoTableData) {
            MJDialog dialog = createGotoDialog(aParent, aFuncNames, aFuncLineNums,
                                               aCellDividerNames, aCellDividerLineNums,
                                               aCurrentLineNumber, aGotoTableData);
            dialog.show();
            return iGoToDialogPanel.getLineNumber();
        }
        private MJDialog createGotoDialog(Component aParent,
                                          Object[] aFuncNames, int[] aFuncLineNums,
                                          Object[] aCellDividerNames, int[] aCellDividerLineNums,
                                          int aCurrentLineNumber, Object aGotoTableData
        ) {
            // A new modal dialog is created on every call. The reusable panel is moved into it
            // either by its constructor or by setTableInfo, both of which end by calling
            // parentDialog.
            final MJDialog dialog = new MJDialog(MJFrame.getFrame(aParent),
                                                 sRes.getString("dialog.gotoTitle"), true);
            // Only the first call constructs the panel, through the overridable factory. Later
            // calls refresh the data and layout and attach the existing panel to the new dialog.
            if (iGoToDialogPanel == null) {
                iGoToDialogPanel = createGotoDialogPanel(aParent, aFuncNames, aFuncLineNums,
                                                         aCellDividerNames, aCellDividerLineNums,
                                                         aCurrentLineNumber, aGotoTableData,
                                                         dialog);
            }
            else
                iGoToDialogPanel.setTableInfo(aParent, aFuncNames, aFuncLineNums, aCellDividerNames
                                              , aCellDividerLineNums, aCurrentLineNumber
                                              , aGotoTableData, dialog);
            return dialog;
        }

        /**
         * This factory method exists so the Mac delegate can override it and pass true for
         * reverseButtons. The generic version keeps OK before Cancel.
         */
        protected GoToDialogPanel createGotoDialogPanel(Component aParent,
                        Object[] aFuncNames, int[] aFuncLineNums,
                        Object[] aCellDividerNames, int[] aCellDividerLineNums,
                        int aCurrentLineNumber, Object aGotoTableData,
                        MJDialog aParentDialog) {
            return new GoToDialogPanel(aParent, aFuncNames, aFuncLineNums,
                            aCellDividerNames, aCellDividerLineNums,
                            aCurrentLineNumber, aGotoTableData, false,
                            aParentDialog);
        }
    }

    //************************************************************
    //*** GOTO PANEL USED IN GENERIC AND MAC IMPLEMENTATION ***//
    //************************************************************
    private static class GoToDialogPanel extends MJPanel
    {
        /**
         * The table has two columns, a name and its line number. Its rows come from
         * iFunctionCellModel, filtered by the two checkboxes, and it is sorted on the name column
         * using GotoObjectComparator.
         */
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
         * The same listener instance is added to each new parent dialog and removed again when the
         * panel detaches. This lets the panel be reattached to later dialogs without duplicate
         * listeners.
         */
        WindowAdapter iWindowListener = new WindowListener();

        MJButton iOKButton;
        MJButton iCancelButton;

        /**
         * A value of -1 means no line was chosen. The constructor and setTableInfo reset it, and
         * only the OK handler, through updateSelectedLineNumber, stores a real line.
         */
        private int iSelectedLineNumber;
        /**
         * Holds the aGotoTableData from the previous call. setTableInfo compares the new data with
         * equals to decide whether to reset the typed line and the table selection.
         */
        private Object iCompareObject = null;

        // spacing
        static final int GAP_SIZE = 8;

        // parent dialog
        MJDialog iParentDialog;

        /**
         * Builds the layout. Row 0 holds the line radio and text field, row 1 the function/cell
         * radio, row 2 a nested panel with the table and checkboxes, and row 3 the OK/Cancel
         * buttons. It then wires mouse and key shortcuts, adapts the layout to the available data,
         * and attaches itself to aParentDialog.
         */
        private GoToDialogPanel(Component aParent, Object[] aFuncNames,
                                int[] aFuncLineNums,
                                Object[] aCellDividerNames,
                                int[] aCellDividerLineNums,
                                int aCurrentLineNumber,
                                Object aGotoTableData,
                                boolean reverseButtons,
                                MJDialog aParentDialog) {
            iCompareObject = aGotoTableData;
            iSelectedLineNumber = -1;
            setLayout(new GridBagLayout());

            // Create goto table
            iFunctionCellModel = new FunctionCellModel(aFuncNames, aFuncLineNums,
                            aCellDividerNames, aCellDividerLineNums,
                            true, true);

            // Viewport height is clamped between 3 and 8 rows, with GAP_SIZE (8) reused as the row
            // cap. For example, with 16-pixel rows: 2 rows give max(32, 48) = 48; 20 rows give
            // min(128, 320) = 128. Width is fixed at 230.
            iFunctionCellTable = new RecordlistTable(iFunctionCellModel) {
                public Dimension getPreferredScrollableViewportSize()
                {
                    int rowHeight = getRowHeight();
                    // Always show at least three rows - more if needed
                    int rows = Math.max(getRowCount() * rowHeight,
                                        3 * rowHeight);
                    return new Dimension(230, Math.min(GAP_SIZE * rowHeight, rows));
                }
            };
            // Names are sorted through the shared comparator, which orders anything involving a
            // String by its toString text.
            iFunctionCellTable.setColumnComparator(0, getGotoObjectComparator());
            iFunctionCellTable.getAccessibleContext().setAccessibleName(sRes.getString("dialog.gotoTable.acc"));;
            iFunctionCellTable.setFullCellSelection(true);
            iLineNumberButton = new MJRadioButton(sRes.getString("dialog.gotoLineNumber"));
            // The field's document accepts only digits, so signs and letters cannot be typed.
            // Making the minimum size equal to the preferred size stops GridBagLayout from
            // shrinking the six-column field when space is tight.
            iLineTextField = new MJTextField(new PositiveNumberDocument(), String.valueOf(aCurrentLineNumber), 6)  {
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
            iLineTextField.getAccessibleContext().setAccessibleName(sRes.getString("dialog.gotoLineNumber.acc"));;
            // The radio button is created without text. updateVisibleGUIOptions sets its label
            // according to whether functions, cells or both are present.
            iFunctionCellButton = new MJRadioButton();
            // make sure to add label when appropriate
            iFunctionCellTable.setColumnSelectionAllowed(false);
            iFunctionCellTable.setCellViewerEnabled(true);
            iFunctionCellTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            iFunctionCellTable.setShowGrid(false);
            iFunctionCellTable.getColumnModel().getColumn(0).setPreferredWidth(190);
            iFunctionCellTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // by default, sort by function cell name
            iFunctionCellTable.sortByColumn(0, 0);
            final MJScrollPane tableScrollPane = new MJScrollPane(iFunctionCellTable);
            tableScrollPane.getViewport().getAccessibleContext().setAccessibleName(sRes.getString("dialog.gotoTableScrollPane.acc"));;
            tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // The viewport is painted in the table's background color, so the empty area below a
            // short table matches the rows.
            tableScrollPane.getViewport().setBackground(iFunctionCellTable.getBackground());

            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(iLineNumberButton);
            buttonGroup.add(iFunctionCellButton);

            // Both radio buttons share this listener, so either click re-runs enableOptions, which
            // switches enabled states and focus to match the selected mode.
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent evt)
                {
                    enableOptions();
                }
            };

            iLineNumberButton.addActionListener(listener);
            iFunctionCellButton.addActionListener(listener);

            // Clicking the table selects the function/cell option,
            // clicking the text field selects the line number option
            iFunctionCellTable.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent e) {
                    if (iLineNumberButton.isSelected()) {
                        // If line number is selected, select the clicked row
                        int row = iFunctionCellTable.rowAtPoint(e.getPoint());
                        if (row != -1) {
                            iFunctionCellTable.setRowSelectionInterval(row, row);
                        }
                        iFunctionCellButton.doClick();
                    }
                }
            });
            // Clicking the text field while the function/cell option is active switches back to
            // line mode. That makes enableOptions enable the field, select its text and focus it.
            iLineTextField.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent e)
                {
                    if (iFunctionCellButton.isSelected()) {
                        iLineNumberButton.doClick();
                    }
                }
            });

            // Default Action when pressing "enter"
            iFunctionCellTable.setDefaultAction(new MJAbstractAction("enter action") {
                public void actionPerformed(ActionEvent evt) {
                    iOKButton.doClick();
                }
            });

            // No popup menu on the table
            iFunctionCellTable.setSelectionPopupMenu(null);

            // Cancel the dialog when escape is pressed
            String key = "escape action";
            // Escape is bound in the table's focused-state input map, so this mapping cancels only
            // while the table has keyboard focus.
            KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            iFunctionCellTable.getInputMap().put(escape, key);
            iFunctionCellTable.getActionMap().put(key, new MJAbstractAction(key) {
                public void actionPerformed(ActionEvent evt) {
                    iCancelButton.doClick();
                }
            });

            // Checkboxes are only shown when there are both functions and cells
            iShowFunctionsCheckBox = new MJCheckBox(sRes.getString("dialog.gotoShowFunctions"), true);
            iShowCellsCheckBox = new MJCheckBox(sRes.getString("dialog.gotoShowCells"), true);

            // Toggling either checkbox rebuilds the rows. Unchecking Functions leaves only cells,
            // and unchecking both leaves the table with zero records.
            ActionListener cellAndOrFuncListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt)
                {
                    iFunctionCellModel.setUseFunctionCellInfo(iShowFunctionsCheckBox.isSelected(),
                                                              iShowCellsCheckBox.isSelected());
                }
            };

            iShowFunctionsCheckBox.addActionListener(cellAndOrFuncListener);
            iShowCellsCheckBox.addActionListener(cellAndOrFuncListener);

            // Line number option and edit box on the first row
            GridBagConstraints c = addLineNumberLabel(iLineNumberButton, false);

            c.gridx = 1;
            c.weightx = 0;
            c.insets = new Insets(GAP_SIZE, 0, 0, GAP_SIZE);
            add(iLineTextField, c);

            addFunctionCellLabel(iFunctionCellButton);

            // This nested panel holds the table's scroll pane at its row 0 and the optional
            // checkboxes at its row 1. It has 24-pixel side borders.
            iFunctionCellPanel = new MJPanel(new GridBagLayout());

            // Give buffer on either side of table
            iFunctionCellPanel.setBorder(BorderFactory.createEmptyBorder(0, GAP_SIZE * 3, 0, GAP_SIZE * 3));

            // addFunctionCellTable places the nested panel at row 2 of this panel. The returned
            // constraints are then reused, with gridy reset to 0, to place the scroll pane inside
            // the nested panel.
            c = addFunctionCellTable(iFunctionCellPanel);
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.gridwidth = 2;

            // Want table to be directly below edit box or functionCellButton (no additional spaces needed).
            c.insets = new Insets(0, 0, 0, 0);
            iFunctionCellPanel.add(tableScrollPane, c);

            // Create ok/cancel buttons
            MJPanel buttonPanel = new MJPanel(new FlowLayout());
            iOKButton = new MJButton(MJUtilities.intlString("labelOK"));
            iCancelButton = new MJButton(MJUtilities.intlString("labelCancel"));

            // updateSelectedLineNumber shows an error and throws when the text cannot be parsed,
            // and the dialog then stays open. Because only digits can be typed, this happens for
            // an empty field or an out-of-range number such as 99999999999.
            iOKButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    boolean ok = true;
                    try {
                        updateSelectedLineNumber();
                    } catch (NumberFormatException e) {
                        ok = false;
                    }
                    if (ok) {
                        closeParentDialog();
                    }
                }
            });
            iCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    closeParentDialog();
                }
            });

            // Mac puts Cancel before OK
            if (reverseButtons) {
                buttonPanel.add(iCancelButton);
                buttonPanel.add(iOKButton);
            } else {
                buttonPanel.add(iOKButton);
                buttonPanel.add(iCancelButton);
            }

            // The button row goes in row 3, spanning three columns and centered, with GAP_SIZE
            // above and below.
            c.gridx = 0;
            c.gridy = 3;
            c.weightx = 1;
            c.gridwidth = 3;
            c.weighty = 0;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(GAP_SIZE, 0, GAP_SIZE, 0);
            add(buttonPanel, c);

            // keep the scroll pane and its scroll bars out of the focus cycle
            tableScrollPane.setFocusable(false);
            tableScrollPane.getHorizontalScrollBar().setFocusable(false);
            tableScrollPane.getVerticalScrollBar().setFocusable(false);

            // This runs before the radio selection so that, with no functions or cells, the line
            // radio is already replaced by a label. The button still exists afterwards, so
            // setSelected on it is harmless.
            updateVisibleGUIOptions(aFuncNames, aCellDividerNames);

            iLineNumberButton.setSelected(true);

            // Finish creating the dialog
            parentDialog(aParent, aParentDialog);
            iParentDialog.setFocusTarget(iLineTextField);
        }

        /**
         * Adapts the layout to the data. With both kinds present, the checkboxes are shown and the
         * combined title is used. With one kind, the checkboxes are removed and that kind's title
         * is used. With neither, the line radio becomes a label and the function row and table are
         * removed. Returns true only when both kinds are present.
         */
        private boolean updateVisibleGUIOptions(Object[] aFuncNames, Object[] aCellDividerNames) {

            boolean cellAndOrFunction;
            boolean needsRedraw = false;
            if (aFuncNames.length > 0 && aCellDividerNames.length > 0) {
                // Cells and functions
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.gridx = 0;
                constraints.gridy = 1;
                constraints.weightx = 1;
                constraints.anchor = GridBagConstraints.WEST;
                constraints.fill = GridBagConstraints.NONE;
                iFunctionCellPanel.add(iShowFunctionsCheckBox, constraints);

                constraints.anchor = GridBagConstraints.EAST;
                constraints.gridx = 1;
                iFunctionCellPanel.add(iShowCellsCheckBox, constraints);

                iFunctionCellButton.setText(sRes.getString("dialog.gotoFunctionCellTitle"));
                // A non-null iLineNumberLabel means an earlier call stripped the layout down to a
                // line-only label. Since data is now present, the radio, function row and table
                // must be restored.
                if (iLineNumberLabel != null)
                    needsRedraw = true;
                cellAndOrFunction = true;
            } else {
                // No checkboxes needed
                iFunctionCellPanel.remove(iShowFunctionsCheckBox);
                iFunctionCellPanel.remove(iShowCellsCheckBox);

                if (aCellDividerNames.length > 0) {
                    // Cells
                    iFunctionCellButton.setText(sRes.getString("dialog.gotoCellTitle"));
                } else {
                    // Functions
                    iFunctionCellButton.setText(sRes.getString("dialog.gotoFunctionTitle"));
                }

                if (aFuncNames.length == 0 && aCellDividerNames.length == 0) {
                    // if no cells or functions, remove the function/cell parts
                    // and change line number radio button to a label
                    if (iLineNumberLabel == null) {
                        remove(iLineNumberButton);

                        // copy name of radio button to new label
                        iLineNumberLabel = new MJLabel(iLineNumberButton.getText());
                        // Passing true gives the label a 16-pixel left inset and weighty 1, so it
                        // alone takes the vertical space of the stripped panel.
                        addLineNumberLabel(iLineNumberLabel, true);

                        remove(iFunctionCellButton);
                        remove(iFunctionCellPanel);
                    }
                } else if ((aFuncNames.length > 0 || aCellDividerNames.length > 0) && iLineNumberLabel != null) {
                    needsRedraw = true;
                }

                cellAndOrFunction = false;

            }

            // to redraw or not redraw, that is the question...
            if (needsRedraw) {
                // restore the radio buttons and the table
                remove(iLineNumberLabel);
                // Clearing the label marks the layout as full again. The three components are
                // re-added at the same grid cells the constructor uses: row 0 for the radio, row 1
                // for the function radio, row 2 for the table panel.
                iLineNumberLabel = null;
                addLineNumberLabel(iLineNumberButton, false);
                addFunctionCellLabel(iFunctionCellButton);
                addFunctionCellTable(iFunctionCellPanel);
            }

            return cellAndOrFunction;

        }

        /**
         * hide() ends the modal show() in showGotoDialog, but it does not fire windowClosing. The
         * listener is therefore called directly, with a null event, to detach the panel and
         * dispose of the dialog.
         */
        private void closeParentDialog()
        {
            iParentDialog.hide();
            iWindowListener.windowClosing(null);
        }

        /**
         * Every time the panel is attached to a new dialog, it adds the close listener, sets OK as
         * the default button, packs, centers over aParent's frame, and then syncs enabled states
         * and focus through enableOptions.
         */
        private void parentDialog(Component aParent, MJDialog aParentDialog) {

            iParentDialog = aParentDialog;

            iParentDialog.addWindowListener(iWindowListener);
            // Add our panel to the dialog
            iParentDialog.getContentPane().add(this);
            iParentDialog.getRootPane().setDefaultButton(iOKButton);

            // Pack the dialog, then center it
            MJDialog dialog = iParentDialog;
            Frame frame = MJFrame.getFrame(aParent);
            dialog.pack();
            DialogFactory.setLocation(dialog, frame);

            // Figure out which option is currently selected
            enableOptions();
        }

        //*** WINDOW LISTENER  ***//
        private class WindowListener extends WindowAdapter
        {
            /**
             * The null check makes a second closing harmless, for example an OK close followed by
             * a window event. Removing the panel from the dialog before disposing it frees the
             * panel to be added to the next dialog.
             */
            public void windowClosing(WindowEvent e)
            {
                if (iParentDialog != null) {
                    iParentDialog.removeWindowListener(this);
                    enableOptions();
                    iParentDialog.remove(GoToDialogPanel.this);
                    iParentDialog.dispose();
                    iParentDialog = null;
                }
            }
        }

        /**
         * Small layouts are padded by 16 pixels in each direction; for example, 170x110 becomes
         * 186x126. The padding applies only when the width is under 180 and the height is under
         * 120.
         */
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            if (d.width < 180 && d.height < 120) {
                d.width   += 16;
                d.height  += 16;
            }
            return d;
        }


        // Helper methods for goto dialog for creating parts of interface
        private GridBagConstraints addLineNumberLabel(JComponent aLineItem, boolean isLabel)
        {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.weightx = 0;
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridwidth = 1;
            if (!isLabel) {
                constraints.insets = new Insets(GAP_SIZE, GAP_SIZE, 0, GAP_SIZE / 2);
                constraints.weighty = 0;
            } else {
                // Add extra insets and center label if only a label
                constraints.insets = new Insets(GAP_SIZE, GAP_SIZE * 2, 0, GAP_SIZE / 2);
                constraints.weighty = 1;
            }
            add(aLineItem, constraints);
            return constraints;
        }

        /**
         * Places the function/cell radio at row 1, spanning two columns, with a small bottom inset
         * so the table sits just below it.
         */
        private GridBagConstraints addFunctionCellLabel(JComponent aCellOrFuncItem)
        {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(GAP_SIZE, GAP_SIZE, GAP_SIZE / 4, GAP_SIZE);
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.gridwidth = 2;
            constraints.gridy = 1;
            constraints.gridx = 0;
            add(aCellOrFuncItem, constraints);
            return constraints;
        }

        /**
         * Places the table panel at row 2, spanning two columns. It fills in both directions with
         * full weight, so resizing the dialog grows the table.
         */
        private GridBagConstraints addFunctionCellTable(JComponent aFunctionCellTable)
        {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = 0;
            constraints.insets = new Insets(0, 0, GAP_SIZE / 2, 0);
            constraints.gridy = 2;
            constraints.weighty = 1;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.gridwidth = 2;
            constraints.weightx = 1;
            add(aFunctionCellTable, constraints);
            return constraints;
        }


        private int getLineNumber()
        {
            return iSelectedLineNumber;
        }

        /**
         * Line mode is used when the line radio is selected, and also when the radio has been
         * replaced by a label because there are no functions or cells. Otherwise the selected
         * table row's column-1 value, an Integer per getFieldClass, is used, and -1 if no row is
         * selected.
         */
        private void updateSelectedLineNumber() throws NumberFormatException
        {
            if (iLineNumberButton.isSelected() || iLineNumberLabel != null) {
                try {
                    iSelectedLineNumber = Integer.parseInt(iLineTextField.getText());
                } catch (NumberFormatException exc) {
                    // On a parse failure, the error is shown, the field is refocused with its text
                    // selected, and the exception is rethrown so the OK handler keeps the dialog
                    // open.
                    MJOptionPane.showMessageDialog(iParentDialog, MJUtilities.intlString("labelError1"),
                                                   sEditorTitle, JOptionPane.ERROR_MESSAGE);
                    iSelectedLineNumber = -1;
                    iLineTextField.requestFocus();
                    iLineTextField.selectAll();
                    throw exc;
                }
            } else {
                // use the row number in the function/cell table
                int row = iFunctionCellTable.getSelectedRow();
                if (row != -1) {
                    iSelectedLineNumber = ((Integer)iFunctionCellTable.getModel().getValueAt(row, 1)).intValue();
                } else {
                    iSelectedLineNumber = -1;
                }
            }
        }

        /**
         * Refreshes the reused panel for a new call. The model data is replaced, the layout
         * adapted, the filters reapplied, and the panel attached to the new dialog. The typed line
         * and table selection are reset only when aGotoTableData differs from the previous call's
         * value.
         */
        private void setTableInfo(Component aParent, Object[] aFuncNames, int[] aFuncLineNums,
                                  Object[] aCellDividerNames, int[] aCellDividerLineNums,
                                  int aCurrentLineNumber, Object aGotoTableData,
                                  MJDialog aParentDialog) {

            // only reset the line number and selection when the table data changed
            boolean compare = aGotoTableData.equals(iCompareObject);
            if (!compare) {
                // When the data is unchanged, the line the user typed last time is kept. When the
                // data changed, the field is reset to the current line.
                iLineTextField.setText(String.valueOf(aCurrentLineNumber));
            }
            iFunctionCellModel.setTableInfo(aFuncNames, aFuncLineNums, aCellDividerNames,
                                            aCellDividerLineNums);
            // When both kinds are not present, the checkboxes are hidden, and both filters are
            // forced true so their stale states cannot hide rows. For example, after the user
            // unchecked Cells for a file with both kinds, a cells-only file still lists its cells.
            boolean cellOrFunction = updateVisibleGUIOptions(aFuncNames, aCellDividerNames);
            iFunctionCellModel.setUseFunctionCellInfo(cellOrFunction ? iShowFunctionsCheckBox.isSelected() : true
                                                      , cellOrFunction ? iShowCellsCheckBox.isSelected() : true);
            // With nothing to pick from, line mode is forced.
            if (aFuncNames.length == 0 && aCellDividerNames.length == 0) {
                iLineNumberButton.setSelected(true);
            }
            // parentDialog calls enableOptions, which may select row 0. When the data changed,
            // that selection is cleared afterwards and row 0 is reselected only if function/cell
            // mode is active.
            parentDialog(aParent, aParentDialog);

            if (!compare) {
                iFunctionCellTable.clearSelection();
                // Select the top item in table if function/cell is selected
                if (iFunctionCellButton.isSelected() && iFunctionCellTable.getRowCount() > 0) {
                    iFunctionCellTable.setRowSelectionInterval(0, 0);
                    iFunctionCellTable.scrollRectToVisible(iFunctionCellTable.getCellRect(0, 0, false));
                }
            }

            // make sure to update our comparison data AFTER table is updated
            iCompareObject = aGotoTableData;
            // Resetting the result here makes a Cancel return -1 rather than the line chosen in
            // the previous call.
            iSelectedLineNumber = -1;

        }


        /**
         * Switches between the two modes. Line mode enables and focuses the text field and
         * disables the table and checkboxes. Function/cell mode does the opposite and preselects
         * row 0 when nothing is selected, so the arrow keys and Enter work straight away.
         */
        private void enableOptions()
        {
            if (iLineNumberButton.isSelected()) {
                iLineTextField.setEnabled(true);
                iLineTextField.selectAll();
                iFunctionCellTable.setEnabled(false);
                iShowFunctionsCheckBox.setEnabled(false);
                iShowCellsCheckBox.setEnabled(false);
                iLineTextField.requestFocus();
            } else {
                // disable the text field
                iLineTextField.setEnabled(false);
                iFunctionCellTable.setEnabled(true);
                iShowFunctionsCheckBox.setEnabled(true);
                iShowCellsCheckBox.setEnabled(true);
                // Enable keyboard selection of first line if nothing selected
                if (iFunctionCellTable.getRowCount() > 0 && iFunctionCellTable.getSelectedRowCount() == 0) {
                    iFunctionCellTable.setRowSelectionInterval(0, 0);
                    iFunctionCellTable.scrollRectToVisible(iFunctionCellTable.getCellRect(0, 0, false));
                }
                iFunctionCellTable.requestFocus();
            }
        }

        //*** POSITIVE NUMBER DOCUMENT  ***//
        private class PositiveNumberDocument extends PlainDocument
        {
            /**
             * An insertion is rejected as a whole if any character is not a digit. For example,
             * pasting "12a" inserts nothing, while "12" is inserted. Length is not limited, so
             * out-of-range numbers are caught when OK parses the text.
             */
            public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
                // Reject any insertion that contains a non-digit
                for (int i = 0; i < s.length(); i++) {
                    if (!Character.isDigit(s.charAt(i))) {
                        return;
                    }
                }
                super.insertString(offset, s, a);
            }
        }
        //*** END OF POSITIVE NUMBER DOCUMENT ***//

        //*** FunctionCellModel ***//
        private class FunctionCellModel extends AbstractRecordlistModel
        {
            /**
             * A private object whose identity is returned by getSemaphore. It is created once per
             * model.
             */
            private Object iObject;
            private Object[] iFunctionNames;
            private int[] iFunctionLines;
            private Object[] iCellDividerNames;
            private int[] iCellDividerLines;
            /**
             * Filter flags. When both are true, function records come first and cell records
             * follow.
             */
            private boolean iUseFunctionInfo;
            private boolean iUseCellInfo;
            FunctionCellModel(Object[] aFuncNames, int[] aFuncLineNums, Object[] aCellDividerNames
                              , int[] aCellDividerLineNums, boolean aUseFunctionInfo, boolean aUseCellInfo)
            {
                iObject = new Object();
                // setTableInfo stores the caller's arrays directly and does not fire an event. The
                // setUseFunctionCellInfo call that follows is what notifies the table.
                setTableInfo(aFuncNames, aFuncLineNums, aCellDividerNames, aCellDividerLineNums);
                setUseFunctionCellInfo(aUseFunctionInfo, aUseCellInfo);
            }

            private void setTableInfo(Object[] aFuncNames, int[] aFuncLineNums, Object[] aCellDividerNames
                                      , int[] aCellDividerLineNums)
            {
                iFunctionNames = aFuncNames;
                iFunctionLines = aFuncLineNums;
                iCellDividerNames = aCellDividerNames;
                iCellDividerLines = aCellDividerLineNums;
            }
            private void setUseFunctionCellInfo(boolean aUseFunctionInfo, boolean aUseCellInfo)
            {
                iUseFunctionInfo = aUseFunctionInfo;
                iUseCellInfo = aUseCellInfo;
                // Every filter change fires a model event so the table rereads its rows. Callers
                // that replace the arrays depend on this call to refresh the display.
                fireRecordlistModelEvent(new RecordlistModelEvent());
            }

            public int getPrimaryFieldIndex() { return 0; }
            public int getPresortFieldOrder() { return 0; }
            public int getPresortFieldIndex() { return -1; }
            /**
             * Two fields: index 0 is the display name and index 1 is the line number.
             */
            public int getFieldCount() { return 2; }
            /**
             * Worked example: with 3 functions and 2 cells, both filters on gives 5 records, Cells
             * off gives 3, and both off gives 0. The cell count is taken from the line array, so
             * the cell name and line arrays are expected to have the same length, as
             * showGotoDialog checks.
             */
            public int getRecordCount() {
                int numRecords = 0;
                if (iUseFunctionInfo) {
                    numRecords += iFunctionNames.length;
                }
                if (iUseCellInfo) {
                    numRecords += iCellDividerLines.length;
                }
                return numRecords;
            }
            public String getFieldName(int aFieldIndex) {
                if (aFieldIndex == 0) {
                    return sRes.getString("dialog.gotoTableName");
                } else {
                    return sRes.getString("dialog.gotoTableLine");
                }
            }
            public Object getSemaphore() { return iObject; }
            /**
             * Field 0 is typed as Object and field 1 as Integer. The Class objects are looked up
             * by name once and cached in DialogFactory's static fields.
             */
            public Class getFieldClass(int aFieldIndex) {
                if (aFieldIndex == 0) {
                    if (objectClass == null) objectClass = classForName("java.lang.Object");
                    return objectClass;
                }
                if (integerClass == null) integerClass = classForName("java.lang.Integer");
                return integerClass;
            }
            /**
             * Records are laid out as functions first, then cells. With 3 functions and 2 cells,
             * record 4, field 0 returns iCellDividerNames[1], and record 1, field 1 returns
             * iFunctionLines[1] as an Integer. With only cells enabled, record indexes map
             * straight onto the cell arrays.
             */
            public Object getValueAt(int aRecordIndex, int aFieldIndex) {
                if (aFieldIndex == 0) {
                    // let's just return the thing to display
                    if (iUseFunctionInfo) {
                        if (aRecordIndex < iFunctionNames.length) {
                            return iFunctionNames[aRecordIndex];
                        } else if (iUseCellInfo) {
                            return iCellDividerNames[aRecordIndex - iFunctionNames.length];
                        }
                    } else if (iUseCellInfo) {
                        return iCellDividerNames[aRecordIndex];
                    }
                } else {
                    if (iUseFunctionInfo) {
                        if (aRecordIndex < iFunctionLines.length) {
                            return new Integer(iFunctionLines[aRecordIndex]);
                        } else if (iUseCellInfo) {
                            return new Integer(iCellDividerLines[aRecordIndex - iFunctionLines.length]);
                        }
                    } else if (iUseCellInfo) {
                        return new Integer(iCellDividerLines[aRecordIndex]);
                    }
                }
                // Reached only when both filters are off. The record count is then 0, so the table
                // does not normally ask.
                return null;
            }
        }
    }
    //*** GOTO OBJECT COMPARATOR  ***//
    private static class GotoObjectComparator implements Comparator
    {
        /**
         * If either value is a String, both are compared by their toString text, which is
         * case-sensitive: "Zeta" sorts before "alpha". Otherwise a Comparable first value uses its
         * own compareTo, and anything else compares equal, keeping the order it has.
         */
        public int compare(Object aObject1, Object aObject2)
        {
            boolean stringToString = false;
            if (aObject1 instanceof String || aObject2 instanceof String) {
                stringToString = true;
            }
            if (stringToString) {
                return aObject1.toString().compareTo(aObject2.toString());
            } else {
                if (aObject1 instanceof Comparable) {
                    return ((Comparable)aObject1).compareTo(aObject2);
                }
                return 0;
            }
        }
    }

    /**
     * A new comparator is returned on each call. It holds no state, so instances are
     * interchangeable.
     */
    private static Comparator getGotoObjectComparator()
    {
        return new GotoObjectComparator();
    }

    //************************************************************
    //*** MAC DIALOG IMPLEMENTATION  ***//
    //************************************************************
    private static class MacDialogImpl extends GenericDialogImpl
    {
        // Mac order: Save, Cancel, Don't Save
        public int showCloseDirty(Component aParent, String aFileName)
        {
            // The buttons are Save, Cancel, Don't Save, with Save as the default. The returned
            // value is the clicked index, or -1 if the window is closed.
            int choice = MJOptionPane.showOptionDialog(aParent, aFileName, sEditorTitle,
                                                     JOptionPane.YES_NO_CANCEL_OPTION,
                                                     JOptionPane.WARNING_MESSAGE, null,
                                                     new String[] {MJOptionPane.SAVE_STRING,
                                                                   MJOptionPane.CANCEL_STRING,
                                                                   MJOptionPane.DONT_SAVE_STRING}, MJOptionPane.SAVE_STRING);

            // Index mapping: 0 (Save) gives 0, the same as YES. 1 (Cancel) and -1 (closed) give
            // CANCEL. 2 (Don't Save) gives NO. Callers therefore see the same codes as on other
            // platforms.
            int result = CANCEL;
            switch (choice) {
                case 0:
                    result = 0;
                    break;
                case 1:
                    result = CANCEL;
                    break;
                case 2:
                    result = NO;
                    break;
                default:
                    result = CANCEL;
                    break;
            }
            return result;
        }

        /**
         * Passing true orders the buttons Help, Cancel, OK. Validation and results are the same as
         * in the generic version.
         */
        public String showConditionalBreakpointDialog(Component aParent, String aFileName,
                        int aZeroBasedLineNumber, int anAnonymousIndex,
                        int anAnonymousCount, String aConditionalString) {
            ConditionalBreakpointDialog bkptDlg = new ConditionalBreakpointDialog(aParent,
                            aFileName,
                            aZeroBasedLineNumber,
                            anAnonymousIndex,
                            anAnonymousCount,
                            aConditionalString,
                            true);
            bkptDlg.show();
            return bkptDlg.getCondition();
        }

        /**
         * Passing true for reverseButtons puts Cancel before OK in the Goto panel.
         */
        protected GoToDialogPanel createGotoDialogPanel(Component aParent,
                        Object[] aFuncNames, int[] aFuncLineNums,
                        Object[] aCellDividerNames, int[] aCellDividerLineNums,
                        int aCurrentLineNumber, Object aGotoTableData,
                        MJDialog aParentDialog) {

            return new GoToDialogPanel(aParent, aFuncNames, aFuncLineNums,
                                       aCellDividerNames, aCellDividerLineNums,
                                       aCurrentLineNumber, aGotoTableData, true,
                                       aParentDialog);
        }

    }

    /**
     * A modal dialog for entering a breakpoint condition. fCondition stays null unless OK is
     * pressed with an empty field, which stores an empty string, or with text that passes the
     * expression check.
     */
    private static class ConditionalBreakpointDialog extends MJDialog {
        private MJTextField fConditionalTextField;
        private MJButton fOkButton;

        private String fCondition;

        /**
         * Shared by every instance and loaded once when the class initializes.
         */
        private static ImageIcon sQuestionIcon;



        //*** STATIC INITIALIZER ***//
        static
        {
            final java.net.URL url;

            // The icon is located by an absolute classpath path through DialogFactory's class.
            // classForName turns a failed lookup into NoClassDefFoundError.
            url = DialogFactory.classForName(
                   "com.mathworks.mde.editor.DialogFactory").getResource(
                            "/com/mathworks/mwswing/resources/questionicon.gif");
            sQuestionIcon = new ImageIcon(url);
        }

        public ConditionalBreakpointDialog(Component aParent, String aFileName,
                        int aZeroBasedLineNumber, int anAnonymousIndex,
                        int anAnonymousCount, String aConditionalString,
                        boolean isMac) {
            // Modal, owned by the frame enclosing aParent, and titled with the editor title.
            super(MJFrame.getFrame(aParent),
                  sEditorTitle,
                  true);
            fConditionalTextField = new MJTextField(30);
            // null is the cancelled state. Only the OK handler changes it.
            fCondition = null;

            getContentPane().setLayout(new BorderLayout());
            final int gapSize = 5;
            MJLabel labelIcon = new MJLabel(sQuestionIcon);
            labelIcon.setBorder(BorderFactory.createEmptyBorder(gapSize,
                                                                gapSize * 2, gapSize, gapSize));
            getContentPane().add(labelIcon, BorderLayout.WEST);

            MJLabel labelMessage = new MJLabel(aFileName);
            labelMessage.setBorder(BorderFactory.createEmptyBorder(0,
                                                                   0, gapSize * 2, 0));
            MJLabel labelLine = new MJLabel();
            if (anAnonymousIndex == 0) {
                labelLine.setText(MessageFormat.format(sRes.getString(
                                                               "dialog.conditionLine"), new Object[] {
                                                               new Integer(aZeroBasedLineNumber + 1)}));
            } else if (anAnonymousCount > 1) {
                labelLine.setText(MessageFormat.format(sRes.getString(
                                                               "dialog.conditionLineAnonymous"), new Object[] {
                                                               new Integer(aZeroBasedLineNumber + 1),
                                                               new Integer(anAnonymousIndex)}));
            } else {
                labelLine.setText(MessageFormat.format(sRes.getString(
                                                               "dialog.conditionLineSingleAnonymous"), new Object[] {
                                                               new Integer(aZeroBasedLineNumber + 1)}));
            }
            labelLine.setBorder(BorderFactory.createEmptyBorder(gapSize, 0, gapSize, 0));
            fConditionalTextField.setText(aConditionalString);
            fConditionalTextField.getAccessibleContext().setAccessibleName(sRes.getString(
                            "dialog.condition.acc"));
            // Four components are stacked in order: file name, line description, condition field,
            // then the explanatory label below the field.
            MJPanel panel = new MJPanel(new MGridLayout(4, 0, 0, 0, 131072));
            panel.add(labelMessage);
            panel.add(labelLine);
            panel.add(fConditionalTextField);
            MJLabel label = new MJLabel(sRes.getString("dialog.conditionBeforeLine"));
            label.setBorder(BorderFactory.createEmptyBorder(gapSize * 3, 0, 0, 0));
            panel.add(label);
            panel.setBorder(BorderFactory.createEmptyBorder(gapSize * 2, gapSize *
                                                            2, gapSize * 2, gapSize * 2));
            getContentPane().add(panel, BorderLayout.CENTER);

            // BUTTONS
            MJPanel okAndCancelPanel = new MJPanel(new FlowLayout());
            fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
            fOkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Grab what's in the conditional area and verify it
                    String conditional = fConditionalTextField.getText();
                    // An empty field stores an empty string, meaning no condition. This is
                    // distinct from null, which callers get on Cancel.
                    if (conditional == null || conditional.equals("")) {
                        fCondition = "";
                    } else if (!MLexer.isExpression(conditional)) {
                        MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this,
                                                       sRes.getString("dialog.conditionError"), // NOI18N
                                                       sEditorTitle,
                                                       JOptionPane.ERROR_MESSAGE);
                        fConditionalTextField.selectAll();
                        return;
                    } else {
                        fCondition = conditional;
                    }
                    // Close the dialog
                    closeWindow();
                }
            });
            MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeWindow();
                }
            });
            // Help opens the context-sensitive help topic for conditional breakpoints without
            // closing the dialog.
            MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MLHelpServices.cshDisplayTopic(ConditionalBreakpointDialog.this,
                                                   MLHelpServices.getMapfileName("matlab",
                                                                                 "matlab_env"),
                                                   "matlab_env_conditional_breakpoints");
                }
            });

            // Put buttons in order depending on the isMac property
            if (isMac) {
                okAndCancelPanel.add(helpButton);
                okAndCancelPanel.add(cancelButton);
                okAndCancelPanel.add(fOkButton);
            } else {
                okAndCancelPanel.add(fOkButton);
                okAndCancelPanel.add(cancelButton);
                okAndCancelPanel.add(helpButton);
            }

            getContentPane().add(okAndCancelPanel, BorderLayout.SOUTH);

            // Selecting the initial text means typing replaces an existing condition instead of
            // appending to it.
            fConditionalTextField.selectAll(); // Highlight initial conditional

            // Pack, then center
            addWindowListener(new WindowEventHandler());
            // Packing must come first, because setLocation centers using the dialog's current
            // size.
            pack();
            DialogFactory.setLocation(this, MJFrame.getFrame(aParent));
        }
        /**
         * On every activation, focus returns to the condition field and OK is reasserted as the
         * default button. Closing the window disposes it without touching fCondition, so the
         * result stays null, the same as Cancel.
         */
        private class WindowEventHandler extends WindowAdapter {
            public void windowActivated(WindowEvent evt) {
                fConditionalTextField.requestFocus(); // force textfield focus
                getRootPane().setDefaultButton(fOkButton);
            }
            public void windowClosing(WindowEvent evt) {
                closeWindow();
            }
        }
        /**
         * Disposing ends the modal show() in the caller, which then reads getCondition.
         */
        private void closeWindow() {
            dispose();
        }

        public String getCondition() {
            return fCondition;
        }
    }

    /**
     * Centers the dialog over aParent's bounds using its current size, so it must already be
     * packed, and aParent must be non-null. Worked example: parent at (100, 50), size 800x600,
     * dialog 300x200 gives x = 100 + 400 - 150 = 350 and y = 50 + 300 - 100 = 250.
     */
    static void setLocation(MJDialog aDialog, Frame aParent) {
        int parentX1;
        int parentX2;
        int parentY1;
        int parentY2;
        int dialogWidth;
        int dialogHeight;
        int newDialogStartX;
        int newDialogStartY;

        dialogWidth = aDialog.getSize().width;
        dialogHeight = aDialog.getSize().height;

        Rectangle parentBounds = aParent.getBounds();

        parentX1 = parentBounds.x;
        parentY1 = parentBounds.y;
        parentX2 = parentX1 + parentBounds.width;
        parentY2 = parentY1 + parentBounds.height;

        // Center the dialog on the parent
        newDialogStartX = (parentX1 + (parentX2 - parentX1) / 2) - dialogWidth / 2;
        newDialogStartY = (parentY1 + (parentY2 - parentY1) / 2) - dialogHeight / 2;

        aDialog.setBounds(newDialogStartX, newDialogStartY, dialogWidth, dialogHeight);

    }

    /**
     * Yes/No question with the question icon. The result is YES or NO; a closed window counts as
     * NO.
     */
    static int showAddMToFilename(Component aParent)
    {
        return getDialogImplementation().showYesNoConfirm(aParent,
                sRes.getString("question.Addmtothefilename"),
                QUESTION);
    }

    /**
     * OK/Cancel prompt, translated to YES for OK and NO otherwise.
     */
    static int showToolboxCaching(Component aParent)
    {
        return getDialogImplementation().showOkCancelConfirm(aParent,
                sRes.getString("msg.StandaloneToolboxCaching"),
                QUESTION);

    }

    /**
     * The file name is formatted into the read-only message before it is handed to the delegate.
     * The result is SAVE_AS, YES (overwrite) or CANCEL.
     */
    static int showReadOnlyOverwrite(Component aParent, String aFileName, boolean showSaveAs)
    {
        String message = MessageFormat.format(sRes.getString("msg.Thisisreadonly"),
                                              new Object[] {aFileName});
        return getDialogImplementation().showReadOnlyOverwrite(aParent, message, showSaveAs);

    }

    /**
     * The buffer name is formatted into the reload question, which uses the warning icon. The
     * result is YES to reload, or NO.
     */
    static int showReload(Component aParent, String aBufferName)
    {
        String message = MessageFormat.format(sRes.getString("question.ReloadModifiedFile"),
                                              new Object[] {aBufferName});
        return getDialogImplementation().showYesNoConfirm(
                aParent, message, WARNING);

    }

    /**
     * aOptionsMessage is inserted into the save-while-debugging warning. The result is YES for OK
     * and NO otherwise.
     */
    static int showSaveWhileDebug(Component aParent, String aOptionsMessage)
    {
        String message = MessageFormat.format(sRes.getString("msg.SaveWhileDebug"),
                                              new Object[] {aOptionsMessage});
        return getDialogImplementation().showOkCancelConfirm(
                aParent, message, WARNING);

    }

    /**
     * The file name is formatted into the save-changes question. The result is YES to save, NO to
     * discard, or CANCEL, on every platform.
     */
    static int showCloseDirty(Component aParent, String aFileName)
    {
        String message = MessageFormat.format(sRes.getString("question.Savechangestofile"),
                                              new Object[] {aFileName});
        return getDialogImplementation().showCloseDirty(aParent, message);

    }

    /**
     * Error-icon message box parented to aParent's frame. showGetAnonymousIndex also uses it for
     * its nothing-to-choose error.
     */
    public static void showErrorMessage(Component aParent, String aText)
    {
        getDialogImplementation().showMessage(aParent, aText, ERROR);
    }

    public static void showWarningMessage(Component aParent, String aText)
    {
        getDialogImplementation().showMessage(aParent, aText, WARNING);

    }

    static void showInfoMessage(Component aParent, String aText)
    {
        getDialogImplementation().showMessage(aParent, aText, INFO);
    }

    /**
     * The prompt is shown with the editor title and the question icon, and the entered text is
     * passed straight back.
     */
    static String showInputDialog(Component aParent, String aQuestion)
    {
        return getDialogImplementation().showInputDialog(aParent, aQuestion);
    }

    static int showPageSetup(Component aParent, String aTitle, Component aPageSetupPanel)
    {
        return getDialogImplementation().showPageSetup(aParent, aTitle, aPageSetupPanel);
    }

    /**
     * This message comes from EditorApplication.intlString rather than sRes. The delegate then
     * shows the create-file question with its preference-backed prompt.
     */
    static int showEmptyBuffer(Component aParent, String aNewBufferName)
    {
        String message = MessageFormat.format(EditorApplication.intlString("question.DoesnotexistCreate"),
                                              new Object[] {aNewBufferName});
        return getDialogImplementation().showEmptyBuffer(aParent, message);

    }

    static void showAboutDialog(Component aParent, String aMessage, String aIcon)
    {
        getDialogImplementation().showAboutDialog(aParent, aMessage, aIcon);
    }
    /**
     * Prompt for a breakpoint condition. Returns null if the dialog is cancelled.
     */
    public static String showConditionalBreakpointDialog(Component aParent, String aFileName,
                    int aZeroBasedLineNumber, int anAnonymousIndex,
                    int anAnonymousCount, String aConditionalString) {
        // Apart from null on cancel, an empty string means OK with no condition.
        return getDialogImplementation().showConditionalBreakpointDialog(aParent, aFileName,
                        aZeroBasedLineNumber, anAnonymousIndex, anAnonymousCount, aConditionalString);
    }
    /**
     * Prompt for the index of an anonymous function if necessary.
     * Returns -1 if cancelled.
     */
    public static int showGetAnonymousIndex(Component aParent, String aCaption,
                                            boolean aLineSelected, List aFunctionList,
                                            int aFunctionCount)
    {
        // A result of 0 means the line itself; other values come from aFunctionList's Integer
        // entries.
        return getDialogImplementation().showGetAnonymousIndex(aParent, aCaption, aLineSelected,
                        aFunctionList, aFunctionCount);
    }

    /**
     * Prompt for a breakpoint, selected from a list.
     */
    public static Object showSelectBreakpoint(Component aParent, String aCaption,
                                              List aCurrentBreakpointList) {
        // Both cancellation and an empty selection return null.
        return getDialogImplementation().showSelectBreakpoint(aParent, aCaption, aCurrentBreakpointList);
    }

    public static List showAllBreakpoints(Component aParent, int aLineNum,
                    MJList aCurrentBreakpointList,
                    ActionListener aSelectLineAnonListener,
                    ActionListener aSetConditionListener,
                    ActionListener aDeleteListener,
                    ActionListener aEnableListener,
                    ActionListener aDisableListener) {
        // Returns a new List of the model's final contents on OK, or null on cancel. The model
        // must be a DefaultListModel.
        return getDialogImplementation().showAllBreakpoints(aParent, aLineNum,
                        aCurrentBreakpointList,
                        aSelectLineAnonListener,
                        aSetConditionListener,
                        aDeleteListener,
                        aEnableListener,
                        aDisableListener);

    }
    /**
     * Prompt for line number or function/cell name for goto.
     */
    static int showGotoDialog(Component aParent, int aCurrentLineNumber,
                              String [] aFuncNames, int[] aFuncLineNums,
                              Object[] aCellDividerNames, int[] aCellDividerLineNums
                              , Object aGotoTableData
    ) {
        // Names and line numbers are paired by index, so mismatched lengths are rejected before
        // anything is shown. The records would otherwise read past an array's end.
        if (aFuncNames.length != aFuncLineNums.length) {
            // Should never happen but need to check simliarity of data
            throw new IllegalArgumentException("Must be the same number of function names and function line numbers."); // NOI18N
        }
        if (aCellDividerNames.length != aCellDividerLineNums.length) {
            // Same here
            throw new IllegalArgumentException("Must be the same number of cell divider names and cell divider line numbers."); // NOI18N
        }

        return getDialogImplementation().showGotoDialog(aParent, aCurrentLineNumber, aFuncNames,
                                                        aFuncLineNums, aCellDividerNames, aCellDividerLineNums
                                                        , aGotoTableData);
    }

    /**
     * aFileName is used directly as the message text. The result is YES or NO.
     */
    static int showCannotCreateNewFile(Component aParent, String aFileName)
    {
        return getDialogImplementation().showYesNoConfirm(aParent, aFileName, WARNING);
    }

    /**
     * Returns the editor group's container when that group is showing, otherwise the desktop's
     * main frame if it has one, and otherwise null.
     */
    static Component getEditorGroupComponent()
    {
        Container container = null;

        if (EditorApplication.getParentDesktop().isGroupShowing(
                EditorGroup.getInstance().getTitle())) {
            container = EditorApplication.getParentDesktop().getGroupContainer(
                    EditorGroup.getInstance().getTitle());
        } else if (EditorApplication.getParentDesktop().hasMainFrame()) {
            container = EditorApplication.getParentDesktop().getMainFrame();
        }

        return container;
    }

    //Frame, first looks to see if submitted Component has a Frame, if not
    //it checks to see if the editor has a Frame.

    public static Frame getParentFrame(Component aComp)
    {
        // Falls back to the frame of the editor group component when aComp has no frame. The
        // result can still be null when neither has one.
        MJFrame frame = MJFrame.getFrame(aComp);
        if (frame == null) {
            frame = MJFrame.getFrame(getEditorGroupComponent());
        }
        return frame;
    }
    //*** CLASS LOOKUP UTILITIES ***//
    static Class objectClass;
    /**
     * Cached Class objects for FunctionCellModel.getFieldClass. They stay null until first
     * requested.
     */
    static Class integerClass;

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, so callers, including
     * static initializers, need no try block.
     */
    static Class classForName(String aClassName)
    {
        Class result;

        try {
            result = Class.forName(aClassName);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }

        return result;
    }
    //*** END OF CLASS LOOKUP UTILITIES ***//


    /**
     * Get the correct DialogImplementation delegate object
     */
    private static DialogImpl getDialogImplementation()
    {
        // The delegate is fixed at class initialization, so every call returns the same instance.
        return sDialogImpl;
    }
}
