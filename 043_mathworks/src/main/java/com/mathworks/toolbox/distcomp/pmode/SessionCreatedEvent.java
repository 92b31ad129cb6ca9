package com.mathworks.toolbox.distcomp.pmode;

/** Event used to notify listeners of Session objects being created..<br>
 */
public class SessionCreatedEvent extends SessionEvent {

    /**
     * Package-private, so only classes in this package can announce that a Session was created.
     */
    SessionCreatedEvent(Session theSession) {
        super(theSession);
    }
}
