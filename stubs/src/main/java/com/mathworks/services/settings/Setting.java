package com.mathworks.services.settings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host's settings service (com.mathworks.services.settings, in no part): a tree of
 * named settings. A value of the types the callers set (text, logical, whole number, list of texts)
 * is kept in the host's preference store (Prefs, its file program.prf) under "Setting" and the
 * setting's path, so a new session reads it back. Called members only.
 */
public class Setting<T> {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();
    private static final Map<String, List<SettingListener>> LISTENERS = new ConcurrentHashMap<>();

    /** Nodes added by name; a node also stands wherever a setting or node lies below it. */
    private static final java.util.Set<String> NODES = ConcurrentHashMap.newKeySet();
    /** Listeners of a node's whole subtree, by the node's path. */
    private static final Map<String, List<SettingListener>> TREE_LISTENERS = new ConcurrentHashMap<>();

    private final String fKey;
    private final SettingPath fParent;
    private final String fName;

    static void removeUnder(String path) {
        VALUES.keySet().removeIf(key -> (key.equals(path) || key.startsWith(path + '.')) && unstore(key));
    }

    /** The preference key under which the setting's value is kept. */
    private static String prefKey(String key) {
        return "Setting" + key;
    }

    private static boolean unstore(String key) {
        com.mathworks.services.Prefs.remove(prefKey(key));
        return true;
    }

    /** The kept form of a value (its type's letter, then the value), or null for another type. */
    private static String encode(Object value) {
        if (value instanceof String[]) {
            return "A" + String.join("\u0001", (String[]) value);
        }
        return value instanceof Boolean ? "B" + value : value instanceof Integer ? "I" + value
                : value instanceof String ? "S" + value : null;
    }

    private static Object decode(String kept) {
        String text = kept.substring(1);
        switch (kept.charAt(0)) {
            case 'A': return text.isEmpty() ? new String[0] : text.split("\u0001", -1);
            case 'B': return Boolean.valueOf(text);
            case 'I': return Integer.valueOf(text);
            default: return text;
        }
    }

    /** The value: the one kept in the preference store where it holds one, else the one set here. */
    private static Object value(String key) {
        Object kept = com.mathworks.services.Prefs.getPref(prefKey(key));
        Object value = VALUES.get(key);
        if (kept != null && !kept.equals(encode(value))) {
            value = decode((String) kept);
            VALUES.put(key, value);
        }
        return value;
    }

    private static void put(String key, Object value) {
        VALUES.put(key, value);
        if (encode(value) != null) {
            com.mathworks.services.Prefs.setStringPref(prefKey(key), encode(value));
        }
    }

    public Setting(SettingPath parent, String name) throws SettingNotFoundException {
        if (name == null || name.isEmpty()) {
            throw new SettingNotFoundException("Empty setting name");
        }
        fKey = parent.child(name);
        fParent = parent;
        fName = name;
    }

    static java.util.Set<String> childNames(String path) {
        java.util.Set<String> names = new java.util.TreeSet<>();
        String prefix = path + '.';
        for (String key : allKeys()) {
            if (key.startsWith(prefix)) {
                String rest = key.substring(prefix.length());
                int dot = rest.indexOf('.');
                names.add(dot < 0 ? rest : rest.substring(0, dot));
            }
        }
        return names;
    }

    static boolean isNode(String path) {
        if (NODES.contains(path)) {
            return true;
        }
        for (String key : allKeys()) {
            if (key.startsWith(path + '.')) {
                return true;
            }
        }
        return false;
    }

    private static java.util.Set<String> allKeys() {
        java.util.Set<String> keys = new java.util.HashSet<>(VALUES.keySet());
        keys.addAll(NODES);
        return keys;
    }

    static void addNode(SettingPath parent, String name) {
        if (NODES.add(parent.child(name))) {
            fire(parent, name);
        }
    }

    static void add(SettingPath parent, String name, Object value) {
        put(parent.child(name), value);
        fire(parent, name);
    }

    static void addTreeListener(String path, SettingListener listener) {
        TREE_LISTENERS.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Tells the listeners of the parent node and of each node above it. */
    private static void fire(SettingPath parent, String name) {
        SettingChangeEvent event = new SettingChangeEvent(parent, parent, name);
        for (SettingListener listener : treeListeners(parent)) {
            listener.settingAdded(event);
        }
    }

    private static List<SettingListener> treeListeners(SettingPath parent) {
        List<SettingListener> listeners = new java.util.ArrayList<>();
        String path = parent.child("x");
        while (path.lastIndexOf('.') >= 0) {
            path = path.substring(0, path.lastIndexOf('.'));
            listeners.addAll(TREE_LISTENERS.getOrDefault(path, List.of()));
        }
        return listeners;
    }

    /** Values of every level share one store here: a setting is set at a level when it holds a value. */
    public boolean isSet(SettingLevel level) throws SettingNotFoundException {
        return value(fKey) != null;
    }

    /**
     * A setting whose values are of the given type. Its factory value, if the host's settings
     * schema has one (here the resource factory.properties beside this class), is read as that type.
     */
    public Setting(SettingPath parent, Class<T> type, String name) throws SettingNotFoundException {
        this(parent, name);
        String factory = FACTORY.getProperty(fKey.substring(1));
        if (factory != null && value(fKey) == null) {
            Object value = type == Integer.class ? Integer.valueOf(factory)
                    : type == Boolean.class ? Boolean.valueOf(factory) : factory;
            VALUES.putIfAbsent(fKey, value);
        }
    }

    private static final java.util.Properties FACTORY = new java.util.Properties();

    static {
        try (java.io.InputStream in = Setting.class.getResourceAsStream("factory.properties")) {
            if (in != null) {
                FACTORY.load(in);
            }
        } catch (java.io.IOException x) {
            throw new java.io.UncheckedIOException(x);
        }
    }

    /** The value last set; a setting that was never set is not found. */
    @SuppressWarnings("unchecked")
    public T get() throws SettingNotFoundException, SettingTypeException {
        Object value = value(fKey);
        if (value == null) {
            throw new SettingNotFoundException("No value for setting " + fKey);
        }
        try {
            return (T) value;
        } catch (ClassCastException e) {
            throw new SettingTypeException(e.getMessage());
        }
    }

    public void set(T value) throws SettingValidationException, SettingNotFoundException, SettingTypeException, SettingAccessException {
        if (value == null) {
            throw new SettingValidationException("A setting cannot be set to null: " + fKey);
        }
        put(fKey, value);
        SettingChangeEvent event = new SettingChangeEvent(this, fParent, fName);
        for (SettingListener listener : LISTENERS.getOrDefault(fKey, List.of())) {
            listener.settingChanged(event);
        }
        for (SettingListener listener : treeListeners(fParent)) {
            listener.settingChanged(event);
        }
    }

    public void addListener(SettingListener listener) throws SettingNotFoundException {
        LISTENERS.computeIfAbsent(fKey, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeListener(SettingListener listener) throws SettingNotFoundException {
        LISTENERS.getOrDefault(fKey, new CopyOnWriteArrayList<>()).remove(listener);
    }

    /** Values of every level share one store here: the value of any level is the value set. */
    public T get(SettingLevel level) throws SettingNotFoundException, SettingTypeException {
        return get();
    }

    /** Values of every level share one store here: the level is accepted as given. */
    public void set(T value, SettingLevel level) throws SettingValidationException, SettingNotFoundException, SettingTypeException, SettingAccessException {
        set(value);
    }

    public void unset(SettingLevel level) throws SettingNotFoundException, SettingAccessException {
        VALUES.remove(fKey);
        unstore(fKey);
    }
}
