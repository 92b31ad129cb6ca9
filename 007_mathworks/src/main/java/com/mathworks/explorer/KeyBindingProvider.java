package com.mathworks.explorer;

import javax.swing.JComponent;

/** An action provider that also binds keys to its actions on the file browser's table. */
public interface KeyBindingProvider {
    /** @param condition the input map to bind in, as {@link JComponent#getInputMap(int)} takes */
    void installKeyBindings(JComponent component, int condition);
}
