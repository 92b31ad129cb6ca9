package com.mathworks.mde.liveeditor;

import java.io.File;

/*
 * Stand-in for the host's live editor document com.mathworks.mde.liveeditor.LiveEditor (in no part;
 * the live editor is not in this build). Called members only.
 */
public interface LiveEditor {
    /** The live script's file, or null when it has none yet. */
    File getFile();
}
