package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * The S-function builder's data widgets: the ports, parameters and data type tables, the
 * initialization settings and the variables tree. SFunctionBuilder places them and reads the block's
 * settings from them; the parameter values and the port labels go to the block through set_param.
 */
public class SfunBuilderTreeTables implements ActionListener, TableModelListener {

    private static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.toolbox.simulink.sfunbuilder.resources.RES_SfunBuilder");

    static final String[] DIMENSIONS = {"1-D", "2-D"};

    static final String[] COMPLEXITY = {"real", "complex"};

    static final String[] FRAMES = {"off", "on"};

    static final String[] DATA_TYPES = {"double", "single", "int8", "int16", "int32", "uint8",
            "uint16", "uint32", "boolean", "Fixed-point: binary point scaling",
            "Fixed-point: slope and bias scaling"};

    static final String[] SAMPLE_TIMES = {"Inherited", "Continuous", "Discrete"};

    private SFunctionBuilder fSFBuilder;

    private Matlab fMatlab = Simulink.getSimulinkInstance();

    public MJTextField fDiscreteStatesValue = new MJTextField(10);

    public MJTextField fDiscreteStatesICValue = new MJTextField(10);

    public MJTextField fContinuousStatesValue = new MJTextField(10);

    public MJTextField fContinuousStatesICValue = new MJTextField(10);

    public MJTextField fSfunParamsValue = new MJTextField(10);

    public MJComboBox fSampleTime = new MJComboBox(SAMPLE_TIMES);

    public MJTextField fSampleTimeDiscreteValue = new MJTextField(10);

    public MJButton fCollapseButton = new MJButton(sRes.getString("tables.Collapse"));

    public MJButton fExpandButton = new MJButton(sRes.getString("tables.Expand"));

    public MJPanel fParametersDeployJPanel;

    public MJPanel fPortsConfigPanel;

    final DefaultTableModel fInputs = portModel("u0");

    final DefaultTableModel fOutputs = portModel("y0");

    final DefaultTableModel fParameters = new DefaultTableModel(new Object[][] {},
            new String[] {sRes.getString("tables.ParameterName"), sRes.getString("tables.DataType"),
                          sRes.getString("tables.Complexity"), sRes.getString("tables.Value")});

    final DefaultTableModel fFixpt = new DefaultTableModel(new Object[][] {},
            new String[] {sRes.getString("tables.Port"), sRes.getString("tables.DataType"),
                          sRes.getString("tables.WordLength"), sRes.getString("tables.Signed"),
                          sRes.getString("tables.FractionLength"), sRes.getString("tables.Slope"),
                          sRes.getString("tables.Bias")});

    private MJTable fInputsTable;

    private MJTable fOutputsTable;

    private MJTable fParametersTable;

    private MJTable fParametersPortsTable;

    private MJTable fFixptTable;

    private SfunBuilderNode fRoot;

    private DefaultTreeModel fTreeModel;

    /** The tables are the same for either builder type (C or M code). */
    public SfunBuilderTreeTables(int sfunType) {
        fInputsTable = portTable(fInputs);
        fOutputsTable = portTable(fOutputs);

        fParametersTable = parametersTable(fParameters);
        fParametersPortsTable = parametersTable(fParameters);

        fFixptTable = new MJTable(fFixpt);
        fFixptTable.getColumnModel().getColumn(1)
                .setCellEditor(new SfunComboBoxEditor(DATA_TYPES));
        fFixptTable.getColumnModel().getColumn(3).setCellRenderer(new SfunCheckBoxRenderer());
        for (int c = 2; c < fFixpt.getColumnCount(); c++) {
            if (c != 3) {
                fFixptTable.getColumnModel().getColumn(c).setCellRenderer(new FixPtCellRenderer());
                fFixptTable.getColumnModel().getColumn(c).setCellEditor(new FixPtCellEditor());
            }
        }
        // Every port has a row in the data type table; its data type starts as double.
        for (int r = 0; r < fInputs.getRowCount(); r++)
            addFixptRow(fInputs.getValueAt(r, 0));
        for (int r = 0; r < fOutputs.getRowCount(); r++)
            addFixptRow(fOutputs.getValueAt(r, 0));

        fParametersDeployJPanel = new MJPanel(new BorderLayout());
        fParametersDeployJPanel.add(new MJScrollPane(fParametersTable), BorderLayout.CENTER);

        MJTabbedPane ports = new MJTabbedPane();
        ports.addTab(sRes.getString("tables.InputPorts"), new MJScrollPane(fInputsTable));
        ports.addTab(sRes.getString("tables.OutputPorts"), new MJScrollPane(fOutputsTable));
        ports.addTab(sRes.getString("tables.Parameters"), new MJScrollPane(fParametersPortsTable));
        ports.addTab(sRes.getString("tables.DataTypeAttributes"), new MJScrollPane(fFixptTable));
        fPortsConfigPanel = new MJPanel(new BorderLayout());
        fPortsConfigPanel.add(ports, BorderLayout.CENTER);

        fInputs.addTableModelListener(this);
        fOutputs.addTableModelListener(this);
        fParameters.addTableModelListener(this);
        fFixpt.addTableModelListener(this);
        fSampleTime.addActionListener(this);
        fSfunParamsValue.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateParameterCount();
            }

            public void removeUpdate(DocumentEvent e) {
                updateParameterCount();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private static DefaultTableModel portModel(String port) {
        return new DefaultTableModel(new Object[][] {{port, "1-D", "1", "1", "real", "off"}},
                new String[] {sRes.getString("tables.PortName"), sRes.getString("tables.Dimensions"),
                              sRes.getString("tables.Rows"), sRes.getString("tables.Columns"),
                              sRes.getString("tables.Complexity"), sRes.getString("tables.Frame")});
    }

    private static MJTable portTable(DefaultTableModel model) {
        MJTable table = new MJTable(model);
        table.getColumnModel().getColumn(1).setCellEditor(new SfunComboBoxEditor(DIMENSIONS));
        table.getColumnModel().getColumn(1).setCellRenderer(new SfunComboBoxRenderer(DIMENSIONS));
        for (int c : new int[] {2, 3}) {
            table.getColumnModel().getColumn(c).setCellEditor(new EnabledDisabledCellEditor());
            table.getColumnModel().getColumn(c).setCellRenderer(new EnabledDisabledCellRenderer());
        }
        table.getColumnModel().getColumn(4).setCellEditor(new SfunComboBoxEditor(COMPLEXITY));
        table.getColumnModel().getColumn(4).setCellRenderer(new SfunComboBoxRenderer(COMPLEXITY));
        table.getColumnModel().getColumn(5).setCellEditor(new SfunComboBoxEditor(FRAMES));
        table.getColumnModel().getColumn(5).setCellRenderer(new SfunComboBoxRenderer(FRAMES));
        return table;
    }

    private static MJTable parametersTable(DefaultTableModel model) {
        MJTable table = new MJTable(model);
        table.getColumnModel().getColumn(1).setCellEditor(new SfunComboBoxEditor(DATA_TYPES));
        table.getColumnModel().getColumn(2).setCellEditor(new SfunComboBoxEditor(COMPLEXITY));
        return table;
    }

    private void addFixptRow(Object port) {
        fFixpt.addRow(new Object[] {port, "double", "16", "true", "0", "1", "0"});
    }

    public void setSFunctionBuilderPanel(SFunctionBuilder builder) {
        fSFBuilder = builder;
    }

    public Component CreateSettingsPanel(String discreteStates, String discreteStatesIC,
                                         String continuousStates, String continuousStatesIC,
                                         String sfunParams, String sampleTime,
                                         String sampleTimeDiscrete) {
        fDiscreteStatesValue.setText(discreteStates);
        fDiscreteStatesICValue.setText(discreteStatesIC);
        fContinuousStatesValue.setText(continuousStates);
        fContinuousStatesICValue.setText(continuousStatesIC);
        fSfunParamsValue.setText(sfunParams);
        fSampleTime.setSelectedItem(sampleTime);
        fSampleTimeDiscreteValue.setText(sampleTimeDiscrete);
        updateSampleTime(false);

        MJPanel panel = new MJPanel(new GridBagLayout());
        String[] labels = {"settings.DiscreteStates", "settings.DiscreteStatesIC",
                           "settings.ContinuousStates", "settings.ContinuousStatesIC",
                           "settings.NumberOfParameters", "settings.SampleMode",
                           "settings.SampleTime"};
        Component[] fields = {fDiscreteStatesValue, fDiscreteStatesICValue, fContinuousStatesValue,
                              fContinuousStatesICValue, fSfunParamsValue, fSampleTime,
                              fSampleTimeDiscreteValue};
        for (int i = 0; i < labels.length; i++) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = i;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 4, 2, 4);
            panel.add(new MJLabel(sRes.getString(labels[i])), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(fields[i], c);
        }
        MJPanel outer = new MJPanel(new BorderLayout());
        outer.add(panel, BorderLayout.NORTH);
        return outer;
    }

    /**
     * The discrete sample time field is editable only in the Discrete mode. A change made by the
     * user marks the builder as having unsaved edits.
     */
    public void updateSampleTime(boolean userChange) {
        fSampleTimeDiscreteValue.setEnabled("Discrete".equals(fSampleTime.getSelectedItem()));
        if (userChange && fSFBuilder != null)
            fSFBuilder.setAlertFlag(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fSampleTime)
            updateSampleTime(true);
    }

    /**
     * The parameters table gets as many rows as the number of parameters field names; a value that
     * is no count leaves the table as it is.
     */
    void updateParameterCount() {
        int n;
        try {
            n = Integer.parseInt(fSfunParamsValue.getText().trim());
        } catch (NumberFormatException e) {
            return;
        }
        while (fParameters.getRowCount() > Math.max(n, 0))
            fParameters.removeRow(fParameters.getRowCount() - 1);
        while (fParameters.getRowCount() < n)
            fParameters.addRow(new Object[] {"p" + (fParameters.getRowCount() + 1), "double", "real", "0"});
    }

    public void tableChanged(TableModelEvent e) {
        if (fSFBuilder != null)
            fSFBuilder.setAlertFlag(true);
        if (fTreeModel != null && e.getSource() != fFixpt)
            fillTree();
    }

    /** The values of the parameters table, in order and separated by commas, as the block's Parameters. */
    public String getDelimitedParameterString() {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < fParameters.getRowCount(); r++) {
            if (r > 0)
                sb.append(',');
            sb.append(fParameters.getValueAt(r, 3));
        }
        return sb.toString();
    }

    public void doJSetParameters() {
        doJSetParameters(false);
    }

    /**
     * Sends the parameter values to the block; unless only the parameters are asked for, the port
     * labels of the block's icon follow.
     */
    public void doJSetParameters(boolean callSetParmsOnly) {
        stopAllTableCellEditings();
        setParam("Parameters", getDelimitedParameterString());
        if (!callSetParmsOnly)
            doJMaskDisplay();
    }

    /** Labels the block's ports with the names in the ports tables. */
    public void doJMaskDisplay() {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < fInputs.getRowCount(); r++)
            sb.append("port_label('input',").append(r + 1).append(",'")
                    .append(fInputs.getValueAt(r, 0)).append("');");
        for (int r = 0; r < fOutputs.getRowCount(); r++)
            sb.append("port_label('output',").append(r + 1).append(",'")
                    .append(fOutputs.getValueAt(r, 0)).append("');");
        setParam("MaskDisplay", sb.toString());
    }

    private void setParam(String name, String value) {
        if (fSFBuilder == null)
            return;
        Object[] args = {new Double(fSFBuilder.getBlockHandle()), name, value};
        fMatlab.feval("set_param", args, (CompletionObserver) null);
    }

    public void stopAllTableCellEditings() {
        for (JTable t : new JTable[] {fInputsTable, fOutputsTable, fParametersTable,
                                      fParametersPortsTable})
            stopEditing(t);
    }

    public void stopFixptTableCellEditings() {
        stopEditing(fFixptTable);
    }

    private static void stopEditing(JTable table) {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
    }

    /** The tree of the ports and parameters that the user code can use. */
    public MJScrollPane createJTreeVarsPanel() {
        fRoot = new SfunBuilderNode(sRes.getString("tree.Variables"));
        fTreeModel = new DefaultTreeModel(fRoot);
        fillTree();
        MJTree tree = new MJTree(fTreeModel);
        tree.setCellRenderer(new SfunBuilderTreeCellRenderer());
        return new MJScrollPane(tree);
    }

    private void fillTree() {
        fRoot.removeAllChildren();
        String[] groups = {"tree.InputPorts", "tree.OutputPorts", "tree.Parameters"};
        DefaultTableModel[] models = {fInputs, fOutputs, fParameters};
        for (int g = 0; g < groups.length; g++) {
            SfunBuilderNode group = new SfunBuilderNode(sRes.getString(groups[g]));
            group.setNodeType(g);
            for (int r = 0; r < models[g].getRowCount(); r++) {
                SfunBuilderNode leaf = new SfunBuilderNode(models[g].getValueAt(r, 0));
                leaf.setNodeType(g);
                group.add(leaf);
            }
            fRoot.add(group);
        }
        fTreeModel.reload();
    }
}
