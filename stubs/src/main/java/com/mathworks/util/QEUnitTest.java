package com.mathworks.util;

/** Stand-in for the host's com.mathworks.util.QEUnitTest (a host Java library class): called members only. */
public class QEUnitTest {
}
