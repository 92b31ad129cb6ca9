package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.gads.PrintfFormat;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Keeps one dialog per dataset name. fDataSets and fDialogs are parallel: the name at index i is
 * viewed by the dialog at index i, so every add, rename and removal must touch the same index in
 * both.
 */
class ViewData implements DataSetsListener, CFToolClearListener {
    // Private data members
    private Vector fDataSets = new Vector();    // Maintain a vector of dataset names that have
    // dialogs already open.
    private Vector /*of DisplayViewData*/ fDialogs = new Vector();

    static ViewData viewData = null;

    /**
     * Lazily creates the shared instance; cfToolClearing drops it again.
     */
    public static ViewData getViewData(){
        if(viewData == null){
        viewData = new ViewData();
        }
        return viewData;
    }

    public ViewData() {
        CFToolClearManager.getCFToolClearManager().addListener(this);
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);
    }

    public void cfToolClearing() {
        DataSetsManager.getDataSetsManager().removeDataSetsListener(this);
        fDataSets.removeAllElements();
        fDialogs.removeAllElements();
        // The next getViewData call builds a fresh instance, which registers itself with both
        // managers again.
        viewData = null;
    }

    /*
     * This is the method that handles viewing the dataset.  If the dataset is not currently being
     * viewed, then make a dialog and record it. If the dataset
     * is being viewed, then simply make sure the dialog is visible.
     */
    public void displayViewData(String dataSetName) {
        // Check if the dataset is already being viewed			
        int viewIndex = fDataSets.indexOf(dataSetName);
        if (viewIndex == -1) {
            // Not currently viewing dataset, so make a new dialog and record it.
            DisplayViewData ViewData = new DisplayViewData(this, dataSetName);
            // The dialog is recorded before MATLAB has answered. A second request for the same
            // name while the dialog is still loading finds this entry instead of opening another
            // dialog.
            fDataSets.addElement(dataSetName);
            fDialogs.addElement(ViewData);
        } else {
            // Currently viewing this dataset, so get the dialog and make sure it is visible.
            DisplayViewData ViewData = (DisplayViewData) fDialogs.elementAt(viewIndex);
            ViewData.toFront();
            ViewData.setVisible(true);
        }
    }

    /*
     * Implement the DataSetsListener interface to process the notifications caused
     * by updates to the DataSets.
     */
    public void dataSetsStateChanged(UDDObject dataSet, int changeValue, String oldDataSetName, String newDataSetName) {
        // Only the rename notification (2) is handled here.  Deletions arrive
        // through dataSetsStateChangedDeleted.
        if (changeValue == 2 && oldDataSetName != null && newDataSetName != null) {
            int updateIndex = fDataSets.indexOf(oldDataSetName);
            if (updateIndex != -1) {
                // The dataset name was changed and the old name is in the list of dataset names already being 
                // viewed.  So: 
                // Get the dialog that is viewing this dataset, change the name of the dataset
                // in the fDataSets vector, and update the dataset label of the dialog.
                DisplayViewData ViewData = (DisplayViewData) fDialogs.elementAt(updateIndex);
                // Replacing in place keeps the name aligned with its dialog.
                fDataSets.setElementAt(newDataSetName, updateIndex);
                // The notification may arrive on the MATLAB thread, hence the safe setter.
                ViewData.safeSetDataSetLabel(newDataSetName);
            }
        }
    }

    public void dataSetsStateChangedDeleted(String[] dataSetDeletedNames) {
        for (int i = 0; i < dataSetDeletedNames.length; i++) {
            // The index is looked up again for each name because deleteDisplay removes entries and
            // shifts later indices. Names with no open dialog are skipped.
            int viewIndex = fDataSets.indexOf(dataSetDeletedNames[i]);
            if (viewIndex != -1) {
                DisplayViewData dsFrame = (DisplayViewData) fDialogs.elementAt(viewIndex);
                dsFrame.deleteDisplay();
            }
        }


    }


    // Dialog box to show that we are currently viewing a dataset
    static class DisplayViewData extends CFFrame implements OutliersListener {
        private Matlab fMatlab;

        private CurveFitting cf; // used to get string resources

        private MJComboBox fOutliersCombo; // The combo box of outlier names
        private MJTable fViewTable;       // The table of data 
        private MJLabel fDataSetNameLabel; // General info about the dataset.
        private MJLabel fXLabel;
        private MJLabel fYLabel;
        private MJLabel fWeightsLabel;
        private MJLabel fMethodLabel;
        private MJLabel fSpanLabel;
        private MJLabel fDegreeLabel;
        private UpdateOutliersCallback fUpdateOutliersCallback;
        private OutliersComboListener fOutliersListener;
        private String[] columnNames;
        private int fNumColumn;
        private final String NO_OUTLIER;
        // A boolean mask array to determine which rows are excluded via outlier rules or
        // NaN data
        private boolean[] fExcludeArray;  // A mask of values that should be excluded via outlier
        // or NaN data
        private boolean[] fOldExcludeArray; // A previous state of mask values 

        // Data returned from MATLAB that fills the table
        double x[] = null;
        double y[] = null;
        double w[] = null;

        private String dataSetName; // The dataset name

        MJLabel fPreviewLabel;

        // Buttons at the bottom of the dialog
        private CFButton fClose;

        DisplayViewData displayViewData;
        private UDDObject dataSet;   // The dataset UDDObject being viewed.

        private Container contentPane;   // Panel used to hold the items in this dialog.
        private MJPanel infoPanel;     // A sub-panel holding info, preview and rules
        private Box viewBox; // A box that holds the preview, DataSetNameLabel, exclude info, and
        // exclusion rules

        private CustomModel model; // A custom table model class
        private final ViewData owner;




        public DisplayViewData(ViewData owner, String dataSetName) {

            this.owner = owner;

            cf = CurveFitting.getCurveFitting();

            // Initialize swing components that need to be initialized
            fOutliersCombo = new MJComboBox();

            fDataSetNameLabel = new MJLabel();

            fXLabel = new MJLabel();
            fYLabel = new MJLabel();
            fWeightsLabel = new MJLabel();
            fMethodLabel = new MJLabel();
            fSpanLabel = new MJLabel();
            fDegreeLabel = new MJLabel();

            fUpdateOutliersCallback = new UpdateOutliersCallback();
            fOutliersListener = new OutliersComboListener();

            columnNames = new String[]{
                cf.getString("columnLabel.index"), // index
                cf.getString("columnLabel.x"), // xcol
                cf.getString("columnLabel.y"), // ycol
                cf.getString("columnLabel.weights") // wcol
            };

            fNumColumn = columnNames.length;

            NO_OUTLIER = "(" + cf.getString("label.none") + ")";

            fPreviewLabel = new MJLabel();
            fClose = new CFButton("button.close");

            contentPane = this.getContentPane();
            infoPanel = new MJPanel(new VertFlowLayout(0));

            viewBox = Box.createVerticalBox();  // top to bottom layout



            model = new CustomModel(this);



            this.displayViewData = this;

            this.dataSetName = dataSetName;

            // Get the dataset from the dataset name
            dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);



            // Attach listeners
            displayViewData.addWindowListener(
                    new WindowAdapter() {
                        public void windowClosing(WindowEvent e) {
                            deleteDisplay();
                        }
                    });

            // Labels and button names.
            setTitle(cf.getString("title.viewDataSet"));

            setName("View Data Set");

            fMatlab = ControlPanel.MATLAB;
            contentPane = this.getContentPane();

            contentPane.setLayout(new BorderLayout());

            // Call matlab and create the necessary objects for the View dialog.
            Object[] args = new Object[2];
            args[0] = "cfinitviewdata";
            args[1] = dataSet;
            // The call is asynchronous. InitCallback receives six outputs, fills the labels and
            // lays out the dialog. The frame is only shown after the preview data arrives in
            // initViewPanel.
            fMatlab.fevalConsoleOutput("cfswitchyard", args, 6, new InitCallback());
        }

        // This method does all sorts of layout work.
        public void layoutViewData() {

            //---------------------------------------------
            // Top to bottom layout 
            infoPanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 5)));
            infoPanel.add(fDataSetNameLabel);
            infoPanel.add(fXLabel);
            infoPanel.add(fYLabel);
            infoPanel.add(fWeightsLabel);

            // Smoothing labels are added only for smoothed datasets, matching InitCallback, which
            // fills them only in that case.
            if (DataSetsManager.getDataSetsManager().isSmoothDS(dataSet)) {
                infoPanel.add(fMethodLabel);
                infoPanel.add(fSpanLabel);
                infoPanel.add(fDegreeLabel);
            }

            // Add the exclusion rules label and the combo outlier box;

            MJPanel a = new MJPanel(new VertFlowLayout(0));
            a.setBorder(new EmptyBorder(new Insets(0, 15, 0, 5)));

            a.add(new MJLabel(ControlPanel.fRes.getString("label.exclusionRules")));
            // Reduce the with of fOutliersCombo    
            MJPanel b = new MJPanel(new GridLayout(1, 1));
            Dimension dim = fOutliersCombo.getPreferredSize();
            dim.width = 180;
            fOutliersCombo.setPreferredSize(dim);
            b.add(fOutliersCombo);
            a.add(b);

            //----------------------------------------------------
            //Setup Table
            fViewTable = new MJTable(model);


            // Add a custom renderer
            fViewTable.setDefaultRenderer((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, new CustomRenderer(this));
            // Renderers are registered for the three cell classes the model reports: Integer for
            // the index, Double for data and weights, and String for an empty weight column.
            fViewTable.setDefaultRenderer((doubleClass == null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass, new CustomRenderer(this));
            fViewTable.setDefaultRenderer((integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass, new CustomRenderer(this));

            // Set the selection color to the background to make it appear that no row is selected.
            fViewTable.setSelectionBackground(fViewTable.getBackground());

            // Set the preferred scrollable viewport size of the table to a smaller size than the
            // full table.  The table will scroll.
            fViewTable.setPreferredScrollableViewportSize(new Dimension(250, 200));

            // Set the column names
            model.setColumnIdentifiers(columnNames);

            // Fit the columns to the table width
            fViewTable.sizeColumnsToFit(4);

            MJScrollPane sp = new MJScrollPane(fViewTable);

            // Now lay out the viewing panel with the image on top, the table below
            // the image, and the viewBox to the left.
            fPreviewLabel.setPreferredSize(new Dimension(180, 180));


            infoPanel.add(fPreviewLabel);

            viewBox.add(infoPanel);
            viewBox.add(Box.createVerticalGlue());
            viewBox.add(a);

            contentPane.add(viewBox, BorderLayout.WEST);

            contentPane.add(sp, BorderLayout.CENTER);

            // Lay out the buttons at the bottom of the dialog.
            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(fClose);   // ONLY ONE BUTTON IN THIS WINDOW

            contentPane.add(buttonPanel, BorderLayout.SOUTH);

            // Set up all the component names.
            fOutliersCombo.setName("OutliersCombo");
            fViewTable.setName("ViewTable");
            fXLabel.setName("XLabel");
            fYLabel.setName("YLabel");
            fWeightsLabel.setName("WeightLabel");
            fPreviewLabel.setName("PreviewLabel");
            fDataSetNameLabel.setName("DataSetNameLabel");
            fMethodLabel.setName("Method");
            fSpanLabel.setName("Span");
            fDegreeLabel.setName("Degree");

            // Listen to outlier changes so we can sync the combo box and table
            OutliersManager.getOutliersManager().addOutliersListener(this);

            ButtonListener buttonListener = new ButtonListener();
            fClose.addActionListener(buttonListener);

            this.pack();
            // pack must run first, since the minimum size is taken from the packed size.
            setMinimumSize();   // Set the minimum size to be the current size
            center();           // Center the dialog on the screen

            // initializing the other GUI components
            initViewPanel();
        }

        // Set the dataset label, deferring to the event thread when called from the MATLAB thread.
        public void safeSetDataSetLabel(String name) {
            // On the MATLAB thread the update is posted to the event thread; otherwise the label
            // is set on the calling thread.
            if (NativeMatlab.nativeIsMatlabThread()) {
                SwingUtilities.invokeLater(new RunnableSetDataSetLabel(name));
            } else {
                safeSetDataSetLabelDoIt(name);
            }
        }

        private class RunnableSetDataSetLabel implements Runnable {

            String name;

            public RunnableSetDataSetLabel(String name) {
                this.name = name;
            }

            public void run() {
                safeSetDataSetLabelDoIt(name);
            }
        }

        public void safeSetDataSetLabelDoIt(String name) {
            fDataSetNameLabel.setText(cf.getString("label.dataset") + " " + name);
        }

        // Fill in the dataset info labels from MATLAB's results, then lay out the dialog.
        class InitCallback implements CompletionObserver {

            /**
             * out holds six strings: x name, y name, weights, smoothing method, span and order.
             * The last three are read only for smoothed datasets.
             */
            public void completed(int status, Object result) {
                safeSetDataSetLabel(dataSetName);
                Object[] out = (Object[]) result;

                fXLabel.setText(cf.getString("label.xColon") + " " + (String) out[0]);
                fWeightsLabel.setText(cf.getString("label.weights") + " " + (String) out[2]);

                if (DataSetsManager.getDataSetsManager().isSmoothDS(dataSet)) {
                    fYLabel.setText(cf.getString("label.originalY") + " " + (String) out[1]);
                    fMethodLabel.setText(cf.getString("label.method") + " " + (String) out[3]);
                    fSpanLabel.setText(cf.getString("label.span") + " " + (String) out[4]);

                    String order = (String) out[5];
                    // An empty order string means the method has no order, so the label is shown
                    // without a value and disabled.
                    if (order.equals("")) {
                        // No order for this method, so show a disabled label
                        fDegreeLabel.setText(cf.getString("label.order"));
                        fDegreeLabel.setEnabled(false);
                    } else {
                        fDegreeLabel.setText(cf.getString("label.order") + " " + order);
                    }
                } else {
                    fYLabel.setText(cf.getString("label.yColon") + " " + (String) out[1]);
                }

                // Layout comes last so pack sizes the labels from their final text.
                layoutViewData();
            }
        }

        // This method basically does the remaining work to fill in the data objects of the
        // preview ComboBox, and preview panel.
        public void initViewPanel() {

            // this call will list all compatible outliers to the combo box
            listCompatibleOutliers();

            // Install a listener on the selections in the combo box to preview the outlier
            // corresponding to the selected item
            fOutliersCombo.addItemListener(fOutliersListener);

            // create the preview thumbnail
            Object[] args2 = new Object[6];
            // The combo listener is attached only after the combo is filled, so populating it
            // sends no preview request. Empty rule arguments ask for a preview with no rule. The
            // 180 by 180 size matches the preview label's preferred size. Four outputs come back:
            // image, x, y and weights.
            args2[0] = "cftoolmakepreview";
            args2[1] = "";
            args2[2] = "";
            args2[3] = new Integer(180);
            args2[4] = new Integer(180);
            args2[5] = dataSet;
            fMatlab.fevalConsoleOutput("cfswitchyard", args2, 4, new CompletionObserver() {
                public void completed(int status, Object result) {
                    Object[] out = (Object[]) result;
                    MemoryImageSource source = (MemoryImageSource) out[0];

                    x = (double[]) out[1];  // Extract all the X column vector
                    y = (double[]) out[2];  // Extract all the Y column vector
                    w = (double[]) out[3];  // Extract all the W column vector (if any)

                    Image plotImage = fPreviewLabel.createImage(source);
                    ImageIcon icon = new ImageIcon(plotImage);
                    fPreviewLabel.setIcon(icon);

                    // Fill in the table with data.
                    createClearOutlierArray(x.length);
                    // The mask was sized from x just above, because refreshTable writes into it
                    // for every row. Adding the rows here also sets the baseline mask for later
                    // refreshes.
                    refreshTable(true);

                    // Show dialog.
                    displayViewData.setVisible(true);
                }
            });

        }

        // This method fills in the rows of data in the table
        final void refreshTable(boolean addRows) {

            // One row buffer is reused for every row. addRow copies the array into a new Vector
            // and setValueAt stores each element, so later overwrites do not reach rows already
            // added.
            Object[] dataRow = new Object[4];
            // Requires y to be as long as x, w to be empty or as long as x, and fExcludeArray to
            // hold at least x.length entries. A NaN in x, y or a weight marks the row excluded
            // whatever the selected rule says.
            for (int i = 0; i < x.length; i++) {
                dataRow[0] = new Integer(i + 1);
                dataRow[1] = new Double(x[i]);
                dataRow[2] = new Double(y[i]);

                // Check if any values are NaN, if so then ignore.
                if (((Double) dataRow[1]).isNaN() || ((Double) dataRow[2]).isNaN()) {
                    fExcludeArray[i] = true;
                }

                // Use a blank string when there are no weights
                if (w.length == 0) {
                    // With no weights the weight column holds a String, so getColumnClass reports
                    // String and the String renderer draws it.
                    dataRow[3] = new String(" ");
                } else {
                    dataRow[3] = new Double(w[i]);
                    if (((Double) dataRow[3]).isNaN()) {
                        fExcludeArray[i] = true;
                    }
                }
                if (addRows)  // Adding rows
                {
                    model.addRow(dataRow);
                } else if (fExcludeArray[i] != fOldExcludeArray[i]) // Not adding rows, only changing exclusion
                {
                    // Rewriting the cells fires a table update, so the renderer repaints the row
                    // with its new background. Rows whose exclusion did not change are left alone.
                    for (int k = 0; k < fNumColumn; k++) {
                        model.setValueAt(dataRow[k], i, k);
                    }
                }
            }
            // The old mask now refers to the same array as the current one. A later callback or
            // createClearOutlierArray replaces fExcludeArray with a new array, so the next
            // refreshTable(false) compares the new mask against this one and rewrites only the
            // rows whose exclusion changed.
            fOldExcludeArray = fExcludeArray;

        }

        // This method finds all outliers that are compatible with the current dataset and adds them
        // to the outlier combo box
        public void listCompatibleOutliers() {
            Vector outliers;
            UDDObject outlierUDD;

            fOutliersCombo.removeAllItems();

            // NO_OUTLIER always sits at index 0, so selecting index 0 elsewhere means no rule.
            fOutliersCombo.addItem(NO_OUTLIER);

            // get all the outliers
            outliers = OutliersManager.getOutliersManager().getOutliers();

            for (int i = 0; i < outliers.size(); i++) { // check all outliers and add only compatible ones
                outlierUDD = (UDDObject) outliers.elementAt(i);
                if (isCompatibleOutlier(outlierUDD)) {
                    fOutliersCombo.addItem(OutliersManager.getOutliersManager().getNameFromOutlier(outlierUDD));
                }
            }
        }

        class OutliersComboListener implements ItemListener {

            public void itemStateChanged(ItemEvent e) {

                // Changing the selection also fires a DESELECTED event for the old item; only the
                // SELECTED event starts work.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (fOutliersCombo.getSelectedIndex() == -1) {
                        // Fall back to the first item when nothing is selected
                        fOutliersCombo.setSelectedIndex(0);
                    }


                    String selectItemName = (String) fOutliersCombo.getSelectedItem();

                    if (selectItemName == null || dataSetName == null) // protect from the case where
                    {                          // outlier selections are made immediately after sending a
                        return;                // "clear all" command to matlab; return to avoid an exception
                    }
                    if (selectItemName.equals(NO_OUTLIER)) {
                        // The mask is cleared to the dataset's full length and the table refreshed
                        // before the preview image returns.
                        clearOutliersOnTable((int) (DataSetsManager.getDataSetsManager().getDataSetLength(dataSet)));

                        // pass empty string as the outlier name
                        Object[] args2 = new Object[6];
                        args2[0] = "cftoolmakepreview";
                        args2[1] = "";
                        args2[2] = "";
                        args2[3] = new Integer(180);
                        args2[4] = new Integer(180);
                        args2[5] = dataSet;

                        // One output is requested: only the preview image comes back.
                        fMatlab.fevalConsoleOutput("cfswitchyard", args2, 1, new MatlabListener() {
                            public void matlabEvent(MatlabEvent e) {
                                if (e.getStatus() == 0) {
                                    MemoryImageSource source = (MemoryImageSource) e.getResult();
                                    Image plotImage = fPreviewLabel.createImage(source);
                                    ImageIcon icon = new ImageIcon(plotImage);
                                    fPreviewLabel.setIcon(icon);
                                } else {
                                    System.out.println("MATLAB Listener error in SelectionChangeAction.");
                                }
                            }
                        });
                    } else {

                        UDDObject outlier = OutliersManager.getOutliersManager().getOutlierFromName(selectItemName);


                        Object[] args = new Object[5];
                        args[0] = "cfmakeexcludepreview";
                        args[1] = outlier;
                        args[2] = dataSet;
                        args[3] = new Integer(180);
                        args[4] = new Integer(180);
                        // Fourteen outputs are requested. UpdateOutliersCallback reads the image
                        // from slot 0 and the exclusion mask from slot 10.
                        fMatlab.fevalConsoleOutput("cfswitchyard", args, 14, fUpdateOutliersCallback);
                    }
                }
            }
        }

        // Update the rows in the table that are excluded.
        class UpdateOutliersCallback implements MatlabListener {

            public void matlabEvent(MatlabEvent e) {
                if (e.getStatus() == 0) {
                    Object[] result = (Object[]) e.getResult();
                    MemoryImageSource source = (MemoryImageSource) result[0];

                    Image plotImage = fPreviewLabel.createImage(source);
                    ImageIcon icon = new ImageIcon(plotImage);
                    fPreviewLabel.setIcon(icon);

                    // The mask from MATLAB replaces the current one. It must cover every table
                    // row, since the renderer indexes it by row.
                    fExcludeArray = (boolean[]) result[10];
                    refreshTable(false);
                } else {
                    System.out.println("MATLAB Listener error in UpdateOutliersCallback.");
                }
            }
        }

        // Clear the list of outliers that has been excluded on the table.
        private void clearOutliersOnTable(int len) {
            createClearOutlierArray(len);   // Re-allocate and init the fExcludeArray to no Outliers
            refreshTable(false);     // Refresh the table excluding no values.
        }

        // Allocate a new exclusion array with no values excluded.
        // This function is synchronized since the exclusion data is set from the outlier
        // callbacks and also read by the JTable renderer.
        final synchronized void createClearOutlierArray(int len) {
            // A new boolean array starts all false, so no row is excluded.
            fExcludeArray = new boolean[len];
            for (int i = 0; i < len; i++) {
                fExcludeArray[i] = false;
            }
        }


        // Implement the OutlierListener class to receive the notifications triggered
        // by the adding, deleting, and changing of outlier names.
        // This method will change the contents of the combo box, and add and delete names
        public void outliersStateChanged(UDDObject outlier, int changeValue, String oldName, String newName) {
            // Combo changes are made on the event thread, since the notification may come from
            // another thread.
            SwingUtilities.invokeLater(new RunnableOutliersChanged(outlier, changeValue, oldName, newName));
        }

        private class RunnableOutliersChanged implements Runnable {

            UDDObject outlier;
            String oldName;
            String newName;
            int state;

            public RunnableOutliersChanged(UDDObject outlier,
                    int state,
                    String oldName,
                    String newName) {
                this.outlier = outlier;
                this.state = state;
                this.oldName = oldName;
                this.newName = newName;
            }

            public void run() {
                int index, count, selIndex;

                // The item listener is detached while items change, so adding, removing or
                // reselecting items sends no preview requests. It is reattached at the end.
                fOutliersCombo.removeItemListener(fOutliersListener);

                // State values:
                // 1 - An outlier was added
                // 2 - An outlier was deleted
                // 3 - An outlier was renamed; oldName holds the old name and
                //     newName holds the new name.


                if (state == 1) // Change the combo box whenever and outlier like this is added
                {
                    if (isCompatibleOutlier(outlier)) {
                        // For an addition the new name arrives in oldName.
                        fOutliersCombo.addItem(oldName);

                    }
                } else if (state == 3) {
                    if (oldName != null && newName != null) {

                        //  Try to search for the oldname
                        count = fOutliersCombo.getItemCount();
                        selIndex = fOutliersCombo.getSelectedIndex();

                        for (index = 0; index < count; index++) {
                            if (oldName.equals((String) fOutliersCombo.getItemAt(index)) == true) {
                                break;
                            }
                        }
                        if (index < count) {
                            // Removing the selected item would move the selection, so the new name
                            // goes into the same slot and the previous index is restored. Only the
                            // first matching item is renamed.
                            fOutliersCombo.removeItemAt(index);
                            fOutliersCombo.insertItemAt(newName, index);

                            fOutliersCombo.setSelectedIndex(selIndex);
                        }
                    }
                } else if (state == 2) {

                    // If the outlier being deleted is seleced then no outlier will be selected
                    if (oldName.equals(fOutliersCombo.getSelectedItem())) {
                        fOutliersCombo.addItemListener(fOutliersListener);
                        fOutliersCombo.setSelectedIndex(0);
                        fOutliersCombo.removeItemListener(fOutliersListener);
                    }

                    //  Remove the outlierName from the combo box list of items
                    fOutliersCombo.removeItem(oldName);
                }


                fOutliersCombo.addItemListener(fOutliersListener);
            }
        }


        // This method is used to determine if an outlier is compatible with the current dataset. 
        private boolean isCompatibleOutlier(UDDObject outlier) {
            double outlierLength = OutliersManager.getOutliersManager().getOutlierLength(outlier);

            // Lengths are compared as doubles. A length of 0 matches any dataset.
            if (outlierLength == 0) {
                // A length of 0 is always compatible
                return true;
            } else if (outlierLength == DataSetsManager.getDataSetsManager().getDataSetLength(dataSet)) {
                // Only compatible if sizes match
                return true;
            } else {
                return false;
            }

        }

        // Custom Model for JTable inner class
        static class CustomModel extends javax.swing.table.DefaultTableModel {

            private final DisplayViewData display;

            CustomModel(DisplayViewData display) {
                super();
                this.display = display;
            }

            // All cells are not editable
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            public Class getColumnClass(int column) {
                // The class is taken from the first non-null value in the column. An empty column
                // reports Object.
                Class returnValue = (objectClass == null) ? (objectClass = classForName("java.lang.Object")) : objectClass;
                int numRows = getRowCount();
                for (int i = 0; i < numRows; i++) {
                    if (getValueAt(i, column) != null) {

                        returnValue = this.getValueAt(i, column).getClass();
                        break;
                    }
                }
                return returnValue;
            }
        }

        // Custom renderer for our JTable
        private static class CustomRenderer extends DefaultTableCellRenderer {

            private final DisplayViewData display;

            private CustomRenderer(DisplayViewData display) {
                super();
                this.display = display;
                formatter = new PrintfFormat("%g");  // Set the format here
            }
            // Private Class data
            PrintfFormat formatter;

            public synchronized Component getTableCellRendererComponent(
                    JTable t, Object v, boolean isSelected, boolean hasFoc, int row, int col) {
                if (v instanceof Double) {
                    Double dv = (Double) v;
                    if (dv.isNaN()) {
                        // NaN values are shown as the ignored label instead of a number.
                        setText(display.cf.getString("label.ignored"));
                    } else {
                        setText(formatter.sprintf(dv));
                    }
                } else {
                    setText(v.toString());
                }

                // Excluded rows get a different background color than
                // non-excluded rows.
                if (!display.fExcludeArray[row]) {
                    // One renderer component is reused for every cell, so the background is set on
                    // both branches. Otherwise a gray row would carry its color into the next
                    // cell.
                    setBackground(display.fViewTable.getBackground());
                } else {
                    setBackground(Color.lightGray);
                }

                return this;
            }
        }


        private class ButtonListener implements ActionListener {

            public ButtonListener() {
                super();
            }

            public void actionPerformed(ActionEvent e) {
                Component b = (Component) e.getSource();

                if (b == fClose) {
                    deleteDisplay();
                }
            }
        }


        // This method does the clean-up when a dialog is closed.  It removes this view dialog
        // from the list of dialogs and data sets, stops listening to outliers and disposes the frame.
        public void deleteDisplay() {

            int index = owner.fDialogs.indexOf(this);
            // The two vectors are parallel, so the entry is removed from both at the same index.
            // This runs from the close button, the window close box and dataset deletion.
            if (index != -1) {
                owner.fDataSets.removeElementAt(index);
                owner.fDialogs.removeElementAt(index);
            }
            // Outlier notifications are stopped before disposing, so no update reaches the closed
            // frame.
            OutliersManager.getOutliersManager().removeOutliersListener(this);
            this.dispose();
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an error so the lookup can be used inline in
            // expressions. The results are cached in the static fields below.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class stringClass;

    static Class doubleClass;

    static Class integerClass;
    static Class objectClass;

}
