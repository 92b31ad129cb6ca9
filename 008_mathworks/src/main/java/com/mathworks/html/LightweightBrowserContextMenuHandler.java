/*
 * Registers context-menu actions and a menu builder against a browser component.
 */
package com.mathworks.html;

import java.awt.Component;

public interface LightweightBrowserContextMenuHandler
{
    void registerContextMenuActions(Component browser, HtmlActions htmlActions, HtmlContextMenuBuilder htmlContextMenuBuilder);
}
