package com.mathworks.ide.help;

import com.mathworks.mlservices.MLHelpServices;

public class HelpBrowser {
    /**
     * Created on the first getHelpBrowser call and returned by every later call.
     */
    private static HelpBrowser sHelpBrowser;

/**
 * Constructs a MATLAB Help Browser session.
 */
private HelpBrowser() {
    sHelpBrowser  = this;
}

/**
 * Returns a handle to the MATLAB Help Browser session.
 * If it did not previously exist, the session is created.
 */
public static HelpBrowser getHelpBrowser() {
    if (sHelpBrowser == null)
        sHelpBrowser = new HelpBrowser();
    return sHelpBrowser;
}

/**
 * Displays the help topic specified by the specified topic identifier
 * in the MATLAB Help Browser.
 * @param Window unused
 * @param mapFile the name of the topic map file
 * @param topicID the text of the identifier from the topic map file.
 */
public void displayTopic(String Window, String mapFile, String topicID) {
    // Uses the same <docroot>/mapfiles/<name>.map convention as CSHelpTopicMapRegistry. The Window
    // argument is ignored.
    MLHelpServices.displayTopic(MLHelpServices.getDocRoot() + "/mapfiles/" + mapFile + ".map",topicID);
}

}
