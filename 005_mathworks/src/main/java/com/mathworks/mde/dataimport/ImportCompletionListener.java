package com.mathworks.mde.dataimport;

import java.util.EventListener;

/** An importer that is told the user finished (with the variables to import) or cancelled. */
public interface ImportCompletionListener extends EventListener
{
    void finishEvent(FinishEvent event);

    void cancelEvent(CancelEvent event);
}
