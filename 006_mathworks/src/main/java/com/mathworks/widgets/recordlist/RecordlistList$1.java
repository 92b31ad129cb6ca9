/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.mathworks.widgets.recordlist;

class RecordlistList$1 {}
