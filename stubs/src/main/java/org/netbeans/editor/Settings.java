package org.netbeans.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the early NetBeans editor library's Settings: a registry of named values per kit
 * class. The map of a kit class starts as a copy of its superclass's map; then every initializer is
 * asked to fill it for exactly that class; values set with setValue go on top.
 */
public class Settings {

    public static final int CORE_LEVEL = 0;
    public static final int SYSTEM_LEVEL = 1;
    public static final int EXTENSION_LEVEL = 2;
    public static final int OPTION_LEVEL = 3;
    public static final int USER_LEVEL = 4;

    /** Fills the settings map of a kit class. */
    public interface Initializer {
        String getName();
        void updateSettingsMap(Class kitClass, Map settingsMap);
    }

    public static abstract class AbstractInitializer implements Initializer {
        private final String name;

        public AbstractInitializer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return getName();
        }
    }

    /** A value computed when it is read. */
    public interface Evaluator {
        Object getValue(Class kitClass, String settingName);
    }

    private static final List<Initializer>[] initializers = newLevels();
    private static final Map<Class, Map<String, Object>> userValues = new HashMap<Class, Map<String, Object>>();
    private static final Map<Class, Map<String, Object>> cache = new HashMap<Class, Map<String, Object>>();
    private static final List<SettingsChangeListener> listeners = new ArrayList<SettingsChangeListener>();

    @SuppressWarnings("unchecked")
    private static List<Initializer>[] newLevels() {
        List<Initializer>[] l = new List[USER_LEVEL + 1];
        for (int i = 0; i < l.length; i++) l[i] = new ArrayList<Initializer>();
        return l;
    }

    private Settings() {
    }

    public static void addInitializer(Initializer i) {
        addInitializer(i, SYSTEM_LEVEL);
    }

    public static void addInitializer(Initializer i, int level) {
        synchronized (Settings.class) {
            removeInitializer(i.getName());
            initializers[Math.max(0, Math.min(USER_LEVEL, level))].add(i);
            cache.clear();
        }
        fireSettingsChange(null, null, null, null);
    }

    public static void removeInitializer(String name) {
        synchronized (Settings.class) {
            for (List<Initializer> l : initializers) {
                for (int i = l.size() - 1; i >= 0; i--) {
                    if (l.get(i).getName() != null && l.get(i).getName().equals(name)) l.remove(i);
                }
            }
            cache.clear();
        }
    }

    /** Drops computed maps, so the initializers fill them again. */
    public static void reset() {
        synchronized (Settings.class) {
            cache.clear();
        }
        fireSettingsChange(null, null, null, null);
    }

    private static synchronized Map<String, Object> getMap(Class kitClass) {
        Map<String, Object> m = cache.get(kitClass);
        if (m == null) {
            m = new HashMap<String, Object>();
            Class sup = (kitClass == null) ? null : kitClass.getSuperclass();
            if (kitClass != null) {
                m.putAll(getMap(sup));
            }
            // in the cache already, so an initializer reading settings of this class gets the map so far
            cache.put(kitClass, m);
            for (List<Initializer> l : initializers) {
                for (Initializer i : new ArrayList<Initializer>(l)) {
                    try {
                        i.updateSettingsMap(kitClass, m);
                    } catch (RuntimeException e) {
                        System.err.println("Settings initializer " + i.getName() + " failed: " + e);
                        Utilities.annotateLoggable(e);
                    }
                }
            }
            Map<String, Object> u = userValues.get(kitClass);
            if (u != null) m.putAll(u);
        }
        return m;
    }

    public static Object getValue(Class kitClass, String settingName) {
        return getValue(kitClass, settingName, true);
    }

    public static Object getValue(Class kitClass, String settingName, boolean evaluateEvaluators) {
        Object v;
        synchronized (Settings.class) {
            v = getMap(kitClass).get(settingName);
        }
        if (evaluateEvaluators && v instanceof Evaluator) {
            v = ((Evaluator) v).getValue(kitClass, settingName);
        }
        return v;
    }

    public static void setValue(Class kitClass, String settingName, Object newValue) {
        Object old;
        synchronized (Settings.class) {
            old = getMap(kitClass).get(settingName);
            Map<String, Object> u = userValues.get(kitClass);
            if (u == null) {
                u = new HashMap<String, Object>();
                userValues.put(kitClass, u);
            }
            u.put(settingName, newValue);
            // subclasses copied the old value: compute them again
            for (Class c : new ArrayList<Class>(cache.keySet())) {
                if (c != null && kitClass != null && kitClass.isAssignableFrom(c) && c != kitClass) cache.remove(c);
                if (kitClass == null) cache.remove(c);
            }
            Map<String, Object> m = cache.get(kitClass);
            if (m != null) m.put(settingName, newValue);
        }
        fireSettingsChange(kitClass, settingName, old, newValue);
    }

    public static void addSettingsChangeListener(SettingsChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public static void removeSettingsChangeListener(SettingsChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    private static void fireSettingsChange(Class kitClass, String settingName, Object oldValue, Object newValue) {
        SettingsChangeListener[] ls;
        synchronized (listeners) {
            ls = listeners.toArray(new SettingsChangeListener[0]);
        }
        SettingsChangeEvent evt = new SettingsChangeEvent(Settings.class, kitClass, settingName, oldValue, newValue);
        for (SettingsChangeListener l : ls) {
            l.settingsChange(evt);
        }
    }
}
