/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.distcomp.parallelui;

class IntSet$1 {}
