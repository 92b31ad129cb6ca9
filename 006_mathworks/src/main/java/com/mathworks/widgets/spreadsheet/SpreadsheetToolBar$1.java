/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.widgets.spreadsheet;

class SpreadsheetToolBar$1 {

}
