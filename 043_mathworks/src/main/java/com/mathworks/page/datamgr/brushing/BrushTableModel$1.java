/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.page.datamgr.brushing;

class BrushTableModel$1
{
}
