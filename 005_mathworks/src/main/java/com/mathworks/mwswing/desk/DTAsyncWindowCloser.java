package com.mathworks.mwswing.desk;

/**
 * Interface to allow clients to indicate if a window can be closed immediately, cannot be closed
 * immediately, or window close needs more time to make determination.
 * 
 * @see DTCloseReplyListener
 */
public interface DTAsyncWindowCloser extends DTWindowCloser {
    // Possible return values for {@link #canClose} method
    public static final int NO = 0;
    /**
     * canClose returns one of these three constants, NO 0, YES 1 or MAYBE 2.
     */
    public static final int YES = 1;
    /**
     * With MAYBE, the final answer must later be delivered through the DTCloseReplyListener passed
     * to canClose.
     */
    public static final int MAYBE = 2;
    
    /**
     * Ask the client if it can be closed. If {@link #MAYBE} is returned then {@link DTCloseReplyListener} will need to be notified that window can close.
     * 
     * Valid return values are {@link #YES}, {@link #NO}, {@link #MAYBE}.
     */
    int canClose(DTCloseReplyListener reply);
}
