package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.project.impl.model.Configuration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

// The table model that connects MATLAB data and the GUI
public final class ProposedTypesTableModel implements TableModel {

    // A MATLAB connection
    private static final Matlab MATLAB = new Matlab();
    
    // Configuration information
    private Configuration fConfiguration;
   
    // The data this table is displaying
    private final ProposedTypesModel fModel;
    // The function this table is displaying variable data for 
    private final String fFunctionName;
    // Listeners to the data, will be notified when changing variable column data
    private final List<TableModelListener> fListeners;

    // Construct a table model by providing the data and the function name
    public ProposedTypesTableModel(ProposedTypesModel model, String functionName, Configuration configuration) {
        fModel = model;
        fFunctionName = functionName;
        fListeners = new LinkedList<TableModelListener>();
        fConfiguration = configuration;
    }

    @Override
    public int getRowCount() {
        // Rows come only from variables with proposed data; a variable with annotations only gets
        // no row.
        return fModel.getVariableNames(fFunctionName).size();
    }

    
    @Override
    public int getColumnCount() {
        // Counts every model field whatever its visibility. The table's column model decides which
        // ones are shown.
        return fModel.getFieldCount();
    }

    
    @Override
    // Name to display in the table header
    public String getColumnName(int columnIndex) {
        String columnKey = "fxp.proposedtypes.column."
            + getVariableFieldName(columnIndex);
        return fConfiguration.getResourceString(columnKey);
    }

    // Name as stored in the model
    public String getVariableFieldName(int columnIndex) {
        return fModel.getVariableFieldName(columnIndex);
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Needs at least one row, because the type is taken from the first variable.
        return fModel.getFieldType(fFunctionName, getVariableFieldName(columnIndex));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return fModel.isEditable(columnIndex);
    }

    // Get the variable value for a row by a column name
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String variableName = fModel.getVariableName(fFunctionName, rowIndex);
        // An edited value takes precedence
        Object value = fModel.getAnnotationData(fFunctionName, variableName, getVariableFieldName(columnIndex));
        // A null annotation falls back to the proposed data here, unlike
        // ProposedTypesModel.getValue.
        if (value != null) {
            return value;
        }
        // Otherwise fall back to the proposed data
        return fModel.getProposedData(fFunctionName, variableName, getVariableFieldName(columnIndex));
    }

    
    @Override
    // Record the edit data
    public void setValueAt(Object data, final int rowIndex, final int columnIndex) {
        final String functionName = fFunctionName; // Used inside an inner class

        String variableName = fModel.getVariableName(functionName, rowIndex);
        // data is changed and registered into the model
        fModel.setAnnotationData(functionName, variableName, getVariableFieldName(columnIndex), data);
    
        // The edit is stored first so the re-proposal reads the edited value.
        updateProposedType(functionName, variableName, rowIndex, columnIndex);
    }

    private void updateProposedType(final String functionName, final String varName,
            final int rowIndex, final int columnIndex)
    {
        // Without proposed data there is nothing to re-propose; just notify listeners
        if (!fModel.hasProposedData(functionName, varName)) {
            // Listeners are copied so one can remove itself while being notified.
            List<TableModelListener> listeners = new ArrayList<TableModelListener>(fListeners);
            for (TableModelListener listener : listeners) {
                listener.tableChanged(new TableModelEvent(this, rowIndex, columnIndex));
            }
            return;
        }
        // Re-propose type based on new data
        StringBuilder sb = new StringBuilder();
        sb.append("emlhdlcoder.WorkFlow.Manager.instance.proposeType");
        sb.append("(");
        // getValue lets an edited range value take priority over the proposed one.
        sb.append(toMatlabArgument(getValueOrProposed(functionName, varName, "DesignMin")));
        sb.append(", ");
        sb.append(toMatlabArgument(getValueOrProposed(functionName, varName, "DesignMax")));
        sb.append(", ");
        sb.append(toMatlabArgument(fModel.getValue(functionName, varName, "IsInteger")));
        sb.append(" )");
        String cmd = sb.toString();
        final ProposedTypesTableModel finalModel = this;
        // The listener runs once MATLAB has evaluated the command. Listeners are notified whether
        // or not it succeeded, but only a String result replaces ProposedType.
        MATLAB.feval("eval", new Object[] { cmd }, 1, new MatlabListener() {
            public void matlabEvent(MatlabEvent event) {
                if (Matlab.getExecutionStatus(event.getStatus()) == 0) {
                    Object result = event.getResult();
                    if (result instanceof String) {
                        // The proposed data is stored in the model
                        fModel.setProposedTypeData(functionName, varName, "ProposedType", result);
                    }
                }
                List<TableModelListener> listeners = new ArrayList<TableModelListener>(fListeners);
                for (TableModelListener listener : listeners) {
                    listener.tableChanged(new TableModelEvent(finalModel, rowIndex, columnIndex));
                }
            }
        });
    }

    // The edited value, or the proposed one when the edit was cleared, as shown by getValueAt
    private Object getValueOrProposed(String functionName, String varName, String fieldName) {
        Object value = fModel.getValue(functionName, varName, fieldName);
        return value != null ? value : fModel.getProposedData(functionName, varName, fieldName);
    }

    // Render a cell value as a MATLAB argument: numbers and logicals as is, other text as a char literal
    private static String toMatlabArgument(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        // Numeric text is normalized, e.g. " 3 " becomes 3.0. Other text is quoted with its quotes
        // doubled, e.g. it's becomes 'it''s'. A null value becomes null.
        String text = value.toString().trim();
        try {
            return Double.toString(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return "'" + text.replace("'", "''") + "'";
        }
    }

    @Override
    public void addTableModelListener(TableModelListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        fListeners.remove(listener);
    }
}
