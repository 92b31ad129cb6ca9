package com.mathworks.mwswing;

import java.util.EventListener;

/**
 * Told when a component gains or loses the focus the user sees (see AppearanceFocusDispatcher).
 */
public interface AppearanceFocusListener extends EventListener {
    void appearanceFocusGained(AppearanceFocusEvent e);

    void appearanceFocusLost(AppearanceFocusEvent e);
}
