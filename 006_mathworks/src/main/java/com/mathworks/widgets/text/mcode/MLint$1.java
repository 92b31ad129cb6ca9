/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.mathworks.widgets.text.mcode;

class MLint$1
{
}
