/*
 * Keeps the scope's trigger settings as integer indices and turns them into the strings and
 * numbers its getters return. As a data listener, it also moves the scope display once enough
 * samples have arrived. setType and setDataDependency both rerun configureAction, so the action
 * string always follows the latest pair of settings. start and stop bracket an acquisition: start
 * sizes the sequence window from the display span, and stop hands the length and delay in samples
 * to the scope. totalReceived and sequenceFixedLengthCount are shared between those calls and
 * dataChanged.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
 * Holds the trigger configuration of the scope and moves the display
 * as new data arrives.
 */
public class Trigger implements AutoConvertStringToMatlabChar, TraceDataUpdatedListener {

	/**
	 * Indices into actionValues; configureAction picks one from the type and the data dependency.
	 */
	protected final static int START = 0;
    protected final static int TRIGGER = 1;
    protected final static int START_ONE_SHOT = 2;

	protected final static String[] actionValues = new String[3];

    static {
		actionValues[START] = "start";
		actionValues[TRIGGER] = "trigger";
		actionValues[START_ONE_SHOT] = "startOneShot";
    }

    /**
     * Indices into typeValues, also switched on by setType, getSamplesPerTrigger and dataChanged.
     */
    protected final static int ONE_SHOT = 0;
    protected final static int CONTINUOUS = 1;
    protected final static int SEQUENCE = 2;

    protected final static String[] typeValues = new String[3];

    static {
    	typeValues[ONE_SHOT] = "One Shot";
		typeValues[CONTINUOUS] = "Continuous";
		typeValues[SEQUENCE] = "Sequence";
    }

	/**
	 * What dataChanged does once a display's worth of samples has arrived: leave the display
	 * alone, restart it at the newest interval end, or advance its start through the scope.
	 */
	protected final static int RESET_TO_LEFT = 0;
    protected final static int IGNORE = 1;
    protected final static int SLIDE_LEFT = 2;
	

    /**
     * Indices into conditionValues; getTriggerConditionValue returns one level for the first two
     * and a pair of values for the last two.
     */
    protected final static int RISING = 0;
    protected final static int FALLING = 1;
    protected final static int LEAVING = 2;
    protected final static int ENTERING = 3;

    protected final static String[] conditionValues = new String[4];

    static {
		conditionValues[RISING] = "Rising";
		conditionValues[FALLING] = "Falling";
		conditionValues[LEAVING] = "Leaving";
		conditionValues[ENTERING] = "Entering";
    }

    private int action;
    private int type;
    private boolean dataDependent;
    private int edgePolicy;

    private int condition;
    private double value1;
    private double value2;


    private double triggerDelay = 0.0;

    private boolean fixedLength;


    private int length;
    /**
     * Defaults to true, which makes a continuous trigger return -1 from getSamplesPerTrigger until
     * it is set false.
     */
    private boolean ignoreAllButFirstTrigger = true;
    private int hardwareChannelIndex;

	/**
	 * Samples counted since the display last restarted, and the sequence window size used when the
	 * length is not fixed.
	 */
	private int totalReceived = 0;
	private int sequenceFixedLengthCount = 0;

    private com.mathworks.toolbox.softinstruments.daq.scope.Scope scope;

    public Trigger(com.mathworks.toolbox.softinstruments.daq.scope.Scope scope) {
        this.scope = scope;
    }    
    
    /**
     * One shot stops moving the display, while continuous and sequence restart it at the left.
     * Sequence also forces data dependency, so getTriggerType then reports Software.
     */
    public void setType(int type) {
        this.type = type;
        configureAction();
        if (this.type==ONE_SHOT)
            edgePolicy = IGNORE;
        else if (this.type==CONTINUOUS)
            edgePolicy = RESET_TO_LEFT;
        else if (this.type==SEQUENCE) {
            this.edgePolicy = RESET_TO_LEFT;
			//if trigger type is sequence, then it must be data dependent
	    	setDataDependency(true);
		}
    }

    public int getType() {
        return type;
    }
	
    public String getTypeOfTrigger() {
        return typeValues[type];
    }

    public void setDataDependency(boolean dataDependency) {
        this.dataDependent = dataDependency;
        configureAction();
    }

    protected boolean isDataDependent() {
        return dataDependent;
    }

    /**
     * A type outside the three cases leaves action unchanged.
     */
    protected void configureAction() {
        switch(type) {
            case ONE_SHOT:
                if (dataDependent)
                    action = START_ONE_SHOT;
                else
                    action = TRIGGER;
                break;
            case CONTINUOUS:
            case SEQUENCE:
                action = START;
                break;
        }
    }

	public String getAction() {
		return actionValues[action];
	}

    /**
     * Example: at 1000 samples/s with a 0.1 s display span, the window is 100 samples. With a
     * fixed length, dataChanged uses length instead.
     */
    protected void start() {
		if (type==Trigger.SEQUENCE && !fixedLength)
			sequenceFixedLengthCount = (int)(scope.getSampleRate()*getTimeInterval());
        scope.setShowTriggerInfo(-1,-1);
    }

	protected void configureSequenceFixedLengthCount() {
		if (type==Trigger.SEQUENCE && !fixedLength)
			sequenceFixedLengthCount = (int)(scope.getSampleRate()*getTimeInterval());
	}

    /**
     * The delay is converted to samples, e.g. 0.05 s at 1000 samples/s gives 50; non-sequence
     * types pass -1, -1 as start does.
     */
    protected void stop() {
        if (type==Trigger.SEQUENCE && !fixedLength ) 
            scope.setShowTriggerInfo(sequenceFixedLengthCount, (int)(triggerDelay*scope.getSampleRate()));
        else if (type == SEQUENCE && fixedLength)
            scope.setShowTriggerInfo(length,(int)(triggerDelay*scope.getSampleRate()));
        else
            scope.setShowTriggerInfo(-1,-1);
    }

    protected void setEdgePolicy(int edgePolicy) {
        this.edgePolicy = edgePolicy;
    }

	/**
	 * Turning fixed length on does not push length to the scope; only a later setLength does, so
	 * this must be called first.
	 */
	public void setFixedLength(boolean fixedLength) {

		this.fixedLength = fixedLength;

		if (!this.fixedLength)
			scope.setDisplaySizeToPaint(Integer.MAX_VALUE);
	}

	public boolean isFixedLength() {
		return fixedLength;
	}

	/**
	 * Integer.MAX_VALUE is the same unbounded size that setFixedLength sends to the scope.
	 */
	protected int getDisplaySizeToPaint() {
		if (!fixedLength)
			return Integer.MAX_VALUE;
		return length;
	}

    /**
     * The scope sees the new length only while fixed length is on.
     */
    public void setLength(int length) {
        this.length = length;

		if (fixedLength)
			scope.setDisplaySizeToPaint(this.length);
    }

    public int getLength() {
        return length;
    }

    protected void setTriggerDelay(double triggerDelay) {
        this.triggerDelay = triggerDelay;
    }

    protected void setInoreAllButFirstTrigger(boolean ignoreAllButFirstTrigger) {
        this.ignoreAllButFirstTrigger = ignoreAllButFirstTrigger;
    }

    protected void setHWChannelIndex(int hardwareChannelIndex) {
        this.hardwareChannelIndex = hardwareChannelIndex;
    }

    /**
     * A data-dependent trigger reports Software whatever its type; otherwise one shot is manual
     * and the other types are immediate.
     */
    public String getTriggerType() {
        if (dataDependent)
            return "Software";
        else {
            if (type == ONE_SHOT)
                return "manual";
            else
                return "immediate";
        }
    }

    protected void setCondition (int condition) {
        this.condition = condition;
    }

    public String getTriggerCondition() {

        return conditionValues[condition];

    }

    protected void setConditionValue1(double triggerValue1) {
        this.value1 = triggerValue1;
    }

    protected void setConditionValue2(double triggerValue2) {
        this.value2 = triggerValue2;
    }

    /**
     * Builds a new array on each call, sized by the condition.
     */
    public double[] getTriggerConditionValue () {        

        double[] values = null;

        switch(condition) {
            case RISING: case FALLING:
                values = new double[1];
                values[0] = value1;
                break;
            default:
                values = new double[2];
                values[0] = value1;
                values[1] = value2;
                break;
        }

        return values;
    }

    /**
     * A fixed length returns the sample count itself. Continuous returns -1 when the trigger is
     * not data dependent or later triggers are ignored, and -2 otherwise.
     */
    public int getSamplesPerTrigger() {

        int samplesPerTrigger = 0;

        switch(type) {
            case ONE_SHOT:
                if (fixedLength)
                    samplesPerTrigger = length;
                else
                    samplesPerTrigger = -2;
                break;
            case CONTINUOUS:
                if (getTriggerType().equals("immediate") || ignoreAllButFirstTrigger)
                    samplesPerTrigger = -1;
                else
                    samplesPerTrigger = -2;
                break;
            case SEQUENCE:
	    	default:
                if (fixedLength)
                    samplesPerTrigger = length;
                else
                    samplesPerTrigger = -2;
                break;
		}

        return samplesPerTrigger;
    }

    /**
     * Falls back to 0.1 when no static display interval exists; otherwise the interval's end minus
     * its start.
     */
    public double getTimeInterval() {
		Interval displayInterval = ScopeDisplay.getStaticDisplayInterval();

        double timeInterval = 1e-1;
		if (displayInterval!=null)
        	timeInterval = displayInterval.end-displayInterval.start;

        return timeInterval;
        
    }

    /**
     * Only a sequence returns -1; every other type returns 0.
     */
    public int getTriggerRepeat() {

        if (type == SEQUENCE)
            return -1;
        else
            return 0;
        
    }

    public int getTriggerChannelID() {
        return hardwareChannelIndex;
    }

    public double getTriggerDelay() {
        return triggerDelay;
    }

	/**
	 * The right-edge time is read once before any branch, so every case compares against the same
	 * edge.
	 */
	public void dataChanged(Interval interval, int numberReceived) {

		double displayRightEdgeTime =  scope.getDisplayRightEdgeTime();
		//in the one shot case, dont care about subsequent trigger events:
		//we are done collecting data

		if (type==Trigger.ONE_SHOT)
			return;
		
		// The count grows only while batches end exactly at the display's right edge; any other
		// end restarts it at this batch. Example: length 100 and batches of 40 at the edge give
		// 40, 80, 120, and at 120 the edge policy applies.
		if (fixedLength) {

			if (interval.end==displayRightEdgeTime) 
				totalReceived += numberReceived;
			else
				totalReceived = numberReceived;
			
				

			// RESET_TO_LEFT zeroes the count so the next display fills from empty. SLIDE_LEFT
			// keeps the count, so each further batch slides the display again until an off-edge
			// interval restarts the count.
			if (totalReceived>=length) {
				switch(edgePolicy) {
					case IGNORE: return;
					case RESET_TO_LEFT:
						totalReceived = 0;
						scope.setDisplayStartTime(interval.end); break;
					case SLIDE_LEFT:
						scope.incrementDisplayStartTime();
				}
			}
			return;
		}

		// Counts the same way as the fixed-length branch, but against the window set by start or
		// configureSequenceFixedLengthCount. If neither has run, the window is 0 and every batch
		// applies the edge policy.
		if (type==Trigger.SEQUENCE && !fixedLength) {
		    if (interval.end==displayRightEdgeTime) 
			totalReceived += numberReceived;
		    else
			totalReceived = numberReceived;
		    

		    if (totalReceived>=sequenceFixedLengthCount) {
			switch(edgePolicy) {
			case Trigger.IGNORE: return;
			case Trigger.RESET_TO_LEFT:
			    totalReceived = 0;
			    scope.setDisplayStartTime(interval.end); break;
			case Trigger.SLIDE_LEFT:
			    scope.incrementDisplayStartTime();
			}
		    }	
		    return;
		}

		// Continuous without a fixed length does nothing until the data reaches the display's
		// right edge.
		if (displayRightEdgeTime>interval.end) {
			return;
		}

		// After the check above this condition always holds, so the edge policy runs whenever the
		// newest data meets or passes the edge.
		if (displayRightEdgeTime<=interval.end) {
			switch(edgePolicy) {
				case Trigger.IGNORE: return;
				case Trigger.RESET_TO_LEFT: 
					scope.setDisplayStartTime(interval.end); break;
				case Trigger.SLIDE_LEFT:
					scope.incrementDisplayStartTime();
			}
			return;
		}

		
	}
}
