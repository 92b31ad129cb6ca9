/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.mathworks.mwt;

class MWPopupList$1 {}
