package com.mathworks.toolbox.instrument.browser.driver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An engine instrument driver (.mdd file): its page shows the file, read when first shown and let
 * go when another driver is shown. A device object made with it talks through an interface
 * object, which the user chooses.
 */
public class MLDriverPageInfo extends DriverPageInfo {

    private String contents;

    public MLDriverPageInfo(String name, String nameWithPath) {
        super(name, "Engine driver, interface object", nameWithPath);
    }

    public boolean showDialog() {
        return true;
    }

    /** The driver file's text. */
    public String getContents() {
        if (contents == null) {
            try {
                contents = new String(Files.readAllBytes(Paths.get(getDriverNameWithPath())), StandardCharsets.UTF_8);
            } catch (IOException e) {
                contents = "The driver file could not be read: " + e.getMessage();
            }
        }
        return contents;
    }

    public void dispose() {
        contents = null;
    }
}
