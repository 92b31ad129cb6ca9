package com.mathworks.toolbox.distcomp.mwlogin;

/**
 * A value that is held until it is expired; after that it reads as null.
 */
interface Expirable<T> {
    T getValue();

    void expireNow();
}
