/*
 * Keeps a code view and its app in step with Simulink, Stateflow and backend events arriving on
 * the message bus, and keeps the code view title current. The constructor creates a bus client and
 * subscribes one SubscriberImpl to three topics, the SUD model and every current block model. It
 * also installs a listener that republishes fixed-point setting changes and registers the proxy
 * output files. Most handlers re-run their work on the event dispatch thread, where they update
 * block infos, FPT datasets and the MLFB fixed-point customizer. Settings pushed from the backend
 * go through settingsChangeOnAdapter, whose fSuppressSettingPropagation flag stops the adapter
 * listener from echoing them back onto the bus.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.BackendDataKey;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.ConversionSudModel;
import com.mathworks.toolbox.coder.mlfb.DefaultBlockId;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.mlfb.SimulinkBlockInfo;
import com.mathworks.toolbox.coder.mlfb.fpt.SharedSetting;
import com.mathworks.toolbox.coder.mlfb.messages.InternalCodeViewStateChange;
import com.mathworks.toolbox.coder.mlfb.messages.MlfbBackendPush;
import com.mathworks.toolbox.coder.mlfb.messages.SimulinkStateUpdate;
import com.mathworks.toolbox.coder.mlfb.messages.StateflowUiUpdate;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AppSyncSupport is responsible for:
 * <ul>
 * <li>Propagating state changes (typically to support the Stateflow code view's state) between
 * the Simulink and shared model state.</li>
 * <li>Updating the code view title to reflect the current app state</li>
 * </ul>
 */
final class AppSyncSupport {
    
    private final CoderApp fApp;
    private final MtCodeViewImpl fCodeView;
    /**
     * Bus client owned by this object; every subscription and publisher here goes through it, and
     * dispose unsubscribes it.
     */
    private final MessageBus.MessagingContext fMessagingContext;

    /**
     * True only while settingsChangeOnAdapter applies a change that came from the backend, so the
     * adapter listener skips republishing it; it is reset in a finally block, so an exception in
     * the task cannot leave propagation switched off.
     */
    private boolean fSuppressSettingPropagation;
    
    AppSyncSupport(@NotNull final MtCodeViewImpl codeView,
                   @NotNull final CoderApp app) {
        fCodeView = codeView;
        fApp = app;
        // The client must exist before subscribeToTopics and the publishers run, so it is created
        // first; the output files are registered later on the event dispatch thread.
        fMessagingContext = codeView.getMessageBus().newClient();
        
        subscribeToTopics();
        setupRedirectionPublishers();
        revalidateOutputFiles();
    }
    
    /**
     * Unsubscribes the bus client's topics; the property and SUD listeners added by
     * subscribeToTopics and setupRedirectionPublishers are not touched here.
     */
    void dispose() {
        fMessagingContext.unsubscribeAll();
    }
    
    private void subscribeToTopics() {
        // A single subscriber instance serves all three topics as well as the SUD model and block
        // model events.
        final SubscriberImpl subscriber = new SubscriberImpl();
        fMessagingContext.subscribe(FunctionBlockConstants.STATEFLOW_UI_UPDATE_TOPIC, subscriber);
        fMessagingContext.subscribe(FunctionBlockConstants.BACKEND_PUSH_TOPIC, subscriber);
        fMessagingContext.subscribe(FunctionBlockConstants.SIMULINK_STATE_TOPIC, subscriber);
        // Sets the title once now, because the listener below reacts only to later changes.
        FunctionBlockUtils.updateCodeViewTitle(fApp, fCodeView.getSudInfo());
        fCodeView.getSudInfo().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Only a change to the block path or block name alters the title; other SUD info
                // properties are ignored.
                if (e.getPropertyName().equals("bm-prop-block-path")
                        || e.getPropertyName().equals("bm-prop-block-name")) {
                    FunctionBlockUtils.updateCodeViewTitle(fApp, fCodeView.getSudInfo());
                }
            }
        });
        
        // Block models already in the SUD are hooked up here; blocks added later get the listener
        // in sudBlockAdded.
        fCodeView.getSudModel().addSudListener(subscriber);
        for (final ConversionBlockModel blockModel : fCodeView.getSudModel().getBlockModels()) {
            blockModel.addPropertyChangeListener(subscriber);
        }
    }

    /**
     * Redirect setting changes in the FPT back to the CDR
     */
    private void setupRedirectionPublishers() {
        // The listener sees every data adapter property change, and publishChangeIfRelevant
        // decides whether it maps to a shared setting worth publishing.
        fApp.getModel().getFixedPointAppFacet().getDataAdapter().addPropertyChangeListener(
                new PropertyChangeListener() {
                    public void propertyChange(final PropertyChangeEvent evt) {
                        // changes applied while synchronizing from the backend are not published back
                        if (!fSuppressSettingPropagation) {
                            SharedSetting.publishChangeIfRelevant(evt, fCodeView.getMessageBus());
                        }
                    }
                });
    }
    
    /**
     * Registers the proxy output files of converted blocks as the app's output files.
     */
    private void revalidateOutputFiles() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // LinkedHashSet keeps the SUD block order and drops repeated files.
                final Set proxyFiles = new LinkedHashSet<>();
                for (final BlockId sudBlockId : fCodeView.getSudBlockIds()) {
                    final ConversionBlockModel blockModel = fCodeView.getBlockModel(sudBlockId);
                    assert blockModel != null;
                    // Only blocks with a converted variant contribute a file; for example, with
                    // three SUD blocks of which one is converted, the app gets a single output
                    // file.
                    if (blockModel.getConvertedBlockInfo() != null) {
                        proxyFiles.add(blockModel.getProxyOutputFile());
                    }
                }
                fApp.getModel().setOutputFiles(proxyFiles);
            }
        });
    }

    /**
     * Runs the task on the FPT dataset of the active block if that block belongs to the given model.
     */
    private void runOnFptDataset(@NotNull final String modelName, @NotNull final ParameterRunnable<FptDatasetImpl> task) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Events for blocks other than the active one are dropped, and nothing runs when
                // there is no active block.
                final ConversionBlockModelImpl activeBlockModel = fCodeView.getActiveBlockModel();
                if (activeBlockModel != null) {
                    // The task runs if either the original block or its converted variant lives in
                    // the named model; for example, an event for model m2 reaches the active block
                    // when its converted variant is in m2, even if the original block is in m1.
                    if (activeBlockModel.getBlockInfo().getModelName().equals(modelName)
                    || (activeBlockModel.getConvertedBlockInfo() != null
                        && activeBlockModel.getConvertedBlockInfo().getModelName().equals(modelName))) {
                        task.run(activeBlockModel.getFixedPointToolDataset());
                    }
                }
            }
        });
    }
    
    /**
     * Applies a setting change to the FPT data adapter without propagating it back,
     * then publishes the synchronized setting.
     */
    private void settingsChangeOnAdapter(@NotNull final Converter<MlfbDataAdapter, SharedSetting> task) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // With no data adapter the change is skipped, and nothing is published.
                final MlfbDataAdapter adapter = (MlfbDataAdapter) fApp.getModel().getFixedPointAppFacet().getDataAdapter();
                if (adapter == null) {
                    return;
                }
                
                final SharedSetting setting;
                fSuppressSettingPropagation = true;
                try {
                    setting = task.convert(adapter);
                    // The customizer refresh also runs while suppression is on, so adapter events
                    // it may cause are not echoed either.
                    getMlfbCustomizer().refreshForSettingsChange();
                } finally {
                    fSuppressSettingPropagation = false;
                }
                
                // A null setting means the task chose not to apply anything, so no synchronization
                // is announced.
                if (setting != null) {
                    internalPublisher().settingSynchronized(setting, false);
                }
            }
        });
    }
    
    @NotNull
    private MlfbFixedPointCustomizer getMlfbCustomizer() {
        return (MlfbFixedPointCustomizer) fApp.getModel().getFixedPointAppFacet().getFixedPointCustomizer();
    }
    
    @NotNull
    private InternalCodeViewStateChange internalPublisher() {
        return fMessagingContext.publisher(FunctionBlockConstants.INTERNAL_STATE_TOPIC);
    }
    
    /**
     * Receives Simulink state, backend push and Stateflow UI messages, plus SUD model and block
     * property events; handlers that touch UI-side models move their work onto the event dispatch
     * thread.
     */
    private class SubscriberImpl extends SimulinkStateUpdate.SimulinkStateUpdateAdapter implements MlfbBackendPush, StateflowUiUpdate, ConversionSudModel.SudListener, PropertyChangeListener {

        public void notificationReceived(@NotNull final String componentName,
                                         @NotNull final String eventName,
                                         @Nullable final Map<String, Object> eventData) {
            // do nothing
        }
        
        public void modelCompiled(final boolean successful, final boolean triggeredBySimulation) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Apply errors are cleared after every compile, whatever its trigger.
                    getMlfbCustomizer().clearApplyErrors();
                    // A compile started by simulation only invalidates the three report keys and
                    // does not update them; any other compile also covers RUN_RESULTS and triggers
                    // an immediate update.
                    if (triggeredBySimulation) {
                        getMlfbCustomizer().invalidateData(BackendDataKey.COMPILATION_REPORT,
                                                           BackendDataKey.INACTIVE_COMPILATION_REPORTS,
                                                           BackendDataKey.UNSUPPORTED_FUNCTIONS);
                    } else {
                        getMlfbCustomizer().invalidateAndUpdateData(BackendDataKey.COMPILATION_REPORT,
                                                                    BackendDataKey.INACTIVE_COMPILATION_REPORTS,
                                                                    BackendDataKey.RUN_RESULTS,
                                                                    BackendDataKey.UNSUPPORTED_FUNCTIONS);
                    }
                }
            });
        }

        public void modelBusyStateChanged(final boolean busy) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The busy flag drives the SIMULINK_BUSY disable signal, so the customizer's
                    // enabled state follows Simulink's busy state.
                    getMlfbCustomizer().updateEnabledState(DisableSignal.SIMULINK_BUSY, busy);
                }
            });
        }

        public void blockLockedStateChanged(@NotNull final DefaultBlockId blockId, final boolean isLocked) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    final ConversionBlockModelImpl blockModel = fCodeView.getBlockModel(blockId);
                    // Lock changes for blocks this code view does not know are ignored.
                    if (blockModel != null) {
                        blockModel.getBlockInfo(blockId).setLocked(isLocked);
                    }
                }
            });
        }

        public void stateflowFimathUpdated(@NotNull final BlockId blockId, @NotNull final String fimath) {
            settingsChangeOnAdapter(new Converter<MlfbDataAdapter, SharedSetting>() {
                public SharedSetting convert(final MlfbDataAdapter dataAdapter) {
                    final BlockId activeBlockId = fCodeView.getActiveBlockId();
                    // The fimath is applied only when the event targets the active block;
                    // otherwise the converter returns null, so settingsChangeOnAdapter publishes
                    // nothing.
                    if (blockId.equals(activeBlockId)) {
                        dataAdapter.setFimath(fimath);
                        return SharedSetting.FIMATH;
                    } else {
                        return null;
                    }
                }
            });
        }

        public void stateflowUiUpdate(@NotNull BlockId blockId, @NotNull String code, boolean isVisible) {
            // do nothing
        }

        public void sudChanged(@Nullable final SimpleMlfbBlockInfo newSudInfo) {
            // The code view is disposed when the SUD is cleared (null) or replaced by a block with
            // a different id; an update for the same block id keeps it open.
            if (newSudInfo == null || !fCodeView.getSudInfo().getBlockId().equals(newSudInfo.getBlockId())) {
                // code view being replaced or previous block closed/deleted, need to close code view
                fCodeView.dispose();
            }
        }

        public void blockCodeChanged(@NotNull BlockId blockId, @NotNull String code) {
            // do nothing                
        }

        public void typesProposed(final boolean success) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // A failed proposal also refreshes APPLY_ERRORS, while a successful one
                    // refreshes only the run results.
                    if (success) {
                        getMlfbCustomizer().invalidateAndUpdateData(BackendDataKey.RUN_RESULTS);
                    } else {
                        getMlfbCustomizer().invalidateAndUpdateData(BackendDataKey.RUN_RESULTS,
                                                                    BackendDataKey.APPLY_ERRORS);
                    }
                }
            });
        }

        public void typesApplied(final boolean success) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The message key depends on success and is formatted with the SUD block name;
                    // ERROR severity is used only on failure.
                    FunctionBlockUtils.showNotification(fApp,
                            MessageFormat.format(CoderResources.getString(
                                    success ? "f2f.mlfb.msg.typesApplied" : "f2f.mlfb.msg.typesAppliedFailed"),
                                    fCodeView.getSudInfo().getBlockName()),
                            success ? null : BuildErrorSeverity.ERROR,
                            true);
                    // The customizer reacts to the apply whether it succeeded or failed.
                    getMlfbCustomizer().reactToApplyTypes();
                }
            });
        }

        public void runLastUpdatedChanged(@NotNull final String modelName, @NotNull final String lastUpdatedRunName) {
            runOnFptDataset(modelName, new ParameterRunnable<FptDatasetImpl>() {
                public void run(final FptDatasetImpl dataset) {
                    dataset.setLastUpdatedRun(lastUpdatedRunName);
                }
            });
        }

        public void runCreated(@NotNull final String modelName, @NotNull final String runName) {
            runOnFptDataset(modelName, new ParameterRunnable<FptDatasetImpl>() {
                public void run(final FptDatasetImpl dataset) {
                    dataset.addRun(runName);
                }
            });
        }
        
        public void runsDeleted(@NotNull final String modelName, @NotNull final List<String> runNames) {
            runOnFptDataset(modelName, new ParameterRunnable<FptDatasetImpl>() {
                public void run(final FptDatasetImpl dataset) {
                    // The list is copied into an array for removeRuns; the simulation refresh keys
                    // are invalidated in both branches.
                    if (!runNames.isEmpty()) {
                        dataset.removeRuns(runNames.toArray(new String[runNames.size()]));                            
                    } else {
                        // an empty list means all runs were deleted
                        dataset.removeAllRuns();
                    }
                    getMlfbCustomizer().invalidateAndUpdateData(BackendDataKey.getSimRefreshKeys());
                }
            });
        }

        public void runUpdated(@NotNull final String modelName, @NotNull final String runName, @Nullable final Set<BlockId> includedIds) {
            runOnFptDataset(modelName, new ParameterRunnable<FptDatasetImpl>() {
                public void run(final FptDatasetImpl dataset) {
                    // A null set of included ids is treated as empty, so updateRun never receives
                    // null.
                    final Set<BlockId> localIncludedIds = (includedIds != null) ? includedIds  : Collections.<BlockId>emptySet();
                    // Creates the run first when it is unknown, so the update always has a target
                    // run.
                    if (dataset.getRunByName(runName) == null) {
                        dataset.addRun(runName);
                    }
                    dataset.updateRun(runName, localIncludedIds);
                    getMlfbCustomizer().updateRunDataIfNeeded(runName);
                }
            });
        }
        
        public void runRenamed(@NotNull final String modelName, @NotNull final String oldName, @NotNull final String name) {
            runOnFptDataset(modelName, new ParameterRunnable<FptDatasetImpl>() {
                public void run(final FptDatasetImpl dataset) {
                    dataset.renameRun(oldName, name);
                }
            });
        }
        
        public void runTypeProposalsChanged(@NotNull final String modelName, @NotNull final String runName, final boolean enabled) {
            runOnFptDataset(modelName, new ParameterRunnable<FptDatasetImpl>() {
                public void run(final FptDatasetImpl dataset) {
                    dataset.setRunHasTypeProposals(runName, enabled);
                }
            });
        }

        public void sudBlockAdded(@NotNull final ConversionBlockModel blockModel,
                                  final boolean reorgEvent) {
            // Every new block model gets this listener, so its converted-block changes reach
            // propertyChange.
            blockModel.addPropertyChangeListener(this);
            // A reorganization refreshes the existing block, while a real addition refreshes for
            // the new block id.
            if (!reorgEvent) {
                getMlfbCustomizer().refreshForBlockAddition(blockModel, blockModel.getBlockId());
            } else {
                getMlfbCustomizer().refreshForReorganization(blockModel);
            }
        }

        public void sudBlockRemoved(@NotNull final ConversionBlockModel blockModel,
                                    final boolean reorgEvent) {
            // The listener is removed even for reorganization events, but only a real removal
            // refreshes the customizer.
            blockModel.removePropertyChangeListener(this);
            if (!reorgEvent) {
                getMlfbCustomizer().refreshForBlockRemoval(blockModel, blockModel.getBlockId());
                // A block with a converted variant also has the variant's id refreshed as removed.
                if (blockModel.getConvertedBlockId() != null) {
                    // also remove the converted variant block
                    getMlfbCustomizer().refreshForBlockRemoval(blockModel, blockModel.getConvertedBlockId());
                }                    
            }
        }
        
        public void modelRenamed(@NotNull final String oldName, @NotNull final String newName) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The SUD info changes only if it belongs to the renamed model; a SUD that is
                    // the model itself takes the new name as its block name.
                    if (fCodeView.getSudInfo().getModelName().equals(oldName)) {
                        // A SUD that is the model itself takes the new name as its block name too.
                        if (fCodeView.getSudInfo().isModel()) {
                            fCodeView.getSudInfo().setBlockName(newName);
                        } else {
                            fCodeView.getSudInfo().setModelName(newName);
                        }
                    }
                    // The SID mappings are invalidated for any rename, before the block infos are
                    // updated.
                    fCodeView.invalidateSidsToBlockMappings();
                    fCodeView.updateAllModels(new ParameterRunnable<ConversionBlockModelImpl>() {
                        // Each block model's original and converted infos are renamed
                        // independently, since each may belong to the renamed model.
                        public void run(ConversionBlockModelImpl model) {
                            if (model.getBlockInfo().getModelName().equals(oldName)) {
                                model.getBlockInfo().setModelName(newName);
                            }
                            if (model.getConvertedBlockInfo() != null
                            && model.getConvertedBlockInfo().getModelName().equals(oldName)) {
                                model.getConvertedBlockInfo().setModelName(newName);
                            }
                        }
                    });
                    // All backend refresh keys are invalidated and updated once every name has
                    // been changed.
                    getMlfbCustomizer().invalidateAndUpdateData(BackendDataKey.getBackendRefreshKeys());
                }
            });
        }
        
        public void outputVariantChanged(@NotNull final DefaultBlockId origBlockId,
                                         @Nullable final SimpleMlfbBlockInfo outputBlockInfo,
                                         @Nullable final String outputBlockCode) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    final ConversionBlockModelImpl blockModel = fCodeView.getBlockModel(origBlockId);
                    if (blockModel != null) {
                        try {
                            // The proxy file gets the output code, or an empty file when the code
                            // is null; a write failure is logged and the remaining steps still
                            // run.
                            CoderFileSupport.writeMatlabSource((outputBlockCode != null) ? outputBlockCode : "",
                                                               blockModel.getProxyOutputFile());
                        } catch (final IOException e) {
                            Log.logException(e);
                        }
                        // Block info and RUNS data change only when the converted info really
                        // differs, for example when a variant first appears or is removed.
                        if (!Objects.equals(outputBlockInfo, blockModel.getConvertedBlockInfo())) {
                            blockModel.setConvertedBlockInfo(outputBlockInfo);
                            getMlfbCustomizer().invalidateData(BackendDataKey.RUNS);
                        }
                        // Stateflow UI subscribers are told about the new code only when an output
                        // block exists; null code is sent as an empty string.
                        if (outputBlockInfo != null) {
                            fMessagingContext.publisher(FunctionBlockConstants.STATEFLOW_UI_UPDATE_TOPIC)
                                .blockCodeChanged(outputBlockInfo.getBlockId(), (outputBlockCode != null) ? outputBlockCode : "");
                        }
                    }
                }
            });
        }
        
        public void fptProposedTypeAnnotated(@NotNull final String functionId,
                                             @NotNull final String variableName,
                                             final int variableSpecialization,
                                             @Nullable final String proposedType,
                                             final boolean isCompleteFunction) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // A whole-function annotation refreshes all simulation data; otherwise only
                    // the single variable's proposed type is applied.
                    if (isCompleteFunction) {
                        getMlfbCustomizer().invalidateAndUpdateData(BackendDataKey.getSimRefreshKeys());
                    } else {
                        getMlfbCustomizer().applyProposedTypeAnnotation(functionId,
                                                                        variableName,
                                                                        variableSpecialization,
                                                                        proposedType);
                    }
                }
            });
        }

        public void propertyChange(final PropertyChangeEvent event) {
            // A non-null converted block id means a variant was added, and its id comes from the
            // event's new value; otherwise the removed variant's id comes from the old value.
            if (event.getPropertyName().equals("bm-converted-block")) {
                final ConversionBlockModel blockModel = (ConversionBlockModel) event.getSource();
                if (blockModel.getConvertedBlockId() != null) {
                    getMlfbCustomizer().refreshForBlockAddition(blockModel, ((SimulinkBlockInfo) event.getNewValue()).getBlockId());
                } else {
                    getMlfbCustomizer().refreshForBlockRemoval(blockModel, ((SimulinkBlockInfo) event.getOldValue()).getBlockId());
                }
            }
        }

        public void fptWordLengthChanged(final int wordLength) {
            settingsChangeOnAdapter(new Converter<MlfbDataAdapter, SharedSetting>() {
                public SharedSetting convert(MlfbDataAdapter dataAdapter) {
                    // Each FPT setting handler applies its value to the adapter without
                    // republishing it and then announces the matching SharedSetting.
                    dataAdapter.setDefaultWordLength(wordLength);
                    return SharedSetting.WORD_LENGTH;
                }
            });            }

        public void fptFractionLengthChanged(final int fractionLength) {
            settingsChangeOnAdapter(new Converter<MlfbDataAdapter, SharedSetting>() {
                public SharedSetting convert(MlfbDataAdapter dataAdapter) {
                    dataAdapter.setDefaultFractionLength(fractionLength);
                    return SharedSetting.FRACTION_LENGTH;
                }
            });
        }

        public void fptProposeSignednessChanged(final boolean convertBlocks) {
            settingsChangeOnAdapter(new Converter<MlfbDataAdapter, SharedSetting>() {
                public SharedSetting convert(MlfbDataAdapter dataAdapter) {
                    dataAdapter.setProposeSignedness(convertBlocks);
                    return SharedSetting.SIGNEDNESS;
                }
            });
        }

        public void fptProposeWordLengthChanged(final boolean unconstrained) {
            settingsChangeOnAdapter(new Converter<MlfbDataAdapter, SharedSetting>() {
                public SharedSetting convert(MlfbDataAdapter dataAdapter) {
                    // The flag is inverted, so unconstrained true sets proposeFractionLengths to
                    // false, and false sets it to true.
                    dataAdapter.setProposeFractionLengths(!unconstrained);
                    return SharedSetting.PROPOSE_FRACTION_LENGTH;
                }
            });
        }

        public void fptSafetyMarginChanged(final double safetyMargin) {
            settingsChangeOnAdapter(new Converter<MlfbDataAdapter, SharedSetting>() {
                public SharedSetting convert(MlfbDataAdapter dataAdapter) {
                    dataAdapter.setSafetyMargin(safetyMargin);
                    return SharedSetting.SAFETY_MARGIN;
                }
            });
        }

    }
    
}
