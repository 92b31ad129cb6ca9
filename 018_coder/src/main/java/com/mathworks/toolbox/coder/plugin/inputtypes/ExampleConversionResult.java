package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.coder.plugin.MatlabResult;

/**
 * Class containing the results of converting a fragment of MATLAB example code.
 *
 */
public class ExampleConversionResult extends MatlabResult {

    /**
     * Holds the XML that roots read back in createFromResult.
     */
    private String fXML;

    /**
     * Instantiate a new <code>ExampleConversionResult</code> with the given MATLAB command.
     *
     * @param command MATLAB command
     */
    public ExampleConversionResult(String command) {
        super(command);
        // Starts as an empty string rather than null, so reading it before setXML gives "".
        fXML = "";
    }

    /**
     * Construct a new <code>ExampleConversionResult</code> instance.
     *
     * @param command the MATLAB command used to generate this result
     * @param xml the generated XML
     */
    public ExampleConversionResult(String command, String xml) {
        super(command);
        fXML = xml;
    }

    public String getXML() {
        return fXML;
    }

    public void setXML(final String xml) {
        fXML = xml;
    }
}
