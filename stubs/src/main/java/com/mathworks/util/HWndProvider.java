package com.mathworks.util;

/*
 * Stand-in for the host library interface com.mathworks.util.HWndProvider (not in any part): a
 * window that can give its native handle.
 */
public interface HWndProvider {
    long getHWnd();
}
