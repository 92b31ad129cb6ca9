package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

import com.mathworks.comparisons.param.ComparisonParameter;

import java.io.File;

/**
 * This is used to export the right file to the model file menu selection.
 */
public class HighlightParameterRightFile extends ComparisonParameter {

    private static HighlightParameterRightFile sRightFile = null;

    /**
     * Get the instance of this class singleton
     * @return instance of this class
     */
    public static synchronized HighlightParameterRightFile getInstance() {
        // Created on first request; because getInstance is synchronized, concurrent callers all
        // receive this same instance.
        if (sRightFile == null) {
          sRightFile = new HighlightParameterRightFile();
        }
        return sRightFile;
    }

    private HighlightParameterRightFile() {
        // The name differs from the left-file parameter's, so the two file values are kept apart.
        super("HighlightRightFile", File.class);
    }
}
