package com.mathworks.toolbox.coder.hardware;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.annot.BoundToProperty;
import com.mathworks.toolbox.coder.annot.PropertyBindingSupport;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.target.CoderTarget;
import com.mathworks.toolbox.coder.target.CoderTargetClient;
import com.mathworks.toolbox.coder.target.CoderTargetManager;
import com.mathworks.toolbox.coder.target.CoderTargetTemplate;
import com.mathworks.toolbox.coder.target.CoderTargetUtils;
import com.mathworks.toolbox.coder.target.CtToolchainInfo;
import com.mathworks.toolbox.coder.target.IntegratedCoderTargetManager;
import com.mathworks.toolbox.coder.target.StorageModel;
import com.mathworks.toolbox.coder.target.XmlCoderTargetData;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Long-lived object that models hardware targets for Coder. It manages:
 * <ul>
 * 	<li> persistence to/from the configuration (storage)
 * 	<li> delegation to a CoderTargetManager to manage build targets
 * 	<li> lists of hardware templates to choose from
 * </ul>
 *
 * The model fires several main different kinds of notifications:
 * <ul>
 *     <li>{@link CoderHardwareModelObserver#availableHardwareUpdated} - this
 *      method stands for the available targets changing - either an update from
 *      CoderTargetManager or a change of the filtered templates. When
 *      this occurs, the user interface should update any drop-downs
 *      associated with valid choices for specifying hardware settings.</li>
 * 	   <li>{@link CoderHardwareModelObserver#activeHardwareChanged} - new hardware has been set.
 *      This can occur from editing of these settings via the UI, but also after storage has been
 *      changed.</li>
 * </ul>
 */
public final class CoderHardwareModel {
    /** Device Vendor configuration for a CPU target. */
    private static final String GENERIC_TYPE = "Generic";
    /** Device Type configuration value for CPU. */
    private static final String MATLAB_HOST_COMPUTER = "MATLAB Host Computer";

    private final Configuration fConfiguration;
    private final CoderTargetManager fTargetManager;
    private final AppStorageModel fAppStorageModel;
    private final ProxyEventDispatcher<CoderHardwareModelObserver> fObserverDispatcher;
    private final PropertyBindingSupport fConfigListener;
    private final HardwareImplementationModel fHardwareImplementationModel;
    private final boolean fEnabled;

    /** All templates, before filtering. */
    private List<CoderHardwareTemplate> fTemplates;
    /** Same as fTemplates, but filtered by isSupportsTargets/isSupportsCustomNone.
     * This is the value to show in the UI. */
    private List<CoderHardwareTemplate> fFilteredTemplates;
    private List<ParameterRunnable<CoderHardwareModel>> fWhenInitialized;

    /** Describes the current selected hardware target. This is either a test or
     * production hardware object.
     */
    private CoderHardware fBoardHardware;
    /** Hardware of the test slot. */
    private CoderHardware fTestHardware;
    /** Hardware of the production slot. */
    private CoderHardware fProdHardware;
    /** True if this model has been initialized with targets (lazily in UI thread). */
    private boolean fInitialized;
    /** True while the storage model writes into the configuration. */
    private volatile boolean fApplying;

    /**
     * Asking for targets is what eventually triggers init, through hardwareListUpdated and then
     * updateTemplates. With the two-argument constructor alone the model stays uninitialized until
     * updateAvailableTargets is called.
     */
    public CoderHardwareModel(Configuration configuration) {
        this(configuration, true);
        updateAvailableTargets();
    }

    public CoderHardwareModel(Configuration configuration, boolean enabled) {
        fConfiguration = configuration;
        fEnabled = enabled;
        // The storage model must exist before the target manager, which is built on top of it.
        fAppStorageModel = new AppStorageModel(fConfiguration);
        fTargetManager = new IntegratedCoderTargetManager(fAppStorageModel);
        fHardwareImplementationModel = fEnabled ? new HardwareImplementationModel(fConfiguration) : null;
        fObserverDispatcher = new ProxyEventDispatcher<>(CoderHardwareModelObserver.class);
        fConfigListener = createConfigListener();

        fTemplates = Collections.emptyList();
        fFilteredTemplates = Collections.emptyList();
        fWhenInitialized = new LinkedList<>();

        fConfiguration.addPropertyChangeListener(fConfigListener);
        fTargetManager.addCoderTargetClient(new TargetClient());

        // set dummy values during construction-time (they're definitely not valid)
        setHardware(CoderHardware.MATLAB_HOST, HardwareSlot.PRODUCTION);
        setHardware(CoderHardware.MATLAB_HOST, HardwareSlot.TARGET);
    }

    /** Runs the task on the EDT once the model has been initialized. */
    public void whenInitialized(final ParameterRunnable<CoderHardwareModel> task) {
        // The flag check and the queue append both happen on the EDT, the same thread init runs
        // on. A task is therefore either queued before init drains the queue or run directly. It
        // is never added after the queue has been set to null.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fInitialized) {
                    task.run(CoderHardwareModel.this);
                } else {
                    fWhenInitialized.add(task);
                }
            }
        });
    }

    /**
     * Must be called on EDT. Forces a revalidate of the current hardware
     * settings, causing any updates in storage to sync into the model.
     */
    public void revalidate() {
        MJUtilities.assertEventDispatchThread();
        setHardware(loadStoredHardware(HardwareSlot.TARGET), HardwareSlot.TARGET);
        setHardware(loadStoredHardware(HardwareSlot.PRODUCTION), HardwareSlot.PRODUCTION);
        updateSelectedForEcoderAndGpu();
    }

    /** Must be called on EDT. */
    private void init() {
        MJUtilities.assertEventDispatchThread();
        if (fInitialized) {
            // Defend against possible double-initialization.
            return;
        }
        // The flag is set before the stored hardware is loaded and the queued tasks run. Those
        // tasks then see an initialized model, and a second call returns at the guard.
        fInitialized = true;
        // The fields are assigned directly rather than through setHardware. This avoids
        // configuration writes and per-slot notifications; observers get a single pair of
        // activeHardwareChanged calls at the end.
        fTestHardware = loadStoredHardware(HardwareSlot.TARGET);
        fProdHardware = loadStoredHardware(HardwareSlot.PRODUCTION);
        // The current target has no template of its own, so one is added. isFilteredTarget and the
        // drop-downs can then still show it.
        if (getBoardSlotHardware().getHardwareType() == HardwareType.UNSUPPORTED_TARGET) {
            // We need to add a template for this target since we're currently using it.
            fTemplates.add(new CoderHardwareTemplate(HardwareType.UNSUPPORTED_TARGET, getBoardSlotHardware().getTargetId()));
        }
        if (fWhenInitialized != null) {
            for (ParameterRunnable task : fWhenInitialized) {
                task.run(CoderHardwareModel.this);
            }
            fWhenInitialized = null;
        }
        if (getBoardSlotHardware().getHardwareType() == HardwareType.UNSUPPORTED_TARGET) {
            fObserverDispatcher.getProxyDispatcher().targetHardwareInvalidated(getBoardSlotHardware());
        }

        updateSelectedForEcoderAndGpu();

        fObserverDispatcher.getProxyDispatcher().activeHardwareChanged(getTestHardware(), true);
        fObserverDispatcher.getProxyDispatcher().activeHardwareChanged(getProductionHardware(), false);
    }

    /** Requests an updated targets list from the target manager. */
    public void updateAvailableTargets() {
        if (fEnabled) {
            fObserverDispatcher.getProxyDispatcher().hardwareBoardsUpdating();
            fTargetManager.updateHardwareList(Utilities.hasEcoder(fConfiguration));
        }
    }

    public boolean isFilteredTarget(CoderHardware hardware) {
        if (hardware.getHardwareType() == HardwareType.TARGET ||
            hardware.getHardwareType() == HardwareType.UNSUPPORTED_TARGET) {
            assert hardware.getTargetId() != null;
            // True only for a known target hidden by filtering, for example when Embedded Coder is
            // off. containsTarget matches TARGET templates only, so an unsupported target id
            // yields false.
            return containsTarget(hardware.getTargetId(), fTemplates) && !containsTarget(hardware.getTargetId(), fFilteredTemplates);
        } else {
            return false;
        }
    }

    private static boolean containsTarget(String targetId, Collection<CoderHardwareTemplate> templates) {
        for (CoderHardwareTemplate template : templates) {
            assert (template.getHardwareType() != HardwareType.TARGET || template.getTargetId() != null);
            if (template.getHardwareType() == HardwareType.TARGET && template.getTargetId().equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Returns a list of available target templates.
     */
    public @NotNull List<CoderHardwareTemplate> getTemplates() {
        // return a copy to disallow external mutation
        return new LinkedList<>(fFilteredTemplates);
    }

    public @Nullable CoderHardwareTemplate getSelectedTemplate() {
        // Both template lists start empty and stay that way until the first target list arrives.
        // After that, MATLAB Host survives every filter, so null means the list has not been
        // received yet.
        if (fFilteredTemplates.isEmpty()) {
            return null;
        }
        switch (getBoardSlotHardware().getHardwareType()) {
            case MATLAB_HOST:
                return CoderHardwareTemplate.MATLAB_HOST_TEMPLATE;
            case CUSTOM_NONE:
                return CoderHardwareTemplate.CUSTOM_NONE_TEMPLATE;
            case UNSUPPORTED_TARGET:
                return new CoderHardwareTemplate(HardwareType.UNSUPPORTED_TARGET, getBoardSlotHardware().getTargetId());
            case TARGET:
                assert getBoardSlotHardware().getHardwareType() == HardwareType.TARGET;
                for (CoderHardwareTemplate template : fFilteredTemplates) {
                    if (template.getHardwareType() == HardwareType.TARGET &&
                        template.getTargetTemplate().equals(getBoardSlotHardware().getTarget().getHardwareTemplate())) {
                        return template;
                    }
                }
                // Reached when the board target's template is absent from the filtered list.
                // updateSelectedForEcoderAndGpu is meant to replace such a target before
                // filtering.
                throw new IllegalStateException("Unrecognized hardware target"); // shouldn't happen
            default:
                throw new IllegalStateException("Unrecognized hardware type constant"); // shouldn't happen
        }
    }

    /**
     * Set the board hardware slot to an arbitrary template. This can be
     * used by various template types of screens to finish a wizard-like style of user interaction.
     * @param template Template of hardware parameters to set.
     * If null, then {@link CoderHardwareTemplate#MATLAB_HOST_TEMPLATE} is used.
     * @return true if the template was applied, else false.
     */
    public boolean setMainHardware(@Nullable CoderHardwareTemplate template) {
        // Despite the name, this writes the board slot, which is PRODUCTION with shared hardware
        // and TARGET without.
        HardwareSlot mainSlot = getBoardSlot();
        if (template == null) {
            // If we select no template, then choose MATLAB Host.
            template = CoderHardwareTemplate.MATLAB_HOST_TEMPLATE;
        }
        switch (template.getHardwareType()) {
            case MATLAB_HOST:
                setHardware(CoderHardware.MATLAB_HOST, mainSlot);
                break;
            case CUSTOM_NONE:
                // Custom/None keeps the slot's current configured vendor and type.
                setCustomHardware(getConfigVendor(mainSlot), getConfigType(mainSlot), mainSlot);
                break;
            case UNSUPPORTED_TARGET:
                setHardware(CoderHardware.createUnsupportedTargetHardware(Utilities.getActiveTargetName(fConfiguration), getConfigVendor(mainSlot), getConfigType(mainSlot)), mainSlot);
                break;
            case TARGET:
                return setHardwareTarget(template.getTargetTemplate());
            default: // should never happen
                throw new IllegalStateException("Unrecognized template type: " + template.getHardwareType());
        }
        return true;
     }

    /**
     * Set the board hardware slot to a target hardware construct derived from
     * one of the supported target templates provided in {@link #getTemplates()}.
     * The new target will become the active target hardware.
     * @param template The custom build target template to set. Must be one of the templates from {@link #getTemplates()}.
     * @return true if the specified custom build target was successfully set, else false.
     */
     public boolean setHardwareTarget(CoderTargetTemplate template) {
        return this.setHardwareTarget(template.getId());
    }

    /**
     * Set the board hardware slot to a target hardware construct derived from
     * one of the supported target ids provided in {@link #getTemplates()}.
     * The new target will become the active target hardware.
     * @param templateId the targetId to set. Must be one of the templateIds from {@link #getTemplates()}.
     * @return true if the specified custom build target was successfully set, else false.
     */
    public boolean setHardwareTarget(String templateId) {
        // A null result leaves the hardware unchanged and returns false.
        CoderTarget target = fTargetManager.createHardware(templateId);
        if (target != null) {
            setHardware(CoderHardware.createTargetHardware(target), getBoardSlot());
            return true;
        }
        return false;
    }

    private void setHardware(final @NotNull CoderHardware hardware, final HardwareSlot slot) {
        final CoderHardware oldBoardHardware = isInitialized() ? getBoardSlotHardware() : null;
        runHardwareChanger(new Runnable() {
            public void run() {
                // Only the board slot may hold a TARGET. fBoardHardware is non-null only while the
                // board hardware is a target. Any other type in the board slot clears it, so the
                // getters fall back to fTestHardware and fProdHardware.
                if (hardware.getHardwareType() == HardwareType.TARGET) {
                    assert getBoardSlot() == slot;
                    fBoardHardware = hardware;
                } else if (slot == getBoardSlot()) {
                    fBoardHardware = null;
                }
                if (slot == HardwareSlot.TARGET) {
                    fTestHardware = hardware;
                } else {
                    fProdHardware = hardware;
                }

                // Before init, the constructor's placeholder values only fill the fields. Nothing
                // is written to the configuration and no observer is notified.
                if (isInitialized()) {
                    // Update the active target settings when the board slot is being set.
                    HardwareType hwType = getTestHardware().getHardwareType() == HardwareType.UNSUPPORTED_TARGET ? HardwareType.TARGET : getTestHardware().getHardwareType();
                    String targetId;
                    if ((getBoardSlotHardware().getHardwareType() == HardwareType.UNSUPPORTED_TARGET) || (getBoardSlotHardware().getHardwareType() == HardwareType.TARGET)) {
                        assert getBoardSlotHardware().getTargetId() != null;
                        targetId = getBoardSlotHardware().getTargetId();
                    } else {
                        targetId = null;
                    }
                    // The active type and target are written only when the board slot itself is
                    // set.
                    if (slot == getBoardSlot()) {
                        fConfiguration.setParamAsString("param.target.ActiveType", hwType.getOptionValue());
                        fConfiguration.setParamAsString("param.target.ActiveTarget", targetId);
                    }
                    flushVendorAndType();
                }
            }
        });

        // The new target's toolchain is applied after the changer has run. This way the changer's
        // clearing of the old target's toolchain cannot overwrite it.
        if (isInitialized()) {
            if (getBoardSlotHardware().getHardwareType() == HardwareType.TARGET) {
                setToolChain(getBoardSlotHardware().getTarget().getHardwareTemplate().getToolchainInfo());
            }
            
            // Drop the unsupported template once the board slot no longer uses it.
            if (!getBoardSlotHardware().equals(oldBoardHardware) &&
                oldBoardHardware.getHardwareType() == HardwareType.UNSUPPORTED_TARGET &&
                getBoardSlotHardware().getHardwareType() != HardwareType.UNSUPPORTED_TARGET) {
                removeUnsupportedTemplate();
            }
        }
    }

    private void flushVendorAndType() {
        setConfigVendor(getTestHardware().getDeviceVendor(), HardwareSlot.TARGET);
        setConfigType(getTestHardware().getDeviceType(), HardwareSlot.TARGET);
        setConfigVendor(getProductionHardware().getDeviceVendor(), HardwareSlot.PRODUCTION);
        setConfigType(getProductionHardware().getDeviceType(), HardwareSlot.PRODUCTION);
        fAppStorageModel.flush();
    }

    /**
     * Takes snapshots before the change and compares them with equals after it. Observers hear
     * only about slots whose visible hardware actually changed, and before init nothing is
     * reported.
     */
    private void runHardwareChanger(@NotNull Runnable changer) {
        CoderHardware oldTestHw = isInitialized() ? getTestHardware() : null;
        CoderHardware oldProdHw = isInitialized() ? getProductionHardware() : null;
        CoderHardware oldBoardHw = isInitialized() ? getBoardSlotHardware() : null;
        changer.run(); // Changing the configuration may update the other slot.
        boolean testChanged = isInitialized() && !getTestHardware().equals(oldTestHw);
        boolean prodChanged = isInitialized() && !getProductionHardware().equals(oldProdHw);

        // Clear build toolchain if previously set to some ct toolchain and we are not using a target anymore.
        if (isInitialized() && !Objects.equals(oldBoardHw, getBoardSlotHardware()) &&
            oldBoardHw.getHardwareType() == HardwareType.TARGET && getBoardSlotHardware().getHardwareType() != HardwareType.TARGET) {
            CtToolchainInfo ctToolchain = oldBoardHw.getTarget().getHardwareTemplate().getToolchainInfo();
            if (ctToolchain != null && ctToolchain.getName().equals(fConfiguration.getParamAsString("param.Toolchain"))) {
                fConfiguration.setParamAsString("param.Toolchain", null);
            }
        }

        if (testChanged || prodChanged) {
            flushVendorAndType();
            if (testChanged) {
                fObserverDispatcher.getProxyDispatcher().activeHardwareChanged(getTestHardware(), true);
            }
            if (prodChanged) {
                fObserverDispatcher.getProxyDispatcher().activeHardwareChanged(getProductionHardware(), false);
            }
            // If the old hardware was grandfathered, its extra vendor or type entry drops out of
            // the drop-down lists. Listeners are told the available hardware changed even though
            // the templates did not.
            if ((oldTestHw != null && isGrandfathered(HardwareSlot.TARGET, oldTestHw)) ||
                (oldProdHw != null && isGrandfathered(HardwareSlot.PRODUCTION, oldProdHw))) {
                fObserverDispatcher.getProxyDispatcher().availableHardwareUpdated(getTemplates());
            }
        }
    }

    private void removeUnsupportedTemplate() {
        // Removes at most one unsupported template and refilters with notification.
        Iterator<CoderHardwareTemplate> it = fTemplates.iterator();
        while (it.hasNext()) {
            if (it.next().getHardwareType() == HardwareType.UNSUPPORTED_TARGET) {
                it.remove();
                filterTemplates(true);
                return;
            }
        }
    }

    /**
     * Sets the given slot to custom hardware with the given device vendor and device type.
     * @param vendor the new vendor name, or the vendor for {@link com.mathworks.toolbox.coder.hardware.CoderHardware#MATLAB_HOST}.
     * @param type the new device type, or the type for {@link com.mathworks.toolbox.coder.hardware.CoderHardware#MATLAB_HOST}.
     */
    public void setCustomHardware(@NotNull String vendor, @NotNull String type, final HardwareSlot slot) {
        setHardware(CoderHardware.createCustomHardware(vendor, type), slot);
    }

    /**
     * Returns a list of currently supported vendor options, including the
     * backwards-compatible option if applicable and supported.
     * @param slot Hardware slot for which unsupported device types can be returned.
     * @return a list of names of vendors for implementation of the target
     * @see #setDeviceVendor(String, com.mathworks.toolbox.coder.hardware.HardwareSlot)
     */
    public @NotNull List<String> getDeviceVendors(HardwareSlot slot) {
        return addGrandfathered(slot, true,
                fTargetManager.getHardwareImplementationRegistry().getDeviceVendors(toVendorType(slot)));
    }

    /**
     * Returns a list of supported device types specific to the
     * currently-selected vendor.
     * @param slot Hardware slot for which unsupported device types can be
     * returned.
     * @return a list of names of device types appropriate for configuration.
     * @see #setDeviceType(String, com.mathworks.toolbox.coder.hardware.HardwareSlot)
     */
    public @NotNull List<String> getDeviceTypes(HardwareSlot slot) {
        // The secondary slot with MATLAB Host test hardware offers only the host device.
        // Arrays.asList returns a fixed-size list.
        if (slot != getMainSlot() && getTestHardware().getHardwareType() == HardwareType.MATLAB_HOST) {
            // Slot is MATLAB Host, device selection is constrained
            return Arrays.asList(MATLAB_HOST_COMPUTER);
        } else {
            return addGrandfathered(slot, false,
                    fTargetManager.getHardwareImplementationRegistry().getDeviceTypes(getConfigVendor(slot)));
        }
    }

    /**
     * If the specified slot supports modification of the hardware
     * implementation attributes, then this mutates both the vendor and type. In
     * order to set the hardware configuration settings equal to that of a
     * template, use
     * {@link #setHardware}.
     *
     * @param vendor new identifier of the device vendor. Must be returned by
     * {@link #getDeviceVendors(HardwareSlot)}.
     * @param slot the hardware implementation slot to set.
     */
    public void setDeviceVendor(@NotNull String vendor, HardwareSlot slot) {
        if (isAllowDeviceModification(slot)) {
            // Reselecting the current vendor does nothing and keeps the type. A new vendor resets
            // the type to that vendor's registry default.
            if (!vendor.equals(getConfigVendor(slot))) {
                String defaultDevice = fTargetManager.getHardwareImplementationRegistry().getDefaultDeviceType(vendor);
                setCustomHardware(vendor, defaultDevice, slot);
            }
        }
    }

    /**
     * Given that customization of the device hardware vendor and type are
     * supported, set the hardware to a specific identifier.
     * @param type the device type to set
     * @param slot the slot to set
     */
    public void setDeviceType(@NotNull String type, HardwareSlot slot) {
        if (isAllowDeviceModification(slot)) {
            // A type not listed for the configured vendor is ignored, so a grandfathered type
            // cannot be set again once it has been left.
            if (fTargetManager.getHardwareImplementationRegistry().getDeviceTypes(getConfigVendor(slot)).contains(type)) {
                setCustomHardware(getConfigVendor(slot), type, slot);
            }
        }
    }

    /**
     * Set whether the hardware implementation settings are the same
     * for both the test and production execution environments.
     * @param useSame true iff the test hardware should be the same as that for production
     */
    public void setUseSameHardware(final boolean useSame) {
        // Changing the flag changes which slot is the board slot and what the getters return.
        // Wrapping the change lets runHardwareChanger report the visible differences.
        runHardwareChanger(new Runnable() {
            public void run() {
                fConfiguration.setParamAsBoolean("param.SameHardware", useSame);
                flushVendorAndType();
            }
        });
    }

    /**
     * @param slot the slot to query
     * @return true iff the slot holds custom hardware whose device vendor or
     * device type is no longer in the supported list of vendors or types.
     */
    public boolean isGrandfathered(@NotNull HardwareSlot slot) {
        return isGrandfathered(slot, (slot == HardwareSlot.PRODUCTION) ? getProductionHardware() : getTestHardware());
    }

    // update the ACTIVE toolchain
    private void setToolChain(@Nullable CtToolchainInfo ctToolchain) {
        // A named toolchain is applied only if it appears among the param.Toolchain options. Null
        // clears it.
        if (ctToolchain == null || fConfiguration.getParamOptions("param.Toolchain").getOptions().containsKey(ctToolchain.getName())) {
            fConfiguration.setParamAsString("param.Toolchain", (ctToolchain != null) ? ctToolchain.getName() : null);
        }
    }

    // not supported for targets even in a non-ecoder context
    private boolean isAllowDeviceModification(HardwareSlot slot) {
        if (getMainSlot() == slot) {
            // Main slot allowed to modify hw settings if CustomNone is selected
            return (getHardwareType(slot) == HardwareType.CUSTOM_NONE);
        } else {
            // For secondary slot, we allow modification if it's CustomNone, even if
            // ECoder is not turned on. We do not allow modification if MATLAB Host is selected.
            return (!isUseSameHardware()) && (getHardwareType(slot) == HardwareType.CUSTOM_NONE);
        }
    }

    private @NotNull HardwareImplementationRegistry.VendorType toVendorType(@NotNull HardwareSlot slot) {
        if (isGpuCoder()) {
            return HardwareImplementationRegistry.VendorType.GPU_CODER;
        } else if (slot == HardwareSlot.TARGET) {
            // test
            return HardwareImplementationRegistry.VendorType.TARGET;
        } else {
            return HardwareImplementationRegistry.VendorType.PRODUCTION;
        }
    }

    private boolean isGpuCoder() {
        return GenericArtifact.fromConfiguration(fConfiguration) == GenericArtifact.GPU;
    }

    /**
     * The hardware selection may contain entries which no longer appear in the
     * supported list. Appends the current vendor or type of the slot so the user
     * still sees the currently-selected hardware.
     */
    private @NotNull List<String> addGrandfathered(@NotNull HardwareSlot slot, boolean vendor, List<String> currentList) {
        // Returns the caller's list itself when nothing is appended. Otherwise it returns a new
        // list with the current entry last. Example: registry vendors [A, B] and current vendor C
        // give [A, B, C].
        if (isGpuCoder()) {
            // for GPU, only the supported entries are listed.
            return currentList;
        }
        CoderHardware hw = (slot == HardwareSlot.PRODUCTION) ? getProductionHardware() : getTestHardware();
        String vendorOrType = vendor ? hw.getDeviceVendor() : hw.getDeviceType();
        if (vendorOrType != null && !vendorOrType.isEmpty() && !currentList.contains(vendorOrType)) {
            List<String> updatedList = new ArrayList<>(currentList.size() + 1);
            updatedList.addAll(currentList);
            updatedList.add(vendorOrType);
            return updatedList;
        }
        return currentList;
    }

    private boolean isGrandfathered(@NotNull HardwareSlot slot, @NotNull CoderHardware hardware) {
        // Only custom hardware with a device type can be grandfathered.
        if (hardware.getHardwareType() == HardwareType.CUSTOM_NONE && !hardware.getDeviceType().isEmpty()) {
            HardwareImplementationRegistry registry = fTargetManager.getHardwareImplementationRegistry();
            if (!registry.getDeviceVendors(toVendorType(slot)).contains(hardware.getDeviceVendor())) {
                return true;
            } else if (!registry.getDeviceTypes(hardware.getDeviceVendor()).contains(hardware.getDeviceType())) {
                return true;
            }
            return false;
        }
        return false;
    }

    private PropertyBindingSupport createConfigListener() {
        PropertyBindingSupport listener = new PropertyBindingSupport(fConfiguration);
        listener.bind(new ConfigBinder());
        return listener;
    }

    private @NotNull CoderHardware loadStoredHardware(HardwareSlot slot) {
        HardwareType hwType;
        // Only the board slot can load as a target. The other slot is MATLAB Host only when its
        // vendor is exactly "Generic" and its type "MATLAB Host Computer"; anything else is
        // custom.
        if (slot == getBoardSlot()) {
            hwType = Utilities.getActiveTargetType(fConfiguration);
        } else {
            // Only allow MATLAB Host if it's the board slot or explicitly set in the config.
            hwType = getConfigVendor(slot).equals(GENERIC_TYPE) && getConfigType(slot).equals(MATLAB_HOST_COMPUTER) ?
                    HardwareType.MATLAB_HOST : HardwareType.CUSTOM_NONE;
        }
        switch (hwType) {
            case MATLAB_HOST:
                return CoderHardware.MATLAB_HOST;
            case CUSTOM_NONE:
                return createCustomHardware(getConfigVendor(slot), getConfigType(slot));
            case UNSUPPORTED_TARGET:
                throw new IllegalStateException("The unsupported option should never be serialized");
            case TARGET:
                String targetId = Utilities.getActiveTargetName(fConfiguration);
                if (targetId != null) {
                    // Config is set to a target option.
                    return createTargetHardware(targetId, slot);
                }
                // A TARGET type with no active target name falls back to the slot's configured
                // custom device.
                return createCustomHardware(getConfigVendor(slot), getConfigType(slot));
            default:
                return CoderHardware.MATLAB_HOST;
        }
    }

    private @NotNull CoderHardware createCustomHardware(String configVendor, String configType) {
        return CoderHardware.createCustomHardware(configVendor, configType);
    }

    private @NotNull CoderHardware createTargetHardware(String targetId, HardwareSlot slot) {
        CoderTarget ct = fTargetManager.createHardware(targetId);
        // A target the manager cannot create becomes UNSUPPORTED_TARGET, keeping the configured
        // vendor and type so they remain visible.
        return ct != null ? CoderHardware.createTargetHardware(ct) : CoderHardware.createUnsupportedTargetHardware(
                 targetId, getConfigVendor(slot), getConfigType(slot));
    }

    public void addCoderHardwareModelObserver(CoderHardwareModelObserver observer) {
        fObserverDispatcher.addObserver(observer);
    }

    public void removeCoderHardwareModelObserver(CoderHardwareModelObserver observer) {
        fObserverDispatcher.removeObserver(observer);
    }

    /**
     * The config listener is removed here, so configuration changes after dispose no longer reach
     * the model.
     */
    public void dispose() {
        fTargetManager.dispose();
        fConfiguration.removePropertyChangeListener(fConfigListener);
        if (fHardwareImplementationModel != null) {
            fHardwareImplementationModel.dispose();
        }
    }

    public @NotNull HardwareType getHardwareType(HardwareSlot slot) {
        return slot == HardwareSlot.TARGET ? getTestHardware().getHardwareType() : getProductionHardware().getHardwareType();
    }

    /**
     * @return true iff target hardware can be selected, which requires ECoder
     * features and is not the case for GPU Coder.
     */
    public boolean isSupportsTargets() {
        return Utilities.isUseECoder(fConfiguration) && !isGpuCoder();
    }

    /**
     * @return true iff custom device settings can be selected, which is not
     * the case for GPU Coder.
     */
    public boolean isSupportsCustomNone() {
        return !isGpuCoder();
    }

    /**
     * @return true iff the current device implementation settings are the same
     * for both test and production hardware.
     */
    public boolean isUseSameHardware() {
        return fConfiguration.getParamAsBoolean("param.SameHardware");
    }

    /**
     * @return true iff the test hardware refers to an unsupported target.
     */
    public boolean isCurrentHardwareUnsupported() {
        return getTestHardware().getHardwareType() == HardwareType.UNSUPPORTED_TARGET;
    }

    /**
     * @return true iff the device attributes for the specified slot can be manually
     * set by the user.
     */
    public boolean isSupportsDeviceCustomization(HardwareSlot slot) {
        return (slot == HardwareSlot.TARGET ? getTestHardware() : getProductionHardware()).getHardwareType() == HardwareType.CUSTOM_NONE;
    }

    /**
     * Launch the support package installer.
     */
    public void launchSupportPackageInstaller(@Nullable String productFamily) {
        fTargetManager.launchSupportPackageInstaller(productFamily);
    }

    @NotNull
    public CoderHardware getTestHardware() {
        if (getBoardSlot() == HardwareSlot.TARGET && fBoardHardware != null) {
            return fBoardHardware;
        }
        // The main slot is always PRODUCTION, so with shared hardware this returns the production
        // field. The test and production getters then yield the same object. Example: with
        // param.SameHardware true and no board target, both getters return fProdHardware.
        return getMainSlot() != HardwareSlot.TARGET && isUseSameHardware() ? fProdHardware : fTestHardware;
    }

    @NotNull
    public CoderHardware getProductionHardware() {
        if (getBoardSlot() == HardwareSlot.PRODUCTION && fBoardHardware != null) {
            return fBoardHardware;
        }
        return getMainSlot() != HardwareSlot.PRODUCTION && isUseSameHardware() ? fTestHardware : fProdHardware;
    }

    @NotNull
    public CoderHardware getMainSlotHardware() {
        return getMainSlot() == HardwareSlot.PRODUCTION ? getProductionHardware() : getTestHardware();
    }

    @NotNull
    private CoderHardware getSecondarySlotHardware() {
        return getSecondarySlot() == HardwareSlot.PRODUCTION ? getProductionHardware() : getTestHardware();
    }


    @NotNull
    public CoderHardware getBoardSlotHardware() {
        return getBoardSlot() == HardwareSlot.PRODUCTION ? getProductionHardware() : getTestHardware();
    }

    @NotNull
    public HardwareSlot getMainSlot() {
        return HardwareSlot.PRODUCTION;
    }

    @NotNull
    public HardwareSlot getSecondarySlot() {
        return getMainSlot() == HardwareSlot.TARGET ? HardwareSlot.PRODUCTION : HardwareSlot.TARGET;
    }

    @NotNull
    public HardwareSlot getBoardSlot() {
        return isUseSameHardware() ? HardwareSlot.PRODUCTION : HardwareSlot.TARGET;
    }

    Configuration getConfiguration() {
        return fConfiguration;
    }

    public boolean isInitialized() {
        return fInitialized;
    }

    /**
     * @return a non-null target instance if the current hardware type is TARGET, else null.
     */
    @Nullable
    public CoderTarget getHardwareTarget() {
        return getBoardSlotHardware() != null && getHardwareType(getBoardSlot()) == HardwareType.TARGET ?
               getBoardSlotHardware().getTarget() : null;
    }

    private String getConfigVendor(HardwareSlot slot) {
        return fConfiguration.getParamAsString(slot == HardwareSlot.TARGET ? 
            "param.HardwareVendor.Target" : "param.HardwareVendor.Production");
    }

    private String getConfigType(HardwareSlot slot) {
        return fConfiguration.getParamAsString(slot == HardwareSlot.TARGET ? 
            "param.HardwareType.Target" : "param.HardwareType.Production");
    }

    private void setConfigVendor(@Nullable String vendor, HardwareSlot slot) {
        String param = slot == HardwareSlot.TARGET ? "param.HardwareVendor.Target" : "param.HardwareVendor.Production";
        // A null or empty vendor is replaced by the registry default for this slot's vendor type.
        vendor = vendor != null && !vendor.isEmpty() ? vendor :
                (fTargetManager.getHardwareImplementationRegistry().getDefaultDeviceVendor(toVendorType(slot)));
        fConfiguration.setParamAsString(param, vendor);
    }

    private void setConfigType(@Nullable String type, HardwareSlot slot) {
        String param = slot == HardwareSlot.TARGET ? "param.HardwareType.Target" : "param.HardwareType.Production";
        // The default type comes from the vendor already in the configuration. flushVendorAndType
        // must therefore write the vendor before the type, or an empty type would default against
        // the old vendor.
        type = type != null && !type.isEmpty() ? type :
                (fTargetManager.getHardwareImplementationRegistry().getDefaultDeviceType(getConfigVendor(slot)));
        fConfiguration.setParamAsString(param, type);
    }

    private void updateTemplates(List<CoderTargetTemplate> templateList) {
        List<CoderHardwareTemplate> oldTemplates = fTemplates;
        fTemplates = new LinkedList<>();
        fTemplates.add(CoderHardwareTemplate.MATLAB_HOST_TEMPLATE);
        for (CoderTargetTemplate targetTemplate : templateList) {
            fTemplates.add(new CoderHardwareTemplate(HardwareType.TARGET, targetTemplate));
        }
        // init runs after the target templates are added and before Custom/None. An unsupported
        // template it adds therefore sits between the targets and Custom/None. Only the first call
        // initializes; later calls skip init.
        init();
        fTemplates.add(CoderHardwareTemplate.CUSTOM_NONE_TEMPLATE);
        filterTemplates(true);
    }

    private void filterTemplates(boolean notify) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                List<CoderHardwareTemplate> oldFilteredTemplates = fFilteredTemplates;
                boolean supportsTargets = isSupportsTargets();
                boolean supportsCustomNone = isSupportsCustomNone();
                // Filter out the target screen if ECOder is not on or gpu, and filter out custom none
                // template if using GPU.
                if (supportsTargets && supportsCustomNone) {
                    // The filtered list is always a copy, so later changes to fTemplates do not
                    // show through until the next filter.
                    fFilteredTemplates = new ArrayList<>(fTemplates);
                } else {
                    fFilteredTemplates = new ArrayList<>(fTemplates.size());
                    for (CoderHardwareTemplate template : fTemplates) {
                        if ((supportsTargets || template.getHardwareType() != HardwareType.TARGET) &&
                            (supportsCustomNone || template.getHardwareType() != HardwareType.CUSTOM_NONE)) {
                            fFilteredTemplates.add(template);
                        }
                    }
                }
                // Observers are told only when the filtered list differs from the previous one.
                if (notify && !oldFilteredTemplates.equals(fFilteredTemplates)) {
                    fObserverDispatcher.getProxyDispatcher().availableHardwareUpdated(getTemplates());
                }
            }
        };
        // With notification, the update runs inside runHardwareChanger so hardware changes are
        // reported too.
        if (notify) {
            runHardwareChanger(update);
        } else {
            update.run();
        }
    }

    /**
     * If targets are not supported, replace a target in the board slot with custom hardware
     * of the same device. For GPU, reset everything to MATLAB Host.
     */
    private void updateSelectedForEcoderAndGpu() {
        // Under GPU Coder both slots are forced to MATLAB Host.
        if (isGpuCoder()) {
            // GPU coder update - set to MATLAB Host.
            setHardware(CoderHardware.MATLAB_HOST, HardwareSlot.PRODUCTION);
            setHardware(CoderHardware.MATLAB_HOST, HardwareSlot.TARGET);
        } else if (!isSupportsTargets() && (getBoardSlotHardware().getHardwareType() == HardwareType.TARGET)) {
            // If we've toggled ECoder off from a target, generate custom hardware with the same settings
            CoderHardware customHw = CoderHardware.createCustomHardware(getBoardSlotHardware().getDeviceVendor(), getBoardSlotHardware().getDeviceType());
            // Replace the target in the board hardware and the board slot with the custom hardware
            if (fBoardHardware != null && fBoardHardware.getHardwareType() == HardwareType.TARGET) {
                fBoardHardware = customHw;
            }
            if (getBoardSlot() == HardwareSlot.TARGET) {
                fTestHardware = customHw;
            } else {
                assert getBoardSlot() == HardwareSlot.PRODUCTION;
                fProdHardware = customHw;
            }
            // Notify other clients that the active hardware changed
            fObserverDispatcher.getProxyDispatcher().activeHardwareChanged(getBoardSlotHardware(), getBoardSlot() == HardwareSlot.TARGET);
            // Flush updates to xml serialization
            flushVendorAndType();
        }
    }

    private static HardwareSlot secondarySlot() {
        return HardwareSlot.TARGET;
    }


    /** Reacts to changes of configuration properties. */
    private class ConfigBinder implements PropertyBindingSupport.Bindable {

        /**
         * To be called whenever the "use same hardware" flag changes.
         * @param userValue the new value of the flag, a Boolean.
         */
        @BoundToProperty("param.SameHardware")
        public void sameHardwareFlagChanged(Object userValue) {
            if (!isInitialized()) {
                return;
            }
            runHardwareChanger(new Runnable() {
                @Override
                public void run() {
                    // fBoardHardware is non-null only for a target. A target left in a slot that
                    // is no longer the board slot is turned into custom hardware with the same
                    // device.
                    if (fBoardHardware != null) {
                        // A target left in the slot that is no longer the board slot becomes custom hardware.
                        CoderHardware customHw = CoderHardware.createCustomHardware(fBoardHardware.getDeviceVendor(), fBoardHardware.getDeviceType());
                        if (getBoardSlot() != HardwareSlot.PRODUCTION && fProdHardware.getHardwareType() == HardwareType.TARGET) {
                            fProdHardware = customHw;
                        } else if (getBoardSlot() != HardwareSlot.TARGET && fTestHardware.getHardwareType() == HardwareType.TARGET) {
                            fTestHardware = customHw;
                        }
                    }

                    // The configuration already holds the new value here, so getBoardSlot reflects
                    // it. With shared hardware off, the board and secondary slots are both TARGET,
                    // so the production slot is the one converted.
                    if (!(Boolean) userValue) {
                        // If turning off SameHardware, turn secondary slot back to 'vanilla' custom hardware
                        HardwareSlot updateSlot = getSecondarySlot() != getBoardSlot() ? getSecondarySlot() : getMainSlot();
                        CoderHardware customHw = getSecondarySlot() != getBoardSlot() ? getSecondarySlotHardware() : getMainSlotHardware();
                        // MATLAB Host or a target in that slot becomes custom hardware with the
                        // same vendor and type. Custom and unsupported hardware are left as they
                        // are.
                        if (customHw.getHardwareType() != HardwareType.CUSTOM_NONE && customHw.getHardwareType() != HardwareType.UNSUPPORTED_TARGET) {
                            setHardware(CoderHardware.createCustomHardware(customHw.getDeviceVendor(), customHw.getDeviceType()), updateSlot);
                        }
                    } else if (getBoardSlotHardware().getHardwareType() == HardwareType.CUSTOM_NONE &&
                               Objects.equals(getBoardSlotHardware().getDeviceVendor(), CoderHardware.MATLAB_HOST.getDeviceVendor()) &&
                               Objects.equals(getBoardSlotHardware().getDeviceType(), CoderHardware.MATLAB_HOST.getDeviceType())) {
                        // If turning on SameHardware and the board slot was MATLAB Host, set everything to matlab host
                        setHardware(CoderHardware.MATLAB_HOST, getBoardSlot());
                    }
                    flushVendorAndType();
                }
            });
            fObserverDispatcher.getProxyDispatcher().sameHardwareChanged((Boolean) userValue);
        }

        @BoundToProperty("param.target.Data")
        public void coderTargetDataChanged() {
            // fApplying is true while the aggregator writes our own XML into param.target.Data.
            // That write must not be reloaded as if it were an external edit.
            if (!isInitialized() || fApplying) {
                return;
            }
            fAppStorageModel.loadFromConfiguration();
            fTargetManager.validateStorage();
            if (isInitialized() && (getTestHardware().getHardwareType() == HardwareType.TARGET)) {
                getTestHardware().getTarget().updateBoundView();
            }
            fAppStorageModel.flush();
        }

        /**
         * If disabling E Coder, force the hardware model to use Custom/None
         */
        @BoundToProperty({"param.UseECoderFeatures", "param.objective"})
        public void useEmbeddedCoderChanged() {
            if (!isInitialized()) {
                return;
            }
            // The board target is replaced before the templates are refiltered. Otherwise
            // getSelectedTemplate could see a TARGET board hardware whose template has just been
            // filtered out, and it would throw.
            updateSelectedForEcoderAndGpu();
            filterTemplates(true);
        }

        @BoundToProperty("param.HardwareVendor.Production")
        public void specialAsicConstraint(Object vendor) {
            // Selecting the ASIC/FPGA production vendor turns off the shared hardware setting.
            if ("ASIC/FPGA".equals(vendor)) {
                setUseSameHardware(false);
            }
        }
    }

    /** Receives target list updates from the target manager. */
    private class TargetClient implements CoderTargetClient {
        public void hardwareInstanceCreated(CoderTarget target) {
        }

        public void hardwareListUpdated(final List<CoderTargetTemplate> templateList) {
            // init asserts the EDT, and the manager may report from another thread.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    updateTemplates(templateList);
                }
            });
        }

        @Override
        public void loadingSupportPackageInstaller(boolean isWaiting) {
            fObserverDispatcher.getProxyDispatcher().supportPackageInstallerLoading(isWaiting);
        }
    }

    private class AppStorageModel extends StorageModel {
        private final RequestFilter fAggregator;
        private final Configuration fConfiguration;
        /**
         * Software version of each stored hardware, keyed by hardware name.
         * Must be up to date before marshalling updates into the configuration.
         */
        private Map<String, String> fVersions;        
        private volatile Map<String, Map<String, Object>> fCurrentData;
        private volatile String fLastXml;

        AppStorageModel(Configuration configuration) {
            super(new IntegratedCoderTargetManager.DefaultSerializer());
            fConfiguration = configuration;
            fAggregator = new RequestFilter(new Runnable() {
                public void run() {
                    Map<String, Map<String, Object>> data;
                    synchronized (AppStorageModel.this) {
                        data = fCurrentData;
                    }
                    if (data != null) {
                        // Brackets the write so coderTargetDataChanged ignores the property change
                        // it triggers.
                        fApplying = true;
                        fLastXml = CoderTargetUtils.marshalToConfiguration(data, fVersions, fConfiguration);
                        fApplying = false;
                    }
                }
            }, 200);

            // Starts empty so fVersions is never null, even before the first load.
            fVersions = Collections.<String, String>emptyMap();
            loadFromConfiguration();
        }

        /**
         * Load a set of CT data from the underlying configuration XML, as well
         * as the version of each hardware stored.
         */
        void loadFromConfiguration() {
            synchronized (getLock()) {
                // may be null
                XmlCoderTargetData data = CoderTargetUtils.unmarshallFromConfiguration(fConfiguration);
                // A fresh map is built on every load, so versions of hardware no longer stored are
                // dropped. Entries without a name or without values are skipped.
                fVersions = new HashMap<>();
                if (data != null) {
                    for (XmlCoderTargetData.XmlConfiguredHardware xmlHardware : data.getHardware()) {
                        if ((xmlHardware.getHardwareName() != null) && (xmlHardware.getValues() != null) && !xmlHardware.getValues().isEmpty()) {
                            setData(xmlHardware.getHardwareName(), xmlHardware.getValues());
                            fVersions.put(xmlHardware.getHardwareName(), xmlHardware.getVersion());
                        }
                    }
                }
            }
        }


        @Override
        protected void persistChanges(Map<String, Map<String, Object>> data) {
            fCurrentData = data;
            fLastXml = null;
            // The outer fTargetManager is still null while the outer constructor builds this
            // object and loads from the configuration. In that case the versions read from the
            // configuration are kept.
            if (fTargetManager != null) {
                fVersions = fTargetManager.getTargetVersions();
            }
            // The configuration write happens later, in the aggregator's task, not in this call.
            fAggregator.request();
        }

        @Override
        protected void dispose() {
            super.dispose();
            // Pending aggregated writes are cancelled and the data is written synchronously
            // instead, so the last changes are not lost on dispose.
            fAggregator.cancelPendingRequests();
            CoderTargetUtils.marshalToConfiguration(getPersistableData(), fVersions, fConfiguration);
        }

        @Override
        public String getSerialized() {
            // Returns an empty string if nothing has been persisted since loading. Otherwise it
            // returns the XML from the last aggregator write, or marshals fresh XML if that write
            // has not happened yet.
            if (fCurrentData != null) {
                if (fLastXml != null) {
                    return fLastXml;
                } else {
                    return CoderTargetUtils.marshallToXml(getPersistableData(), fVersions);
                }
            } else {
                return "";
            }

        }

        @Override
        public Set<String> getStoredTargets() {
            // Prefer the persisted data; otherwise use the versions loaded from the configuration.
            return new HashSet<>(fCurrentData != null ? fCurrentData.keySet() : fVersions.keySet());
        }

        @Override
        public String getStoredTargetVersion(String id) {
            // Returns null for an id with no stored version.
            return fVersions.get(id);
        }
    }
}
