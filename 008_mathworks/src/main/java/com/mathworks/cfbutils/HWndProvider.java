package com.mathworks.cfbutils;

/**
 * Interface that provides a native window handle (hwnd) when needed.
 *
 */
public interface HWndProvider {
    /**
     * Returns the native window handle.
     *
     * @return the hwnd of this component.
     */
    long getHwnd();
}
