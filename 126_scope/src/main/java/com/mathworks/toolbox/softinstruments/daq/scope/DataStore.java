package com.mathworks.toolbox.softinstruments.daq.scope;

import java.util.Vector;

/**
 * Ring buffer of samples with a fixed capacity of maxStoreSize. Once the buffer fills, new samples
 * overwrite the oldest ones, and startTime moves forward so that it always gives the time of the
 * sample at dataStart.
 */
public class DataStore extends DataSource {

    protected double[] data;
    protected double startTime;
    protected double originalStart;
    protected double timePerSample;
    // dataStart is the position in data[] where getting data should
    // start and dataEnd is one past the end position.
    protected int dataStart, dataEnd;
    // maxStoreSize is the maximum size (i.e. datapoints) of the
    // data array
    protected int maxStoreSize;
    protected boolean bufferFilled;

    protected Vector triggerSamples;
    protected Vector triggerTimes;

    public DataStore(double start, double timePerSample, double[] data, int maxStoreSize) {
        super();
        dataStart = 0;
        dataEnd = 0;
        startTime = start;
        originalStart = start;
        this.timePerSample = timePerSample;
        bufferFilled = false;
        this.maxStoreSize = maxStoreSize;

        // The array is allocated before the initial addData, because addData copies into it.
        this.data = new double[maxStoreSize];
        if (data != null) {
            addData(data);
        }
        triggerSamples = new Vector();
        triggerTimes = new Vector();
    }

    public void reset() {
        data = null;
        data = new double[maxStoreSize];
        dataStart = 0;
        dataEnd = 0;
        startTime = originalStart;
        bufferFilled = false;
        triggerSamples = new Vector();
        triggerTimes = new Vector();
    }

    public String toString() {
        return new StringBuffer().append("Size: ").append(maxStoreSize).append(" StartTime: ").append(startTime).append(" DataStart: ").append(dataStart).append(" DataEnd: ").append(dataEnd).toString();
    }

    public void addData(double[] data, double timeStamp) {

        if (data == null) {
            return;
        }
        // The time is mapped to a buffer position relative to dataStart and startTime. A time
        // before startTime is earlier than anything stored.
        int index = time2index(timeStamp);

        if (index < 0 || timeStamp < startTime) {
            // don't add data that comes before the start.
            return;
        }
        // Writing resumes at the timestamp's position instead of at the current end, so any gap or
        // overlap is taken up here.
        dataEnd = index;

        addData(data);
    }

    public void addDataWithTime(double[] data, double timeStamp) {
        if (data == null) {
            return;
        }
        // The trigger is recorded first so that it captures the dataEnd where this block begins.
        // adjustTriggerTimes must run after addData because it depends on the post-wrap dataEnd.
        insertTriggerTime(timeStamp);
        addData(data);
        adjustTriggerTimes();
    }

    public void insertTriggerTime(double timeStamp) {
        triggerSamples.addElement(new Integer(dataEnd));
        triggerTimes.addElement(new Double(timeStamp));
    }

    /**
    * If necessary the triggerSamples/triggerTimes Vectors are adjusted
    * to reflect the new position of the buffer contents.
    */
    public void adjustTriggerTimes() {

        // Trigger positions can only be overwritten after a wrap. With fewer than two triggers,
        // there is no pair to compare.
        if (!bufferFilled) {
            return;
        }
        if (triggerSamples == null || triggerSamples.size() < 2) {
            return;
        }
        int last = ((Integer) triggerSamples.lastElement()).intValue();
        int t0, t1;
        boolean done = true;
        do {
            done = true;
            t0 = ((Integer) triggerSamples.elementAt(0)).intValue();
            t1 = ((Integer) triggerSamples.elementAt(1)).intValue();
            // If dataEnd falls strictly between the first two triggers, the oldest trigger's
            // sample was overwritten. It is moved to dataEnd, which is now the oldest sample, and
            // its time is advanced by the samples skipped. For example, t0=10 and dataEnd=15 add
            // 5*timePerSample.
            if (dataEnd > t0) {
                if (dataEnd < t1) {
                    // origin should be between last trigger (matches t0)
                    // and the current time
                    int diff = dataEnd - t0;
                    triggerSamples.setElementAt(new Integer(dataEnd), 0);
                    double time0 = ((Double) triggerTimes.elementAt(0)).doubleValue();
                    time0 += diff * timePerSample;
                    triggerTimes.setElementAt(new Double(time0), 0);
                } else if (t1 < t0) {
                    triggerSamples.removeElementAt(0);
                    triggerTimes.removeElementAt(0);
                } else if (dataEnd >= t1) {
                    triggerSamples.removeElementAt(0);
                    triggerTimes.removeElementAt(0);
                    done = false;
                }
            } else if (dataEnd == t0) {
                triggerSamples.removeElementAt(0);
                triggerTimes.removeElementAt(0);
            }
        } while (!done && triggerSamples.size() > 1);
    }

    public double getTimeAtSample(int sample) {
        double time = -1;

        // A single trigger is extrapolated linearly in both directions. With no triggers,
        // elementAt(-1) throws.
        if (triggerSamples.size() == 1) {
            int sam0 = ((Integer) triggerSamples.elementAt(0)).intValue();
            time = ((Double) triggerTimes.elementAt(0)).doubleValue() + (sample - sam0) * timePerSample;
            return time;
        }
        int mark = -1;
        for (int i = 0; i < triggerSamples.size() - 1; i++) {
            int sam0 = ((Integer) triggerSamples.elementAt(i)).intValue();
            int sam1 = ((Integer) triggerSamples.elementAt(i + 1)).intValue();
            if (sample >= sam0 && sample < sam1) {
                mark = i;
                break;
            }
        }
        // The sample lies in no forward segment. After a wrap, the search looks for a segment
        // whose end wrapped past the array end (sam1 < sam0). Otherwise it falls back to the last
        // trigger.
        if (mark == -1 && bufferFilled) {
            int offset = 0;
            for (int i = 0; i < triggerSamples.size() - 1; i++) {
                int sam0 = ((Integer) triggerSamples.elementAt(i)).intValue();
                int sam1 = ((Integer) triggerSamples.elementAt(i + 1)).intValue();
                if (sam1 < sam0) {
                    if (sample < sam1 || sample > sam0) {
                        mark = i;
                        offset = sample > sam0 ? sample - sam0 : (maxStoreSize - sam0 + sample);
                    }
                }
            }
            if (mark == -1) {
                mark = triggerSamples.size() - 1;
                offset = sample - ((Integer) triggerSamples.lastElement()).intValue();
            }
            time = ((Double) triggerTimes.elementAt(mark)).doubleValue() + offset * timePerSample;
            return time;
        } else if (mark == -1) {
            mark = triggerSamples.size() - 1;
        }
        int sam0 = ((Integer) triggerSamples.elementAt(mark)).intValue();
        time = ((Double) triggerTimes.elementAt(mark)).doubleValue() + (sample - sam0) * timePerSample;
        return time;
    }

    public Vector getTriggerSamples() {
        return triggerSamples;
    }

    public Vector getTriggerTimes() {
        return triggerTimes;
    }

    public void setTriggerSamples(Vector vec) {
        triggerSamples = null;
        triggerSamples = vec;
    }

    public void setTriggerTimes(Vector vec) {
        triggerTimes = null;
        triggerTimes = vec;
    }

    public double getTimeAtSample(Interval curr, int sample) {
        int index = sample;
        if (curr.start >= 0) {
            // curr.start is converted to a sample count and added to the interval-relative sample.
            index = (int) (curr.start / timePerSample + sample);
        }
        // The result is reduced modulo maxStoreSize. floor also handles negatives. For example,
        // with maxStoreSize=100, 120 gives 20 and -30 gives 70.
        int rem = (int) (Math.floor((double) index / maxStoreSize) * maxStoreSize);
        index -= rem;
        return getTimeAtSample(index);
    }

    /**
    * Returns the positions, relative to the interval start, of the marks
    * placed every <i>index</i> samples within the interval.
    */
    public int[] getLocationOfTriggers(Interval curr, int index) {
        // s is the interval's first sample and u is the first multiple of index at or after s. For
        // example, start=0.25, end=1.0, timePerSample=0.01 and index=30 give s=25, t=100, u=30,
        // three marks, and vec={5,35,65}.
        double s = Math.floor(curr.start / timePerSample);
        double t = curr.end / timePerSample;
        double u = Math.ceil(s / index) * index;
        if (u > t) {
            return null;
        }
        int lengthOfArray = (int) Math.ceil((t - u) / index);
        if (lengthOfArray <= 0) {
            return null;
        }
        int[] vec = new int[lengthOfArray];
        // With a negative start, u is returned unshifted instead of relative to s.
        if (s < 0) {
            vec[0] = (int) u;
        } else {
            vec[0] = (int) (u - s);
        }
        for (int i = 1; i < lengthOfArray; i++) {
            vec[i] = vec[i - 1] + index;
        }
        return vec;
    }

    /**
     * Precondition: both trigger vectors hold at least one element, otherwise lastElement throws.
     */
    public void updateTriggerVectorsForDataWrapOnAdd(int warp) {
        int lastElem = ((Integer) triggerSamples.lastElement()).intValue();
        double lastTimeElem = ((Double) triggerTimes.lastElement()).doubleValue();
        int newSampleComputed = lastElem;
        triggerSamples.setElementAt(new Integer(newSampleComputed), triggerSamples.size() - 1);
        triggerTimes.setElementAt(new Double(lastTimeElem + warp * timePerSample), triggerTimes.size() - 1);
    }

    /**
     * This is the lower level function that places the <i>data</i>
     * in the next memory locations of the data array. The dataEnd
     * pointer marks the location after the last available element.
     * The dataStart pointer is updated when a swap occurs and the
     * table wraps around i.e. the first element to be updated is
     * where start is (just after end) and not the first element in
     * the array. Which is to say that when updating the data table
     * time increases as one visits elements in the array UNTIL the
     * array is full. When the end of the array is reached, the
     * update wraps around to the beginning but the time still increases
     * until the start is hit again at which point the time resets.
     */
    public void addData(double[] newData) {

        int offset = 0;
        int size = newData.length;

        // Input longer than the buffer keeps only its last maxStoreSize samples. offset skips the
        // rest.
        if (size > maxStoreSize) {
            offset = size - maxStoreSize;
            if (triggerSamples != null && !triggerSamples.isEmpty()) {
                updateTriggerVectorsForDataWrapOnAdd(offset);
            }
            size = maxStoreSize;
        }
        // If the block is longer than the space left before the array end, it is split. For
        // example, maxStoreSize=10, dataEnd=8 and size=5 copy 2 samples into 8..9 and 3 into 0..2,
        // leaving dataEnd=3.
        int firstSetSize = maxStoreSize - dataEnd;
        boolean wrap = false;
        if (size > firstSetSize) {
            wrap = true;
        }
        if (wrap) {
            int secondSetSize = size - firstSetSize;
            int movedSize = 0;
            // dataStart is pushed past every overwritten sample, and startTime advances by the
            // same count.
            if (dataStart >= dataEnd && bufferFilled) {
                movedSize = dataEnd + size - dataStart;
                dataStart += movedSize - maxStoreSize;
            } else if (dataStart < secondSetSize) {
                movedSize = secondSetSize - dataStart;
                dataStart += movedSize;
            }
            startTime += movedSize * timePerSample;
            bufferFilled = true;
            // fill in the end of the data array
            System.arraycopy(newData, offset, data, dataEnd, firstSetSize);
            // fill in the beginning of the data array
            System.arraycopy(newData, firstSetSize + offset, data, 0, secondSetSize);
            dataEnd = secondSetSize;
        } else {
            // When overwriting without wrapping, dataStart moves just past the new data. It
            // returns to 0 when it reaches the array end.
            if (dataStart > dataEnd && dataStart < dataEnd + size || bufferFilled) {
                int movedSize = dataEnd + size - dataStart;
                dataStart += movedSize;
                startTime += movedSize * timePerSample;
                if (dataStart == maxStoreSize) {
                    dataStart = 0;
                }
            }
            System.arraycopy(newData, offset, data, dataEnd, size);
            dataEnd += size;
        }

        postDataChangedEvents(this);
    }

    public double[] getIntervalData(Interval range) {
        // Check bounds
        if (range.start < startTime) {
            // non-existent data section
            range.end += startTime - range.start;
            range.start = startTime;
        }
        double actualDataSize = 0;
        // Equal pointers are read as maxStoreSize samples only once the buffer has filled.
        if (dataEnd > dataStart || !bufferFilled) {
            actualDataSize = dataEnd - dataStart;
        } else {
            actualDataSize = maxStoreSize - dataStart + dataEnd;
        }
        double threshold = startTime + actualDataSize * timePerSample;
        if (range.end > threshold) {
            range.end = threshold;
        }
        if (range.start > range.end || actualDataSize == 0) {
            return null;
        }
        return getData(range);
    }

    public double[] getData(double span) {
        return getData(getTimeInterval(span));
    }

    protected Interval getTimeInterval(double span) {
        double actualDataSize = 0;
        if (dataEnd > dataStart) {
            actualDataSize = dataEnd - dataStart;
        } else {
            actualDataSize = maxStoreSize - dataStart + dataEnd;
        }
        // span is a number of samples, not a time, and is capped at what is stored. For example,
        // startTime=2.0, 100 samples, timePerSample=0.01 and span=50 give [2.5, 3.0].
        if (span > actualDataSize) {
            span = actualDataSize;
        }
        double end = startTime + actualDataSize * timePerSample;
        double start = end - span * timePerSample;
        return new Interval(start, end);
    }

    private double[] getData(Interval curr) {
        int tmpMin = time2index(curr.start);
        int tmpMax = time2index(curr.end);
        double[] nData;
        // A range that does not cross the array end is copied in one piece. Otherwise it is copied
        // in two pieces around the end. Equal indices give the whole buffer.
        if (tmpMax > tmpMin) {
            nData = new double[tmpMax - tmpMin];
            System.arraycopy(data, tmpMin, nData, 0, nData.length);
        } else {
            nData = new double[maxStoreSize - tmpMin + tmpMax];
            // If a copy throws, the rest of nData stays zero.
            try {
                System.arraycopy(data, tmpMin, nData, 0, maxStoreSize - tmpMin);
                System.arraycopy(data, 0, nData, maxStoreSize - tmpMin, tmpMax);
            } catch (Exception e) {
            }
        }
        return nData;
    }

    private int time2index(double time) {
        // The cast truncates toward zero. Wrapping is applied only once, so the time must lie
        // within one buffer length after startTime.
        int tmp = (int) ((time - startTime) / timePerSample);
        int index = dataStart + tmp;
        if (index >= maxStoreSize) {
            index -= maxStoreSize;
        }
        return index;
    }

    public void setData(double[] array) {
        // Only the contents are cleared. dataStart, dataEnd, startTime and bufferFilled are kept.
        data = new double[maxStoreSize];
        addData(array);
    }

    public void setData(double[] array, double inputTime) {
        data = new double[maxStoreSize];
        addDataWithTime(array, inputTime);
    }

    public int getNumberAvailable() {
        // Before the first wrap, the samples occupy 0..dataEnd-1.
        if (bufferFilled) {
            return maxStoreSize;
        }
        return dataEnd;
    }

    /**
    * Getter for property data.
    * @return Value of property data.
    */
    public double[] getData() {
        return data;
    }

    /**
    * Getter for property startTime.
    * @return Value of property startTime.
    */
    public double getStartTime() {
        return startTime;
    }

    /**
    * Setter for property startTime.
    * @param startTime New value of property startTime.
    */
    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    /**
    * Setter for property dataEnd.
    * @param dataEnd New value of property dataEnd.
    */
    public void setDataEnd(int dataEnd) {
        this.dataEnd = dataEnd;
    }

    /**
    * Getter for property dataEnd.
    * @return Value of property dataEnd.
    */
    public int getDataEnd() {
        return dataEnd;
    }

    /**
    * Setter for property dataStart.
    * @param dataStart New value of property dataStart.
    */
    public void setDataStart(int dataStart) {
        this.dataStart = dataStart;
    }

    /**
    * Getter for property dataStart.
    * @return Value of property dataStart.
    */
    public int getDataStart() {
        return dataStart;
    }

    /**
    * Getter for property bufferFilled.
    * @return Value of property bufferFilled.
    */
    public boolean isBufferFull() {
        return bufferFilled;
    }

    /**
    * Setter for property bufferFilled.
    * @param bufferFilled New value of property bufferFilled.
    */
    public void setBufferFilled(boolean bufferFilled) {
        this.bufferFilled = bufferFilled;
    }

    /**
    * Setter for property timePerSample.
    * @param timePerSample New value of property timePerSample.
    */
    public void setTimePerSample(double timePerSample) {
        this.timePerSample = timePerSample;
    }

    /**
    * Getter for property timePerSample.
    * @return Value of property timePerSample.
    */
    public double getTimePerSample() {
        return timePerSample;
    }

    public double[] getValue() {
        return null;
    }

    /**
     * Unlike reset, this keeps the trigger vectors.
     */
    public void setSize(int size) {
        dataStart = 0;
        dataEnd = 0;
        bufferFilled = false;
        maxStoreSize = size;
        startTime = originalStart;
        data = new double[maxStoreSize];
    }

    public void delete() {
        data = null;
        triggerSamples = null;
        triggerTimes = null;
    }

}
