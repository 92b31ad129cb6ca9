package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base class for commands sent from the client to a set of labs. If you need to send a
 * simple message twoway between the client and a lab, start here.
 *
 */
public abstract class MCommand implements ObservableMessage {
    
    /**
     * A null source marks a command that has not been sent yet; setSourceProcess() checks against
     * it.
     */
    private static final ProcessInstance HAS_NOT_BEEN_SENT = null;
    /*
     * All MCommands are sequenced up using a sequence number. MATLAB threads send
     * interactive commands only when it is ready to do so. All commands are therefore
     * processed by the queue in the order in which the queue was created; this is
     * logically the same as the order of time. The sequence number is generated as
     * required and is not specified in it. 
     */
    private static final AtomicLong sSequenceGenerator = new AtomicLong(1);
    
    /*
     * The sequence number for this MCommand. Will be used as the MessageID for all
     * communications related to this command. Making it final also enforces that its
     * MessageID should never change.
     */
    private final long fSequenceNumber;
    
    /* Process that originally sent the command */
    private ProcessInstance fSourceProcess = HAS_NOT_BEEN_SENT;
    
    /**
     * getAndIncrement is atomic, so commands built concurrently never share a sequence number.
     */
    protected MCommand() {
        // Assign a sequence number to this new command.
        fSequenceNumber = sSequenceGenerator.getAndIncrement();
    }

    /*
     * Retrieves the sequence number for this MCommand
     */
    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    public ProcessInstance getSourceProcess() {
        return fSourceProcess;
    }

    public void setSourceProcess(ProcessInstance source) {
        // Checked only with assertions on. Passing null leaves the field settable again.
        assert fSourceProcess == HAS_NOT_BEEN_SENT  : "Source rank can only be set once";
        fSourceProcess = source;
    }
}
