/*
 * Holds one measurement kind: its name, the MATLAB expression that computes it, its cursor
 * orientation and an enabled flag. isDisplayable is fixed from the orientation given at
 * construction; setOrientation does not change it.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

public class MeasurementType {
    protected final static int HORIZONTAL = 0;
    protected final static int VERTICAL = 1;
    /**
     * NONE means no cursor; MeasurementStore.isOKToDraw returns false for it.
     */
    protected final static int NONE = 2;

    private MeasurementPane measurementPane;
    private String name;
    private String MATLABExpr;
    private int type;
    private boolean isDisplayable;
    private boolean enabled = true;

    public MeasurementType(MeasurementPane mPane, String name, String matlabExpr, int type) {
        measurementPane = mPane;
        this.name = name;
        MATLABExpr = matlabExpr;
        this.type = type;
        isDisplayable = (type != NONE);
    }

    public String getName() {
        return name;
    }

    public String getMATLABExpression() {
        return MATLABExpr;
    }

    public void setMATLABExpression(String matlabExpr) {
        MATLABExpr = matlabExpr;
    }

    public int getOrientation() {
        return type;
    }

    /**
     * Reports the change to the owning pane under this type's name, so the pane given to the
     * constructor must not be null.
     */
    public void setOrientation(int o) {
        type = o;
        measurementPane.setUIShowCursor(name, this);
    }

    public boolean isDisplayable() {
        return isDisplayable;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
