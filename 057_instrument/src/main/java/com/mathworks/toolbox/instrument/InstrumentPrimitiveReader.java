package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.instrument.events.ICEvent;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Base of the interface objects that read on request, a given number of values at a time, from
 * hardware that keeps no stream (I2C): the conversion of the bytes read into values of the
 * precision asked for (0 uchar, 1 short, 2 int, 3 float, 4 double, 5 char) in the object's byte
 * order, and the object's timer.
 */
public abstract class InstrumentPrimitiveReader extends AbstractInstrument implements ActionListener {

    /** The values in the first count bytes of the data: an array of the precision's type, or text. */
    protected Object convertBinaryData(byte[] data, int precision, int count) {
        return BinarySwapBytes.toValues(data, precision, Math.min(count, data.length) / DATASIZE[precision], byteOrder == 1);
    }

    protected void createTimer() {
        timer = new Timer((int) (timerPeriod * 1000), this, 1, Thread.NORM_PRIORITY, type + "Timer");
        timer.start();
        wasTimerStarted = true;
    }

    public void actionPerformed(ActionEvent e) {
        eventTime = Calendar.getInstance();
        if (timerFcn != ACTION)
            executeEvent(6, "Timer", eventTime, new ICEvent("Timer", constructClockVector(eventTime)));
    }
}
