/*
 * Immutable holder for one block's code and two project XML strings, one for the block and one
 * global; the constructor stores whatever it is given, nulls included, and the getters return
 * those values.
 */
package com.mathworks.toolbox.coder.mlfb;

/**
 * Data element for a single code view block.
 */
public final class CodeViewBlockData {

    private final String fCode;
    private final String fProjectXml;
    private final String fGlobalProjectXml;

    public CodeViewBlockData(String code,
                             String projectXml,
                             String globalProjectXml) {
        fCode = code;
        fProjectXml = projectXml;
        fGlobalProjectXml = globalProjectXml;
    }

    public String getCode() {
        return fCode;
    }

    public String getProjectXml() {
        return fProjectXml;
    }

    public String getGlobalProjectXml() {
        return fGlobalProjectXml;
    }
}
