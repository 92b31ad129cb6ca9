package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlservices.MLHelpRegistrar;

public final class HelpBrowserRegistrar implements MLHelpRegistrar {

    /**
     * Registers the HelpBrowser and starts it if necessary.
     * @return an instance of the MLHelpBrowser interface.
     */
    public MLHelpBrowser getHelpBrowser(final boolean show) {
        // Called before the bridge is fetched, so the bridge is obtained only after the browser
        // has been created or shown.
        HelpBrowser.createHelpBrowser(show);
        return HelpBrowser.getHelpBrowserBridge();
    }

}
