/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.mathworks.mwswing.desk;

class DTDragDetector$1 {}
