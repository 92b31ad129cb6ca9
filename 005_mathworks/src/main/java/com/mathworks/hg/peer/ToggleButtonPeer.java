package com.mathworks.hg.peer;

/**
 * A button that stays pressed or not (toggle button, radio button, checkbox): its Value is Max
 * when selected and Min when not.
 */
public class ToggleButtonPeer extends AbstractButtonPeer {
    private double fMax = 1;
    private double fMin = 0;

    public ToggleButtonPeer() {
        fType = 1;
    }

    protected void createComponent() {
        fComponent = fAbstractButton = new com.mathworks.mwswing.MJToggleButton();
    }

    protected void doSetValue(double[] value, double max, double min) {
        fMax = max;
        fMin = min;
        removeUicontrolActionListeners();
        fAbstractButton.setSelected(value != null && value.length > 0 && value[0] == max);
        addUicontrolActionListeners();
    }

    protected double[] doGetValue() {
        return new double[] { fAbstractButton.isSelected() ? fMax : fMin };
    }
}
