package com.mathworks.hg.util;

/**
 * Replaces one peer by another (method type 6): the source peer goes, the target peer takes its
 * place (no source: the target is added; no target: the source is removed). A later replace of
 * the target keeps the first source.
 */
public abstract class HGPeerReplaceRunnable extends HGPeerRunnable {
    private HGPeerQueueUser fSourcePeer;
    private final HGPeerQueueUser fTargetPeer;

    public HGPeerReplaceRunnable(HGPeerQueueUser sourcePeer, HGPeerQueueUser targetPeer, int methodID, int methodType,
            boolean coalescable) {
        // Adding a peer is replacing no peer: the queue then files the runnable under the target.
        super(sourcePeer != null ? sourcePeer : targetPeer, methodID, methodType, coalescable);
        fSourcePeer = sourcePeer;
        fTargetPeer = targetPeer;
    }

    public HGPeerQueueUser getSourcePeer() {
        return fSourcePeer;
    }

    public void setSourcePeer(HGPeerQueueUser sourcePeer) {
        fSourcePeer = sourcePeer;
    }

    public HGPeerQueueUser getTargetPeer() {
        return fTargetPeer;
    }

    /** The key a runnable of the target peer and this method has. */
    public Object getTargetKey() {
        return java.util.Arrays.asList(fTargetPeer, Integer.valueOf(getMethodID()));
    }
}
