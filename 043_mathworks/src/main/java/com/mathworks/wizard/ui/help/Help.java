package com.mathworks.wizard.ui.help;

import java.net.URI;

/**
 * Finds the help file of a key and shows it in a browser.
 */
public interface Help {

    URI getHelpURI(String key);

    void showHelp(String key);

    void displayURI(URI uri);
}
