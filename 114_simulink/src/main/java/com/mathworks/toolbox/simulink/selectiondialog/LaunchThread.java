/*
 * Calls the given selection dialog's showDialog from this thread's run, once start is called.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

class LaunchThread extends Thread
{

    public LaunchThread(SelectionDialog sDialog)
    {
        super();
        fSDialog = sDialog;
    }
    public void run()
    {
        fSDialog.showDialog();
    }

    private SelectionDialog fSDialog;

}
