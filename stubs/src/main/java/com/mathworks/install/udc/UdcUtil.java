package com.mathworks.install.udc;

/**
 * Stand-in for the host's install library's usage-data collection (not in any part, no registry):
 * the installer pages ask it whether to offer the opt-in and record the user's choice. Nothing is
 * collected or sent; the choice is only held.
 */
public final class UdcUtil {
    private static final UdcUtil INSTANCE = new UdcUtil();

    private boolean selected;

    private UdcUtil() {
    }

    public static UdcUtil getInstance() {
        return INSTANCE;
    }

    /** The opt-in is offered. */
    public boolean isDduxEnabled() {
        return true;
    }

    /** The user may change the choice. */
    public boolean isSelectable() {
        return true;
    }

    /** No service is asked, so the opt-in starts unchecked. */
    public boolean isValueFromServiceChecked() {
        return false;
    }

    public void setDduxSelected(boolean selected) {
        this.selected = selected;
    }
}
