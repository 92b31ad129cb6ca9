/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

class EventNotifier$1 {}
