package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.DefaultBlockId;

import org.jetbrains.annotations.NotNull;

/**
 * This interface lets the GUI side inform us about changes in Stateflow
 * blocks.
 */
public interface StateflowUiUpdate
{
    /**
     * These are empty no-op implementations. Subclass this and override only the Stateflow updates
     * of interest, and add a no-op here for any new interface method.
     */
    public static abstract class StateflowUiUpdateAdapter implements StateflowUiUpdate
    {

        /**
         * The second and third arguments are keyed "changeType" and "busy", whatever the Java
         * names say.
         */
        @Override
        public void stateflowUiUpdate(@NotNull BlockId origSid, @NotNull String newSid, boolean rebuildRequired) { }
        @Override
        public void stateflowFimathUpdated(@NotNull BlockId sid, @NotNull String newFimath) { }
        @Override
        public void blockCodeChanged(@NotNull BlockId id, @NotNull String newCode) { }
        /**
         * This takes a DefaultBlockId, unlike the other methods, which accept any BlockId.
         */
        @Override
        public void blockLockedStateChanged(@NotNull DefaultBlockId sid, boolean locked) { }
    }
    /**
     * A message that indicates some user activity forcing a UI update to
     * the block.
     */
    @MessagingMethod(parameters = { "sid", "changeType", "busy" })
    void stateflowUiUpdate(@NotNull BlockId origSid,
                           @NotNull String newSid,
                           boolean rebuildRequired);

    /**
     * Transmits a fimath setting change for a block.
     */
    @MessagingMethod(parameters = { "sid", "fimath" })
    void stateflowFimathUpdated(@NotNull BlockId blockId,
                                @NotNull String newFimath);

    /**
     * Records a change to a block's code.
     */
    @MessagingMethod(parameters = { "sid", "code" })
    void blockCodeChanged(@NotNull BlockId blockId,
                          @NotNull String code);


    /**
     * Notify about changes in a block's locked/unlocked state.
     */
    @MessagingMethod(parameters = { "sid", "locked" })
    void blockLockedStateChanged(@NotNull DefaultBlockId blockId,
                                 boolean locked);

}
