/*
 * Implements every PopupBarListener callback as a no-op, so a subclass overrides only the
 * notifications it needs.
 */
package com.mathworks.toolbox.coder.app;

/**
 * Trivial Popupbar notifications.
 */
public class PopupBarAdapter implements PopupBarListener {
    public PopupBarAdapter() { }

    public void popupBarWillExtend(final PopupBar popupBar) { }

    public void popupBarWillCollapse(final PopupBar popupBar) { }

    public void popupBarExtended(final PopupBar popupBar) { }

    public void popupBarCollapsed(final PopupBar popupBar) { }
}
