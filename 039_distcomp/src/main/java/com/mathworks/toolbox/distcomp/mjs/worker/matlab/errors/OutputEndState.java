package com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors;

/**
 * Terminal state. call() stops looping once it is reached, and nextState keeps returning this
 * instance.
 */
public class OutputEndState implements OutputProcessorState {

    @Override
    public OutputProcessorState nextState() {
        return this;
    }

    /**
     * There's no further output processing to be done.
     * @param newInput Line of output to process.
     * @param outputErrorBuilder Cache of the error text found.
     */
    @Override
    public void processText(final String newInput,
            final StringBuilder outputErrorBuilder) {
        /*
         * At this point, there's nothing meaningful that we can do to process
         * the output, so we leave the scanner alone.
         */
    }
}
