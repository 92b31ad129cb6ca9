/*
 * Empty package-private class with no members or behavior.
 */
package com.mathworks.toolbox.vr.preferences;

class StringPrefsDescriptor$1 {}
