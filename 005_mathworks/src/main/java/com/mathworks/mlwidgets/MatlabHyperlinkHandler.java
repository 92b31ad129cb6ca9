package com.mathworks.mlwidgets;

import com.mathworks.jmi.Matlab;
import com.mathworks.widgets.HyperlinkTextLabel;

/**
 * Handles the hyperlinks of the program's labels and popups: the command of a "matlab:" link runs
 * in the command window; any other link opens in the web browser.
 */
public class MatlabHyperlinkHandler implements HyperlinkTextLabel.HyperlinkHandler
{
    private static final String MATLAB_PREFIX = "matlab:";

    @Override
    public void processHyperlink(String link)
    {
        Matlab matlab = new Matlab();
        if (link.startsWith(MATLAB_PREFIX)) {
            matlab.evalConsoleOutput(link.substring(MATLAB_PREFIX.length()));
        } else {
            matlab.evalNoOutput(String.format("web('%s')", link.replace("'", "''")));
        }
    }
}
