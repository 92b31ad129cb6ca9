/*
 * Adds a component as a message bar and removes it again.
 */
package com.mathworks.html;

import java.awt.Component;

public interface FindPanelGuiHolder {
    public void addMessageBar(Component component);
    public void removeMessageBar();
}
