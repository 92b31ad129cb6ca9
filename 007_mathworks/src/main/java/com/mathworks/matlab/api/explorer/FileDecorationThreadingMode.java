package com.mathworks.matlab.api.explorer;

/** Where a decoration's value is computed. */
public enum FileDecorationThreadingMode {
    SYNCHRONOUS_WITH_REQUEST,
    BACKGROUND_THREAD
}
