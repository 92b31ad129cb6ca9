package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlwidgets.array.AbstractTypedViewer;
import com.mathworks.mlwidgets.array.AbstractValueEditorProvider;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/** Provider class that provides specifics about the recordlist table that is returned by
 *  the editor provider superclass.
 */
abstract class WorkspaceLikeEditorProvider extends AbstractValueEditorProvider
                                           implements IGraphableInfoProvider,
                                           IPlotPickerDisplayTrigger {
    private AbstractTypedViewer fPanel = null;
    protected WorkspaceLikeTable fTable = null;

    /**
     * COLUMN_WIDTH_MAJOR is the width in pixels used for the initially shown columns.
     */
    protected static final int COLUMN_WIDTH_MAJOR = 130;
    protected static final int COLUMN_WIDTH_MINOR = 50;
    /**
     * Shown columns and their widths are saved under this key. A different key would not read
     * settings stored under this one.
     */
    protected static final String PREF_KEY = "VE_2014b_1"; // Preference key for the shown columns and widths of this panel


    protected WorkspaceLikeEditorProvider(WorkspaceLikeTable table, AbstractTypedViewer panel) {
        // The same table serves every role except the one given null.
        super(panel, table, table, table, null, table, table);
        fTable = table;
        fPanel = panel;
    }

    /**
     * @see AbstractValueEditorProvider#cleanup()
     */
    public void cleanup() {
        // Both fields are set to null afterwards, so none of the forwarding methods below may be
        // called after cleanup.
        fPanel.cleanup();
        fTable.cleanup();
        fPanel = null;
        fTable = null;
    }

    // IGraphableInfoProvider is implemented by sending the calls up to the recordlist
    public void addPlotPickerOpener(PlotPickerOpener opener) {
        fTable.addPlotPickerOpener(opener);
    }

    public void removePlotPickerOpener(PlotPickerOpener opener) {
        fTable.removePlotPickerOpener(opener);
    }

    public String[] getGraphableNames() {
        return fTable.getGraphableNames();
    }

    public String[] getGraphableSizes() {
        return fTable.getGraphableSizes();
    }

    public String[] getGraphableClasses() {
        return fTable.getGraphableClasses();
    }
    
    //-----------------------------------------------
    // These actions are pulled from the table to populate the needs of the
    // provider
    //-----------------------------------------------
    public Action getMorePlotsAction() {
        return fTable.getMorePlotsAction();
    }

    //--------------------------------------------
    // IPlotPickerDisplayTrigger
    //
    // Entry point for the plot picker
    //--------------------------------------------
    public Action getPlotPickerAction() {
        return fTable.getPlotPickerAction();
    }

    //--------------------------------------------
    // Forward list selection listeners to the table.
    //--------------------------------------------
    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fTable.addGraphableSelectionListener(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fTable.removeGraphableSelectionListener(listener);
    }
}
