package com.mathworks.hg.util;

/**
 * One piece of a peer's work for the event thread, queued through HGUtils.invokeLater. The method
 * type orders the batch (1 remove, 2 create, 6 replace, 9 and 11 after validation, 10 first); a
 * coalescable runnable replaces a queued one of the same peer and method.
 */
public abstract class HGPeerRunnable implements Runnable {
    private final HGPeerQueueUser fPeer;
    private final int fMethodID;
    private final int fMethodType;
    private final boolean fCoalescable;

    /** A property change of the peer (method type 7). */
    public HGPeerRunnable(HGPeerQueueUser peer, int methodID) {
        this(peer, methodID, 7);
    }

    public HGPeerRunnable(HGPeerQueueUser peer, int methodID, int methodType) {
        this(peer, methodID, methodType, true);
    }

    public HGPeerRunnable(HGPeerQueueUser peer, int methodID, int methodType, boolean coalescable) {
        fPeer = peer;
        fMethodID = methodID;
        fMethodType = methodType;
        fCoalescable = coalescable;
    }

    public HGPeerQueueUser getHGPeer() {
        return fPeer;
    }

    public int getMethodID() {
        return fMethodID;
    }

    public int getMethodType() {
        return fMethodType;
    }

    public boolean isCoalescable() {
        return fCoalescable;
    }

    /** The same peer and method give the same key. */
    public Object getKey() {
        return java.util.Arrays.asList(fPeer, Integer.valueOf(fMethodID));
    }
}
