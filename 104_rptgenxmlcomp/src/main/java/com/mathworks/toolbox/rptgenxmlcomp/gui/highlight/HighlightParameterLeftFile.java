package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

import com.mathworks.comparisons.param.ComparisonParameter;

import java.io.File;

/**
 * This is used to export the left file to the model file menu selection.
 */
public class HighlightParameterLeftFile extends ComparisonParameter {

    private static HighlightParameterLeftFile sLeftFile = null;

    /**
     * Get the instance of this class singleton
     * @return instance of this class
     */
    public static synchronized HighlightParameterLeftFile getInstance() {
        // Created on first request; because getInstance is synchronized, concurrent callers all
        // receive this same instance.
        if (sLeftFile == null) {
          sLeftFile = new HighlightParameterLeftFile();
        }
        return sLeftFile;
    }

    private HighlightParameterLeftFile() {
        // The name differs from the right-file parameter's, so the two file values are kept apart.
        super("HighlightLeftFile", File.class);
    }
}
