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

    /** @return the binding of the action in the context, or null when it has none */
    public synchronized KeyBinding getBindingFor(Object id, String context) {
        return fBindings.get(key(id, context));
    }

    /**
     * Gives each action the strokes of its binding and tells the action's listener, if it has
     * registered one.
     */
    public void setBindings(KeyBinding[] bindings) {
        for (int i = 0; i < bindings.length; i++) {
            KeyBinding binding = bindings[i];
            String key = key(binding.fActionKey, binding.fContext);
            KeyBinding old;
            KeyBindingListener listener;
            synchronized (this) {
                old = fBindings.put(key, binding);
                listener = fListeners.get(key);
            }
            if (listener != null) {
                listener.keyBindingChanged(binding, old);
            }
        }
    }

    private static String key(Object id, String context) {
        return context + "/" + id;
    }
}
