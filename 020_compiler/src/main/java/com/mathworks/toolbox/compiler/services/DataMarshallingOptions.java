/*
 * Declares enable, disable and query operations for four data-marshalling options on a
 * Configuration. Each option is set for one named file, so the same option can be on for one file
 * and off for another.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public interface DataMarshallingOptions {
    /**
     * Each enable and disable method takes the file whose flag it changes, and each query returns
     * that file's current state.
     */
    public void enableConvertDateToString(Configuration config, String fileName);

    public void disableConvertDateToString(Configuration config, String fileName);

    public boolean isConvertDateToStringEnabled(Configuration config, String fileName);

    public void enableReplaceBlankWithNan(Configuration config, String fileName);

    public void disableReplaceBlankWithNan(Configuration config, String fileName);

    public boolean isReplaceBlankWithNanEnabled(Configuration config, String fileName);

    public void enableConvertNumericToDate(Configuration config, String fileName);

    public void disableConvertNumericToDate(Configuration config, String fileName);

    public boolean isConvertNumericToDateEnabled(Configuration config, String fileName);

    public void enableReplaceNanWithBlank(Configuration config, String fileName);

    public void disableReplaceNanWithBlank(Configuration config, String fileName);

    public boolean isReplaceNanWithBlankEnabled(Configuration config, String fileName);
}
