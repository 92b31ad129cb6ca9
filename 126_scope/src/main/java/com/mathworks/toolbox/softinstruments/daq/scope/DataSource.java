package com.mathworks.toolbox.softinstruments.daq.scope;

import java.util.Vector;

/**
 * This class implements a base class to be used to implement
 * the observer design pattern, i.e., being notified when data
 * values change for an object (e.g. a measurement, channel, or
 * scope display panel).
 *
 */
public abstract class DataSource {

    /**
     * Created on first registration; null means no listener was ever added.
     */
    protected Vector myDataChangedListeners;


    protected void addDataChangedListener(DataChangedListener dcl) {
        if (myDataChangedListeners == null)
            myDataChangedListeners = new Vector();

        // Duplicates are kept, so a listener added twice is notified twice.
        myDataChangedListeners.addElement(dcl);
    } // addDataChangedListener


    protected void removeDataChangedListener(DataChangedListener dcl) {
        if (myDataChangedListeners == null) return;

        // Removes only the first occurrence of dcl.
        myDataChangedListeners.removeElement(dcl);
    } // removeDataChangedListener


    /**
     * Notifies listeners in registration order, passing dataSource to each; does nothing when none
     * are registered.
     */
    protected void postDataChangedEvents(DataSource dataSource) {
        if (myDataChangedListeners == null) return;

        for (int i = 0; i < myDataChangedListeners.size(); i++) {
            DataChangedListener dcl =
                (DataChangedListener) myDataChangedListeners.elementAt(i);
            dcl.dataChanged(dataSource);
        } // for
    } // postDataChangedEvents


    public abstract double[] getValue();

} // DataSource
