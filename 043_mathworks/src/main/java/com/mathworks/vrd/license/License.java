package com.mathworks.vrd.license;

/**
 * A licence that the validate, refresh and deactivate model works on.
 */
public interface License {
}
