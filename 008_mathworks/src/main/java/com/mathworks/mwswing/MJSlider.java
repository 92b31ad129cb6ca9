/*
 * Slider that, when threading checks are enabled at construction, attaches safety listeners to
 * itself and to its model. Every constructor finishes the superclass setup first and only then
 * calls addSafetyListeners, and setModel keeps the model listener on whichever model is current.
 */
package com.mathworks.mwswing;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

/**
 * Overriding base equivalent in order to add safety listeners etc.
 */
public class MJSlider extends JSlider {


    /**
     * Stays null unless threading checks were on when addSafetyListeners ran; it is kept so
     * setModel can detach it from the old model.
     */
    private ChangeListener fModelSafetyListener;


    public MJSlider() {
        addSafetyListeners();
    }


    public MJSlider(BoundedRangeModel brm) {
        super(brm);
        addSafetyListeners();
    }


    public MJSlider(int orientation) {
        super(orientation);
        addSafetyListeners();
    }


    public MJSlider(int min, int max) {
        super(min, max);
        addSafetyListeners();
    }


    public MJSlider(int min, int max, int value) {
        super(min, max, value);
        addSafetyListeners();
    }


    public MJSlider(int orientation, int min, int max, int value) {
        super(orientation, min, max, value);
        addSafetyListeners();
    }


    private void addSafetyListeners() {
        if (MJUtilities.threadingChecksEnabled()) {
            fModelSafetyListener = new ChangeSafetyListener(this);
            getModel().addChangeListener(fModelSafetyListener);
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }


    public void setModel(BoundedRangeModel newModel) {
        // With no listener, for example before addSafetyListeners has run or with checks off, this
        // simply delegates; otherwise the listener moves to the new model before it is installed.
        if (fModelSafetyListener != null) {
            getModel().removeChangeListener(fModelSafetyListener);
            newModel.addChangeListener(fModelSafetyListener);
        }
        super.setModel(newModel);
    }
}
