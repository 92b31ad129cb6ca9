/*
 * Declares an empty package-private class that holds no fields, methods or state.
 */
package com.mathworks.mde.help;

class HelpPrefsPanel$1 {}
