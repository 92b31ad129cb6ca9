package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.toolbox.instrument.instrcomm.HistoryTable;
import com.mathworks.toolbox.testmeas.guiutil.ObjectExporter;

import java.util.Vector;

/**
 * Saves the instrument responses of the session log as variables in an M-file, through the
 * same gateway as the object exporter.
 */
public class DataExporter extends ObjectExporter {

    private final Vector variables;

    public DataExporter(HistoryTable historyTable) {
        variables = historyTable.getVariables();
        layoutPanel();
    }

    public Object[][] defineTableData() {
        Object[][] data = new Object[variables.size()][];
        for (int i = 0; i < data.length; i++)
            data[i] = new Object[]{Boolean.TRUE, "response", String.valueOf(variables.elementAt(i)), "data" + (i + 1)};
        return data;
    }

    public Vector defineObjects() {
        return variables;
    }

    public String getGatewayFunction() {
        return "instrgate";
    }

    public String getCallbackFunction() {
        return "privateDataExporterHelper";
    }

    public String getHelpDirectory() {
        return "instrument";
    }

    public String getHelpFile() {
        return "instrcomm_csh\\instrcomm.html";
    }

    public String getHelpTitle() {
        return "Instrument Control Communication Tool Help";
    }

    public void saveOptions() {
    }
}
