/*
 * Adds nothing to the navigation list widget; it only gives blocks their own subclass.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

public class BlockNavigationListWidget extends NavigationListWidget
{
}
