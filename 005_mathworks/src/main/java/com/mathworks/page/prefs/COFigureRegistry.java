package com.mathworks.page.prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whether the figure copy options are applied to a figure (state 1) or not (state 0), one entry
 * per figure handle, with the listeners that show it. The engine tells the registry when a figure
 * goes away or another becomes current.
 */
public class COFigureRegistry {
    private static final Map<Double, COFigureRegistry> sEntries = new HashMap<Double, COFigureRegistry>();

    private final double fFigure;
    private int fState;
    private final List<COListener> fListeners = new ArrayList<COListener>();

    private COFigureRegistry(double figure) {
        fFigure = figure;
    }

    /** The figure's entry, made on first use (state 0). */
    public static synchronized COFigureRegistry CreateCOFigRegEntry(double figure) {
        COFigureRegistry entry = sEntries.get(figure);
        if (entry == null) {
            entry = new COFigureRegistry(figure);
            sEntries.put(figure, entry);
        }
        return entry;
    }

    /** The figure's entry, or null if it has none. */
    public static synchronized COFigureRegistry GetCOFigRegEntry(double figure) {
        return sEntries.get(figure);
    }

    /** Takes the listener off every entry but the one of the figure it shows now. */
    public static synchronized void removeObsoleteListeners(COListener listener) {
        for (COFigureRegistry entry : sEntries.values())
            entry.fListeners.remove(listener);
    }

    /** The engine: the figure was deleted; its entry goes and the listeners hear of the current one. */
    public static void figureRemoved(double figure, double currentFigure) {
        COFigureRegistry entry;
        synchronized (COFigureRegistry.class) {
            entry = sEntries.get(figure);
        }
        if (entry == null)
            return;
        List<COListener> copy;
        synchronized (entry) {
            copy = new ArrayList<COListener>(entry.fListeners);
        }
        for (COListener l : copy)
            l.FigureRemoved(figure, currentFigure);
        synchronized (COFigureRegistry.class) {
            sEntries.remove(figure);
        }
    }

    /** The engine: another figure is current. */
    public static void currentFigureChanged() {
        List<COListener> all = new ArrayList<COListener>();
        synchronized (COFigureRegistry.class) {
            for (COFigureRegistry entry : sEntries.values())
                for (COListener l : entry.fListeners)
                    if (!all.contains(l))
                        all.add(l);
        }
        for (COListener l : all)
            l.CurrentFigureChanged();
    }

    public double getFigure() {
        return fFigure;
    }

    public synchronized int getState() {
        return fState;
    }

    public synchronized void addCOFigRegListener(COListener listener) {
        if (!fListeners.contains(listener))
            fListeners.add(listener);
    }

    public synchronized void removeCOFigRegListener(COListener listener) {
        fListeners.remove(listener);
    }

    /** The options were applied (1) or the figure restored (2): the state changes and is told. */
    public void COFigRegTrigger(int action) {
        List<COListener> listeners;
        int state;
        synchronized (this) {
            fState = action == 1 ? 1 : 0;
            state = fState;
            listeners = new ArrayList<COListener>(fListeners);
        }
        for (COListener l : listeners)
            l.COChanged(state);
    }
}
