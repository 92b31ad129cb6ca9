/*
 * Implements a scope channel whose samples MATLAB computes from an expression over other channels.
 * At construction, and on setExpression or setEnabled(true), it scans the channel set for names
 * used in the expression and listens to each matching channel's data store. Each data change hands
 * the channel to Matlab.whenMatlabReady. run then calls mathforsoftscope with the expression and
 * each source's Y data, and writes the result into this channel's own store with trigger data
 * copied from the first source. A failed calculation disables the channel, and the error is
 * reported once, on the next data change.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.util.Vector;

public class MathChannel extends Channel implements DataChangedListener, Runnable {
    private static final String ERROR_OCURRED = "Error occurred while calculating the value for channel: ";
    private String expression;
    private Vector channels;
    private boolean enabled=true;
    private boolean errorHasBeenShown=false;
    private String errorMessage="";
    private DataStore channelStore;
    /**
     * Starts true, so setScopeDisplay adds no listeners until removeListeners has cleared it; the
     * first registration happens in addToDisplay or setupForMathChannelCalculation.
     */
    private boolean listenersHaveBeenAdded=true;

    public MathChannel(ChannelSet channelSet,String name,String expression) {
        super(channelSet);

        this.name=name;
        this.expression=expression;
        this.enabled=true;

        findEquationChannels();
        addTrace();
        addStore();

        store.addDataChangedListener(trace);

        // An expression that names no channel leaves this channel disabled, so dataChanged reports
        // an error once instead of calculating.
        if (channels.size() == 0) {
            TMStringUtil.error("Invalid Expression", "No channels were found in the Expression.");
             enabled = false;
             return;
        }
    }


    public void addToDisplay(ScopeDisplay display) {
        this.display=display;
        if (this.display != null) {
            this.display.add(trace);
        }
        // Listeners and store configuration come after the trace is on the display, and
        // dataChanged(null) then requests a first calculation without waiting for new source data.
        addListeners();
        configureStore();
        dataChanged(null);
    }

    public void setScopeDisplay(ScopeDisplay scopeDisplay) {
        super.setScopeDisplay(scopeDisplay);
        if (!listenersHaveBeenAdded) addListeners();
        dataChanged(null);
    }

    public void removeFromDisplay() {
      if (this.display != null) this.setScopeDisplay(null);
      removeListeners();
    }

    public void delete(DataChangedListener dataChangedListener) {
      super.delete();
      removeListeners();
        this.channels = null;
    }

    private void findEquationChannels() {
        channels = new Vector();
        Vector allChannels = channelSet.getAllAddedChannels();
        Channel chan;
        for (int i = 0; i < allChannels.size(); i++) {
            chan = (Channel) allChannels.elementAt(i);
            // The name must appear as a whole word, so "ch1" does not match an expression that
            // uses only "ch10".
            if (containsName(expression, chan.getName())) { // The expression contains this channel.
                // When the expression names this channel itself, scanning stops with the list
                // possibly incomplete and the channel disabled; setupForMathChannelCalculation
                // reports this case.
                if (chan == this) {
                    enabled = false;
                    return;  // A channel cannot be one of the expression contains.
                }
                // Add this channel to our list.
                channels.addElement(chan);
            }
        }
    }

    /**
     * Walks every occurrence of the name and accepts one bounded by text edges or non-name
     * characters. For "ch10+ch1" and "ch1", the hit at 0 fails because '1' follows it, and the hit
     * at 5 passes with '+' before it and the text end after it. An empty name matches any text.
     */
    private boolean containsName(String text, String channelName) {
        if (channelName.length() == 0) return true;
        int from = text.indexOf(channelName);
        while (from != -1) {
            int end = from + channelName.length();
            boolean startOk = from == 0 || !isNameChar(text.charAt(from - 1));
            boolean endOk = end == text.length() || !isNameChar(text.charAt(end));
            if (startOk && endOk) return true;
            from = text.indexOf(channelName, from + 1);
        }
        return false;
    }

    private boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private void addListeners() {

        if (channels == null) return;
        if (channels.size() == 0) return;
        for (int i = 0; i < channels.size(); ++i) {
            ((Channel) channels.elementAt(i)).getDataStore().addDataChangedListener(this);
        }

        // The first source's store supplies the timing and trigger information that configureStore
        // and run copy.
        channelStore=((Channel) channels.elementAt(0)).getDataStore();

        listenersHaveBeenAdded=true;

    }

    private void removeListeners() {

        if (channels == null) return;
        if (channels.size() == 0) return;
        for (int i = 0; i < channels.size(); ++i) {
            ((Channel) channels.elementAt(i)).getDataStore().removeDataChangedListener(this);
        }

        listenersHaveBeenAdded=false;

    }


    public void dataChanged(DataSource source) {
        if (!enabled) {
          if (!errorHasBeenShown) {
            TMStringUtil.error("Invalid Expression", ERROR_OCURRED + name + "." + TMStringUtil.LINESEP + errorMessage);
            errorHasBeenShown=true;
          }
          return;
        }

            // The calculation is deferred to run rather than done inside this call.
            Matlab.whenMatlabReady(this);
    }


    public void run() {

       try {

            // The arguments are the expression followed by one name and Y-data pair per source, so
            // two sources give [expr, name1, data1, name2, data2], length 5.
            Object[] args = new Object[(channels.size() * 2)+1];
            args[0] = expression;
            for (int j = 0; j < channels.size(); ++j) {
                Channel curChannel = (Channel) channels.elementAt(j);
                args[1 + (j * 2)] = curChannel.getName();
                args[2 + (j * 2)] = curChannel.getTrace().getYData();
            }

            if (!okToCalculate(args)) return;
            // The display start is read before the MATLAB call and is passed to addData together
            // with the result.
            double start = ScopeDisplay.getStaticDisplayInterval().start;

            Object result = Matlab.mtFeval("mathforsoftscope", args,1);
            if (result == null) return;
            double[] dataToAdd = (double[])result;

            if (dataToAdd.length == 0) return;
            if (store == null) return;
            store.addData(dataToAdd,start);
            store.setTriggerSamples(channelStore.getTriggerSamples());
            store.setTriggerTimes(channelStore.getTriggerTimes());

        }
        catch (Exception e) {
          // Any exception, including a result that is not a double[], disables the channel and
          // resets errorHasBeenShown so the next dataChanged shows this message once.
          enabled=false;
          errorHasBeenShown=false;
          errorMessage=e.getMessage();
        }


    }


    /**
     * Data sits at even indices from 2. A single source needs only non-null data. With several,
     * all must be non-null and the same length as the first, so lengths 100, 100 and 99 return
     * false.
     */
    private boolean okToCalculate(Object[] args) {
        if (args.length <= 3) {
            if (args[2] == null) return false;
            return true;
        }
        if (args[2] == null) return false;
        int length = ((double[]) args[2]).length;
        for (int j = 2; j < args.length;j+=2) {
            if (args[j] == null) return false;
            if (((double[]) args[j]).length != length) return false;
        }
        return true;
    }

    public void configureStore() {

        // Before addListeners has run there is no source store, and nothing is copied.
        if (channelStore != null) {
            DataStore dataStore = this.getDataStore();
            dataStore.setBufferFilled(channelStore.isBufferFull());
            dataStore.setStartTime(channelStore.getStartTime());
            dataStore.setDataEnd(channelStore.getDataEnd());
            dataStore.setDataStart(channelStore.getDataStart());
        }

    }


    public void setExpression(String expression) {
      enabled=true;
      errorHasBeenShown=false;
      this.expression=expression;
      setupForMathChannelCalculation();
    }

    public String getExpression() {
      return expression;
    }

    public void setEnabled(boolean enabled) {
      this.enabled=enabled;
      if (this.enabled==true) setupForMathChannelCalculation();
    }

    public boolean getEnabled() {
      return this.enabled;
    }


    private void setupForMathChannelCalculation() {
        removeListeners();
        this.channels = null;
        findEquationChannels();


        // Callers set enabled to true before this call, so false here can only come from the
        // self-reference check in findEquationChannels.
        if (!enabled) {
          TMStringUtil.error("Invalid Expression", "One of the channels in Expression cannot be itself.");
          return;
        }

        if (channels.size() == 0 ) {
            TMStringUtil.error("Invalid Expression", "No channels were found in the Expression.");
            enabled = false;
            return;
        }

        addListeners();
        configureStore();
        dataChanged(null);

    }

    public String getDescription() {
        return expression;
    }

    public String getType() {
        return "Math";
    }


}
