package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.KeyStroke;

/**
 * The keys bound to one action in one context. Each entry of the stroke list is a single
 * KeyStroke or a List of KeyStrokes typed in sequence; an empty list means the action is unbound.
 */
public class KeyBinding {
    public List fStrokeList = new ArrayList();

    /** The action bound and its context; null for a binding built from strokes alone. */
    public Object fActionKey;
    public String fContext;

    public KeyBinding(Object actionKey, String context) {
        fActionKey = actionKey;
        fContext = context;
    }

    public KeyBinding(KeyStroke stroke) {
        if (stroke != null) {
            fStrokeList.add(stroke);
        }
    }

    public KeyBinding(KeyStroke[] sequence) {
        if (sequence != null) {
            fStrokeList.add(new ArrayList(Arrays.asList(sequence)));
        }
    }

    public boolean contains(KeyStroke stroke) {
        return fStrokeList.contains(stroke);
    }

    public boolean contains(KeyStroke[] sequence) {
        return fStrokeList.contains(Arrays.asList(sequence));
    }
}
