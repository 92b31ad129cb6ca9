package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;

import java.util.Enumeration;

///////////////////////////////////////////////////////////////////////////
/**
 * This class starts up the entry portal of the data-browser. A new 
 * thread is launched to show a newly created data-browser. If the
 * browser is already launched before, we will not launch a new one.
 * Instead, we bring it into the active state.
 */
///////////////////////////////////////////////////////////////////////////
public class DataBrowserLauncher implements Runnable {


    ///////////////////////////////////////////////////////////////////////////
    /** Get the spawned data-browser. */
    ///////////////////////////////////////////////////////////////////////////
    public DataBrowser getDataBrowser() {
        // The constructor sets this in both branches, either to a new frame or to the frame owning
        // an already registered panel.
        return fDBrowser;
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Launches the data-browser. If there is no existing data-browser, a new
     * instance is created and shown on a separate thread. Otherwise, the
     * existing data-browser is brought to the foreground.
     * <br>
     * @param w width
     * @param h height
     */
    ///////////////////////////////////////////////////////////////////////////
    public DataBrowserLauncher(int w, int h) {

        // Look in the window registry to locate an existing MathWorks 
        // data-browser window so that we don't introduce additional 
        // windows.
        MWWindowOwner dataBrowser = lookUpExistingDataBrowser();

        // Any registry owner whose long name equals DIALOG_TITLE is taken to be a
        // DataBrowserPanel. An owner of another type with that name would make the cast below
        // throw ClassCastException.
        if (dataBrowser == null) {

            // Bring up data-browser.
            fDBrowser = new DataBrowser(w, h);

            // Show the data-browser on a separate thread.
            new Thread(this).start();
        } else {

            // Get the dialog and bring it to the foreground.
            fDBrowser = ((DataBrowserPanel) dataBrowser).getDataBrowser();
            // An existing browser is only brought forward. No thread is started and the width and
            // height are ignored.
            dataBrowser.setActive(true);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /** 
     * show the data-browser. 
     */
    ///////////////////////////////////////////////////////////////////////////
    public void run() {
        // Runs only on the thread started for a newly created browser.
        fDBrowser.showDataBrowser();
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * This method calls the window registry to look for an existing 
     * data-browser.
     * @return 
     *        null - not found<br>
     *        the existing data-browser's window owner<br>
     */
    ///////////////////////////////////////////////////////////////////////////
    private MWWindowOwner lookUpExistingDataBrowser() {

        // Only panels created with a frame are registered, so a browser built without a frame is
        // never found here.
        Enumeration registries = WindowRegistry.getRegistry().owners();
        while (registries.hasMoreElements()) {

            MWWindowOwner windowOwner = (MWWindowOwner) registries.nextElement();
            // Matched on the long name, which DataBrowserPanel returns as the dialog title.
            if (DataBrowser.DIALOG_TITLE.equals(windowOwner.getLongName())) {
                /// Found a data-browser window.
                return windowOwner;
            }
        }

        return null;
    }
    
    
    // Private data items.
    private DataBrowser fDBrowser;
}
