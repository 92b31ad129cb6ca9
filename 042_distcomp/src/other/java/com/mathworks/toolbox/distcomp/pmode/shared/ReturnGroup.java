package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * <p>
 * Group containing some of the instances within a parallel context. These
 * will correspond to the instances that sent a particular {@link ReturnMessage}
 * to this instance.
 * </p>
 */
public interface ReturnGroup {

    /**
     * <p>
     * Reply with the given {@code replyMessage} to all of the source
     * {@link Instance}s that are associated with this {@code ReturnGroup}.
     * </p>
     * @param replyMessage the {@link ReturnMessage} to be sent
     */
    public void returnToAll(ReturnMessage replyMessage);

    /**
     * <p>
     * Reply with the given {@code replyMessage} to a single {@link Instance}
     * that is associated with this {@code source}.
     * </p>
     * @param source the source {@link Instance} that is to be the recipient
     *      of the {@code replyMessage}
     * @param replyMessage the {@link ReturnMessage} to be sent
     * @throws IllegalArgumentException if {@code source} is not associated with
     *      this {@code ReturnGroup}
     */
    public void returnTo(Instance source, ReturnMessage replyMessage);

    /**
     * <p>
     * Returns the number of destinations associated with this group.
     * </p>
     */
    @Deprecated
    public int getNumDestinations();

} // ReturnGroup
