package com.mathworks.toolbox.shared.slsf_desktop_integration;

import java.io.InputStream;
import java.util.Map;

/**
 * Reads the vendor core properties part of a packaged file; its release element names the
 * release that saved the file. The stream is not closed.
 */
public class MWCorePropertiesReader {
    private final String fRelease;

    public MWCorePropertiesReader(InputStream inputStream) {
        Map<String, String> values = CorePropertiesReader.readElements(inputStream);
        String release = values.get("release");
        fRelease = release == null ? "" : release;
    }

    public String getRelease() {
        return fRelease;
    }
}
