package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.instrument.Instrument;

/**
 * The communication area under the Connect and Disconnect buttons; it follows the object
 * selected in the browser.
 */
public class CommunicationPanel extends MJPanel {

    private HistoryTable historyTable;
    private Instrument currentObject;
    private int numOfObjects;

    public CommunicationPanel(HistoryTable historyTable, int numOfObjects, Instrument currentObject) {
        this.historyTable = historyTable;
        this.numOfObjects = numOfObjects;
        this.currentObject = currentObject;
        setEnabled(currentObject != null);
    }

    public void selectedObjectUpdated(Instrument object) {
        currentObject = object;
        setEnabled(object != null);
    }

    public void objectVisibilityUpdated(Instrument object) {
        numOfObjects++;
    }

    public void dispose() {
        historyTable = null;
        currentObject = null;
    }
}
