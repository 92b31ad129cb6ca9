package com.mathworks.html;

import java.io.File;
import java.io.IOException;

/**
 * LightweightBrowserSupportedCommand controls supported commands like Print, Save As in a Lightweight Browser.
 */
public interface LightweightBrowserSupportedCommand {

    /**
     * Description: Print the WebPage.
     *
     */
    void print();
    
    /**
     * Description: Save as the web page.
     * 
     * @param file
     *          the file location to save the html page
     * @throws IOException
     *              thrown if writing the html page to the file throws an error
     */
    void saveAs(File file) throws IOException;
}
