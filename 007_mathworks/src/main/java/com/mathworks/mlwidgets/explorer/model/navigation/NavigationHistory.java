package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The folders a view went through: back and forward along them, and the recent folders (newest
 * first, at most the size the setting gives), which are kept in the history setting.
 */
public class NavigationHistory {
    private static final Map<NavigationContext, WeakReference<NavigationHistory>> HISTORIES =
            Collections.synchronizedMap(new WeakHashMap<NavigationContext, WeakReference<NavigationHistory>>());
    private final NavigationContext fContext;
    private final Setting<String[]> fHistorySetting;
    private final Setting<Integer> fSizeSetting;
    private final LinkedList<FileLocation> fBack = new LinkedList<FileLocation>();
    private final LinkedList<FileLocation> fForward = new LinkedList<FileLocation>();
    private final EventListenerList fListeners = new EventListenerList();
    private boolean fMoving;

    public NavigationHistory(NavigationContext context, Setting<String[]> history, Setting<Integer> size) {
        fContext = context;
        fHistorySetting = history;
        fSizeSetting = size;
        HISTORIES.put(context, new WeakReference<NavigationHistory>(this));
        remember(context.getLocation());
        context.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                if (!fMoving) {
                    fBack.push(oldLocation);
                    fForward.clear();
                }
                remember(newLocation);
                fireChange();
            }

            public void searchStarted(SearchCriteria criteria) {
            }

            public void searchEnded() {
            }
        });
    }

    /** The history of the view's context (the last made for it), or null. */
    public static NavigationHistory forContext(NavigationContext context) {
        WeakReference<NavigationHistory> ref = HISTORIES.get(context);
        return ref == null ? null : ref.get();
    }

    public boolean canGoBack() {
        return !fBack.isEmpty();
    }

    public boolean canGoForward() {
        return !fForward.isEmpty();
    }

    public void goBack() throws InvalidLocationException {
        if (canGoBack()) {
            FileLocation target = fBack.pop();
            fForward.push(fContext.getLocation());
            try {
                move(target);
            } catch (InvalidLocationException x) {
                fForward.pop();
                fBack.push(target);
                throw x;
            }
        }
    }

    public void goForward() throws InvalidLocationException {
        if (canGoForward()) {
            FileLocation target = fForward.pop();
            fBack.push(fContext.getLocation());
            try {
                move(target);
            } catch (InvalidLocationException x) {
                fBack.pop();
                fForward.push(target);
                throw x;
            }
        }
    }

    private void move(FileLocation target) throws InvalidLocationException {
        fMoving = true;
        try {
            fContext.setLocation(target);
        } finally {
            fMoving = false;
        }
    }

    /** The folders visited, newest first. */
    public List<FileLocation> getRecentLocations() {
        List<FileLocation> recent = new ArrayList<FileLocation>();
        for (String path : read()) {
            recent.add(new FileLocation(path));
        }
        return recent;
    }

    private String[] read() {
        try {
            return fHistorySetting.get();
        } catch (SettingException x) {
            return new String[0];
        }
    }

    private void remember(FileLocation location) {
        if (location == null) {
            return;
        }
        int size = 20;
        try {
            size = fSizeSetting.get();
        } catch (SettingException x) {
            // no size set: the default
        }
        List<String> paths = new ArrayList<String>();
        paths.add(location.toString());
        for (String path : read()) {
            if (!path.equals(location.toString()) && paths.size() < size) {
                paths.add(path);
            }
        }
        try {
            fHistorySetting.set(paths.toArray(new String[0]));
        } catch (SettingException x) {
            Log.logException(x);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(ChangeListener.class, listener);
    }

    private void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fListeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
