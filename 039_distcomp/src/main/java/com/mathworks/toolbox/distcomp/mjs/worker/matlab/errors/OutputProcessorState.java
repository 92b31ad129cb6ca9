package com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors;

public interface OutputProcessorState {
    
    /**
     * This is called before the current line is consumed. It must return a non-null state.
     */
    public OutputProcessorState nextState();
    
    /**
     * Process a line of output as required by the current state.
     * @param newInput Line of output to process.
     * @param cachedMatlabErrorText Cache of the error text found.
     */
    public void processText(final String newInput, final StringBuilder cachedMatlabErrorText);
}
