/*
 * Stand-in for the deployed runtime's archive source read from a stream (the host's deployed
 * runtime Java API; no part holds it): the component archive is the stream handed in, whatever
 * the component's name.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.InputStream;

public class MWCtfStreamSource extends MWCtfSource {
    private final InputStream fStream;

    public MWCtfStreamSource(InputStream stream) {
        fStream = stream;
    }

    public InputStream getInputStream(String componentName) {
        return fStream;
    }

    public String toString() {
        return "the given stream";
    }
}
