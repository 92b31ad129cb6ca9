package com.mathworks.toolbox.coder.app;

/**
 * Listener for {@link PopupBar} state changes.
 */
public interface PopupBarListener {
    /**
     * The "will" methods fire before animating. The other two fire when the animation completes.
     */
    void popupBarWillExtend(PopupBar popupBar);

    void popupBarWillCollapse(PopupBar popupBar);

    void popupBarExtended(PopupBar popupBar);

    void popupBarCollapsed(PopupBar popupBar);
}
