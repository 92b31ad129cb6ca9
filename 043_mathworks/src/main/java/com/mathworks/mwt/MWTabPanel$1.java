/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mathworks.mwt;

class MWTabPanel$1 {}
