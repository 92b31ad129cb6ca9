package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamUtils;
import com.mathworks.project.impl.settingsui.ParamValuePopup;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * <tt>MultilineTextCellEditor</tt> provides limited support for
 * editing multiline string parameters in a configuration.
 *
 */
public final class MultilineTextCellEditor extends AbstractSettingsCellEditor {

    private final PropertyTable<Param> fTable;
    private final ParamValuePopup fPopup;
    private final JTextComponent fTextField;
    private final JScrollPane fScrollPane;
    private final AdjustmentListener fScrollListener;

    /** Number of text rows shown in the editor. */
    private static final int VISIBLE_LINES = 10;

    /**
     * Creates a <tt>MultilineTextCellEditor</tt> to edit the named
     * <tt>param</tt> in <tt>config</tt>.
     *
     * @param table     The property table being edited.
     * @param row       Row being edited.
     * @param col       Column being edited.
     * @param config    The <tt>Configuration</tt> being edited.
     * @param param     The <tt>Param</tt> to be edited.
     */
    public MultilineTextCellEditor(
            final PropertyTable<Param> table,
            final int row,
            final int col,
            final Configuration config,
            final Param param) {

        super(config, param);
        fTable = table;

        // Editing happens in this popup, not in the cell, which is why getComponent returns null.
        fPopup = new ParamValuePopup(param.getKey());

        // A syntax known to the Configuration selects a syntax-highlighting pane over a plain text
        // area. The single column is a minimum, since the popup width comes from the width
        // callback.
        final String syntax = config.getParamSyntax(param.getKey());
        if (syntax == null) {
            fTextField = new MJTextArea(VISIBLE_LINES, 1);
        } else {
            fTextField = ParamUtils.createSyntaxTextPane(VISIBLE_LINES, 1);
            ParamUtils.updateSyntax((SyntaxTextPane) fTextField, syntax);
        }

        fTextField.setName(param.getKey() + ".text");

        // Each callback reads the table when it is run rather than capturing values now, so it
        // reflects the table's layout whenever the popup asks.
        fPopup.setParentCallback(new ReturnRunnable<Window>() {
            public Window run() {
                return SwingUtilities.windowForComponent(fTable.getComponent());
            }
        });

        fPopup.setContentCallback(new ReturnRunnable<Component>() {
            public Component run() {
                // A new scroll pane wraps the same text area each time content is requested.
                return new MJScrollPane(fTextField);
            }
        });
        fPopup.setAnchorCallback(new ReturnRunnable<Point>() {
            public Point run() {
                // getLocation returns a new Point, so converting it to screen coordinates in place
                // leaves the cell rectangle untouched.
                final Point anchor = fTable.getCellRect(row, col).getLocation();
                fTable.convertPointToScreen(anchor);
                return anchor;
            }
        });
        fPopup.setWidthCallback(new ReturnRunnable<Integer>() {
            public Integer run() {
                return (int) fTable.getCellRect(row, col).getWidth();
            }
        });
        // Both callbacks clear the override set in setData before stopping the edit, so focus loss
        // ends editing normally again.
        fPopup.setCancelCallback(new Runnable() {
            public void run() {
                fTable.setOverrideStopEditingOnFocusLost(false);
                fTable.stopEditing(true);
            }
        });
        fPopup.setCommitCallback(new Runnable() {
            public void run() {
                fTable.setOverrideStopEditingOnFocusLost(false);
                fTable.stopEditing(false);
            }
        });

        // Only vertical scrolling is watched. With no ancestor scroll pane no listener is
        // registered, and dispose skips removal.
        fScrollPane = TreeUtils.findAncestorComponent(table.getComponent(), JScrollPane.class);
        if (fScrollPane != null) {
            fScrollListener = new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent e) {
                    if (fPopup.isShowing()) {
                        Rectangle visibleCell = fTable.getCellRect(row, col);
                        // Shrinking to 5x5 at the cell's origin keeps the popup open while the
                        // cell's top-left corner is visible and closes it once that corner scrolls
                        // out.
                        visibleCell.height = 5;
                        visibleCell.width = 5;
                        Rectangle viewRect = fScrollPane.getViewport().getViewRect();
                        if (viewRect.contains(visibleCell)) {
                            fPopup.adjustPopupSizeAndPosition();
                        } else {
                            fPopup.close();
                        }
                    }
                }
            };
            fScrollPane.getVerticalScrollBar().addAdjustmentListener(fScrollListener);
        } else {
            fScrollListener = null;
        }
    }

    /**
     * Configures the multiline text editor for editing a cell value.
     *
     * @param coreObject        The data in the underlying model.
     * @param cellValueAsString The data as it appears in the cell.
     */
    public void setData(final Object coreObject, final String cellValueAsString) {
        final String text;
        // A null value shows as empty text, so committing without edits stores "" rather than
        // null.
        if (coreObject == null) {
            text = "";
        } else {
            text = coreObject.toString();
        }

        fTextField.setText(text);
        // The override is set before the popup shows, so focus moving into the popup does not end
        // the edit.
        fTable.setOverrideStopEditingOnFocusLost(true);
        fPopup.show();
    }

    /**
     * Returns a string containing the editor's state.
     */
    public Object getData() {
        // This is always a String, whatever type was loaded.
        return fTextField.getText();
    }

    /**
     * Returns the component being used to edit.  In this case,
     * <tt>MultilineTextCellEditor</tt> has no such component, so the
     * method returns <tt>null</tt>.
     */
    public JComponent getComponent() {
        return null;
    }

    /**
     * Called when an editor will be used.  Does nothing.
     */
    public void activate() {
    }

    /**
     * Called when an editor's no longer in use.  Closes the
     * popup and removes the scroll listener.
     */
    public void dispose() {
        // Removing the listener keeps a disposed editor from reacting to later scrolling.
        fPopup.close();
        if (fScrollPane != null) {
            fScrollPane.getVerticalScrollBar().removeAdjustmentListener(fScrollListener);
        }
    }

}
