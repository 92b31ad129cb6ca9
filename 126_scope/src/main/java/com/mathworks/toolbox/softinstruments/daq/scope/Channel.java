/*
 * Base for a scope channel that ties a sample buffer (DataStore) to a drawn Trace on a
 * ScopeDisplay, along with any measurement traces and trigger indicators shown beside it. Data
 * passed to plot goes into the store, which notifies the trace because the trace is registered as
 * its data-changed listener. Most appearance properties are forwarded straight to the trace, so
 * the trace must exist before they are used. Moving to another display takes the trace,
 * measurements and trigger indicators off the old display and adds them to the new one. The buffer
 * size is one static value shared by every channel.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.Color;
import java.util.Vector;

public abstract class Channel {
    //marker constants
    protected final static String markerTypes[] = {"none", "+", "o", "*", ".", "x",
                                                "square", "diamond", "v", "^", ">",
                                                "<", "pentagram", "hexagram"};
    protected final static int NONE = 0;
    protected final static int PLUS = 1;
    protected final static int CIRCLE = 2;
    protected final static int STAR = 3;
    protected final static int DOT = 4;
    protected final static int X = 5;
    protected final static int SQUARE = 6;
    protected final static int DIAMOND = 7;
    protected final static int TRI = 8;
    protected final static int DOWN_TRI = 9;
    protected final static int RIGHT_TRI = 10;
    protected final static int LEFT_TRI = 11;
    protected final static int PENTAGRAM = 12;
    protected final static int HEXAGRAM = 13;
    //style constants
    protected final static String styleTypes[] = {"plot", "plot", "stem", "stairs"};
    protected final static String lineStyle[] = {"", "-", "-", "-"};
    protected final static int NO_STYLE = 0;
    protected final static int CONTINUOUS = 1;
    protected final static int DISCRETE = 2;
    protected final static int STAIR = 3;

    /**
     * Static, so one buffer length is shared by every channel and a change made through
     * setBufferSize affects all of them.
     */
    protected static int bufferSize = 100000;
    protected ScopeDisplay display;
    protected Trace trace;
    protected DataStore store;    
    protected String name;
    protected String description;
    private boolean showVerticalValue = true;
    private boolean showIndicator = true;
    private String verticalUnits = "V";
    protected ChannelSet channelSet;
    /**
     * MeasurementTrace objects tied to this channel; they follow the trace whenever it moves
     * between displays and are removed with it in delete.
     */
    private Vector measurements = new Vector();
    /**
     * Expected to hold at least three TriggerIndicator objects once set, because
     * updateTriggerIndicators reads elements 0 to 2.
     */
    private Vector triggerIndicators;
    private boolean isSelected = true;
    
    public Channel() {
    }
    
    public Channel(ChannelSet channelSet) {
        this.channelSet = channelSet;
    }

    public Channel(ScopeDisplay disp, String name, ChannelSet channelSet) {
        this.display = disp;
        this.name = name;
        this.channelSet = channelSet;
        // The trace is built after name is assigned because the trace takes the name, and addStore
        // needs channelSet to supply the sample interval. Registering the trace as listener is
        // what lets data added to the store reach the trace.
        addTrace();
        addStore();
        store.addDataChangedListener(trace);
    }
    
    protected void setChannelSet(ChannelSet channelSet) {
        this.channelSet = channelSet;
    }
    
    protected double getSampleRate() {
        return channelSet.getSampleRate();
    }
    
    /**
     * Null and already-listed traces are ignored, so each measurement is listed and added to the
     * display once.
     */
    protected void addMeasurement(MeasurementTrace t) {
        if (t == null) return;
        if (measurements.contains(t)) return;
        measurements.addElement(t);
        if (display != null) {
            display.add(t);
        }
    }

    protected void removeMeasurement(MeasurementTrace t) {
        if (t == null || measurements == null) return;
        measurements.removeElement(t);
        if (display != null)
            display.remove(t);
    }

    public void addTrace() {
        trace = new Trace(500, name);
        trace.setYOffset(0.0);
        trace.setYScale(1.0);
        if (display != null) {
            display.add(trace);
        }
    }
    
    public void addStore() {
        // The store starts at time 0.0 with the sample period as its step, for example 1.0/1000 =
        // 0.001 at a 1000 Hz sample rate, and holds bufferSize samples.
        store = new DataStore(0.0, 1.0/channelSet.getSampleRate(), null, bufferSize);
    }

    public void delete() {
        // Everything is taken off the display first, then the listener is detached before the
        // trace and store are deleted; nulling the store makes later plot calls return without
        // effect.
        if (display != null) {
            display.remove(trace);
            for (int i = 0; i < measurements.size(); i++)
                display.remove((MeasurementTrace)measurements.elementAt(i));
        }
        if (store != null)
            store.removeDataChangedListener(trace);
        if (trace != null) {
            trace.delete();
            trace = null;
        }
        if (store != null) {
            store.delete();
            store = null;
        }
    }

    public void plot(double[] yData, double time) {
        // After delete the store is null and incoming data is dropped.
        if (store == null) return;
        store.addDataWithTime(yData, time);
    }

    public void plot(double[] yData) {
        if (store == null) return;
        store.addData(yData);
    }

    public void setTrace(Trace t) {
        trace = t;
    }

    public Trace getTrace() {
        return trace;
    }

    public DataStore getDataStore() {
        return store;
    }

    public void setDataStore(DataStore ds) {
        store = ds;
    }

    public ScopeDisplay getScopeDisplay() {
        return display;
    }
    
    public void setScopeDisplay(ScopeDisplay sd) {
        // Without a trace there is nothing to move, and the display reference is left unchanged.
        if (trace == null) return;
        trace.setDisplay(sd);
        if (display != null) {
            display.remove(trace);
            for (int i = 0; i < measurements.size(); i++) {
                MeasurementTrace mt = (MeasurementTrace)measurements.elementAt(i);
                display.remove(mt);
            }
        }
        // Called before display is reassigned so it receives the old display as its first
        // argument.
        updateTriggerIndicators(display, sd);
        display = sd;
        if (display != null) {
            display.add(trace);
            for (int i = 0; i < measurements.size(); i++) {
                MeasurementTrace mt = (MeasurementTrace)measurements.elementAt(i);
                display.add(mt);
            }
        }
    }
    
    public void setTriggerIndicators(Vector ti) {
        triggerIndicators = ti;
    }
    
    public void updateTriggerIndicators(ScopeDisplay oldDisplay, ScopeDisplay newDisplay) {
        // Nothing happens when no indicators are set or the display is the same; otherwise the
        // three indicators and the display's registration as its own mouse and mouse-motion
        // listener move from the old display to the new one.
        if (triggerIndicators == null || oldDisplay == newDisplay) return;
        TriggerIndicator ti0 = (TriggerIndicator)triggerIndicators.elementAt(0);
        TriggerIndicator ti1 = (TriggerIndicator)triggerIndicators.elementAt(1);
        TriggerIndicator ti2 = (TriggerIndicator)triggerIndicators.elementAt(2);
        if (oldDisplay != null) {
            oldDisplay.remove(ti0);
            oldDisplay.remove(ti1);
            oldDisplay.remove(ti2);
            oldDisplay.removeMouseListener(oldDisplay);
            oldDisplay.removeMouseMotionListener(oldDisplay);
        }
        ti0.setDisplay(newDisplay);
        ti1.setDisplay(newDisplay);
        ti2.setDisplay(newDisplay);
        if (newDisplay != null) {
            newDisplay.add(ti0);
            newDisplay.add(ti1);
            newDisplay.add(ti2);
            newDisplay.addMouseListener(newDisplay);
            newDisplay.addMouseMotionListener(newDisplay);
        }
    }
    
    public void displayRemoved(ScopeDisplay sd) {
        if (display == null) return;
        // Detaches only when the removed display is the one this channel is drawn on.
        if (display == sd) {
            setScopeDisplay(null);
        }
    }

    public String getType() {
        return "Channel";
    }

    public void setName(String name) {
        // Names that fail ChannelSet.isvarname are ignored. The new name is set before rename is
        // called and restored if rename reports failure, so the trace is renamed only when the
        // channel set accepts the name.
        if (!ChannelSet.isvarname(name)) return;
        String oldName = this.name;
        this.name = name;
        if (channelSet.rename(oldName, name)) {
            trace.setName(name);
        } else {
            this.name = oldName;
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
        
    public void setBufferSize(int size) {
        // A size below 1 is not stored; the current shared size is applied again instead.
        if (size < 1) {
            setBufferSize(bufferSize);
        } else {
            // Resizing is refused with an error message while this channel's scope is running.
            if (display != null && display.scope.isRunning()) {
                TMStringUtil.error("Error Setting BufferSize", "BufferSize cannot be modified while the scope is running.");
                return;
            }
            bufferSize = size;
            // Because the size is shared, every DataChannel entry among the channel set's added
            // channels is resized and its display reset, not just this channel.
            Vector dataChannels = channelSet.getAllAddedChannels();
            for (int i = 0; i < dataChannels.size(); i++) {
                if (!(dataChannels.elementAt(i) instanceof DataChannel)) continue;
                Channel c = (Channel)dataChannels.elementAt(i);
                c.getDataStore().setSize(bufferSize);
                if (c.getScopeDisplay() != null)
                    c.getScopeDisplay().reset();
            }
        }
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public static int getChannelBufferSize() {
        return bufferSize;
    }
    
    public void setColor(Color c) {
        trace.setColor(c);
    }

    public Color getColor() {
        return trace.getColor();
    }
    
    public void setShowVerticalValue(boolean state) {
        showVerticalValue = state;
        trace.setShowVerticalValue(showVerticalValue);
    }

    public boolean getShowVerticalValue() {
        return showVerticalValue;
    }

    public void setShowIndicator(boolean state) {
        showIndicator = state;
        trace.setShowIndicator(showIndicator);
    }

    public boolean getShowIndicator() {
        return showIndicator;
    }

    public void setShowSequenceTriggers(boolean state) {
        trace.setShowSequenceTriggers(state);
    }

    public boolean getShowSequenceTriggers() {
        return trace.getShowSequenceTriggers();
    }

    public void setVerticalUnits(String vu) {
        verticalUnits = vu;
        trace.setVerticalUnits(verticalUnits);
    }

    public String getVerticalUnits() {
        return verticalUnits;
    }

    public void setVerticalOffset(double value) {
        trace.setYOffset(value);
    }

    public double getVerticalOffset() {
        return trace.getYOffset();
    }

    public void setVerticalScale(double value) {
        // The trace keeps the reciprocal: a scale of 2 is stored as 0.5, and getVerticalScale
        // returns 1.0/0.5 = 2.
        trace.setYScale(1.0/value);
    }

    public double getVerticalScale() {
        return 1.0/trace.getYScale();
    }

    public void setVisible(boolean state) {
        trace.setVisible(state);
    }

    public boolean getVisible() {
        return trace.getVisible();
    }
    
    public void setSelected(boolean value) {
        isSelected = value;
    }
    
    public boolean isSelected() {
        return isSelected;
    }
    
    public void setShowAsScientific(boolean state) {
        trace.setShowAsScientific(state);
    }

    public boolean getShowAsScientific() {
        return trace.getShowAsScientific();
    }

    protected double[] getYData() {
        return trace.getYData();
    }

    protected double[] getYData(double vt) {
        // -1 selects the trace's current data; any other value is passed to the store's getData.
        if (vt == -1) {
            return trace.getYData();
        } else {
            return store.getData(vt);
        }
    }

    protected double[] getXData() {
        return trace.getXData();
    }

    protected int[] getScaledYData() {
        return trace.getScaledYData();
    }

    protected int[] getScaledXData() {
        return trace.getScaledXData();
    }

    public void setStyle(int s) {
        trace.setStyle(s);
    }
    
    public int getStyle() {
        return trace.getStyle();
    }
    
    public void setMarker(int m) {
        trace.setMarker(m);
    }
    
    public int getMarker() {
        return trace.getMarker();
    }
    
    public void setMarkerSize(int size) {
        // A size of zero or below reapplies the trace's current size, leaving it unchanged.
        if (size > 0) {
            trace.setMarkerSize(size);
        } else {
            setMarkerSize(getMarkerSize());
        }
    }
    
    public int getMarkerSize() {
        return trace.getMarkerSize();
    }
    
    public void setMarkerInterval(int interval) {
        // An interval of zero or below reapplies the trace's current interval, leaving it
        // unchanged.
        if (interval > 0) {
            trace.setMarkerInterval(interval);
        } else {
            setMarkerInterval(getMarkerInterval());
        }
    }
    
    public int getMarkerInterval() {
        return trace.getMarkerInterval();
    }
    
    public void setMarkerEdgeColor(Color mec) {
        trace.setMarkerEdgeColor(mec);
    }
    
    public Color getMarkerEdgeColor() {
        return trace.getMarkerEdgeColor();
    }
    
    public void setMarkerFaceColor(Color mfc) {
        trace.setMarkerFaceColor(mfc);
    }
    
    public Color getMarkerFaceColor() {
        return trace.getMarkerFaceColor();
    }
    
    /**
     * The base class ignores the expression, and getExpression returns an empty string.
     */
    public void setExpression(String expression) {
    }
    
    public String getExpression() {
        return "";
    }
}
