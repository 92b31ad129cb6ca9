package com.mathworks.matlab.api.explorer;

/** The code of an action: runs on its input and tells how it went. */
public interface StatusRunnable<T> {

    Status run(T input);
}
