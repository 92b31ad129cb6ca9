/*
 * Lets the user pick an original data set, a smoothing method, a span and an order, checks those
 * values, and asks MATLAB through cfswitchyard to build a smoothed data set. The combo holds every
 * data set and the list holds only the smoothed ones. Both are kept in step with DataSetsManager
 * events, which are replayed on the Swing event thread through invokeLater. MATLAB answers arrive
 * later in callback classes: GetUniformity picks the method and the span and order defaults, and
 * STWCallback opens the save dialog. Combo listeners are taken off around changes made by code, so
 * those changes do not start another MATLAB request or undo a saved order.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself as a DataSetsListener in the constructor and stores itself in sSmoothingPanel,
 * which then serves as the parent of every error dialog and of name checking.
 */
class SmoothingPanel extends MJPanel implements ActionListener, DataSetsListener {

    /**
     * Shared CurveFitting instance used to look up every label and message key and to check new
     * data set names.
     */
    static CurveFitting cf = CurveFitting.getCurveFitting();

    /**
     * Every MATLAB request goes through fevalConsoleOutput on this object; replies come back later
     * through the MatlabListener classes below, not as return values.
     */
    private Matlab fMatlab = ControlPanel.MATLAB;
    private MJComboBox fOriginalDataSetsCombo = new MJComboBox();

    /**
     * These localized labels are both the combo items and the keys that getSmoothMethod,
     * setSpanOrderDefaults and the listeners compare with equals, so each label must stay
     * distinct.
     */
    static final String MOVING_AVERAGE = cf.getString("label.movingAverage");
    static final String LOWESS = cf.getString("label.lowess");
    static final String LOESS = cf.getString("label.loess");
    static final String S_G = cf.getString("label.sg");
    static final String ROBUST_LOWESS = cf.getString("label.robustLowess");
    static final String ROBUST_LOESS = cf.getString("label.robustLoess");

    private STWCallback fSTWCallback = new STWCallback();
    private MJTextField fSmoothDataSetNameTF = new MJTextField();
    /**
     * Item order matters because GetUniformity selects by index: index 0 is MOVING_AVERAGE and
     * index 2 is LOESS.
     */
    private MJComboBox fMethodsCombo = new MJComboBox(new Object[] {
                        MOVING_AVERAGE, LOWESS, LOESS, S_G, ROBUST_LOWESS, ROBUST_LOESS});

    private MJTextField fSpanTF = new MJTextField();
    private MJTextField fOrderTF = new MJTextField();

    // buttons on the smoothing page
    private CFButton fApply = new CFButton("button.createSmoothSet");
    private CFButton fSaveToWS = new CFButton("button.saveToWS");
    private CFButton fView = new CFButton("button.view");
    private CFButton fRename = new CFButton(new RenameAction(this));
    private DeleteAction deleteAction = new DeleteAction(this);
    private CFButton fDelete = new CFButton(deleteAction);

    private MJList fDataSetsList = new MJList();
    private DefaultListModel fDataSetsListModel = new DefaultListModel();
    private MJScrollPane dataSetsScrollPane;

    private MJLabel fOrderLabel = new MJLabel(new StringBuffer().append(cf.getString("label.order"))
                               .append("  ").toString());

    /**
     * Both values are passed to cfsmoothds. fOrder changes only when an integer order is parsed in
     * the S-G or moving-average branch, so other methods send the last order parsed, or 0 if none
     * has been.
     */
    private Double fSpan = new Double(0);
    private Double fOrder = new Double(0);
    /**
     * Holds the order text while the order field is blank for methods other than S-G, so switching
     * back to S-G restores it; setSpanOrderDefaults and MethodListListener both write it.
     */
    private String fSavedOrderText;

    private OriginalListListener fOriginalListListener = new OriginalListListener();
    MethodListListener fMethodListListener = new MethodListListener();
    DataSetListSelectionListener fDataSetListSelectionListener =
                                       new DataSetListSelectionListener();

    private DeleteKeyListener fDeleteKeyListener;

    /**
     * The most recently built panel, used as the parent component for dialogs raised from this
     * class.
     */
    static SmoothingPanel sSmoothingPanel = null;

    public SmoothingPanel() {

        // Built here, not at the field, because it needs this panel; it is attached to the list a
        // few lines below.
        fDeleteKeyListener = new DeleteKeyListener(this);

        sSmoothingPanel = this;
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);

        fApply.addActionListener(this);
        fSaveToWS.addActionListener(this);
        fView.addActionListener(this);
        // Pressing Enter in the smoothed-name field runs the same path as the Apply button in
        // actionPerformed.
        fSmoothDataSetNameTF.addActionListener(this);

        fDataSetsList.setModel(fDataSetsListModel);
        dataSetsScrollPane = new MJScrollPane(fDataSetsList);

        fDataSetsList.addListSelectionListener(fDataSetListSelectionListener);
        fDataSetsList.addKeyListener(fDeleteKeyListener);

        fOriginalDataSetsCombo.setName("OriginalNameCombo");
        fSmoothDataSetNameTF.setName("SmoothNameTextField");
        fMethodsCombo.setName("MethodsCombo");
        fSpanTF.setName("SpanTextField");
        fOrderTF.setName("OrderTextField");
        fDataSetsList.setName("DataSetsList");

        // Layout must come before initSmoothing, and the two combo listeners are added only after
        // initSmoothing, so the selection changes caused by filling the combos do not reach
        // OriginalListListener or MethodListListener.
        layoutSmoothing();
        initSmoothing();

        fOriginalDataSetsCombo.addActionListener(fOriginalListListener);
        fMethodsCombo.addActionListener(fMethodListListener);
    }

    /**
     * Two GridLayout(5, 1) columns line each title up with its widget in the matching row, so both
     * panels must add their five components in the same order.
     */
    private void layoutSmoothing() {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(new Insets(20, 50, 20, 50)));
        MJPanel bigPanel = new MJPanel(new GridLayout(1, 1));

        MJPanel smallPanel = new MJPanel(new BorderLayout());

        MJPanel rowTitlePanel = new MJPanel(new GridLayout(5, 1));
        rowTitlePanel.add(new MJLabel(new StringBuffer().append(cf.getString("label.OriginalDataSet"))
                                               .append("  ").toString()));
        rowTitlePanel.add(new MJLabel(new StringBuffer().append(cf.getString("label.SmoothedDataSet"))
                                               .append("  ").toString()));
        rowTitlePanel.add(new MJLabel(new StringBuffer().append(cf.getString("label.method"))
                                               .append("  ").toString()));
        rowTitlePanel.add(new MJLabel(new StringBuffer().append(cf.getString("label.span"))
                                               .append("  ").toString()));
        rowTitlePanel.add(fOrderLabel);

        MJPanel rowWidgetPanel = new MJPanel(new GridLayout(5, 1));
        rowWidgetPanel.add(fOriginalDataSetsCombo);
        rowWidgetPanel.add(fSmoothDataSetNameTF);
        rowWidgetPanel.add(fMethodsCombo);
        rowWidgetPanel.add(fSpanTF);
        rowWidgetPanel.add(fOrderTF);

        smallPanel.add(rowTitlePanel, BorderLayout.WEST);
        smallPanel.add(rowWidgetPanel, BorderLayout.CENTER);

        MJPanel applyPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        applyPanel.add(fApply);

        smallPanel.add(applyPanel, BorderLayout.SOUTH);

        bigPanel.add(smallPanel);

        MJPanel dataSetsPanel = new MJPanel(new BorderLayout());

        dataSetsPanel.add(new MJLabel(new StringBuffer().append(
                               cf.getString("label.smoothDatasets")).append("  ").toString()),
                               BorderLayout.NORTH);

        dataSetsPanel.add(dataSetsScrollPane, BorderLayout.CENTER);

        add(bigPanel, BorderLayout.NORTH);
        add(dataSetsPanel, BorderLayout.CENTER);

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(fView);
        buttonPanel.add(fRename);
        buttonPanel.add(fDelete);
        buttonPanel.add(fSaveToWS);

        add(buttonPanel, BorderLayout.SOUTH);

    }


    /* Fill the original data set combo and the smoothed data set list, then ask
       MATLAB whether the selected data set is uniformly spaced. */
    public void initSmoothing() {

        // Clearing first keeps repeated calls from adding duplicate entries.
        fOriginalDataSetsCombo.removeAllItems();

        String[] dsNames = DataSetsManager.getDataSetsManager().getNames();
        for (int i = 0; i < dsNames.length; i++) {
            fOriginalDataSetsCombo.addItem(dsNames[i]);
        }
        initDataSetsList();

        // With no data sets the combo has no selection, so no name is filled in and no MATLAB
        // request is made.
        if (fOriginalDataSetsCombo.getItemCount() > 0) {
            String name = (String)fOriginalDataSetsCombo.getSelectedItem();
            UDDObject ds =
                  DataSetsManager.getDataSetsManager().getDataSetFromName(name);
            // Default smoothed name is the original name, a space, and the localized smooth label.
            fSmoothDataSetNameTF.setText(
                     new StringBuffer().append(name).append(" ")
                     .append(cf.getString("label.smooth")).toString());

            // One output is requested; GetUniformity receives it later, selects the method and
            // then sets the span and order defaults.
            fMatlab.fevalConsoleOutput("cfswitchyard",
                      new Object[] { "cfsmoothuniform", ds }, 1,
                      new GetUniformity());
        }
    }


    /**
     * Rebuilds the list with only those data sets that DataSetsManager reports as smoothed,
     * keeping the order of getNames.
     */
    public void initDataSetsList() {

        fDataSetsListModel.removeAllElements();

        String[] dsNames =
            DataSetsManager.getDataSetsManager().getNames();

        for (int i = 0; i < dsNames.length; i++) {

            UDDObject ds =
                DataSetsManager.getDataSetsManager().getDataSetFromName(dsNames[i]);

            if (DataSetsManager.getDataSetsManager().isSmoothDS(ds)) {
                fDataSetsListModel.addElement(dsNames[i]);
            }
        }

        // Rebuilding leaves nothing selected, so every selection-dependent button is turned off to
        // match.
        fSaveToWS.setEnabled(false);
        fView.setEnabled(false);
        fRename.setEnabled(false);
        fDelete.setEnabled(false);

    }


    /**
     * Integer-span methods need an odd span no larger than the data length, and the order must be
     * below the span. For example, length 4 gives span 3 and order 2, and length 2 gives span 1
     * and order 0. Other methods get span 0.25. The order is kept in fSavedOrderText and shown
     * only for S-G.
     */
    private void setSpanOrderDefaults(String originalName) {

        UDDObject ds = DataSetsManager.getDataSetsManager().getDataSetFromName(originalName);
        // The length is compared as a double against the fixed thresholds below; for example, a
        // length of 7 gives span 5 and order 2.
        double arrayLength = DataSetsManager.getDataSetsManager().getDataSetLength(ds);
        String method = (String)fMethodsCombo.getSelectedItem();

        if (method.equals(S_G) || method.equals(MOVING_AVERAGE)) {
            if (arrayLength > 4) {
                fSpanTF.setText("5");
                fSavedOrderText = new String("2");
            } else if (arrayLength > 2) {
                fSpanTF.setText("3");
                fSavedOrderText = new String("2");
            } else {
                fSpanTF.setText("1");
                fSavedOrderText = new String("0");
            }
        } else {
            // Non-integer methods get a fractional span, but an order is still saved in case the
            // user later switches to S-G.
            fSpanTF.setText("0.25");
            if (arrayLength > 2) {
                fSavedOrderText = new String("2");
            } else {
                fSavedOrderText = new String("0");
            }
        }
        // Only S-G shows the order; other methods leave the field blank while the value waits in
        // fSavedOrderText.
        if (method.equals(S_G)) {
            fOrderTF.setText(fSavedOrderText);
        } else {
            fOrderTF.setText("");
        }

    }


    /**
     * Dispatches on the event source: save asks MATLAB for a workspace name, view opens the
     * selected data set, and Apply or Enter checks every input before sending one cfsmoothds
     * request.
     */
    public void actionPerformed(ActionEvent event) {

        if ((Component)event.getSource() == fSaveToWS) {
            if (fDataSetsList.getSelectedValue() == null) {
                MJOptionPane.showMessageDialog(sSmoothingPanel,
                  cf.getString("error.noSelectedDS"),
                  cf.getString("title.noSmoothSaveDataSet"),
                  JOptionPane.ERROR_MESSAGE);
            } else {

                // Asks for a unique workspace name based on smootheddata; STWCallback receives it
                // and opens the save dialog.
                fMatlab.fevalConsoleOutput("cfswitchyard",
                           new Object[] { "cfgetuniquewsname", "smootheddata" }, 1, fSTWCallback);
            }
        }
        else if ((Component)event.getSource() == fView) {
            String name = (String)fDataSetsList.getSelectedValue();
            ViewData.getViewData().displayViewData((String)fDataSetsList.getSelectedValue());
        }
        else if (((Component)event.getSource() == fApply) ||
                 ((Component)event.getSource() == fSmoothDataSetNameTF)) {

            boolean spanIsNotNumber = false;
            boolean spanIsNotInteger = false;
            boolean orderIsNotInteger = false;
            String errMssg = new String("");
            String errTitle = new String("");

            String originalName = (String)fOriginalDataSetsCombo.getSelectedItem();

            if (originalName == null) {
                MJOptionPane.showMessageDialog(sSmoothingPanel, cf.getString("error.noDataSet"),
                                                cf.getString("title.noOrigDataSet"), JOptionPane.ERROR_MESSAGE);
                return;
            } else {

                // The name returned by nameChecker replaces the field's text, and an empty result
                // ends the apply with no request.
                fSmoothDataSetNameTF.setText(cf.nameChecker(sSmoothingPanel,
                                 cf.getString("label.smoothedDataSet"), fSmoothDataSetNameTF.getText()));
                if (fSmoothDataSetNameTF.getText().equals("")) {
                    return;
                }
            }

            UDDObject ds = DataSetsManager.getDataSetsManager().getDataSetFromName(originalName);
            double arrayLength = DataSetsManager.getDataSetsManager().getDataSetLength(ds);
            double span = 0;
            // The data length in parentheses, for example "(100)", passed into the span error
            // messages.
            String error3Mssg = new String("(" + (int)arrayLength + ")");

            try {
                // The span is first parsed as a double; that value is used by the general span
                // check and, in the S-G branch, by the order bound.
                fSpan = Double.valueOf(fSpanTF.getText());
                span = fSpan.doubleValue();
            }
            catch (NumberFormatException nfe) {
                spanIsNotNumber = true;
            }

            String method = (String)fMethodsCombo.getSelectedItem();

            // Integer-span methods parse the span again as an integer, so text such as "5.0" or
            // "0.25" sets spanIsNotInteger.
            if (method.equals(S_G) || method.equals(MOVING_AVERAGE)) {
                int tempSpan = 0;
                int tempOrder = -1;

                try {
                    tempSpan = (Integer.valueOf(fSpanTF.getText())).intValue();
                    fSpan = new Double(tempSpan);
                }
                catch (NumberFormatException nfe) {
                    spanIsNotInteger = true;
                }
                try {
                    // For moving average the order field is blank, so this parse fails; the flag
                    // is simply ignored in that branch.
                    tempOrder = (Integer.valueOf(fOrderTF.getText())).intValue();
                    fOrder = new Double(tempOrder);
                }
                catch (NumberFormatException nfe) {
                    orderIsNotInteger = true;
                }

                if (method.equals(MOVING_AVERAGE)) {
                    if (spanIsNotInteger || intSpanError(tempSpan, arrayLength)) {
                        errTitle = cf.getString("title.smoothSpanError");
                        errMssg = cf.format("error.smoothMASpan", error3Mssg);
                    }
                } else {
                    boolean orderError = false;
                    boolean spanError = false;
                    // The order must lie in [0, span); for example span 5 allows orders 0 to 4, so
                    // order 5 is an error. If the span did not parse, span stays 0 and every order
                    // fails too.
                    if (orderIsNotInteger || tempOrder < 0 || tempOrder >= span) {
                        orderError = true;
                    }
                    if (spanIsNotInteger || intSpanError(tempSpan, arrayLength)) {
                        spanError = true;
                    }

                    // The title and message say whether the order alone, the span alone, or both
                    // are wrong.
                    if (orderError || spanError) {
                        if (orderError && !spanError) {
                            errTitle = cf.getString("title.smoothOrderError");
                            errMssg = cf.getString("error.smoothSGOrder");
                        } else if (spanError && !orderError) {
                            errTitle = cf.getString("title.smoothSpanError");
                            errMssg = cf.format("error.smoothSGSpan", error3Mssg);
                        } else {
                            errTitle = cf.getString("title.smoothSpanOrderError");
                            errMssg = cf.format("error.smoothSGSpanAndOrder", error3Mssg);
                        }
                    }
                }

            } else {

                // Methods other than moving average and S-G accept any number within the range
                // that doubleSpanError checks.
                if (spanIsNotNumber || doubleSpanError(span, arrayLength)) {
                    errTitle = cf.getString("title.smoothSpanError");
                    errMssg = cf.format("error.smoothGeneralSpan", error3Mssg);
                }
            }

            // A non-empty message means some check failed; only that one dialog is shown and
            // nothing is sent to MATLAB.
            if (errMssg.length() > 0) {
                MJOptionPane.showMessageDialog(sSmoothingPanel, errMssg, errTitle,
                                               JOptionPane.ERROR_MESSAGE);
            } else {
                UDDObject originalDS = DataSetsManager.getDataSetsManager()
                          .getDataSetFromName((String)fOriginalDataSetsCombo.getSelectedItem());

                String methodString = getSmoothMethod();
                // Zero outputs and a null observer: no reply is awaited here, and the panel does
                // not change after the request.
                fMatlab.fevalConsoleOutput("cfswitchyard", new Object[] { "cfsmoothds",
                      fSmoothDataSetNameTF.getText(), originalDS, methodString, fSpan, fOrder }, 0, (CompletionObserver)null);
            }

        }
    }


    /**
     * On success, builds one-entry arrays for SaveToWorkspace, with the unique name from MATLAB as
     * the default. A non-zero status is only printed.
     */
    class STWCallback implements MatlabListener {
        public void matlabEvent(MatlabEvent evt) {

            if (evt.getStatus() != 0) {
                System.out.println("MATLAB Listener error in STWCallback.");
            }
            else {
                String uniqueName = (String) evt.getResult();
                String[] specLabels = new String[1];
                specLabels[0] = cf.getString("label.saveSmooth");
                String[] defaultNames = new String[1];
                defaultNames[0] = uniqueName;
                boolean[] gnYes = new boolean[1];
                gnYes[0] = true;

                // The list is read when the reply arrives, not when the button was clicked, so the
                // data set saved is whatever is selected at that moment.
                String selDataSetName =
                  (String)fDataSetsList.getSelectedValue();
                UDDObject selectedDataSet =
                   DataSetsManager.getDataSetsManager().getDataSetFromName(selDataSetName);
                SaveToWorkspace.showSaveToWorkspace(cf.getString("title.SmoothStoSP"), specLabels,
                  gnYes, defaultNames, "cfsavesmoothds", "cfswitchyard", selectedDataSet, fSaveToWS, false);
            }
        }
    }


    /**
     * Maps the selected label to the method word sent to MATLAB; null is returned if the label
     * matches none of the six.
     */
    private String getSmoothMethod() {
        String methodString = null;
        String method = (String)fMethodsCombo.getSelectedItem();
        if (method.equals(MOVING_AVERAGE)) {
            methodString = new String("moving");
        } else if (method.equals(LOWESS)) {
            methodString = new String("lowess");
        } else if (method.equals(LOESS)) {
            methodString = new String("loess");
        } else if (method.equals(S_G)) {
            methodString = new String("sgolay");
        } else if (method.equals(ROBUST_LOWESS)) {
            methodString = new String("rlowess");
        } else if (method.equals(ROBUST_LOESS)) {
            methodString = new String("rloess");
        }
        return methodString;
    }


    /**
     * A span is valid if it is in (0, arrayLength], and a span above 1 must also be a whole
     * number. With length 10: 0.25 and 1 pass; 2.5, 0 and 11 fail.
     */
    private boolean doubleSpanError(double span, double arrayLength) {
        boolean spanError = false;

        if (span <= 0 || span > arrayLength) {
            spanError = true;
        } else if ((span > 1) && ((span % 1) != 0)) {
            spanError = true;
        }
        return spanError;
    }


    /**
     * An integer span must be odd, positive and no larger than the data length. With length 4: 3
     * passes, while 4 (even) and 5 (too long) fail.
     */
    private boolean intSpanError(int span, double arrayLength) {
        boolean spanError = false;

        if ((span % 2 == 0) || (span <= 0) || (span > arrayLength)) {
            spanError = true;
        }
        return spanError;
    }


    public void setPaneFocus() {
        fSmoothDataSetNameTF.requestFocus();
    }


    /**
     * A new selection resets the default smoothed name and asks MATLAB again about uniformity. A
     * null selection, such as an emptied combo, resets the method and clears the fields.
     * RunnableDataSetsChangedDeleted also calls this with a null event.
     */
    class OriginalListListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            String name = (String) fOriginalDataSetsCombo.getSelectedItem();
            if (name != null) {
                UDDObject ds = DataSetsManager.getDataSetsManager().getDataSetFromName(name);
                fSmoothDataSetNameTF.setText(new StringBuffer().append(name).append(" ").
                               append(cf.getString("label.smooth")).toString());

                fMatlab.fevalConsoleOutput("cfswitchyard", new Object[] { "cfsmoothuniform", ds }, 1,
                         new GetUniformity());
            } else {
                // The listener is taken off so that the reset to index 0 does not restore a saved
                // order or fill in a span for the now-empty selection.
                fMethodsCombo.removeActionListener(fMethodListListener);
                fMethodsCombo.setSelectedIndex(0);
                fMethodsCombo.addActionListener(fMethodListListener);

                fSmoothDataSetNameTF.setText("");
                fOrderTF.setText("");
                fSpanTF.setText("");
            }
        }
    }


    /**
     * Shows the order only for S-G and keeps the text in fSavedOrderText when leaving it. For
     * moving average or S-G, a span that is not an integer (such as "0.25") is replaced by 5, 3 or
     * 1, based on the data length.
     */
    class MethodListListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {

            String method = (String)fMethodsCombo.getSelectedItem();

            if (method.equals(S_G)) {
                fOrderTF.setEnabled(true);
                fOrderTF.setText(fSavedOrderText);
                fOrderLabel.setEnabled(true);
            } else {
                // Only non-empty text is saved, so moving between two methods that are not S-G
                // does not wipe the saved order with an empty string.
                if (!fOrderTF.getText().equals("")) {
                    fSavedOrderText = fOrderTF.getText();
                    fOrderTF.setText("");
                }
                fOrderTF.setEnabled(false);
                fOrderLabel.setEnabled(false);
            }

            method = (String)fMethodsCombo.getSelectedItem();
            if (method.equals(S_G) || method.equals(MOVING_AVERAGE)) {

                boolean spanIsNotNumber = false;
                try {
                    (Integer.valueOf(fSpanTF.getText())).intValue();
                }
                catch (NumberFormatException nfe) {
                    spanIsNotNumber = true;
                }

                if (spanIsNotNumber) {

                    String name = (String)fOriginalDataSetsCombo.getSelectedItem();
                    UDDObject ds = DataSetsManager.getDataSetsManager().getDataSetFromName(name);
                    double arrayLength = DataSetsManager.getDataSetsManager().getDataSetLength(ds);

                    // Same thresholds as setSpanOrderDefaults: more than 4 points gives 5, 3 or 4
                    // points give 3, otherwise 1.
                    if (arrayLength > 4) {
                        fSpanTF.setText("5");
                    } else if (arrayLength > 2) {
                        fSpanTF.setText("3");
                    } else {
                        fSpanTF.setText("1");
                    }
                }
            }
        }
    }


    /**
     * The first result element chooses the method: 1 selects index 0 (moving average), anything
     * else selects index 2 (loess). setSpanOrderDefaults then sets the span and order for that
     * method and the selected data set.
     */
    class GetUniformity implements MatlabListener {
        public void matlabEvent(MatlabEvent evt) {
            double [] val;

            if (evt.getStatus() != 0) {
                System.out.println("MATLAB Listener error in GetUniformity.");
            } else {
                val = (double[])evt.getResult();

                if (val[0] == 1) {
                    fMethodsCombo.setSelectedIndex(0);
                } else {
                    fMethodsCombo.setSelectedIndex(2);
                }

                String name = (String)fOriginalDataSetsCombo.getSelectedItem();
                setSpanOrderDefaults(name);
            }
        }
    }

    /**
     * Static, holding the panel explicitly; the Delete key runs the same DeleteAction as the
     * button.
     */
    private static class DeleteKeyListener extends KeyAdapter {

        private final SmoothingPanel smoothingPanel;

        private DeleteKeyListener(final SmoothingPanel panel) {
            smoothingPanel = panel;
        }

        public void keyPressed(final KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                // A null event is passed; DeleteAction reads only the list selection, never the
                // event.
                smoothingPanel.deleteAction.actionPerformed(null);
            }
        }
    }


    // Methods to schedule that process DataSetsListener events.
    public void dataSetsStateChanged(UDDObject ds, int state, String oldName,
                  String newName) {
        // Updates are deferred with invokeLater so that the combo and list models change only on
        // the Swing event thread, whatever thread sends the event.
        RunnableDataSetsChanged r = new RunnableDataSetsChanged(ds, state, oldName,
                  newName);
        SwingUtilities.invokeLater(r);
    }


    /**
     * Copies the event arguments so that run can use them once the event thread reaches it.
     */
    private class RunnableDataSetsChanged implements Runnable {

        UDDObject ds;
        int state;
        String oldName;
        String newName;

        public RunnableDataSetsChanged(UDDObject ds, int state, String oldName,
                  String newName) {
            this.ds = ds;
            this.state = state;
            this.oldName = oldName;
            this.newName = newName;
        }

        public void run() {

            // state 1: data set added, state 2: data set renamed
            if (state == 1) {
                // For an added data set the name arrives in oldName; newName is not used in this
                // case.
                fOriginalDataSetsCombo.addItem(oldName);

                if (DataSetsManager.getDataSetsManager().isSmoothDS(ds)) {
                    fDataSetsListModel.addElement(oldName);

                    // Scrolls to the new last entry so the new smoothed data set is visible.
                    fDataSetsList.ensureIndexIsVisible(fDataSetsListModel.getSize()-1);
                }
            }
            else if (state == 2) {
                if ((oldName != null) && (newName != null)) {
                    if (DataSetsManager.getDataSetsManager().isSmoothDS(ds)) {
                        // The selected index is saved first because removing and reinserting the
                        // element can clear the selection; it is restored afterwards.
                        int index = fDataSetsList.getSelectedIndex();

                        int i;
                        i = fDataSetsListModel.indexOf(oldName);
                        fDataSetsListModel.removeElementAt(i);
                        // Reinserting at the same index keeps the renamed data set in its old
                        // place in the list.
                        fDataSetsListModel.insertElementAt(newName, i);

                        if (index != -1) {
                            fDataSetsList.setSelectedIndex(index);
                        }
                    }

                    int size = fOriginalDataSetsCombo.getItemCount();
                    int index = fOriginalDataSetsCombo.getSelectedIndex();
                    int i = 0;

                    // Linear search for the old name; i ends at the matching position.
                    while (i < size) {
                        if (oldName.equals((String)fOriginalDataSetsCombo.getItemAt(i))) {
                            break;
                        }
                        i++;
                    }

                    // The listener is taken off so that the remove, insert and restore of the
                    // selection do not run OriginalListListener and start another uniformity
                    // request.
                    fOriginalDataSetsCombo.removeActionListener(fOriginalListListener);
                    fOriginalDataSetsCombo.removeItemAt(i);
                    fOriginalDataSetsCombo.insertItemAt(newName, i);

                    fOriginalDataSetsCombo.setSelectedIndex(index);
                    // When the renamed data set was the selected original, the default smoothed
                    // name is updated here by hand, because the listener is off.
                    if (index == i) {
                        fSmoothDataSetNameTF.setText(new StringBuffer().append(newName).append(" ").
                               append(cf.getString("label.smooth")).toString());
                    }
                    fOriginalDataSetsCombo.addActionListener(fOriginalListListener);
                }
            }
        }
    }

    public void dataSetsStateChangedDeleted(String[] deletedNames) {
        RunnableDataSetsChangedDeleted r = new RunnableDataSetsChangedDeleted(
                  deletedNames);
        // Deletions are deferred to the event thread in the same way as additions and renames.
        SwingUtilities.invokeLater(r);
    }


    private class RunnableDataSetsChangedDeleted implements Runnable {

        String[] names;

        public RunnableDataSetsChangedDeleted(String[] names) {
            this.names = names;
        }

        /**
         * Records the selection, removes each deleted name from the combo and from the smoothed
         * list with the combo listener off, and then runs the listener once by hand if the
         * selected original changed.
         */
        public void run() {
            String origDSName =
                (String)fOriginalDataSetsCombo.getSelectedItem();

            fOriginalDataSetsCombo.removeActionListener(fOriginalListListener);

            for (int i = 0; i < names.length; i++) {
                fOriginalDataSetsCombo.removeItem(names[i]);

                // Only names present in the smoothed list are removed from it; most deleted data
                // sets may appear only in the combo.
                if (fDataSetsListModel.indexOf(names[i]) != -1) {
                    fDataSetsListModel.removeElement(names[i]);
                }
            }

            if (!origDSName.equals((String)fOriginalDataSetsCombo.getSelectedItem())) {
                // The listener runs once for the new selection, or with a null selection it clears
                // the fields, rather than once for each removed item.
                fOriginalListListener.actionPerformed(null);
            }
            fOriginalDataSetsCombo.addActionListener(fOriginalListListener);

            // Deletion may have shrunk or cleared the list selection, so the button states are
            // worked out again.
            enableButtons();
        }
    }

    class DataSetListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Events sent while the selection is still changing are skipped, so the buttons update
            // once per final selection.
            if (!e.getValueIsAdjusting()) {
                enableButtons();
            }
        }
    }

    /**
     * Static, holding the panel explicitly; the source of the event is cast to JComponent and used
     * as the parent of the rename dialog.
     */
    static class RenameAction extends AbstractAction {

        private final SmoothingPanel smoothingPanel;

        RenameAction(final SmoothingPanel panel) {
            smoothingPanel = panel;
            putValue(NAME, "button.rename");
        }

        public void actionPerformed(final ActionEvent evt) {

            final String selectedDs = (String)smoothingPanel.fDataSetsList.getSelectedValue();
            JComponent parentFrame = (JComponent)evt.getSource();
            new RenameCFObject(parentFrame, cf.getString("title.renameDataSet"),
                       selectedDs, "DATASET");

            // The button states are worked out again after the rename dialog returns.
            smoothingPanel.enableButtons();
        }
    }

    /**
     * Turns each selected list index into a name from the model and passes the whole array to
     * deleteDataSetsEtal. With no selection, an empty array is passed.
     */
    static class DeleteAction extends AbstractAction {

        private final SmoothingPanel smoothingPanel;

        DeleteAction(final SmoothingPanel panel) {
            smoothingPanel = panel;
            putValue(NAME, "button.delete");
        }

        public void actionPerformed(final ActionEvent evt) {
            final int[] selectedIndices = smoothingPanel.fDataSetsList.getSelectedIndices();
            String[] selectedDSs = new String[selectedIndices.length];

            for (int i = 0; i < selectedIndices.length; i++) {
                selectedDSs[i] =
                    (String) smoothingPanel.fDataSetsListModel.elementAt(selectedIndices[i]);
            }

            // delete the selected data set(s)
            DataSetsManager.getDataSetsManager().deleteDataSetsEtal(selectedDSs);
        }
    }

    /**
     * One selected entry enables all four buttons, several enable only Delete, and none disables
     * them all.
     */
    private void enableButtons() {
        int[] sel = fDataSetsList.getSelectedIndices();
        if (sel.length == 0) {
            fView.setEnabled(false);
            fRename.setEnabled(false);
            fDelete.setEnabled(false);
            fSaveToWS.setEnabled(false);
        } else if (sel.length == 1) {
            fView.setEnabled(true);
            fRename.setEnabled(true);
            fDelete.setEnabled(true);
            fSaveToWS.setEnabled(true);
        } else {
            fView.setEnabled(false);
            fRename.setEnabled(false);
            fDelete.setEnabled(true);
            fSaveToWS.setEnabled(false);
        }
    }
}
