/*
 * A scope channel whose samples come from evaluating a MATLAB expression rather than from
 * acquisition. The constructor wires a trace to a store and queues run() for when MATLAB is ready.
 * run loads the resulting double array into the store and sets the channel set's reference flag to
 * 1 on success or 0 on any failure. setExpression resets the store and queues the same evaluation
 * again.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;

public class ReferenceChannel extends Channel
        implements Runnable {
    private String expression;
    private Object data;
    private int dataLength;

    public ReferenceChannel(ChannelSet channelSet, String name, String expression) {
        super(channelSet);
        this.name = name;
        this.expression = expression;
        addTrace();
        addStore();
        this.store.addDataChangedListener(this.trace);
        Matlab.whenMatlabReady(this);
    }

    public Object getData() {
        return this.data;
    }

    /**
     * Marks a trigger at time 0 and ends the data at endPoint when it lies strictly between 0 and
     * the data length, otherwise at the full length. For example, with 1000 samples, 400 ends at
     * 400, while 0 or 1500 end at 1000.
     */
    public void configureStoreEndPoint(int endPoint) {
        this.store.insertTriggerTime(0.0D);
        if ((endPoint > 0) && (endPoint < this.dataLength)) {
            if (endPoint < this.dataLength)
                this.store.setDataEnd(endPoint);
        } else
            this.store.setDataEnd(this.dataLength);
        this.trace.dataChanged(this.store);
    }

    public void addTrace() {
        this.trace = new ReferenceTrace(500, this.name);
        this.trace.setYOffset(0.0D);
        this.trace.setYScale(1.0D);
        if (this.display != null)
            this.display.add(this.trace);
    }

    public void delete() {
        super.delete();
        this.data = null;
    }

    public void addToDisplay(ScopeDisplay scopeDisplay) {
        this.display = scopeDisplay;
        if (this.display != null)
            this.display.add(this.trace);
        // Pushes the current store to the trace, so a newly attached display shows the data at
        // once.
        this.trace.dataChanged(this.store);
    }

    public void removeFromDisplay() {
        if (this.display != null)
            setScopeDisplay(null);
    }

    // Evaluates the expression in MATLAB and loads the result as reference data.
    public void run() {
        try {
            Object[] args = new Object[1];
            args[0] = this.expression;
            this.data = Matlab.mtFeval("eval", args, 1);
            // The cast fails unless eval returned a double array; that exception lands in the
            // catch and sets the flag to 0.
            this.dataLength = ((double[]) this.data).length;
            if (this.store != null)
                this.store.setData((double[]) this.data, 0.0D);
            this.channelSet.setReferenceFlag(1);
        } catch (Exception exception) {
            this.channelSet.setReferenceFlag(0);
        }
    }

    public String getType() {
        return "Reference";
    }

    public String getDescription() {
        return this.expression;
    }

    public String getExpression() {
        return this.expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
        this.store.reset();
        Matlab.whenMatlabReady(this);
    }
}
