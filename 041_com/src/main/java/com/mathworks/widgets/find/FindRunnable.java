package com.mathworks.widgets.find;

/**
 * Wraps an operation that may alter the text and document position in a FindClient.
 * The operation works directly on the FindClient argument; the FindEvent argument
 * describes the search being performed.
 */
interface FindRunnable
{
    /**
     * Works on findClient directly, while event describes the search being run.
     */
    public void run(FindClientInterface findClient, FindEvent event);
}
