/*
 * Defines an abstract desktop client that shows a diff as HTML in a DiffToolHTMLRenderer and
 * builds its toolbar, menus and popup from that renderer's actions. Subclasses supply the titles,
 * the side swap and updateDiffReport. updateTitleAndDiffReport runs when the client opens, after a
 * swap and after the character-count field commits. eval runs a MATLAB function asynchronously,
 * and DiffReportMatlabListener either puts the returned HTML into the renderer or shows an error.
 * Passing NUM_CHARS_NOT_SUPPORTED turns off swapping and the count field, and getNumChars then
 * throws.
 */
package com.mathworks.mde.difftool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.text.NumberFormatter;

/**
 * This base class includes the HTML renderer and a lot of behavior, but does not specify whether
 * it is data that is diffed, a file, or a text buffer and the file.
 */
abstract class DiffReport extends DTClientBase {

    /**
     * One instance shared by every report, so all feval calls from all reports go through it.
     */
    private static final Matlab sMatlab = new Matlab();

    private final DiffToolHTMLRenderer fHtmlRenderer;
    /**
     * Holds the value from the toolbar count field; each successful commit overwrites it, and
     * getNumChars reads it.
     */
    private int fNumChars;

    /**
     * Sentinel meaning the report has no adjustable character count; it is checked in the
     * constructor, createToolBar and getNumChars.
     */
    protected static final int NUM_CHARS_NOT_SUPPORTED = -1;

    /**
     * While null, the Open action falls back to DiffReportGroup.OpenAction, which opens a new
     * empty file report.
     */
    private ActionListener fOpenActionListener = null;

    protected DiffReport(String title, int numChars) {
        setName(title);

        // This assertion is only evaluated when assertions are enabled, so without them
        // construction proceeds even if MATLAB is unavailable.
        assert Matlab.isMatlabAvailable();

        fNumChars = numChars;

        // GUI initialization
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlLtHighlight")));

        // A null listener makes SwapSidesAction.isEnabled return false, so unsupported reports get
        // a disabled swap button and menu item.
        ActionListener swapSidesListener = fNumChars == NUM_CHARS_NOT_SUPPORTED ? null :
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    swapLeftToRight();
                    updateTitleAndDiffReport();
                }
            };

        // The renderer must be created before createToolBar and createMenuBar run, because both
        // read the renderer's action fields.
        fHtmlRenderer = new DiffToolHTMLRenderer(swapSidesListener);
        add(fHtmlRenderer, BorderLayout.CENTER);

        setToolBar(createToolBar(numChars));
        setMenuBar(createMenuBar());

        setMultipleInstances(true);
        setGroup(DiffReportGroup.getInstance());
        // Marks the client so the desktop does not restore it in a later session.
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        // Listeners for the DiffReport.
        // - Update the title and report content.
        // - Dispose the renderer when the DiffReport closes.
        MLDesktop.getInstance().addClientListener(this, new DTClientAdapter() {
            @Override
            public void clientOpened(DTClientEvent e) {
                // Loading content on open rather than here means the abstract title and report
                // methods are never called from this constructor.
                updateTitleAndDiffReport();
            }

            @Override
            public void clientClosed(DTClientEvent e) {
                // Disposes the renderer; the report is not expected to be reused after closing.
                cleanup();
            }
        });

        new DropTarget(getCenterComponent(), DnDConstants.ACTION_COPY, getDropTargetListener());
    }

    private MJToolBar createToolBar(int numChars) {
        MJToolBar toolbar = new MJToolBar();
        toolbar.add(new DiffReportGroup.NewAction());
        toolbar.add(new DiffReportOpenAction());
        toolbar.addSeparator();
        toolbar.add(fHtmlRenderer.fReloadAction);
        toolbar.add(fHtmlRenderer.fSwapSidesAction);
        toolbar.addSeparator();
        toolbar.add(fHtmlRenderer.fFindAction);
        toolbar.add(fHtmlRenderer.fPrintAction);

        if (numChars != NUM_CHARS_NOT_SUPPORTED) {
            toolbar.addSeparator();
            MJLabel labelCount = new MJLabel(DiffToolUtils.intlString("container.numChars"));
            labelCount.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

            NumberFormatter formatter = new NumberFormatter();
            // With a minimum of 1, committing 0 or a negative value fails in super.commitEdit, so
            // fNumChars is never set from it.
            formatter.setMinimum(new Integer(1));

            MJFormattedTextField countField = new MJFormattedTextField(formatter) {
                @Override
                public void commitEdit() throws ParseException {
                    super.commitEdit();
                    // Reached only after a successful commit; for example, entering 72 and
                    // pressing Enter sets fNumChars to 72 and regenerates the report.
                    fNumChars = ((Integer)getValue()).intValue();
                    updateTitleAndDiffReport();
                }
            };
            countField.setColumns(4);
            countField.setValue(new Integer(numChars));
            // Caps the width at the preferred width so the four-column field does not stretch
            // across the toolbar.
            countField.setMaximumSize(countField.getPreferredSize());
            countField.setName("NumColumnsTextField");
            labelCount.setLabelFor(countField);
            labelCount.setName("ColumnsVisibleLabel");

            toolbar.add(labelCount);
            toolbar.add(countField);
        }

        toolbar.setFloatable(false);
        return toolbar;
    }

    private MJMenuBar createMenuBar() {
        MJMenuBar menubar = new MJMenuBar();
        JMenu fileMenu = new MJMenu();
        // Merge tags let the desktop merge these menus and items with its own menus of the same
        // tag.
        DTMenuMergeTag.FILE.setTag(fileMenu);

        DiffReportGroup.NewAction newAction = new DiffReportGroup.NewAction();
        fileMenu.add(newAction);
        DTMenuMergeTag.NEW.setTag(newAction);

        DiffReportOpenAction openAction = new DiffReportOpenAction();
        fileMenu.add(openAction);
        DTMenuMergeTag.OPEN.setTag(openAction);

        // Marks where the desktop's Close item is merged into this File menu.
        fileMenu.add(new DTMenuBoundary(MLMenuMergeTag.CLOSE));
        fileMenu.addSeparator();
        fileMenu.add(fHtmlRenderer.fReloadAction);
        fileMenu.add(fHtmlRenderer.fSwapSidesAction);
        fileMenu.addSeparator();

        MJMenuItem printItem = new MJMenuItem(fHtmlRenderer.fPrintAction);
        DTMenuMergeTag.PRINT.setTag(printItem);
        fileMenu.add(printItem);

        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);

        MJMenuItem copyItem = new MJMenuItem(fHtmlRenderer.fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyItem);
        editMenu.add(copyItem);

        MJMenuItem findItem = new MJMenuItem(fHtmlRenderer.fFindAction);
        MLMenuMergeTag.FIND.setTag(findItem);
        editMenu.add(findItem);

        menubar.add(fileMenu);
        menubar.add(editMenu);
        return menubar;
    }

    /**
     * MEvals mdbvisdifferror to display an error message.
     * @param previousError The error message
     */
    protected void showErrorMessage(String previousError) {
        MatlabListener matlabListener = new ErrorMatlabListener();
        // Asks MATLAB for one output; ErrorMatlabListener shows that output as HTML when the call
        // succeeds.
        sMatlab.feval("mdbvisdifferror", new Object[] { previousError }, 1, matlabListener);
    }

    protected void showHTMLText(String text) {
        fHtmlRenderer.setHtmlText(text);
    }

    protected abstract String getTitle();
    protected abstract String getShortTitle();
    protected abstract void swapLeftToRight();

    /**
     * Update the content with all relevant functions to MEval.
     */
    protected abstract void updateDiffReport();

    /**
     * Titles are set before the content request, so they change at once even though
     * updateDiffReport may return before the new HTML arrives.
     */
    protected void updateTitleAndDiffReport() {
        setTitle(getTitle());
        setShortTitle(getShortTitle());
        updateDiffReport();
    }

    /** Called when the client is closed. */
    protected void cleanup() {
        fHtmlRenderer.dispose();
    }

    protected final void disableReloadAction() {
        fHtmlRenderer.disableNavigation();
    }

    protected final void setReloadActionListener(ActionListener al) {
        fHtmlRenderer.setReloadActionListener(al);
    }

    protected final void setOpenActionListener(ActionListener al) {
        fOpenActionListener = al;
    }

    protected final Component getCenterComponent() {
        return fHtmlRenderer;
    }

    protected DropTargetListener getDropTargetListener() {
        // Rejects all drops by default.
        return DiffToolUtils.getIgnoreAllDragTargetListener();
    }

    /**
     * MEvals the function with the args and handle the results.
     * @param function The function will MEval
     * @param args The arguments for the MEval.
     */
    protected void eval(String function, Object[] args) {
        // The wait cursor turned on here is turned off in the listener's finally block, so every
        // result path restores the cursor.
        setWaitCursor(true);
        MatlabListener listener = new DiffReportMatlabListener();
        sMatlab.feval(function, args, 1, listener);
    }

    private class DiffReportMatlabListener implements MatlabListener {
        public void matlabEvent(MatlabEvent e) {
            try {
                // A nonzero execution status means the MATLAB call failed.
                int status = Matlab.getExecutionStatus(e.getStatus());

                if (status != 0) {
                    // A non-empty string result is shown as the error message; otherwise lasterr
                    // is called and its string result is shown instead.
                    if (e.getResult() instanceof String && ((String)e.getResult()).length() > 0) {
                        // There was an error explaining the problem
                        DiffToolUtils.showErrorMessage(e.getResult(), DiffReport.this);
                    } else {
                        // No error message returned, so get the last error.
                        sMatlab.feval("lasterr", new Object[0], 1, new MatlabListener() {
                            public void matlabEvent(MatlabEvent e) {
                                // A lasterr result that is not a string is dropped, so no dialog
                                // appears.
                                if (e.getResult() instanceof String) {
                                    DiffToolUtils.showErrorMessage(e.getResult(), DiffReport.this);
                                }
                            }
                        });
                    }
                } else {
                    // Update the html frame with the diff report
                    if (e.getResult() instanceof String) {
                        showHTMLText((String)e.getResult());
                    }
                }
            } finally {
                setWaitCursor(false);
            }
        }
    }

    /** MEval callback for diff failures */
    private class ErrorMatlabListener implements MatlabListener {
        public void matlabEvent(MatlabEvent e) {
            if (e.getResult() instanceof String) {
                int status = Matlab.getExecutionStatus(e.getStatus());
                // A failure here is only written to the log and is never shown in a dialog.
                if (status == 0) {
                    String html = (String)e.getResult();
                    showHTMLText(html);
                } else {
                    Log.printLn("Attempt to call mdbvisdifferror failed: " + e.getResult());
                }
            }
        }
    }

    private final void setWaitCursor(boolean wait) {
        fHtmlRenderer.setWaitCursor(wait);
    }

    protected int getNumChars() {
        // Callers must only use this on reports constructed with a real count; otherwise it throws
        // instead of returning the sentinel.
        if (fNumChars == NUM_CHARS_NOT_SUPPORTED)
            throw new IllegalArgumentException("Varying the number of characters is not supported.");
        return fNumChars;
    }

    private class DiffReportOpenAction extends DiffReportGroup.OpenAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // A listener set through setOpenActionListener takes precedence over the group's
            // default open behaviour.
            if (fOpenActionListener != null) {
                fOpenActionListener.actionPerformed(e);
            } else {
                super.actionPerformed(e);
            }
        }
    }
}
