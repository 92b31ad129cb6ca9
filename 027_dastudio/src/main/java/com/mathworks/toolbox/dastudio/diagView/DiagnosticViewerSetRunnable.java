package com.mathworks.toolbox.dastudio.diagView;

import javax.swing.JTable;

/**
 * The viewer's updates as runnables: a header click sends its 1-based column to the engine's
 * viewer object (sort); a new model of messages goes into the table with all its columns, which
 * are sized again and, when the model comes from the messages, hidden as the viewer object's
 * column flags say; removing the messages empties the model and the text area.
 */
class DiagnosticViewerSetRunnable implements Runnable
{
    private DiagnosticViewerInterface fViewer;
    private int fColumn;
    private DiagnosticViewerWindow fWindow;
    private JTable fTable;
    private DiagnosticViewerTableModel fModel;
    private boolean fSet;
    private boolean fFromContents;

    DiagnosticViewerSetRunnable(DiagnosticViewerInterface viewer, int column)
    {
        fViewer = viewer;
        fColumn = column;
    }

    DiagnosticViewerSetRunnable(DiagnosticViewerWindow window, JTable table, DiagnosticViewerTableModel model, boolean fromContents)
    {
        fWindow = window;
        fTable = table;
        fModel = model;
        fSet = true;
        fFromContents = fromContents;
    }

    DiagnosticViewerSetRunnable(DiagnosticViewerWindow window, DiagnosticViewerTableModel model)
    {
        fWindow = window;
        fModel = model;
    }

    public void run()
    {
        if (fViewer != null) {
            fViewer.setsortColumn(fColumn);
        } else if (fSet) {
            fTable.setModel(fModel);
            fWindow.resizeAllColumns();
            if (fFromContents) {
                fWindow.synchronizeColumnVisib();
            }
        } else {
            fModel.setRowCount(0);
            fWindow.setEmptyTextArea();
        }
    }
}
