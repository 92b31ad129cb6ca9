/*
 * Shows the MATLAB workspace variables as a compact table in the figure palette and plots the
 * selected variables on double-click. The page builds a workspace model that starts with its
 * interests unregistered. An ancestor listener registers them once the page is added to a parent,
 * and cleanup unregisters them again. The table's default action enables itself only when the
 * current selection maps to at least one plot command, and it runs the first such command.
 * Disabling the page greys the text, makes the model return half-transparent icons and holds the
 * no-selection popup menu aside until the page is enabled again.
 */
package com.mathworks.page.plottool.figurepalette;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VarsPalettePage extends AbstractPalettePage {
    /**
     * Workspace model subclass whose record icons turn translucent while the page is disabled; the
     * table and the default deletion and editing observers share it.
     */
    private final FigPalatteWorkspaceModel fWSModel;
    private final WorkspaceTable fTable;
    private IDeletionObserver fDeletionObserver;
    private IEditingObserver fEditingObserver;
    /**
     * Holds the table's no-selection popup menu while the page is disabled, so setEnabled(true)
     * can put it back.
     */
    private MJPopupMenu fNoSelectTablePopup;

    /**
     * Key passed to both the initial-column setting and the WorkspaceTable constructor, which ties
     * the two together.
     */
    public static final String PREF_KEY = "FigurePalette2";

    public VarsPalettePage() {
        fWSModel = new FigPalatteWorkspaceModel();
        // Keeps the model from registering for workspace updates until the page gains a parent;
        // the ancestor listener registers them at that point.
        fWSModel.unregisterInterests();

        // Set before the table is created with the same key, so the table starts with only the
        // name and size fields shown.
        RecordlistTable.setInitialShownColumns(PREF_KEY, new int[] {fWSModel.NAME(), fWSModel.SIZE()}, fWSModel.getFieldCount());
        fTable = new WorkspaceTable(fWSModel, PREF_KEY);
        fTable.setName("FigurePaletteTable");
        // No header row, and the first two columns are capped at 105 and 50 pixels wide.
        fTable.setTableHeader(null);
        fTable.getColumnModel().getColumn(0).setMaxWidth(105);
        fTable.getColumnModel().getColumn(1).setMaxWidth(50);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 4, 15, 2));
        setBackground(UIManager.getColor("List.background"));
        add(fTable, BorderLayout.CENTER);

        // Deleting or editing a variable from the table goes through the standard workspace
        // dialogs for this model, parented to this page.
        fDeletionObserver = WorkspaceDialogs.getDefaultDeletionObserver(fWSModel, this);
        fTable.setDeletionObserver(fDeletionObserver);
        fEditingObserver = WorkspaceDialogs.getDefaultEditingObserver(fWSModel, this);
        fTable.setEditingObserver(fEditingObserver);

        // Double-click plots the selected variables; the action's enabled state follows the
        // selection.
        fTable.setDefaultAction(new DoubleClickAction(fTable));

        // The ancestorListener field is already set here, because field initializers run before
        // the constructor body.
        addAncestorListener(ancestorListener);
    }

    /**
     * Called to garbage collect any resources used by an AbstractPalettePage.
     */
    public void cleanup() {
        // Detaches the model from workspace updates and removes the observers from the table
        // before the table releases its own resources; the observers and any held popup menu are
        // then dropped.
        super.cleanup();
        fWSModel.unregisterInterests();

        if (fTable != null) {
            fTable.setDeletionObserver(null);
            fTable.setEditingObserver(null);
            fTable.cleanup();
        }
        fNoSelectTablePopup = null;
        fDeletionObserver = null;
        fEditingObserver = null;
    }

    public void addItem(String label, Icon icon, Object[] data) {
    }

    protected void onButtonPress() {
    }

    /**
     * Sets the enabled state of this page
     *
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fTable.setEnabled(enabled);
        // The model reads this flag in getRecordIcon, so rows of a disabled page get dimmed icons.
        fWSModel.setEnabled(enabled);

        if (enabled) {
            fTable.setForeground(SystemColor.textText);

            // Restores the menu that was held aside when the page was disabled, if there was one.
            if (fNoSelectTablePopup != null) {
                fTable.setNoSelectionPopupMenu(fNoSelectTablePopup);
            }

        } else {
            fTable.clearSelection();
            fTable.setForeground(SystemColor.textInactiveText);
            // Only a non-null menu is held, so disabling twice in a row does not overwrite the
            // saved menu with the null left by the first call.
            if (fTable.getNoSelectionPopupMenu() != null) {
                fNoSelectTablePopup = fTable.getNoSelectionPopupMenu();
            }
            fTable.setNoSelectionPopupMenu(null);
        }
    }

    /**
     * Workspace model whose record icons are wrapped in a half-transparent icon while fEnabled is
     * false; the flag starts as true.
     */
    private static class FigPalatteWorkspaceModel extends MatlabWorkspaceModel {
        private boolean fEnabled = true;

        public void setEnabled(boolean enabled) {
            fEnabled = enabled;
        }

        public Icon getRecordIcon(int row) {
            if (fEnabled) {
                return super.getRecordIcon(row);
            }
            return new FigPalatteWorkspaceIcon(super.getRecordIcon(row));
        }
    }

    /**
     * Icon wrapper that paints its base icon at 50% opacity and reports the base icon's size
     * unchanged.
     */
    private static class FigPalatteWorkspaceIcon implements Icon {
        private final Icon fIcon;
        public FigPalatteWorkspaceIcon(Icon baseIcon) {
            fIcon = baseIcon;
        }

        public void paintIcon(Component component, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D)g;

            // Replace the underlying compositing rule with one which supports
            // transparent gray rendering
            Composite oldComposite = g2.getComposite();
            // SRC_OVER with alpha 0.5 blends every painted pixel halfway into what is underneath;
            // the old composite is restored afterwards so later painting on g2 is unaffected.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            fIcon.paintIcon(component, g2, x, y);
            g2.setComposite(oldComposite);
        }
        public int getIconHeight() {
            return fIcon.getIconHeight();
        }
        public int getIconWidth() {
            return fIcon.getIconWidth();
        }
    }

    /**
     * Default action of the workspace table; it listens to the table's selection so its enabled
     * state tracks whether the selected variables can be plotted.
     */
    static class DoubleClickAction extends MJAbstractAction implements ListSelectionListener {
        private final WorkspaceTable fThisTable;

        public DoubleClickAction(WorkspaceTable table) {
            assert table != null;

            putValue(MJAbstractAction.NAME, FigurePaletteResources.getBundle().getString("action.name.plot"));

            fThisTable = table;

            fThisTable.getSelectionModel().addListSelectionListener(this);
        }

        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while a selection is still changing. The action is
            // enabled only if rows are selected, the descriptors are non-empty and at least one
            // plot command accepts them.
            if (!e.getValueIsAdjusting()) {
                int[] rowArray = fThisTable.getSelectedRows();
                if (rowArray == null || rowArray.length == 0) {
                    setEnabled(false);
                } else {
                    PlotArgDescriptor[] descriptors = PlotArgDescriptor.createFromVarInfo(
                        fThisTable.getVariableNames(rowArray),
                        fThisTable.getVariableDims(rowArray),
                        fThisTable.getVariableClasses(rowArray));
                    if (descriptors == null || descriptors.length == 0) {
                        setEnabled(false);
                    } else {
                        PlotCommandDescriptor[] cmds = PlotMetadata.possibleCommandsForData(descriptors);
                        if (cmds.length == 0) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                    }
                }
            }
        }

        public void actionPerformed(ActionEvent e) {
            // Rechecks the selection when it runs rather than relying on the enabled state.
            int[] rowArray = fThisTable.getSelectedRows();
            if (rowArray == null || rowArray.length == 0) {
                return;
            }

            // Translate the workspace table info into plottable data.
            PlotArgDescriptor[] descriptors = PlotArgDescriptor.createFromVarInfo(
                    fThisTable.getVariableNames(rowArray),
                    fThisTable.getVariableDims(rowArray),
                    fThisTable.getVariableClasses(rowArray));
            if (descriptors == null) {
                return;
            }

            // Find out which commands operate on this data.
            PlotCommandDescriptor commands[] = PlotMetadata.possibleCommandsForData(descriptors);

            if (commands.length == 0) {
                return;
            }
            // Execute the first command associated with this data.
            MLExecuteServices.executeCommand(commands[0].getMatlabCmd());
        }
    }

    /**
     * Registers the model's interests whenever the page is added to a parent; removal does
     * nothing, so they stay registered until cleanup.
     */
    private final AncestorListener ancestorListener = new AncestorListener() {
        public void ancestorAdded(final AncestorEvent event) {
            assert fWSModel != null;
            fWSModel.registerInterests();
        }

        public void ancestorMoved(final AncestorEvent event) {
        }

        public void ancestorRemoved(final AncestorEvent event) {
        }
    };
}
