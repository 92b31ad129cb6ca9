package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.ide.arrayeditor.ArrayView;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.dialogs.OkCancelDialog;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.MatlabData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

// Create a control that combines a combobox and an  "Edit data" pushbutton
public class DataComboboxWidget extends PropEditWidget
    implements ValueListener, ActionListener {

    // the following constants use exactly the same values as mxArray constants
    public static final int mxCELL_CLASS = 1;
    public static final int mxSTRUCT_CLASS = 2;
    public static final int mxOBJECT_CLASS = 18;
    public static final int mxCHAR_CLASS = 4;
    public static final int mxDOUBLE_CLASS = 6;

    /**
     * These pseudo-items can appear in the combobox; updateFromText recognizes them so they are
     * never evaluated as MATLAB expressions.
     */
    private static final String EDIT_STRING = getResString("data.option.edit_data");
    private static final String NO_EDIT_STRING = getResString("data.option.no_edit_data");

    private static final String EMPTY_WORKSPACE = getResString("data.option.no_ws_vars");

    private DataCombobox fDataControl;
    protected MWButton fButtonControl = null;
    private MWLabel fPrompt;
    private PropEditPanel fComboPanel = new PropEditPanel();

    private boolean fArrayViewDirty = false;
    private int[] fApprovedTypes = null; // stores which data types may be input

    // created in the constructor
    private static WorkspaceVariables fWsVar = null;

    /**
     * The array the Edit dialog opens. It is null when the value is not an MLArrayRef or is mixed,
     * and then NO_EDIT_STRING is added to the list.
     */
    private MLArrayRef fLastData = null;

    static private ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
    /**
     * The controls must exist before fillPanel and makeToolTip use them.
     */
    public DataComboboxWidget(String functionName) {
        super(functionName);

        // One WorkspaceVariables instance is shared by every DataComboboxWidget; only the first
        // widget constructed creates it and registers it with MATLAB.
        if (fWsVar == null) {
            fWsVar = new WorkspaceVariables();
        }
        makeControls();
        fillPanel();
        makeToolTip(fDataControl);
    }

    public DataComboboxWidget(String functionName, int[] approvedTypes) {
        this(functionName);
        setApprovedTypes(approvedTypes);
    }

    protected void makeControls() {
        fDataControl = new DataCombobox();
        fDataControl.setFont(CONTROL_FONT);
        fButtonControl = new MWButton(fRes.getString("datacombo.edit"));
        fButtonControl.addActionListener(this);

        fComboPanel.setLayout(new BorderLayout(5, 5));
        fComboPanel.add(fDataControl, BorderLayout.CENTER);
        fComboPanel.add(fButtonControl, BorderLayout.EAST);
        fPrompt = MakeLabel();
    }

    public void setApprovedTypes(int[] approvedTypes) {
        fApprovedTypes = approvedTypes;
    }

    /**
     * With no approved list, any type is accepted. An empty list rejects everything. With
     * {mxDOUBLE_CLASS}, only a result whose getType() is 6 passes.
     */
    protected void checkResult(MLArrayRef matlabRef) throws Exception {
        if (fApprovedTypes == null) {
            return;
        }
        // from here on, we know that fApprovedTypes is a valid reference
        for (int i=0; i<fApprovedTypes.length; i++) {
            if (matlabRef.getType() == fApprovedTypes[i]) {
                return;
            }
        }
        throw new Exception(getResString("data.error.invalid_data_type"));
    }

    public void setPromptString(String str) {
        // set the label string
        fPrompt.setText(str);
    }

    public Component getWidget() {
        return fComboPanel;
    }

    public Component getPrompt() {
        return fPrompt;
    }

    public void initialize(Object val) {
        // Passing true stores the text as fPrevText, so refreshText can return to it after a
        // rejected edit.
        fDataControl.setText(MatlabData.convertToText(val), true);
        if (val instanceof MLArrayRef) {
            setLastData((MLArrayRef)val);
        } else {
            setLastData(null);
        }
    }

    // mixed values cannot be edited as data, so the last data is cleared
    public void initializeMultiple(Object[] vals) {
        // The one-argument setText leaves fPrevText alone, so the mixed marker is never the
        // remembered text.
        fDataControl.setText("-- mixed values --");
        setLastData(null);
    }

    private void setLastData(MLArrayRef val) {
        fLastData = val;
    }

    private void requestWorkspaceVariables() {
        fWsVar.requestWorkspaceVariables(this);
    }

    /**
     * A null or empty list becomes the single EMPTY_WORKSPACE entry, so the dropdown always has at
     * least one item.
     */
    private synchronized void refreshVariableList(String[] vars) {
        if (vars == null  ||  vars.length < 1) {
            vars = new String[]{EMPTY_WORKSPACE};
        }
        fDataControl.setItems(vars);
        if (fLastData == null){
            fDataControl.addItem(NO_EDIT_STRING);
        } else {
            fDataControl.addItem(EDIT_STRING);
        }
        repaint();
    }

    private void updateFromText() {
        String text = fDataControl.getText();
        // Sentinel strings and unchanged text only restore the remembered text. EDIT_STRING opens
        // the dialog. Anything else is evaluated once MATLAB is ready.
        if (text == null ||
            text.length() < 1 ||
            text.equals("-- mixed values --") ||
            text.equals(fDataControl.fPrevText) ||
            text.equals(NO_EDIT_STRING) ||
            text.equals(EMPTY_WORKSPACE)) {
            fDataControl.refreshText();
        } else if (text.equals(EDIT_STRING)) {
            editData();
        } else {
            MLEval.whenMatlabReady(new EvaluateRunnable(text));
        }
    }

    /**
     * Any edit in the array view marks it dirty; a dialog closed with OK applies the data only
     * when something was edited.
     */
    public void valueChanged(ValueEvent e) {
        fArrayViewDirty = true;
    }

    // EvaluateRunnable is queued until MATLAB is ready; mtEvaluateExpression then
    // evaluates the expression with jeval and fires the property change

    private class EvaluateRunnable implements Runnable {
        String fEvalString = "";

        public EvaluateRunnable(String evalString) {
            fEvalString = evalString;
        }

        public void run() {
            // call out to the matlab thread and perform the evaluation
            mtEvaluateExpression(fEvalString);
        }
    }

    private void editData() {
        ArrayView arrayView = new ArrayView();
        arrayView.setPreferredTableSize(10, 5);
        arrayView.setVariableRef(fLastData);
        arrayView.addValueListener(this);
        // Reset after the listener is attached, so only edits made in this dialog count.
        fArrayViewDirty = false;

        OkCancelDialog dialog = new OkCancelDialog(this, arrayView);
        dialog.setResizable(true);
        // Cancel, or OK without edits, just restores the remembered text.
        if (dialog.activateDialog() && fArrayViewDirty) {
            MLArrayRef newRef = arrayView.getVariableRef();

            // check for invalid data before firing the property change
            try {
                checkResult(newRef);
            } catch (Exception ee) {
                setStatusText(ee.getMessage());
                (fDataControl).refreshText();
                return;
            }

            propertyChanged(newRef);
        } else (fDataControl).refreshText();
    }

    private void mtEvaluateExpression(String ee) {
        final MLArrayRef result;
        String workspace = null;

        try {
            // The result must be an MLArrayRef of an approved type. A failed evaluation, a failed
            // cast or a rejected type all end in evalErrored, and no property change is fired.
            result = (MLArrayRef)MLEval.mtFeval("jpropeditutils",
                new Object[]{"jeval", ee}, 1);
            checkResult(result);
        } catch (Exception e) {
            evalErrored(e.getMessage());
            return;
        }
        propertyChanged(result);
    }

    // show the error and restore the previous text
    private void evalErrored(String err) {
        setStatusText(err);
        fDataControl.refreshText();
    }

    public void actionPerformed(ActionEvent e) {
        editData();
    }

    // -------------------------------------------------------------------
    // Editable combobox that remembers the last accepted text
    // -------------------------------------------------------------------
    class DataCombobox extends MWCombobox implements FocusListener {
        /**
         * Read directly by updateFromText to detect unchanged input; it changes only through
         * setText with rememberIt true.
         */
        private String fPrevText = "";   // store the user's input
        private class TextfieldMouseHandler extends MouseAdapter {
            public void mouseClicked(MouseEvent ee) {
                // check the text again and if it is still who it was, hilite it
                if (getText().equals(fPrevText)) hiliteText();
                // if it is not who it was, then it must have changed... dont hilite
            }
        }

        public DataCombobox() {
            super();
            setTextEditable(true);
            getTextField().addMouseListener(new TextfieldMouseHandler());
            addFocusListener(this);
        }

        public void setText(String txt, boolean rememberIt) {
            super.setText(txt);
            if (rememberIt) fPrevText = txt;
        }

        public void refreshText() {
            setText(fPrevText, false);
        }

        /**
         * Focus listeners go to the editable text field. The constructor's addFocusListener(this)
         * therefore reacts to focus on the text itself.
         */
        public void addFocusListener(FocusListener fl) {
            this.getTextField().addFocusListener(fl);
        }

        protected void hiliteText() {
            // set the view of the text area to 0 so the beginning of the text string
            // is displayed and then select all the text
            this.getTextField().getView().setHScrollAmount(0);
            this.getTextField().selectAll();
        }

        /**
         * Every mouse press on the combobox refreshes the variable list before the dropdown is
         * used.
         */
        protected void preprocessMousePressed(MouseEvent e) {
            requestWorkspaceVariables();
        }
        public void focusGained(FocusEvent ee) {
            hiliteText();
        }
        public void focusLost(FocusEvent ee) {
            updateFromText();
        }

        // we want the return key to initiate the same functionality as losing focus
        public void actionPerformed(ActionEvent ee) {updateFromText();}
    }

    // -------------------------------------------------------------------
    // This class will maintain a list of the MATLAB workspace variables
    // -------------------------------------------------------------------
    private static class WorkspaceVariables implements CompletionObserver {
        /**
         * Starts true, so the first request always asks MATLAB for the names.
         */
        private boolean fWorkspaceChanged = true;
        private String[] fVariableNames = null;

        public WorkspaceVariables() {
            Matlab ms = new Matlab();
            // Each registered notification reaches completed, which marks the cached names stale.
            ms.registerInterest(3, 536870912, this);
            ms.registerInterest(3, 1073741824, this);
            ms.registerInterest(3, 268435456, this);
        }

        public void completed(int type, Object arg) {
            fWorkspaceChanged = true;
        }

        /**
         * wait() releases this monitor, so the synchronized mtWhos can run and notify the waiting
         * caller. An interrupted or failed wait is ignored.
         */
        public synchronized void requestWorkspaceVariables(DataComboboxWidget dcw) {
            if (fWorkspaceChanged) {
                // the variable names are fetched once MATLAB is ready; the calling
                // thread waits until mtWhos has delivered them
                Runnable rr = new WhosRunnable(dcw);
                MLEval.whenMatlabReady(rr);
                try {wait();} catch (Exception e) {}
            } else  {
                // When the names are not stale, the cached array is reused without calling MATLAB.
                dcw.refreshVariableList(fVariableNames);
            }
        }

        private class WhosRunnable implements Runnable {
            private DataComboboxWidget fWidget = null;
            public WhosRunnable(DataComboboxWidget dcw) {
                fWidget = dcw;
            }
            public void run() {mtWhos(fWidget);}
        }
        private synchronized void mtWhos(DataComboboxWidget dcw) {
            try {
                // If jwhos fails, the previous names, possibly null, are kept and still delivered.
                fVariableNames =
                    (String[])MLEval.mtFeval("jpropeditutils", new Object[]{"jwhos"}, 1);
            } catch (Exception ee) {
            }
            dcw.refreshVariableList(fVariableNames);
            // Wakes the thread blocked in requestWorkspaceVariables once the list has been
            // delivered.
            notify();
        }
    }

}
