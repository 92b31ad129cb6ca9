package com.mathworks.toolbox.instrument.objectbrowser;

import com.mathworks.toolbox.instrument.Instrument;

import java.util.Vector;

/**
 * One object browser's link to the listeners of all browsers: it selects in its browser and
 * tells every listener, naming itself, what its browser selected.
 */
public class InstrumentObjectBrowserClient {

    private static final Vector<InstrumentObjectBrowserListener> listeners =
        new Vector<InstrumentObjectBrowserListener>();

    private InstrumentObjectBrowserPanel panel;

    InstrumentObjectBrowserClient(InstrumentObjectBrowserPanel panel) {
        this.panel = panel;
    }

    public static void addInstrumentObjectBrowserListener(InstrumentObjectBrowserListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public static void removeInstrumentObjectBrowserListener(InstrumentObjectBrowserListener listener) {
        listeners.removeElement(listener);
    }

    public void selectInstrument(Instrument instrument) {
        if (panel != null)
            panel.select(instrument);
    }

    void fireSelected(Instrument instrument) {
        for (InstrumentObjectBrowserListener l : listeners.toArray(new InstrumentObjectBrowserListener[0]))
            l.selectedObjectUpdated(instrument, this);
    }

    public void cleanup() {
        if (panel != null)
            Instrument.removeInstrumentObjectListener(panel);
        panel = null;
    }
}
