package com.mathworks.toolbox.matlab.matlabwindowjava;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.cef.browser.CefBrowser;

/**
 * Follows the focus of a web component's browser: which components are browsers, and whether the
 * browser's last focus loss was temporary (so that a deferred focus request may take focus back).
 */
class CEFBrowserFocusManager implements FocusListener {

    private static final Set<Component> BROWSER_COMPONENTS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Component, Boolean>()));

    private volatile boolean fFocusLossTemporary = false;

    private CEFBrowserFocusManager() {
    }

    static CEFBrowserFocusManager install(final CEFWebComponent webComponent) {
        final CEFBrowserFocusManager manager = new CEFBrowserFocusManager();
        final Component component = webComponent.getComponent();
        BROWSER_COMPONENTS.add(component);
        component.addFocusListener(manager);
        return manager;
    }

    static void uninstall(final CefBrowser browser, final CEFBrowserFocusManager manager) {
        final Component component = browser.getUIComponent();
        BROWSER_COMPONENTS.remove(component);
        if (manager != null) {
            component.removeFocusListener(manager);
        }
    }

    static boolean isBrowserComponent(final Component component) {
        return component != null && BROWSER_COMPONENTS.contains(component);
    }

    boolean wasFocusLossTemporary() {
        return fFocusLossTemporary;
    }

    void clearTemporaryFocusLoss() {
        fFocusLossTemporary = false;
    }

    @Override
    public void focusGained(final FocusEvent event) {
        fFocusLossTemporary = false;
    }

    @Override
    public void focusLost(final FocusEvent event) {
        fFocusLossTemporary = event.isTemporary();
    }
}
