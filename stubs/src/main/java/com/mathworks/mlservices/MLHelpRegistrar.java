package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLHelpRegistrar (not in any part):
 * hands the host's help services the help browser (com.mathworks.mde.help.HelpBrowserRegistrar).
 */
public interface MLHelpRegistrar {
    MLHelpBrowser getHelpBrowser(boolean show);
}
