package com.mathworks.toolbox.instrument;

import java.util.Vector;

/**
 * Reads, every millisecond, what has arrived for each open object that reads continuously
 * (for example a TCP/IP object with ReadAsyncMode continuous) into the object's input buffer.
 */
public class Poller {

    private static final Vector<AbstractInstrument> instruments = new Vector<AbstractInstrument>();

    private static Thread thread;

    public static synchronized void addInstrument(AbstractInstrument instrument) {
        if (!instruments.contains(instrument))
            instruments.addElement(instrument);
        if (thread == null) {
            thread = new Thread(Poller::poll, "InstrumentPoller");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public static synchronized void removeInstrument(AbstractInstrument instrument) {
        instruments.removeElement(instrument);
    }

    private static void poll() {
        while (true) {
            for (AbstractInstrument instrument : instruments.toArray(new AbstractInstrument[0])) {
                try {
                    if (instrument.okToPollRead())
                        instrument.pollHardware();
                } catch (RuntimeException e) {
                    // one object's failed read leaves the others polled
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
