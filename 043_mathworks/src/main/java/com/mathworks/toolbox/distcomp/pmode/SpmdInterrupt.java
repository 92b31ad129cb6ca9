package com.mathworks.toolbox.distcomp.pmode;

/**
 * Specialized subclass of {@link SpmdExecutorCommand} denoting an interrupt request from the user.
 */
public class SpmdInterrupt extends SpmdExecutorCommand {
    /** The 'major' sequence number of the block we want to interrupt */
    private long fBlockSequence;

    /**
     * Construct a valid command object.
     * @param blockSequence The sequence number of the block this command should interrupt.
     */
    public SpmdInterrupt(final long blockSequence) {
        // During the body, this number must equal the running block's sequence number. This is
        // checked only by assertion.
        fBlockSequence = blockSequence;
    }

    /**
     * Access to 'major' number of the block to be interrupted.
     * @return the block sequence.
     */
    public long getBlockSequence() {
        return fBlockSequence;
    }
}
