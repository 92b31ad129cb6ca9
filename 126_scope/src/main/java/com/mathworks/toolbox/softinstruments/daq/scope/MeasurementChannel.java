package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.types.MLArrayRef;

import java.awt.Color;
import java.util.Hashtable;

//----------------------------------------------------------------------------
/**
 * The class for a measurement within the DAQ Scope app. One measurement is 
 * attached to a channel which is attached to a display. The display property 
 * stays the same, but this measurement can be attached to different channels.
 * Note this object should not directly return anything (the associated trace
 * within it should do that) and shouldn't be directly responsible for firing 
 * properties changed events.
 *
 */
public class MeasurementChannel extends Channel {

    /**
     * Stays null for the "None", "Vert" and "Horiz" types, since addStore builds a store only for
     * the other types.
     */
    private MeasurementStore measurementStore;

    private MeasurementTrace measurementTrace;
    private MeasurementType measurementTypeObject;

    /**
     * Traces keyed by type string, so switching back to a type reuses its trace instead of
     * building a new one.
     */
    private Hashtable allMeasurementTraces;

    private Channel channel;
    private String measurementType;

    /**
     * Set only when a new "Horiz" or "Vert" trace is created, and cleared by init(), so each such
     * trace is initialised once.
     */
    private boolean needToInit = false;

    private boolean shownInDisplay = true;

    private MLArrayRef object;

    /**
     * Forced to 1 for store-less types; see setBufferSize.
     */
    private int bufferSize = 1;

    //Properties for measurement traces. These are simply passed to the measurement trace and used
    //to display data

    private Color color = Color.black;
    private boolean drawValueAlways = false;
    private int horizontalAlignment = 0;
    private String label = "";
    private Color selectedColor = Color.red;
    private int verticalAlignment = 0;


    /**
     * Constructor for a MeasurementChannel
     *
     * @param channel - The channel the measurement applies to
     * @param measurementType - The type of measurement to be initially added, maybe "None"
     */
    public MeasurementChannel(Channel channel, String measurementType) {
        // The channel must be set before addTrace, because a new trace is built from
        // channel.getTrace().
        this.channel = channel;
        this.measurementType = measurementType;

        //Setup the hashtable of measurement traces for this channel
        allMeasurementTraces = new Hashtable();

        //Setup the measurement trace
        addTrace();

        //Now the measurement store
        addStore();
    }

    //Method called when the display's analog input object is set. Really just passes it through to
    //the measurement store.
    public void setAnalogInputObject(MLArrayRef object) {
        this.object = object;
        //Propagate to the store
        if (measurementStore != null) measurementStore.setAnalogInputObject(this.object);
    }

    //Method that must be called externally whever a new trace and measurement store is required
    //when the type of measurement is changed
    public void addTrace() {
        // Re-applies the current type. The store is not rebuilt here, so addStore must follow a
        // type change.
        setMeasurementType(measurementType);
    }

    /**
    * Sets the measurement type
    */
    public void setMeasurementType(String which) {
        // A null type fails at the equals calls below. The new trace is left hidden; callers must
        // show it with setVisible(true).
        measurementType = which;

        //First make sure that the measurement trace isn't visible
        setVisible(false);

        //If it was none, well, dont do anything
        if (measurementType.equals("None")) {
            // The "None" trace slot is cleared, but traces cached in allMeasurementTraces are
            // kept.
            measurementTrace = null;
            return;
        }

        //If we have already created this trace once
        if (allMeasurementTraces.containsKey(measurementType)) {
            // A reused trace keeps its own state, so it does not need init() again.
            measurementTrace = (MeasurementTrace) allMeasurementTraces.get(measurementType);
        } else {	//This is a new trace
            //Create one
            measurementTrace = new MeasurementTrace(channel.getTrace());
            //Add it to the hashtable
            allMeasurementTraces.put(measurementType, measurementTrace);

            //set flag to initialise the trace
            if ((measurementType.equals("Horiz")) || (measurementType.equals("Vert")))
                needToInit = true;
        }

        //Now setup the trace such that it draws appropriately
        if ((measurementType.equals("Horiz")) || (measurementType.equals("Vert"))) {
            // Horiz and Vert traces can be dragged and show their value only when selected. All
            // other types are fixed and always show it. This overwrites any earlier
            // setDrawValueAlways call.
            measurementTrace.setMoveable(true);
            drawValueAlways = false;
        } else {
            measurementTrace.setMoveable(false);
            drawValueAlways = true;
        }

        //Set the traces color from the configuration page
        measurementTrace.setColor(color);

        //Set some properties in the measurementTrace as set from the configuration page
        measurementTrace.setDrawValueAlways(drawValueAlways);
        // Pushes the cached page settings, so a new or reused trace matches what was configured
        // while no trace existed.
        measurementTrace.setHorizontalAlignment(horizontalAlignment);
        measurementTrace.setLabel(label);
        measurementTrace.setSelectedColor(selectedColor);
        measurementTrace.setVerticalAlignment(verticalAlignment);

        //Set the data store that the measurement traces signal when data changes
        measurementTrace.setMeasurementStore(measurementStore);
    }

    //Method to initialised the trace
    public void init() {
        // A no-op unless this is a newly created Horiz or Vert trace. measurementTrace is non-null
        // whenever the flag is set.
        if (needToInit) {
            measurementTrace.init(measurementType);
            needToInit = false;
        }
    }

    //allow UI's to manage their own traces to be updated
    public void addTraceListener(MeasurementUI newListener) {
        //Register the listener to recieve data changed events from this DataStore
        measurementTrace.addDataChangedListener(newListener);
    }


    //Method that must be called externally whever a new store is required (only
    //when measurement type is changed since this defines the type of store required
    public void addStore() {
        // The old store is deleted before it is replaced, so only one store is live per
        // measurement.
        if (measurementStore != null) measurementStore.delete();
        if (measurementType.equals("None") || measurementType.equals("Vert") || measurementType.equals("Horiz"))
                measurementStore = null;
        else {
        	// The new store gets the buffer size and analog input object set earlier, while no
        	// store existed.
        	measurementStore = new MeasurementStore(channel.getTrace(), channel.getDataStore());
        	measurementStore.setBufferSize(bufferSize);
			measurementStore.setAnalogInputObject(object);
		}
		
		// Attaches the new store to the trace, or detaches it when no store was built.
		if (measurementTrace != null) measurementTrace.setMeasurementStore(measurementStore);
	}

    /**
     * The listener is registered only when the current type gets a store.
     */
    public void addStore(MeasurementUI newListener) {
    	addStore();
		if (measurementStore != null) measurementStore.addDataChangedListener(newListener);
	}

    /** Deletes all measurement traces associated with a channel, except for horizontal
    and vertical measurement traces since they are really static objects that the
    channel holds on to.*/
    public void deleteMeasurementTraces() {
    	// Only Horiz and Vert survive. The current measurementTrace field is untouched, but
    	// switching back to a dropped type builds a new trace.
    	Object horizTrace = allMeasurementTraces.get("Horiz");
    	Object vertTrace = allMeasurementTraces.get("Vert");
    	allMeasurementTraces = null;
    	allMeasurementTraces = new Hashtable();
    	if (horizTrace != null) allMeasurementTraces.put("Horiz", horizTrace);
    	if (vertTrace != null) allMeasurementTraces.put("Vert", vertTrace);
    }

    /**
     * Only the current trace is deleted. Cached traces of other types are just dropped with this
     * object. The trace leaves the channel before it is deleted.
     */
    public void delete() {
        if (measurementStore != null) {
            measurementStore.delete();
            measurementStore = null;
        }
		if (measurementTrace != null) {
            channel.removeMeasurement(measurementTrace);
            measurementTrace.delete();
            measurementTrace = null;
        }
    }

    /**
     * shownInDisplay is not changed, so getShownInDisplay can still report true.
     */
    public void removeFromDisplay() {
    	channel.removeMeasurement(measurementTrace);
    }
    
    /**
     * Passed on only to an existing store. A store built later by addStore does not receive it
     * unless this is called again.
     */
    public void setMeasurementTypeObject(MeasurementType measurementTypeObject) {
    	this.measurementTypeObject = measurementTypeObject;
    	if (measurementStore != null) measurementStore.setMeasurementTypeObject(measurementTypeObject);
    }

    /**
    * Set the channel that this measurement applies to. This is called initially when the measurement channel is
    * created, with a default channel. The channel is reset later once it is copied to the display channel.
    * This method does the proper cleaning up as well.
    */
    public void setChannel(Channel channel) {

        //Set the measurement trace and store channels
        if (measurementTrace != null) {
            if ((measurementType.equals("Vert")) || (measurementType.equals("Horiz")))
                measurementTrace.setTrace(channel.getTrace(), true);
            else
                measurementTrace.setTrace(channel.getTrace(), false);
        }
        if (measurementStore != null){
            measurementStore.setTrace(channel.getTrace());
            measurementStore.setStore(channel.getDataStore());
        }
        //Now, switch the old measurement with the new one
        this.channel.removeMeasurement(measurementTrace);
        this.channel = channel;
        this.channel.addMeasurement(measurementTrace);

    }

    //Method to set a traces channel. This doesn't require the channels to be removed
    //and added from display. Called when copying data from one channel to another
    //such as before acquisition.
    public void setMeasurementTraceChannel(Channel channel) {
    	//Set the measurement trace and store channels
        if (measurementTrace != null) {
            if ((measurementType.equals("Vert")) || (measurementType.equals("Horiz")))
                measurementTrace.setTrace(channel.getTrace(), true);
            else
                measurementTrace.setTrace(channel.getTrace(), false);
        }
    }

    /**
     * Requires setMeasurementTypeObject to have been called. Setting an expression also enables
     * the type.
     */
    public void setExpression(String expression) {
        measurementTypeObject.setMATLABExpression(expression);
        measurementTypeObject.setEnabled(true);
        if (measurementStore != null) measurementStore.setMATLABExpression(expression);
	}

    public String getExpression() {
        return measurementTypeObject.getMATLABExpression();
    }

    public void setOrientation(int orientation) {
        if (measurementTrace != null) measurementTrace.setOrientation(orientation);
        measurementTypeObject.setOrientation(orientation);
    }

    public int getOrientation() {
        return measurementTypeObject.getOrientation();
    }

    /**
     * With a store, the flag goes to the store and not to measurementTypeObject, which getEnabled
     * reads.
     */
    public void setEnabled(boolean enabled) {
        if (measurementStore != null)
            measurementStore.setEnabled(enabled);
        else
            measurementTypeObject.setEnabled(enabled);
    }

    public boolean getEnabled() {
        return measurementTypeObject.getEnabled();
    }

    /**
    * Allows the channel to set whether the measurement should be visible in the
    * display. Note that the measurement trace must be added and removed from
    * the trace list in order for it ot be drawn. It is using these methods that
    * makes a measurement "out-of-range"
    */
    public void setVisible(boolean shown) {

    	// With no trace ("None"), nothing changes, including shownInDisplay.
    	if (measurementTrace == null) return;

        if (shown)
            channel.addMeasurement(measurementTrace);
        else
            channel.removeMeasurement(measurementTrace);

        shownInDisplay = shown;

    }

    public Channel getChannel() {return channel;}

    public String getChannelName() {return channel.getName();}

    //=======================================================
    //Get the measurement store
    public MeasurementStore getMeasurementStore() {return measurementStore;}


    //Just get the trace
	public MeasurementTrace getMeasurementTrace() {return measurementTrace;}

    //Just get the measurement type
    public String getMeasurementType() {return measurementType;}

    //Just get whether the trace is visible, or not
    protected boolean getShownInDisplay() {return shownInDisplay;}

    //=======================================================
    //Methods to pass on properties if the measurement trace

    //Method to set the value of a measurement trace, based on the object it
    //finds itself on
    public void setTraceValue(double v) {
        // Requires a trace, so the type must not be "None".
        measurementTrace.setValue(v);
    }

    public void setTraceMeasurementXIndex(int x) {
        measurementTrace.setMeasurementXIndex(x);
    }

    //Return measurementTrace value
    public double[] getTraceValue() {
        return measurementTrace.getValue();
    }



    /**
    * Sets the "drawn" color
    */
    public void setColor(Color c) {
        color = c;
        if (measurementTrace != null) measurementTrace.setColor(color);
    }
    public Color getColor() {return color;}


    /**
    * State that allows the trace to only be drawn once it is selected or
    * always drawn, at the state passed is true
    */
    public void setDrawValueAlways(boolean always) {
        // Kept only until the next setMeasurementType, which resets it by type.
        drawValueAlways = always;
        if (measurementTrace != null) measurementTrace.setDrawValueAlways(drawValueAlways);
    }
    public boolean getDrawValueAlways() {return drawValueAlways;}


    /**
    * Sets the horizontal alignment of the label within it's bounding box
    */
    public void setHorizontalAlignment(int align) {
        horizontalAlignment = align;
        if (measurementTrace != null) measurementTrace.setHorizontalAlignment(horizontalAlignment);
    }
    public int getHorizontalAlignment() {return horizontalAlignment;}


    /**
    * Set label
    */
    public void setLabel(String pLabel) {
        label = pLabel;
        if (measurementTrace != null) measurementTrace.setLabel(label);
    }
    public String getLabel() {return label;}


    public void setSelectedColor(Color c) {
        selectedColor = c;
        if (measurementTrace != null) measurementTrace.setSelectedColor(selectedColor);
    }
    public Color getSelectedColor() {return selectedColor;}


    /**
    * Sets the buffer size. Measurement types without a store always use a
    * size of 1
    */
    public void setBufferSize(int size) {
        // The requested size is dropped for store-less types. Switching later to a type with a
        // store keeps the stored value of 1 until this is called again.
        if (measurementType.equals("None") || measurementType.equals("Vert") || measurementType.equals("Horiz"))
            bufferSize = 1;
        else
            bufferSize = size;
            
        //propagate to the store
        if (measurementStore != null) measurementStore.setBufferSize(bufferSize);
    }
    public int getBufferSize() {return bufferSize;}


    public void setVerticalAlignment(int align) {
        verticalAlignment = align;
        if (measurementTrace != null) measurementTrace.setVerticalAlignment(verticalAlignment);
    }
    public int getVerticalAlignment() {return verticalAlignment;}


}
