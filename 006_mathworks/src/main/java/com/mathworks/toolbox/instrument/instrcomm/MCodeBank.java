package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentObjectListener;
import com.mathworks.toolbox.instrument.PropertyChangedListener;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationInfo;

import java.util.Vector;

/**
 * A storage bank that collects the rows of code for object creation,
 * deletion and property change events.
 *
 */
public class MCodeBank implements PropertyChangedListener, InstrumentObjectListener {

    private Vector code = new Vector();
    private CommunicationInfo commInfo = null;


    /**
     * Tracks every instrument (commInfo is null) and registers both listeners. The other
     * constructor registers none; its caller must call setup or addPropertyListener.
     */
    public MCodeBank() {
        this(null);

        // Listen for all Instrument object created, delete or property change events.
        Instrument.addInstrumentObjectListener(this);
        Instrument.addPropertyChangedListener(this);
    }


    public MCodeBank(CommunicationInfo commInfo) {
        this.commInfo = commInfo;
    }


    public void addPropertyListener() {

        // Listen to all Instruments property change events.
        Instrument.addPropertyChangedListener(this);
    }


    public void removePropertyListener() {

        // Remove the listener that listens to all Instruments property change events.
        Instrument.removePropertyChangedListener(this);
    }


    public void cleanup() {
        Instrument.removePropertyChangedListener(this);
        Instrument.removeInstrumentObjectListener(this);
    }


    /**
     * Pairs with cleanup, re-registering both listeners that cleanup removes.
     */
    public void setup() {
        Instrument.addPropertyChangedListener(this);
        Instrument.addInstrumentObjectListener(this);
    }


    public void addLineOfCode(MCode line) {
        code.add(line);
    }


    public Vector getCode() {
        // Returns the live vector, not a copy, so changes made by the caller affect the bank.
        return code;
    }


    /**
     * A listener called when the property of a particular Instrument object has changed.
     *
     * @param instrument Instrument object
     * @param  property name
     * @param value after the property change
     */
    public void propertyChanged(Instrument instrument, String name, Object value) {

        // Track all events
        if(commInfo==null) {

            // Ignore this as fopen is tracked.
            if(name.equals("Status")) {
                return;
            }

            // Do not track recording status change,
            // RecordInfo will handle this.
            if(name.equals("RecordStatus")) {
                return;
            }


            // With no commInfo, property changes on any instrument are recorded, except Status and
            // RecordStatus.
            addLineOfCode(new PropertyChangedRow(instrument , name, value));
            return;
        }

        // Get the instrument object associated with a panel
        Instrument object = commInfo.getInstrumentObject();

        // With a commInfo, only changes to that panel's own instrument are recorded. If it has no
        // instrument, nothing is recorded.
        if (object != null && object.equals(instrument)) {

            // Ignore this as fopen is tracked.
            if(name.equals("Status")) {
                return;
            }

            // Do not track recording status change,
            // RecordInfo will handle this.
            if(name.equals("RecordStatus")) {
                return;
            }

            addLineOfCode(new PropertyChangedRow(instrument, name, value));
        }
    }


    /**
     * Called when an Instrument object has been created.
     *
     * @param name of the object created.
     */
    public void instrumentObjectAdded(Instrument instrument, String type, String name) {
        // Creation and deletion are recorded for every instrument, whether or not commInfo is set.
        code.add(new ObjectCreatedRow(instrument));
    }


    /**
     * Called when an Instrument object has been deleted.
     *
     * @param name of the object deleted.
     */
    public void instrumentObjectDeleted(Instrument instrument, String type, String name) {
        code.add(new ObjectDeletedRow(instrument));
    }
}
