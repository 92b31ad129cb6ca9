package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.FileLocation;

/** A location that is no folder of the file system a view shows. */
public class InvalidLocationException extends Exception {
    public InvalidLocationException(FileLocation location) {
        super("Not a folder: " + location);
    }
}
