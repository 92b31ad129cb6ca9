/*
 * Keeps one block model's names in step with Simulink renames. The constructor subscribes a bus
 * client to the Simulink state topic, and each rename runs on the event dispatch thread against
 * the block's original or converted info. dispose unsubscribes the client.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.messages.SimulinkStateUpdate;

import org.jetbrains.annotations.NotNull;

/**
 * BlockLevelSyncSupport is responsible for:
 * <ul>
 * <li>Propagating block renames from Simulink to the block model.</li>
 * </ul>
 */
final class BlockLevelSyncSupport {
    
    private final MessageBus.MessagingContext fMessagingContext;
    private final ConversionBlockModelImpl fBlockModel;
    
    BlockLevelSyncSupport(@NotNull final MessageBus bus,
                          @NotNull final ConversionBlockModelImpl blockModel) {
        fBlockModel = blockModel;
        // Each block model gets its own bus client, so disposing one block's support leaves the
        // other blocks subscribed.
        fMessagingContext = bus.newClient();
        
        // listen for block change events from Simulink
        fMessagingContext.subscribe(FunctionBlockConstants.SIMULINK_STATE_TOPIC, new SimulinkStateUpdate.SimulinkStateUpdateAdapter() {
            public void modelBusyStateChanged(boolean isBusy) {
                // not handled at block level
            }
            
            public void blockRenamed(@NotNull final BlockId blockId, @NotNull final String blockName) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // The original block id is checked before the converted one, and renames
                        // of ids matching neither are ignored.
                        if (blockId.equals(getBlockModel().getBlockInfo().getBlockId())) {
                            // Simulink model block is being renamed
                            getBlockModel().getBlockInfo().setBlockName(blockName);
                        } else if (getBlockModel().getConvertedBlockInfo() != null
                                   && blockId.equals(getBlockModel().getConvertedBlockInfo().getBlockId())) {
                            // rename output variant block
                            getBlockModel().getConvertedBlockInfo().setBlockName(blockName);
                        }
                    }
                });
            }
        });
    }
    
    @NotNull
    private ConversionBlockModelImpl getBlockModel() {
        return fBlockModel;
    }
    
    @NotNull
    private BlockId getBlockId() {
        return getBlockModel().getBlockInfo().getBlockId();
    }
    
    /**
     * Must be called when the block model goes away, so that later renames stop reaching it.
     */
    void dispose() {
        fMessagingContext.unsubscribeAll();
    }
    
}
