/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.mathworks.toolbox.stats;

class DataSelector$1 {
}
