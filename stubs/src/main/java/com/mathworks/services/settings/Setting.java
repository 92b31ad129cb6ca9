package com.mathworks.services.settings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host's settings service (com.mathworks.services.settings, in no part): a tree of
 * named settings held in memory for the session. Called members only.
 */
public class Setting<T> {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();
    private static final Map<String, List<SettingListener>> LISTENERS = new ConcurrentHashMap<>();

    private final String fKey;

    static void removeUnder(String path) {
        VALUES.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + '.'));
    }

    public Setting(SettingPath parent, String name) throws SettingNotFoundException {
        if (name == null || name.isEmpty()) {
            throw new SettingNotFoundException("Empty setting name");
        }
        fKey = parent.child(name);
    }

    /**
     * A setting whose values are of the given type. Its factory value, if the host's settings
     * schema has one (here the resource factory.properties beside this class), is read as that type.
     */
    public Setting(SettingPath parent, Class<T> type, String name) throws SettingNotFoundException {
        this(parent, name);
        String factory = FACTORY.getProperty(fKey.substring(1));
        if (factory != null && !VALUES.containsKey(fKey)) {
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
        Object value = VALUES.get(fKey);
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
        VALUES.put(fKey, value);
        SettingChangeEvent event = new SettingChangeEvent(this);
        for (SettingListener listener : LISTENERS.getOrDefault(fKey, List.of())) {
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
    }
}
