/*
 * A trace that draws a stored reference series over whatever window the display currently covers.
 * It reads the store again whenever the data or the visible interval changes.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

public class ReferenceTrace extends Trace {
    public ReferenceTrace(int size, String name) {
        super(size, name);
    }

    public void dataChanged(DataSource source) {
        try {
            // The store is kept even when no display is attached, so a later interval change has
            // data to read.
            this.store = (DataStore) source;

            if (this.display == null) return;
            this.displayInterval = this.display.getNormalizedDisplayInterval();
            this.actualInterval.start = this.displayInterval.start;
            this.actualInterval.end = this.displayInterval.end;
            setYData(((DataStore) source).getIntervalData(this.actualInterval));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The interval argument is not used; the window is read again from the display.
     */
    public void intervalChanged(Interval interval) {
        if (this.store == null) return;
        this.displayInterval = this.display.getNormalizedDisplayInterval();
        this.actualInterval.start = this.displayInterval.start;
        this.actualInterval.end = this.displayInterval.end;
        setYData(this.store.getIntervalData(this.actualInterval));
    }
}
