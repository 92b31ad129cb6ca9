package com.mathworks.mde.dataimport;

import java.util.EventListener;

/** An importer that is asked to preview an image, movie or sound file. */
public interface MultimediaListener extends EventListener
{
    void multimediaEvent(MultimediaEvent event);
}
