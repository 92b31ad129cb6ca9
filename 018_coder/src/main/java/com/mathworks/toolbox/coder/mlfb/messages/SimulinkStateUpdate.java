package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.DefaultBlockId;
import com.mathworks.toolbox.coder.mlfb.MlfbBlockInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Messages (implicitly) sent by the MLFB runtime in response to changes in the
 * Simulink state (models, blocks, rebuild/resim requirements, etc).
 */
public interface SimulinkStateUpdate
{
    /**
     * All methods here are empty, so implementers override only the Simulink events they need. A
     * new interface method must get a no-op here to keep subclasses compiling.
     */
    public static abstract class SimulinkStateUpdateAdapter implements SimulinkStateUpdate
    {

        @Override
        public void modelRenamed(@NotNull String oldName, @NotNull String newName) { }
        /**
         * The booleans are keyed "success" and "simulating", in that order.
         */
        @Override
        public void modelCompiled(boolean isCompiled, boolean isSimRequired) { }
        @Override
        public void modelBusyStateChanged(boolean busy) { }
        /**
         * newCode has no nullability annotation, unlike convertedCode. Both info arguments may be
         * null.
         */
        @Override
        public void blockAdded(@NotNull BlockId sudSid, @NotNull BlockId newSid,  @Nullable MlfbBlockInfo newInfo, String newCode, @Nullable MlfbBlockInfo convertedInfo, @Nullable String convertedCode) { }
        /**
         * sud must be a DefaultBlockId, while the removed ids are plain BlockIds. One message can
         * report several removals.
         */
        @Override
        public void blocksRemoved(@NotNull DefaultBlockId sud, @NotNull List<BlockId> oldSids) { }
        /**
         * The name argument is keyed "blockName".
         */
        @Override
        public void blockRenamed(@NotNull BlockId sid, @NotNull String origName) { }
    }
    /**
     * A message indicating that a Simulink model has been renamed.
     */
    @MessagingMethod(parameters = { "oldName", "newName" })
    void modelRenamed(@NotNull String oldName, @NotNull String newName);

    /**
     * A message indicating that a Simulink model has been compiled.
     */
    @MessagingMethod(parameters = { "success", "simulating"})
    void modelCompiled(boolean success, boolean simulating);

    /**
     * Notifies any interested components about state changes to the
     * Simulink model. For example, when the model starts and finishes
     * building.
     */
    @MessagingMethod(parameters = { "busy" })
    void modelBusyStateChanged(boolean busy);


    /**
     * A message indicating that a Simulink block has been added somewhere in
     * the SL model hierarchy.
     */
    @MessagingMethod(parameters = { "sudSid", "blockSid", "blockInfo", "blockCode", "convertedInfo", "convertedCode" })
    void blockAdded(@NotNull BlockId sudSid,
                    @NotNull BlockId newSid,
                    @Nullable MlfbBlockInfo newInfo,
                    String newCode,
                    @Nullable MlfbBlockInfo convertedInfo,
                    @Nullable String convertedCode);

    /**
     * A message indicating that some Simulink blocks have been removed
     * somewhere in the SL model hierarchy.
     */
    @MessagingMethod(parameters = { "sudSid", "blockIds" })
    void blocksRemoved(@NotNull DefaultBlockId sudSid,
                       @NotNull List<BlockId> oldSids);


    /**
     * A message indicating that a Simulink block has been renamed somehow
     * in the SL model hierarchy.
     */
    @MessagingMethod(parameters = { "blockSid", "blockName" })
    void blockRenamed(@NotNull BlockId sid,
                      @NotNull String origName);
}
