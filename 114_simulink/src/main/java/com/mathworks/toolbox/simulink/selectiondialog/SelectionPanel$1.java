/*
 * Declares an empty package-private class with no members and no behavior.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

class SelectionPanel$1
{
}
