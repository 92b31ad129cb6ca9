package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.concurrent.atomic.AtomicLong;

/**
 * All client commands sent to the mw worker extend this.
 *
 * <p> This forces every MCommand to have a unique sequence number
 * and a source process.
 *
 * <p> The sequence number is set in the constructor from a static
 * increasing count, so it is unique for every MCommand created.
 */
public abstract class MCommand implements ObservableMessage {
    // Unique sequence number
    private static final AtomicLong sSequenceGenerator = new AtomicLong(1);
    /**
     * Assigned while every subclass instance is constructed. The AtomicLong keeps numbers unique
     * across threads, starting at 1.
     */
    private final long fSequenceNumber = sSequenceGenerator.getAndIncrement();

    // Special constant to note that we have not been sent yet
    private static final Instance HAS_NOT_BEEN_SENT = null;

    // Rank of the source
    private Instance fSource = HAS_NOT_BEEN_SENT;

    /**
     * Default SubClass Ctor.
     */
    protected MCommand() {}

    // =============== Public API =================//

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    /**
     * Returns null until setSourceProcess has been called.
     */
    public Instance getSourceProcess() {
        return fSource;
    }

    /**
     * Only callable once.
     * @param sourceProcess - the source process which sent this command.
     */
    public void setSourceProcess(Instance sourceProcess) {
        // The sentinel is null, so passing null leaves the command settable again. The check runs
        // only with assertions enabled.
        assert(fSource == HAS_NOT_BEEN_SENT) : "Source rank can only be set once";
        fSource = sourceProcess;
    }

    // ========== Overides java.lang.Object ====== //
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName()).append("[");
        sb.append("fSourceProcess = ");
        sb.append((fSource == HAS_NOT_BEEN_SENT) ? "HAS_NOT_BEEN_SENT" : fSource.toString());
        sb.append(", fSequenceNumber = ").append(fSequenceNumber);
        sb.append("]");
        return sb.toString();
    }
}
