package com.mathworks.mwswing.binding;

import java.util.HashMap;
import java.util.Map;
import javax.swing.KeyStroke;

/**
 * Holds the key binding of every action that registers itself, by action id and context, with
 * the listener that follows changes to it.
 */
public class KeyBindingRegistry {
    private static final KeyBindingRegistry sInstance = new KeyBindingRegistry();

    private final Map<String, KeyBinding> fBindings = new HashMap<String, KeyBinding>();
    private final Map<String, KeyBindingListener> fListeners = new HashMap<String, KeyBindingListener>();

    public static KeyBindingRegistry getInstance() {
        return sInstance;
    }

    public void register(Object id, String context, KeyStroke stroke, KeyBindingListener listener) {
        register(key(id, context), new KeyBinding(stroke), listener);
    }

    public void register(Object id, String context, KeyStroke[] sequence, KeyBindingListener listener) {
        register(key(id, context), new KeyBinding(sequence), listener);
    }

    private synchronized void register(String key, KeyBinding binding, KeyBindingListener listener) {
        fBindings.put(key, binding);
        fListeners.put(key, listener);
    }

    private static String key(Object id, String context) {
        return context + "/" + id;
    }
}
