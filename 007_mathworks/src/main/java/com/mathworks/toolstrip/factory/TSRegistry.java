package com.mathworks.toolstrip.factory;

import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tool sets available to every toolstrip of the program, by name; listeners hear each change.
 */
public class TSRegistry {
    public interface Listener extends EventListener {
        void registryUpdated(UpdateEvent event);
    }

    public static class UpdateEvent extends EventObject {
        private final TSToolSet fToolSet;
        private final boolean fAdded;

        public UpdateEvent(TSRegistry source, TSToolSet toolSet, boolean added) {
            super(source);
            fToolSet = toolSet;
            fAdded = added;
        }

        public TSToolSet getToolSet() {
            return fToolSet;
        }

        public boolean isAdded() {
            return fAdded;
        }
    }

    private final Map<String, TSToolSet> fToolSets = new LinkedHashMap<String, TSToolSet>();
    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public void addToolSet(TSToolSet toolSet) {
        synchronized (this) {
            fToolSets.put(toolSet.getName(), toolSet);
        }
        fire(new UpdateEvent(this, toolSet, true));
    }

    public void removeToolSet(TSToolSet toolSet) {
        synchronized (this) {
            if (fToolSets.remove(toolSet.getName()) == null) {
                return;
            }
        }
        fire(new UpdateEvent(this, toolSet, false));
    }

    /** Adds a tool set of the given contents. */
    public void addToolSetContents(TSToolSetContents contents) {
        addToolSet(new TSToolSet(contents));
    }

    /** Names a tab context (a group of the desktop, with its title) that tools may target. */
    public synchronized void addTabContext(String name, String title) {
        fTabContexts.put(name, title);
    }

    public synchronized void removeTabContext(String name) {
        fTabContexts.remove(name);
    }

    private final Map<String, String> fTabContexts = new LinkedHashMap<String, String>();

    private final List<TSTabConfiguration> fTabConfigurations = new CopyOnWriteArrayList<TSTabConfiguration>();

    /** Adds the layout of a tab (or of sections for the tab it contributes to) whose tools may be offered. */
    public void addTabConfiguration(TSTabConfiguration configuration) {
        fTabConfigurations.add(configuration);
    }

    public List<TSTabConfiguration> getTabConfigurations() {
        return Collections.unmodifiableList(fTabConfigurations);
    }

    public synchronized Map<String, TSToolSet> getToolSetMap() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, TSToolSet>(fToolSets));
    }

    /** The tool set of that name, or null. */
    public synchronized TSToolSet getToolSet(String toolSetName) {
        return getToolSetMap().get(toolSetName);
    }

    /** The contents of the tool set of that name, or null. */
    public synchronized TSToolSetContents getToolSetContents(String toolSetName) {
        TSToolSet toolSet = fToolSets.get(toolSetName);
        return toolSet == null ? null : toolSet.getContents();
    }

    public void addListener(Listener listener) {
        fListeners.add(listener);
    }

    /**
     * Adds a listener that hears, on the event dispatch thread, the last update of each burst of
     * updates.
     */
    public void addCoalescingListener(final Listener listener) {
        fListeners.add(new Coalescing(listener));
    }

    public void removeListener(Listener listener) {
        for (Listener l : fListeners) {
            if (l == listener || (l instanceof Coalescing && ((Coalescing) l).fListener == listener)) {
                fListeners.remove(l);
            }
        }
    }

    private static final class Coalescing implements Listener {
        private final Listener fListener;
        private UpdateEvent fPending;

        Coalescing(Listener listener) {
            fListener = listener;
        }

        @Override
        public synchronized void registryUpdated(UpdateEvent event) {
            boolean post = fPending == null;
            fPending = event;
            if (post) {
                javax.swing.SwingUtilities.invokeLater(() -> {
                    UpdateEvent last;
                    synchronized (Coalescing.this) {
                        last = fPending;
                        fPending = null;
                    }
                    fListener.registryUpdated(last);
                });
            }
        }
    }

    private void fire(UpdateEvent event) {
        for (Listener listener : fListeners) {
            listener.registryUpdated(event);
        }
    }
}
