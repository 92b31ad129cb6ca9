/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.mathworks.toolbox.distcomp.util;

class CancelWatchdog$1 {
}
