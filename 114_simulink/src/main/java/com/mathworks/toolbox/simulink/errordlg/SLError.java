/*
 * Shows, for each system name, a frame that lists the blocks reporting errors and the message of
 * the selected block. Callers feed errors through addToErrorList, which finds or creates that
 * system's dialog in a static buffer. They then call doneWithErrors to show the frame, select the
 * first entry and wrap its message; it also resets the counter, so the next addToErrorList starts
 * a fresh batch. Block paths and messages sit in two parallel lists that share item ids, so a
 * block's row index also indexes its message. Selection, mouse release, resizing and the Open
 * button either rewrap the message or open the block through MATLAB commands.
 */
package com.mathworks.toolbox.simulink.errordlg;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.ObjBuffer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

public class SLError extends MWPanel implements ItemListener {

    /**
     * Window holding this panel; closing the dialog or closeDialog disposes it.
     */
    private MWFrame fMyFrame;
    /**
     * Id for the next block/message pair and the count added since the last reset; zero means the
     * next error clears both lists first.
     */
    private int fNextID;
    private MWTList fBlockList = new MWTList(false, false);
    /**
     * Not placed in any container; it only stores the messages, row for row with fBlockList, for
     * formatErrorMessage to read.
     */
    private MWTList fMsgList = new MWTList(false, false);
    /**
     * sRes is static, so it is already loaded when this instance initializer runs, even though it
     * is declared at the end of the class.
     */
    private MWButton fOpenButton = new MWButton(sRes.getString("button.open"));
    private MWTextArea fErrMsg;
    private String fSystemName;

    /**
     * Registry of dialogs, created on the first add and searched by fSystemName, where the first
     * match wins.
     */
    private static ObjBuffer sErrorDialogs;

    /**
     * Builds no components and leaves every field unset; the static entry points always use the
     * named constructor instead.
     */
    public SLError() {
    }

    public SLError(String name) {
        fNextID = 0;
        fSystemName = name;

        MWButton closeButton = new MWButton(sRes.getString("button.dismiss"));
        MWPanel bottomPanel = new MWPanel();
        bottomPanel.setInsets(new Insets(10, 0, 0, 0));
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.add(fOpenButton);
        bottomPanel.add(closeButton);

        MWLabel blockLabel = new MWLabel(sRes.getString("label.blocks"));

        MWLabel msgLabel = new MWLabel(sRes.getString("label.message"));

        fErrMsg = new MWTextArea(3, 10);
        fErrMsg.setEditable(false);
        fErrMsg.setHScrollStyle(1);

        MWPanel msgPanel = new MWPanel();
        msgPanel.setOpaque(false);
        msgPanel.setInsets(new Insets(10, 0, 0, 0));
        msgPanel.setLayout(new BorderLayout());
        msgPanel.add(msgLabel, BorderLayout.NORTH);
        msgPanel.add(fErrMsg, BorderLayout.CENTER);
        msgPanel.add(bottomPanel, BorderLayout.SOUTH);

        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        this.add(blockLabel, BorderLayout.NORTH);
        this.add(fBlockList, BorderLayout.CENTER);
        this.add(msgPanel, BorderLayout.SOUTH);

        // The title is the resource string followed directly by the system name, with no separator
        // added.
        fMyFrame = new MWFrame(sRes.getString("frame.title") + name);
        fMyFrame.setSize(500, 265);

        fMyFrame.add(this, BorderLayout.CENTER);

        fOpenButton.addActionListener(new EditButtonListener());
        closeButton.addActionListener(new CloseButtonListener());
        fBlockList.addMouseListener(new ErrorListMouseAdapter());

        // Selection changes rewrap the message via itemStateChanged, and the component listener
        // below does the same on resize.
        fBlockList.addItemListener(this);
        addComponentListener(new ComponentEventHandler());
        fBlockList.setWholeItemHilite(true);
        fBlockList.setWholeItemSelect(true);
        fBlockList.setDrawRowLines(false);
    }

    /**
     * Fixed 10-pixel margin on every side, whatever the layout.
     */
    public Insets getInsets() {
        return new Insets(10, 10, 10, 10);
    }

    private static void addErrorDialogToList(SLError errorDialog) {
        if (sErrorDialogs == null)
            sErrorDialogs = new ObjBuffer();

        sErrorDialogs.append(errorDialog);
    }

    /**
     * Matches by system name, not identity, and deletes only the first match; a dialog with a null
     * name removes nothing.
     */
    private static void removeErrorDialogFromList(SLError errorDialog) {
        if (sErrorDialogs == null)
            return;
        else {
            String errorDialogObjectID;
            int length = sErrorDialogs.length();
            int i;

            for (i = 0; i < length; i++) {
                errorDialogObjectID =
                    ((SLError) sErrorDialogs.getAt(i)).fSystemName;
                if ((errorDialog.fSystemName != null)
                    && (errorDialog.fSystemName.equals(errorDialogObjectID))) {
                    sErrorDialogs.delete(i, i + 1);
                    return;
                }
            }
        }
    }

    /**
     * Linear search returning the first dialog whose name equals systemName, or null if none
     * matches or nothing was ever registered.
     */
    private static SLError getOpenErrorDialog(String systemName) {
        if (sErrorDialogs == null) {
            return null;
        } else {
            String errorDialogObjectID;
            int length = sErrorDialogs.length();
            int i;

            for (i = 0; i < length; i++) {
                SLError errorDialog = (SLError) sErrorDialogs.getAt(i);
                errorDialogObjectID = errorDialog.fSystemName;
                if ((errorDialogObjectID != null)
                    && errorDialogObjectID.equals(systemName)) {
                    return errorDialog;
                }
            }
            return null;
        }
    }

    /**
     * Empty block paths are shown as the unknownObject string, and both lists get the same id
     * before it is incremented. For example, three calls after a reset leave fNextID at 3 and rows
     * 0 to 2 in each list. The first pair selects row 0 and shows its unwrapped text.
     */
    private void addNewErrors(String blockPath, String errorMsg) {
        if (fNextID == 0) {
            fBlockList.removeAll();
            fMsgList.removeAll();
        }
        if (blockPath.length() > 0) {
            fBlockList.add(-1, fNextID, blockPath, null, true);
        } else {
            fBlockList.add(
                -1,
                fNextID,
                sRes.getString("string.unknownObject"),
                null,
                true);
        }
        fMsgList.add(-1, fNextID++, errorMsg, null, true);

        if (fNextID == 1) {
            fBlockList.selectItem(0);
            fErrMsg.setText(fMsgList.getItemString(0));
        }
        repaint();
    }

    public static void addToErrorList(
        String systemName,
        String blockPath,
        String errorMsg) {

        // An empty name is ignored; a null name throws a NullPointerException here.
        if (systemName.length() == 0)
            return;

        getNewOrExistingErrorDialog(systemName).addNewErrors(
            blockPath,
            errorMsg);
    }

    /**
     * Creates an empty dialog if none exists. The counter goes back to 0 so the next batch
     * replaces this one rather than appending.
     */
    public static void doneWithErrors(String systemName) {
        SLError errorDialog = getNewOrExistingErrorDialog(systemName);

        errorDialog.fNextID = 0;
        errorDialog.fMyFrame.setVisible(true);
        errorDialog.fBlockList.selectItem(0);
        errorDialog.formatErrorMessage();
    }

    /**
     * Only disposes the frame; the dialog stays registered, so a later addToErrorList for this
     * name reuses the same instance.
     */
    public static void closeDialog(String systemName) {
        SLError errorDialog = getOpenErrorDialog(systemName);
        if (errorDialog != null)
            errorDialog.fMyFrame.dispose();
    }

    public static SLError getNewOrExistingErrorDialog(String systemName) {
        SLError errorDialog = getOpenErrorDialog(systemName);

        if (errorDialog == null) {
            errorDialog = new SLError(systemName);
            addErrorDialogToList(errorDialog);
        }
        return errorDialog;
    }

    private class ErrorListMouseAdapter extends MouseAdapter {
        public void mouseReleased(MouseEvent e) {
            // Popup-trigger releases leave the selection and message untouched.
            if (e.isPopupTrigger()) {
                return;
            } else {
                int index = fBlockList.getFirstSelectedItem();

                // if no item is selected
                if (index < 0) {
                    // With no selection the message is cleared and Open is disabled until a row is
                    // chosen.
                    fErrMsg.setText("");
                    fOpenButton.setEnabled(false);
                    return;
                }
                fOpenButton.setEnabled(true);
                formatErrorMessage();

                // A double click formats the message first, then opens the block.
                if (e.getClickCount() == 2) {
                    openBlock();
                    return;
                }
            }
        }
    }

    /**
     * Issues MATLAB commands on a newly created Matlab instance; any exception from them is
     * printed and the method returns.
     */
    private void openBlock() {
        try {
            Matlab matlab;

            matlab = new Matlab();

            int index = fBlockList.getFirstSelectedItem();
            if (index == -1) { // No selected node.
                return;
            } else {
                String blkName = fBlockList.getItemString(index);

                // The placeholder stands in for an empty path, so there is nothing to open.
                if (blkName.compareTo(sRes.getString("string.unknownObject"))
                    == 0) //Unknown block path.
                    return;

                // quotes inside a MATLAB string literal are doubled
                String quotedName = blkName.replace("'", "''");

                // When get_param reports the type as block, the parent system is force-opened
                // first so the block can be seen; then the block is selected and opened itself.
                String blkType = "disp(get_param('" + quotedName + "','type'));";
                String rval = matlab.eval(blkType);
                //If it is a block, then open its parent system.
                if (rval.compareTo("block") == 0) {
                    String parentCmd =
                        "open_system(get_param('"
                            + quotedName
                            + "','Parent'), 'force');";
                    matlab.eval(parentCmd);
                }

                String selectCmd =
                    "set_param('" + quotedName + "','Selected','on');";
                matlab.eval(selectCmd);

                String openCmd = "open_system('" + quotedName + "')";
                matlab.eval(openCmd);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CloseButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Unregistering before disposing means the next error for this system builds a new
            // dialog.
            removeErrorDialogFromList(SLError.this);
            fMyFrame.dispose();
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Only selection events from the block list trigger a rewrap.
        if (e.getItemSelectable() == fBlockList) {
            formatErrorMessage();
        }
    }

    private class EditButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            openBlock();
        }
    }

    /**
     * Always starts from the stored message, so newlines from an earlier wrap never pile up on
     * resize. Replacing one space with one newline keeps the text length, so positions in
     * resultChars stay aligned with the view.
     */
    private void formatErrorMessage() {
        // Wrap the text so it fits the width of the text area.
        int index = fBlockList.getFirstSelectedItem();
        if (index < 0) { //If no selection then do nothing.
            return;
        }

        String origText = fMsgList.getItemString(index);
        MWTextView originalTextView = fErrMsg.getView();
        synchronized (originalTextView) {
            String result;
            int lineNumber, location;
            // The canvas width is the pixel limit each line is measured against.
            int lineWidth = originalTextView.getTextCanvasSize().width;
            originalTextView.beginDeferUpdates();
            fErrMsg.setText(origText);
            originalTextView.setSel(0);

            char[] resultChars = origText.toCharArray();
            // getNumLines is re-read on every pass because each setText can add a line.
            // lineNumber++ inside the condition means lineNumber - 1 is the line being examined,
            // and a position of -1 ends the loop.
            for (lineNumber = 0;
                lineNumber < originalTextView.getModel().getNumLines()
                    && (location = originalTextView.posFromPixelX(lineNumber++, lineWidth))
                    != -1;
                ) {
                // Search for a space at or before the location where we need
                // to insert a line wrap and replace it with a newline. Without
                // a space on the line, the line is left as it is.
                int i = location;
                int lineStart = originalTextView.posFromPixelX(lineNumber - 1, 0);
                do {
                    i--;
                } while (resultChars[i + 1] != ' ' && i > lineStart);
                if (i >= lineStart && resultChars[i + 1] == ' ') {
                    resultChars[i + 1] = '\n';
                }
                result = new String(resultChars);
                // Resetting the text lets the view recompute lines, so the next pass measures the
                // line that starts after the new break.
                fErrMsg.setText(result);
                originalTextView.setSel(0);
            }
            originalTextView.endDeferUpdates();
        }
    }

    /**
     * A resize changes the canvas width, so the current message is wrapped again for the new
     * width.
     */
    private class ComponentEventHandler extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            formatErrorMessage();
        };
    }
    
    /**
     * Feeds seven errors for one system, one of them long enough to wrap over several lines, and
     * shows the dialog. Only openBlock calls MATLAB, so the list and wrapping can be exercised
     * without it.
     */
    public static void main(String args[]) {
        addToErrorList("f14", "f14/source1", "f14 this is a message that will run off the edge of the text area that I am using.  This will test my stuff so I don't have to run MATLAB at all.  Now I'm going to make it even longer because I have to test even more lines since error messages can get quite long.  Have a nice day and don't bother me if you value your life.");
        addToErrorList("f14", "f14/source2", "f14 message22");
        addToErrorList("f14", "f14/source3", "f14 message333");
        addToErrorList("f14", "f14/source4", "f14 message4444");
        addToErrorList("f14", "f14/source5", "f14 message55555");
        addToErrorList("f14", "f14/source6", "f14 message666666");

        addToErrorList("f14", "f14/source7", "f14 message7777777");

        doneWithErrors("f14");
    }
    
    /**
     * Loaded when the class initializes; a missing bundle makes getBundle throw
     * MissingResourceException.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.errordlg.resources.RES_SLError");
}
