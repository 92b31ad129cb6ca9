/*
 * Shows the current working directory in an editable combo box whose drop-down list is a
 * most-recent-first history, with an optional label beside or above it. Firing the combo's action
 * passes its text to MatlabPath as the new directory. CWD_CHANGE events from MatlabPath reach
 * PathAction, which calls refresh to put the reported directory at the top of the list. The first
 * ten history entries are written to a file in removeNotify and read back in the constructor. Cut,
 * copy and paste live in a command center whose enabled states follow the text selection and the
 * clipboard contents, and a static vector of displays lets clearCwdDisplays empty every history.
 */
package com.mathworks.ide.widgets;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWRightJustifiedIcon;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ResourceBundle;

/**
 * This class implements a component that displays and allows the
 * choice of the current working directory.  It can be laid out
 * horizontally (label beside the combo) or vertically (label above it).
 */
public class CwdDisplay extends MWPanel implements ActionListener, MWRightJustifiedIcon, MWCommandCenterOwner, MWCommandTarget, MWClipboardListener {
    /** Access the resource bundle for localized strings */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets"); //$NON-NLS-1$

    // reply identifiers
    private static final int INTEREST_REPLY = 1;
    private static final int CWD_REPLY = 2;

    // name of file to store history in
    private static final String HISTORY_FILE_NAME = "cwdhistory.m"; //$NON-NLS-1$

    // history size; HISTORY_SIZE/120 entries are written to the history file
    private static final int HISTORY_SIZE = 1200;

    /**
     * Registry of displays: the constructor and addNotify add to it, removeNotify removes from it,
     * and clearCwdDisplays walks it.
     */
    private static java.util.Vector sCwdDisplays = new java.util.Vector();

    /**
     * Set to null in removeNotify so that the next addNotify creates and registers a fresh
     * listener rather than registering one twice.
     */
    private PathAction fPathAction;
    private MWCommandCenter fCenter;
    private CwdCombobox fCombo;
    private MWLabel fLabel;
    private boolean fIsVertical;
    private boolean fShowLabel;
    /**
     * Whether the clipboard offers text; on non-Unix platforms it is kept in step with the enabled
     * state of command 920, and on Unix it is simply set true.
     */
    private boolean fCanPaste;

    /**
     * Undoes what addNotify registers and then saves the history, so a detached display gets no
     * path or clipboard events and is skipped by clearCwdDisplays.
     */
    public void removeNotify() {
        super.removeNotify();
        com.mathworks.jmi.MatlabPath.removeActionListener(fPathAction);
        fPathAction = null;
        if (!com.mathworks.util.PlatformInfo.isUnix()) {
            MWClipboardMonitor.removeListener(this);
        }
        sCwdDisplays.removeElement(this);
        saveCwdHistory();
    }

    /**
     * The guards stop a display on its first addNotify from registering a second time, because the
     * constructor has already registered it; after a removeNotify both guards pass again. The
     * refresh picks up directory changes made while the display was detached.
     */
    public void addNotify() {
        super.addNotify();

        if (fPathAction == null){
            fPathAction = new PathAction();
            com.mathworks.jmi.MatlabPath.addActionListener(fPathAction);
        }

        if (!sCwdDisplays.contains(this)) {
            sCwdDisplays.addElement(this);
            if (!com.mathworks.util.PlatformInfo.isUnix()) {
                MWClipboardMonitor.addListener(this);
                clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
            }
        }

        refresh();
    }

    public void refresh() {
        getCwdReply(com.mathworks.jmi.MatlabPath.getCWD());
    }

    /**
     * Makes cwd both the combo text and the top history entry, moving it up if it is already
     * listed. Example: items [A, B, C] with cwd B become [B, A, C], and cwd D gives [D, A, B, C].
     * Null or empty input changes nothing.
     */
    private void getCwdReply(String cwd) {
        if ( cwd == null || cwd.length() == 0 ){
            return;
        }

        // get the current working directory
        String cwdString = cwd.trim();
        // A cwd made only of whitespace trims to empty and is then shown as the root directory on
        // Unix.
        if (com.mathworks.util.PlatformInfo.isUnix() && cwdString.equals(""))
        {
            cwdString = "/";
        }
        // and add it to the combo
        fCombo.setText(cwdString);

        // and remove it from the list, if it's there, as it will be placed
        // at the top of the list
        if (com.mathworks.util.PlatformInfo.getPlatform() == 1) {
            if (fCombo.contains(cwdString, true)) {
                fCombo.removeItem(cwdString, true);
            }
        }
        else {
            if (fCombo.contains(cwdString)) {
                fCombo.removeItem(cwdString);
            }
        }
        // add it to the list
        String[] items = fCombo.getItems();
        String[] newItems = new String[items.length+1];
        newItems[0] = cwdString;
        for ( int i = 0; i < items.length; i++ ) {
            newItems[i+1] = items[i];
        }
        fCombo.setItems(newItems);

        invalidate();
        // Collapses the text selection to an empty range at the start of the field.
        fCombo.setSel(0, 0);
        // validate
        Container parent = getParent();
        // When the display sits inside a CwdDisplayPanel, the panel's own parent is validated so
        // that the size change reaches the layout that holds the panel.
        if (parent != null){
            if (parent instanceof CwdDisplayPanel) {
                parent = parent.getParent();
            }
            parent.validate();
        }
    }

    private java.io.File getCwdFile() {
        return new java.io.File(com.mathworks.services.Prefs.getPropertyDirectory(), HISTORY_FILE_NAME);
    }

    private java.io.File getOldCwdFile() {
        return new java.io.File(com.mathworks.services.Prefs.getPreviousPropertyDirectory(), HISTORY_FILE_NAME);
    }

    /**
     * Uses the file in the previous property directory when the current one has none. Each line
     * becomes an item in file order, and saveCwdHistory writes from the top of the list down, so
     * the most recent directory comes first. Read errors are ignored and keep whatever lines were
     * added before the error.
     */
    private void loadCwdHistory() {
        java.io.BufferedReader reader = null;
        File histFile = getCwdFile();
        if (!histFile.exists()) {
            histFile = getOldCwdFile();
        }
        if (histFile.exists()) {
            try {
                reader = new java.io.BufferedReader( new java.io.FileReader(histFile) );
                String line;
                while ( (line = reader.readLine()) != null ) {
                    fCombo.addItem(line);
                }
                reader.close();

            } catch (Exception ex) {
            }
        }
    }

    /**
    * Save the history list
    */
    public void saveCwdHistory() {
        // save the history
        java.io.BufferedWriter writer;
        File histFile = getCwdFile();
        try {
            // delete the old file
            histFile.delete();

            // write it to the file
            writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(
                new java.io.FileOutputStream(histFile) ));
            // HISTORY_SIZE/120 is 10, so at most ten entries go to disk, or fewer when the list is
            // shorter; the list in memory is never trimmed.
            int numToStore = HISTORY_SIZE/120;
            String[] items = fCombo.getItems();
            if (numToStore > items.length) {
                numToStore = items.length;
            }
            for (int i = 0; i < numToStore; i++) {
                writer.write(items[i]);
                writer.newLine();
            }
            writer.close();

        } catch (Exception ex) {
        }
    }

    /**
     * Empties only the list in memory; the file changes at the next saveCwdHistory.
     */
    public void clearCwdHistory() {
        fCombo.removeAllItems();
    }

    /**
     * Only sends the combo text to MatlabPath; the list is reordered by refresh, which PathAction
     * runs when it receives CWD_CHANGE.
     */
    public void actionPerformed(ActionEvent e) {
        com.mathworks.jmi.MatlabPath.setCWD(fCombo.getText());
    }

    /**
     * Example: a combo of 150x22 with a 100x15 label laid out horizontally gives width 150+100+5 =
     * 255, raised to the labelled minimum of 300. Laid out vertically it gives 150x37, and the
     * width also rises to 300.
     */
    public Dimension getPreferredSize() {
        Dimension comboDim = fCombo.getPreferredSize();
        Dimension labelDim = new Dimension(0,0);
        if (fShowLabel) {
            labelDim = fLabel.getPreferredSize();
        }
        if (fIsVertical) {
            comboDim.height += labelDim.height;
        }
        else {
            comboDim.width += labelDim.width+5;
        }
        // set widths to minimums
        int minWidth = 200;
        if (fShowLabel) {
            minWidth = 300;
        }
        if (comboDim.width < minWidth) {
            comboDim.width = minWidth;
        }
        return comboDim;
    }

    /**
     * Focus is handled by the combo rather than the panel, so listeners and callers see the state
     * of the field where the user types.
     */
    public void addFocusListener(FocusListener l) {
        fCombo.addFocusListener(l);
    }

    public boolean hasFocus() {
        return fCombo.hasFocus();
    }

    public boolean canPaste() {
        return fCanPaste;
    }

    /**
     * The command center is set up before the clipboard check because clipboardContentTypeChanged
     * updates command 920 in it. The combo is built before loadCwdHistory and getCwdReply because
     * both fill it. The saved history is loaded first, then user.dir goes on top, and then refresh
     * replaces it with MatlabPath's directory when that is non-empty.
     */
    public CwdDisplay(Matlab matlab, MWCommandCenter center, boolean isVertical,
                      boolean showLabel) {
        sCwdDisplays.addElement(this);
        // determine the orientation
        fIsVertical = isVertical;
        fShowLabel = showLabel;
        String labOrient = "West"; //$NON-NLS-1$
        if (fIsVertical) {
            labOrient = "North"; //$NON-NLS-1$
        }

        setOpaque(false);

        setLayout(new BorderLayout());


        // create the command center
        if (center == null) {
            // When no center is passed in, the display creates one of its own with itself as the
            // owner.
            fCenter = new MWCommandCenter( this );
        }
        else {
            fCenter = center;
        }
        // cut (X), copy (C) and paste (V)
        fCenter.addCommand(900, true, 88);
        fCenter.addCommand(910, true, 67);
        fCenter.addCommand(920, true, 86);

        // On Unix paste is left available and the clipboard is not watched.
        if (com.mathworks.util.PlatformInfo.isUnix()) {
            fCanPaste = true;
        }
        else {
            MWClipboardMonitor.addListener(this);
            clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
        }


        if (fShowLabel) {
            // label that says current directory:
            fLabel = new MWLabel(sRes.getString("CurrentDirectoryLabel") + " "); //$NON-NLS-1$
            fLabel.setName("Current Directory Label");
            add(fLabel, labOrient);
        }
        // combo
        fCombo = new CwdCombobox();
        fCombo.setRestrictWidth(false);
        fCombo.setGutterWidth(3);
        fCombo.setSuppressTemporarySelections(true);
        fCombo.addActionListener(this);
        fCombo.setName("Current Directory History");
        fCombo.getTextView().addTextViewListener(new SelectionListener());
        add(fCombo, "Center"); //$NON-NLS-1$

        loadCwdHistory();

        // set up the initial cwd display
        String cwd = System.getProperty("user.dir"); //$NON-NLS-1$
        if (cwd != null && !cwd.equals("")) {//$NON-NLS-1$
            getCwdReply(cwd);
        }

        fPathAction = new PathAction();
        com.mathworks.jmi.MatlabPath.addActionListener(fPathAction);
        refresh();
    }

    public CwdDisplay(Matlab matlab, MWCommandCenter center, boolean isVertical) {
        this(matlab, center, isVertical, true);
    }

    public CwdDisplay() {
        this(null, null, false);
    }

    public CwdDisplay(boolean isVertical) {
        this(null, null, isVertical);
    }

    /**
     * Clears the history in memory of each display that is registered at the moment of the call.
     */
    public static void clearCwdDisplays() {
        for (int i = 0; i < sCwdDisplays.size(); i++) {
            ((CwdDisplay)sCwdDisplays.elementAt(i)).clearCwdHistory();
        }

    }

    /**
     * The label exists only when fShowLabel is set, which is why here and in setFont it is
     * guarded.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (fShowLabel) {
            fLabel.setEnabled(enabled);
        }
        fCombo.setEnabled(enabled);
        repaint();
    }

    public void setFont(Font f) {
        if (fShowLabel) {
            fLabel.setFont(f);
        }
        fCombo.setFont(f);
    }

    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    /**
     * Commands that are disabled in the center are ignored. Command 1060 is handled here although
     * this class never adds it with addCommand.
     */
    public void doCommand(int command) {
        if (fCenter.getCommandEnabled(command)) {
            switch (command) {
                case 900:
                    fCombo.getTextView().cut();
                    break;
                case 910:
                    fCombo.getTextView().copy();
                    break;
                case 920:
                    fCombo.getTextView().paste();
                    break;
                case 1060:
                    fCombo.getTextView().bufferSelect();
                    break;
            }
        }
    }

    /**
     * Paste is enabled when any of the offered flavors equals the string flavor. The loop stops at
     * the first match, and null flavors leave paste disabled.
     */
    public void clipboardContentTypeChanged(DataFlavor[] flavors) {
        fCanPaste = false;
        if (flavors != null) {
            for (int i = 0; i < flavors.length && !fCanPaste; i++){
                fCanPaste = flavors[i].equals(DataFlavor.stringFlavor);
            }
        }
        fCenter.setCommandEnabled(920, fCanPaste);
    }

    /**
     * Shows a default display, horizontal and with its label, in a frame of its own.
     */
    public static void main(String[] args) {
        MWFrame frame = new MWFrame("Current Working Directory");
        frame.setSize(200, 100);
        CwdDisplay disp = new CwdDisplay();
        frame.add(disp, "Center");

        frame.addWindowListener(new com.mathworks.mwt.window.MWWindowActivater(disp));
        frame.addComponentListener(new com.mathworks.mwt.window.MWWindowResizer(50, 50));
        frame.show();

    }

    /**
     * Only the CWD_CHANGE action command causes a refresh; other path events are ignored.
     */
    private class PathAction implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd != null && cmd.equals("CWD_CHANGE"))//$NON-NLS-1$
                refresh();
        }
    }

    // Combobox that exposes the view and selection of its text field.
    private class CwdCombobox extends MWCombobox {
        /**
         * Gives direct access to the text field's selection and view, which are used for placing
         * the caret, running the clipboard commands and checking focus.
         */
        public void setSel(int start, int end) {
            getTextField().setSel(start, end);
        }

        public MWTextView getTextView() {
            return getTextField().getView();
        }

        public boolean hasFocus() {
            return getTextView().hasFocus();
        }
    }


    // Selection listener for the combo text that enables / disables
    // cut and copy in the command center
    private class SelectionListener extends MWTextViewAdapter{

        /**
         * Cut and copy are enabled exactly when the combo text has a non-empty selection.
         */
        public void selectionChanged(MWTextViewEvent e) {
            boolean enabled =
                fCombo.getTextView().isSelEmpty() ? false : true;

            fCenter.setCommandEnabled(900, enabled);
            fCenter.setCommandEnabled(910, enabled);
        }
    }
}
