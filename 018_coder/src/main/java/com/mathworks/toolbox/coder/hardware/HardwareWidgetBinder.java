/*
 * Builds Swing widgets that are bound both ways to a CoderHardwareModel: a board selector, plus a
 * device vendor and a device type for each hardware slot. It then assembles them into a
 * DevicePanel. Each widget writes user choices into the model through an action listener. An
 * observer registered via registerObserver refreshes the widget from the model and also records a
 * Disposable. Refreshes select items through ExplicitSetComboBox.implicitSetSelectedItem, so
 * selections made by code fire no action event and are not echoed back into the model. The
 * "shared" widgets follow the test slot when the model's main slot is TARGET, and the production
 * slot otherwise.
 */
package com.mathworks.toolbox.coder.hardware;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.FeatureSwitches;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Disposable;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One binder serves one model; every widget it creates stays tied to that model until dispose is
 * called.
 */
public final class HardwareWidgetBinder {
    private final CoderHardwareModel fModel;
    // List of resources that must be disposed when this GUI is disposed
    private final Collection<Disposable> fDisposables;

    public HardwareWidgetBinder(final CoderHardwareModel model) {
        fModel = model;
        fDisposables = new LinkedList<Disposable>();
    }

    /**
     * Iterates over a copy, so the loop stays valid even if a disposable adds to or removes from
     * fDisposables while it runs.
     */
    public void dispose() {
        Collection<Disposable> disposables = new LinkedList<Disposable>(fDisposables);
        for(final Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * Wraps a plain Runnable as an observer that reruns it in three cases: after the available
     * hardware list updates, after the active hardware changes, and on model initialization. After
     * any of these, vendor and type lists or selections may differ.
     */
    private void registerVendorAndTypeObserver(final Runnable updater) {
        registerObserver(new InitializableObserver() {
            @Override
            public void availableHardwareUpdated(final List<CoderHardwareTemplate> newHardware) {
                updater.run();
            }

            @Override
            public void activeHardwareChanged(final CoderHardware activeHardware, final boolean isTestHardware) {
                updater.run();
            }

            @Override
            protected void onModelInitialized() {
                updater.run();
            }
        });
    }

    /**
     * The Disposable is added before the initialization callback is handed to the model, so an
     * observer is undone on dispose even if that callback never runs. Widgets get their first fill
     * from onModelInitialized through whenInitialized, not at construction.
     */
    public void registerObserver(final InitializableObserver observer) {
        fModel.addCoderHardwareModelObserver(observer);
        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                fModel.removeCoderHardwareModelObserver(observer);
                observer.dispose();
            }
        });
        fModel.whenInitialized(new ParameterRunnable<CoderHardwareModel>() {
            @Override
            public void run(final CoderHardwareModel parameter) {
                observer.onModelInitialized();
            }
        });
    }

    /**
     * Returns a combo listing the model's templates. When the model supports targets, "get more"
     * entries follow the templates, each offering to install a support package.
     */
    public JComboBox<?> createTemplateCombo() {
        final ExplicitSetComboBox templateCombo = createComboBox();
        templateCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // A null selection, for example while the combo holds an empty model, is ignored
                // so that nothing reaches the model.
                Object selection = templateCombo.getSelectedItem();
                if(selection != null) {
                    if(templateCombo.getSelectedItem() instanceof CoderHardwareTemplate) {
                        fModel.setMainHardware((CoderHardwareTemplate)templateCombo.getSelectedItem());
                    }
                    else {
                        assert templateCombo.getSelectedItem() instanceof GetMoreOption;
                        // Choosing a "get more" entry starts the installer with that entry's base
                        // code instead of changing hardware.
                        fModel.launchSupportPackageInstaller(((GetMoreOption)templateCombo.getSelectedItem()).getBaseCode());
                        // Silently puts the selection back to the model's current template, so the
                        // "get more" entry never stays selected and no second action event fires.
                        templateCombo.implicitSetSelectedItem(fModel.getSelectedTemplate());
                    }
                }
            }
        });
        // Configure item labels to be localized with a special getMore option
        templateCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // The super call applies the selection and focus colours and borders; only the
                // text is replaced below.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                String name;
                if(value instanceof CoderHardwareTemplate) {
                    CoderHardwareTemplate hardwareTemplate = (CoderHardwareTemplate)value;
                    // HOST and CUSTOM_NONE use fixed localized labels; TARGET shows the target
                    // template's own name; UNSUPPORTED_TARGET fills the target id into a localized
                    // pattern. Any other enum value throws, so a newly added HardwareType must be
                    // handled here.
                    switch(hardwareTemplate.getHardwareType()) {
                        case MATLAB_HOST:
                            name = CoderResources.getString("hw.hardwareTemplate.host");
                            break;
                        case CUSTOM_NONE:
                            name = CoderResources.getString("hw.hardwareTemplate.none");
                            break;
                        case TARGET:
                            name = hardwareTemplate.getTargetTemplate().getName();
                            break;
                        case UNSUPPORTED_TARGET:
                            name = MessageFormat.format(CoderResources.getString("hw.hardwareTemplate.unsupportedFormat"), hardwareTemplate.getTargetId());
                            break;
                        default:
                            throw new IllegalStateException("Unsupported template type in board selection combo box");
                    }
                }
                else {
                    if(value != null) {
                        assert value instanceof GetMoreOption;
                        name = ((GetMoreOption)value).getDisplayValue();
                    }
                    else {
                        // A null value occurs when the combo is empty or has no selection; it
                        // renders as blank text.
                        name = "";
                    }
                }
                setText(name);
                return this;
            }
        });
        registerVendorAndTypeObserver(new Runnable() {
            @Override
            public void run() {
                // Copies the templates into a mutable list because addGetMoreOptions appends to
                // it; real templates therefore always come before "get more" entries.
                List<Object> templates = new LinkedList<Object>(fModel.getTemplates());
                if(fModel.isSupportsTargets()) {
                    addGetMoreOptions(templates);
                }
                // Each refresh installs a fresh model holding the full list instead of editing the
                // old one, then restores the model's selection without firing an action event.
                templateCombo.setModel(new DefaultComboBoxModel<Object>(templates.toArray()));
                templateCombo.implicitSetSelectedItem(fModel.getSelectedTemplate());
            }
        });
        return templateCombo;
    }

    /**
     * isTest picks the slot through HardwareSlot.slot(isTest); the same flag is used when writing
     * to the model and when reading back the active hardware.
     */
    public JComboBox<String> createVendorComboBox(final boolean isTest) {
        final ExplicitSetComboBox comboBox = createComboBox();
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if(comboBox.getSelectedItem() != null) {
                    fModel.setDeviceVendor((String)comboBox.getSelectedItem(), HardwareSlot.slot(isTest));
                }
            }
        });
        registerVendorAndTypeObserver(new Runnable() {
            @Override
            public void run() {
                // A DefaultComboBoxModel built from a non-empty list starts with its first item
                // selected, so if the slot has no vendor, the first vendor is what the user sees.
                comboBox.setModel(new DefaultComboBoxModel<String>(new Vector<String>(fModel.getDeviceVendors(HardwareSlot.slot(isTest)))));
                CoderHardware activeHardwarePanel = isTest ? fModel.getTestHardware() : fModel.getProductionHardware();
                // A null vendor leaves the new model's default selection in place rather than
                // selecting null.
                if(activeHardwarePanel.getDeviceVendor() != null) {
                    comboBox.implicitSetSelectedItem(activeHardwarePanel.getDeviceVendor());
                }
            }
        });

        return comboBox;
    }

    /**
     * Read-only counterpart of the vendor combo, used while the vendor cannot be edited.
     */
    public JLabel createVendorLabel(final boolean isTest) {
        final JLabel label = createLabel();
        registerVendorAndTypeObserver(new Runnable() {
            @Override
            public void run() {
                CoderHardware activeHardwarePanel = isTest ? fModel.getTestHardware() : fModel.getProductionHardware();
                // When the vendor is null the label keeps whatever text it showed before.
                if(activeHardwarePanel.getDeviceVendor() != null) {
                    label.setText(activeHardwarePanel.getDeviceVendor());
                }
            }
        });
        return label;
    }

    /**
     * Same wiring as createVendorComboBox, but for device types, through setDeviceType and
     * getDeviceTypes.
     */
    public JComboBox<String> createTypeComboBox(final boolean isTest) {
        final ExplicitSetComboBox comboBox = createComboBox();
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if(comboBox.getSelectedItem() != null) {
                    fModel.setDeviceType((String)comboBox.getSelectedItem(), HardwareSlot.slot(isTest));
                }
            }
        });

        registerVendorAndTypeObserver(new Runnable() {
            @Override
            public void run() {
                comboBox.setModel(new DefaultComboBoxModel<String>(new Vector<String>(fModel.getDeviceTypes(HardwareSlot.slot(isTest)))));
                CoderHardware activeHardwarePanel = isTest ? fModel.getTestHardware() : fModel.getProductionHardware();
                if(activeHardwarePanel.getDeviceType() != null) {
                    comboBox.implicitSetSelectedItem(activeHardwarePanel.getDeviceType());
                }
            }
        });

        return comboBox;
    }

    /**
     * Read-only counterpart of the type combo; like the vendor label, a null type leaves the
     * previous text.
     */
    public JLabel createTypeLabel(final boolean isTest) {
        final JLabel label = createLabel();
        registerVendorAndTypeObserver(new Runnable() {
            @Override
            public void run() {
                CoderHardware activeHardwarePanel = isTest ? fModel.getTestHardware() : fModel.getProductionHardware();
                if(activeHardwarePanel.getDeviceType() != null) {
                    label.setText(activeHardwarePanel.getDeviceType());
                }
            }
        });
        return label;
    }

    /**
     * Shows an error only for the slot that the shared widgets follow, and only while that slot's
     * active hardware is UNSUPPORTED_TARGET.
     */
    public Component createUnsupportedTargetErrorLabel() {
        final Widgets.SettingsErrorLabel label = new Widgets.SettingsErrorLabel("hw.unsupportedTargetLabel");
        registerObserver(new InitializableObserver() {
            @Override
            public void activeHardwareChanged(final CoderHardware activeHardware, final boolean isTestHardware) {
                // Example: with main slot TARGET, isTestAsShared() is true. A change to test
                // hardware that is unsupported enters error mode, with the "filtered" message if
                // the model filters that target and the "unavailable" message otherwise. A change
                // reported for production (false) does not match, so it falls to the else branch
                // and clears any error shown.
                if(isTestAsShared() == isTestHardware &&
                   activeHardware.getHardwareType() == HardwareType.UNSUPPORTED_TARGET) {
                    label.enterErrorMode(fModel.isFilteredTarget(activeHardware) ? CoderResources.getString("hw.unsupportedTarget.error.filtered")
                                                                                 : CoderResources.getString("hw.unsupportedTarget.error.unavailable"));
                }
                else if(label.isErrorMode()) {
                    label.exitErrorMode();
                }
            }

            @Override
            protected void onModelInitialized() {
                // On initialization the test hardware is checked as a test-slot change; when the
                // shared slot is production this never matches, so it can only clear the label.
                activeHardwareChanged(fModel.getTestHardware(), true);
            }
        });
        return label.getComponent();
    }

    /**
     * Checkbox mirroring the model's "use same hardware" flag; clicks write it to the model.
     */
    public AbstractButton createSameHardwareWidget() {
        final MJCheckBox widget = new MJCheckBox(CoderResources.getString("hw.useSameHardware.label"));

        widget.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fModel.setUseSameHardware(widget.isSelected());
            }
        });

        registerObserver(new InitializableObserver() {
            @Override
            protected void onModelInitialized() {
                // AbstractButton.setSelected fires no ActionEvent, so refreshing from the model
                // does not call setUseSameHardware again.
                widget.setSelected(fModel.isUseSameHardware());
            }

            @Override
            public void sameHardwareChanged(boolean useSameHardware) {
                // Reuses the initialization hook as the single place that reads the flag from the
                // model.
                onModelInitialized();
            }
        });

        //Don't permit the user to change this checkbox if this parameter is disabled
        widget.setEnabled(fModel.getConfiguration().isParamEnabled("param.SameHardware"));
        final PropertyChangeListener enabledListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Reacts only to enabled-state changes of configuration parameters, then rereads
                // the SameHardware parameter; other property changes are ignored.
                if(Configuration.isParamEnabledChange(evt)) {
                    widget.setEnabled(fModel.getConfiguration().isParamEnabled("param.SameHardware"));
                }
            }
        };
        fModel.getConfiguration().addPropertyChangeListener(enabledListener);
        // The configuration listener is not a model observer, so it gets its own Disposable to be
        // removed on dispose.
        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                fModel.getConfiguration().removePropertyChangeListener(enabledListener);
            }
        });
        return widget;
    }


    /**
     * Builds a complete config in which every widget is freshly created and registers its own
     * observers. Calling this twice binds two sets of widgets to the model. The shared frozen
     * labels are centred; the same-hardware checkbox is left null when
     * FeatureSwitches.isHideSameHardware() is true.
     */
    public DevicePanelConfig defaultDevicePanelConfig() {
        final boolean isTestAsShared = isTestAsShared();
        return new DevicePanelConfig().setBoardSelector(createTemplateCombo())
                                      .setSharedVendorWidget(createVendorComboBox(isTestAsShared))
                                      .setSharedTypeWidget(createTypeComboBox(isTestAsShared))
                                      .setSharedVendorFrozenWidget(alignLabel(createVendorLabel(isTestAsShared), SwingConstants.CENTER))
                                      .setSharedTypeFrozenWidget(alignLabel(createTypeLabel(isTestAsShared), SwingConstants.CENTER))
                                      .setTestVendorWidget(createVendorComboBox(true))
                                      .setTestTypeWidget(createTypeComboBox(true))
                                      .setProdVendorWidget(createVendorComboBox(false))
                                      .setProdTypeWidget(createTypeComboBox(false))
                                      .setUnsupportedErrorWidget(createUnsupportedTargetErrorLabel())
                                      .setTestVendorFrozenWidget(createVendorLabel(true))
                                      .setTestTypeFrozenWidget(createTypeLabel(true))
                                      .setProdVendorFrozenWidget(createVendorLabel(false))
                                      .setProdTypeFrozenWidget(createTypeLabel(false))
                                      .setSameHardwareWidget(FeatureSwitches.isHideSameHardware() ? null
                                                                                                  : createSameHardwareWidget());
    }

    /**
     * A null config is replaced by the full default config. With createMissingWidgets false, the
     * config's widgets are kept as given, including nulls. With it true, every null entry gets a
     * default widget, including a same-hardware widget the default config left null under the
     * feature switch.
     */
    public DevicePanel createDevicePanel(@Nullable DevicePanelConfig config, final boolean createMissingWidgets) {
        // Create default panel config if necessary
        if(config == null) {
            config = defaultDevicePanelConfig();
        }

        // If requested, fill in default widget implementations for anything not filled in by caller
        final boolean isTestAsShared = isTestAsShared();
        config = config.setBoardSelector(createMissingWidgets && config.getBoardSelector() == null ? createTemplateCombo()
                                                                                                   : config.getBoardSelector())
                       .setSharedVendorWidget(createMissingWidgets && config.getSharedVendorWidget() == null ? createVendorComboBox(isTestAsShared)
                                                                                                             : config.getSharedVendorWidget())
                       .setSharedTypeWidget(createMissingWidgets && config.getSharedTypeWidget() == null ? createTypeComboBox(isTestAsShared)
                                                                                                         : config.getSharedTypeWidget())
                       .setSharedVendorFrozenWidget(createMissingWidgets && config.getSharedVendorFrozenWidget() == null ? createVendorLabel(isTestAsShared)
                                                                                                                         : config.getSharedVendorFrozenWidget())
                       .setSharedTypeFrozenWidget(createMissingWidgets && config.getSharedTypeFrozenWidget() == null ? createTypeLabel(isTestAsShared)
                                                                                                                     : config.getSharedTypeFrozenWidget())
                       .setTestVendorWidget(createMissingWidgets && config.getTestVendorWidget() == null ? createVendorComboBox(true)
                                                                                                         : config.getTestVendorWidget())
                       .setTestTypeWidget(createMissingWidgets && config.getTestTypeWidget() == null ? createTypeComboBox(true)
                                                                                                     : config.getTestTypeWidget())
                       .setProdVendorWidget(createMissingWidgets && config.getProdVendorWidget() == null ? createVendorComboBox(false)
                                                                                                         : config.getProdVendorWidget())
                       .setProdTypeWidget(createMissingWidgets && config.getProdTypeWidget() == null ? createTypeComboBox(false)
                                                                                                     : config.getProdTypeWidget())
                       .setUnsupportedErrorWidget(createMissingWidgets && config.getUnsupportedErrorWidget() == null ? createUnsupportedTargetErrorLabel()
                                                                                                                       : config.getUnsupportedErrorWidget())
                       .setTestVendorFrozenWidget(createMissingWidgets && config.getTestVendorFrozenWidget() == null ? createVendorLabel(true)
                                                                                                                     : config.getTestVendorFrozenWidget())
                       .setTestTypeFrozenWidget(createMissingWidgets && config.getTestTypeFrozenWidget() == null ? createTypeLabel(true)
                                                                                                                 : config.getTestTypeFrozenWidget())
                       .setProdVendorFrozenWidget(createMissingWidgets && config.getProdVendorFrozenWidget() == null ? createVendorLabel(false)
                                                                                                                     : config.getProdVendorFrozenWidget())
                       .setProdTypeFrozenWidget(createMissingWidgets && config.getProdTypeFrozenWidget() == null ? createTypeLabel(false)
                                                                                                                 : config.getProdTypeFrozenWidget())
                       .setSameHardwareWidget(createMissingWidgets && config.getSameHardwareWidget() == null ? createSameHardwareWidget()
                                                                                                             : config.getSameHardwareWidget());
        // Each setter's result is kept as the config, and that value is what the panel is
        // assembled from.
        return assembleDevicePanel(config);
    }

    /**
     * Observes the model for the panel's lifetime: it shows busy while boards update and
     * re-applies editability, unsupported mode, shared layout and visibility after each relevant
     * change.
     */
    public DevicePanel assembleDevicePanel(@NotNull final DevicePanelConfig config) {
        final DevicePanel devicePanel = new DevicePanel(config);
        registerObserver(new InitializableObserver() {
            @Override
            public void hardwareBoardsUpdating() {
                devicePanel.setBusy(true);
            }

            @Override
            public void availableHardwareUpdated(final List<CoderHardwareTemplate> newHardware) {
                onModelInitialized();
                // The refresh runs before busy is cleared, so the panel leaves the busy state
                // already in its updated layout.
                devicePanel.setBusy(false);
            }

            @Override
            public void activeHardwareChanged(final CoderHardware activeHardware, final boolean isTestHardware) {
                onModelInitialized();
            }

            @Override
            public void supportPackageInstallerLoading(final boolean isLoading) {
                devicePanel.setBusy(!isLoading);
            }

            @Override
            public void sameHardwareChanged(final boolean isSame) {
                // Shared-mode, hardware-list and active-hardware changes all funnel into
                // onModelInitialized, which recomputes the panel's state from the model.
                onModelInitialized();
            }

            @Override
            protected void onModelInitialized() {
                if(!fModel.isInitialized()) {
                    devicePanel.setBusy(true);
                    //Explicitly don't return, in order to permit widget disabling to proceed through
                    //regardless of whether the model has triggered an availableHardwareUpdate() or
                    //is otherwise finished initializing.
                }

                // If hardware is currently frozen, the nested dropdowns need to be disabled
                devicePanel.setDeviceRowEditable(true, fModel.isSupportsDeviceCustomization(HardwareSlot.TARGET));
                // The first argument chooses the row: true for the test (TARGET) row, false for
                // the production row; each row is editable only if its slot supports device
                // customization.
                devicePanel.setDeviceRowEditable(false, fModel.isSupportsDeviceCustomization(HardwareSlot.PRODUCTION));
                // The shared row's editability follows whichever slot the model reports through
                // getBoardSlot.
                devicePanel.setSharedRowEditable(fModel.isSupportsDeviceCustomization(fModel.getBoardSlot()));

                // If the target doesn't actually go with the current configuration, display the error label
                devicePanel.setUnsupportedMode(fModel.isCurrentHardwareUnsupported());

                // If the shared state of the two board slots has changed, display the change
                devicePanel.setShared(fModel.isUseSameHardware());

                // Make shell visible (or leave it visible!)
                devicePanel.getComponent().setVisible(fModel.isInitialized());
            }

            @Override
            protected void dispose() {
                // Runs when the binder is disposed, after this observer has been removed from the
                // model.
                devicePanel.dispose();
            }
        });
        // Sets the shared layout right away, so the panel is correct before the first
        // initialization callback.
        devicePanel.setShared(fModel.isUseSameHardware());
        return devicePanel;
    }

    /**
     * True when the main slot is TARGET; shared widgets then read and write the test slot,
     * otherwise the production slot.
     */
    private boolean isTestAsShared() {
        return fModel.getMainSlot() == HardwareSlot.TARGET;
    }

    private static JLabel createLabel() {
        final JLabel label = new MJLabel();
        // Adds 1 pixel above and below and 2 pixels left and right, so the label text lines up
        // with the combo contents.
        label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        return label;
    }

    private static ExplicitSetComboBox createComboBox() {
        final ExplicitSetComboBox comboBox = new ExplicitSetComboBox();
        GuiDefaults.styleForCoder(comboBox);
        return comboBox;
    }

    /**
     * Returns the same label, so it can be used inline when building a config.
     */
    private static JLabel alignLabel(final JLabel label, final int alignment) {
        label.setHorizontalAlignment(alignment);
        return label;
    }

    /**
     * Appends one "get more" option for each installable board that the model does not already
     * offer as a TARGET template.
     */
    private void addGetMoreOptions(final List<Object> hardwareTemplates) {
        if(!fModel.isSupportsTargets()) {
            return;
        }

        // Keys are target ids; the map is compared against the target ids of installed templates,
        // and insertion order fixes the order of entries in the combo.
        final Map<String, GetMoreOption> supportPackagesToInstall = new LinkedHashMap<String, GetMoreOption>();
        supportPackagesToInstall.put("ARM Cortex-A9 (QEMU)",
                                     new GetMoreOption("ARM Cortex-A",
                                                       "hw.hardwareTemplate.getMore.armcortexa",
                                                       "ECCORTEXA"));
        supportPackagesToInstall.put("ARM Cortex-M3 (QEMU)",
                                      new GetMoreOption("ARM Cortex-M",
                                                        "hw.hardwareTemplate.getMore.armcortexm",
                                                        "ECCORTEXM"));
        supportPackagesToInstall.put("BeagleBone Black",
                                     new GetMoreOption("beaglebone",
                                                       "hw.hardwareTemplate.getMore.beaglebone",
                                                       "EC_BEAGLEBONE"));
        supportPackagesToInstall.put("Altera Cyclone V SoC development kit",
                                     new GetMoreOption("Altera SoC Embedded Coder",
                                                       "hw.hardwareTemplate.getMore.altera",
                                                       "EC_ALTERA_SOC"));
        final GetMoreOption zynq = new GetMoreOption("Xilinx Zynq-7000 EC",
                                                     "hw.hardwareTemplate.getMore.zynq",
                                                     "ECZYNQ7000");
        // Both of the last two target ids map to one shared option object, since one support
        // package serves both.
        supportPackagesToInstall.put("Xilinx Zynq ZC706 evaluation kit", zynq);
        supportPackagesToInstall.put("Xilinx Zynq ZC702 evaluation kit", zynq);
        for(CoderHardwareTemplate hardwareTemplate : fModel.getTemplates()) {
            if(hardwareTemplate.getHardwareType() == HardwareType.TARGET) {
                // Removing by target id drops the offer for a board that is already present; ids
                // not in the map are ignored by remove.
                supportPackagesToInstall.remove(hardwareTemplate.getTargetId());
            }
        }
        // The LinkedHashSet folds the shared option into a single entry and keeps insertion order.
        // Example: if one of the two shared-option ids is installed, the other key still maps to
        // that option, so it is listed once. If both are installed, it is not listed.
        hardwareTemplates.addAll(new LinkedHashSet<GetMoreOption>(supportPackagesToInstall.values()));
    }

    /**
     * Adds two optional hooks to the model observer adapter: onModelInitialized, which the binder
     * triggers through whenInitialized and which subclasses also reuse as their refresh routine,
     * and dispose, which runs when the binder is disposed.
     */
    public abstract static class InitializableObserver extends CoderHardwareModelObserver.CoderHardwareModelObserverAdapter {
        protected void onModelInitialized() {}
        protected void dispose() {}
    }

    /**
     * Combo box that can change its selection without notifying action listeners, so selections
     * set by code are not mistaken for user choices.
     */
    private static class ExplicitSetComboBox extends MJComboBox {
        // True iff we are currently suppressing event notification code
        private boolean fSuppress;

        @Override
        protected void fireActionEvent() {
            if(!fSuppress) {
                super.fireActionEvent();
            }
        }

        /**
         * User selections still go through setSelectedItem with the flag cleared, so they notify
         * listeners as usual.
         */
        public void implicitSetSelectedItem(final Object object) {
            fSuppress = true;
            setSelectedItem(object);
            fSuppress = false;
        }
    }

    /**
     * Non-template entry in the board selector; selecting it launches the installer with its base
     * code.
     */
    private static class GetMoreOption {
        private final String fPackageName;
        private final String fDisplayValue;
        private final String fBaseCode;

        /**
         * Generic entry with only the localized "get more" text; its package name and base code
         * are null.
         */
        GetMoreOption() {
            fPackageName = null;
            fDisplayValue = CoderResources.getString("hw.hardwareTemplate.getMore");
            fBaseCode = null;
        }

        GetMoreOption(@NotNull final String packageName, @NotNull final String packagePrettyNamePropertyKey, @NotNull final String baseCode) {
            fPackageName = packageName;
            fBaseCode = baseCode;
            // The display text is the single-package format filled with the localized name looked
            // up from the given key.
            fDisplayValue = MessageFormat.format(CoderResources.getString("hw.hardwareTemplate.getMore.singleFormat"),
                                                 CoderResources.getString(packagePrettyNamePropertyKey));
        }

        /**
         * Null only for entries made with the no-argument constructor.
         */
        @Nullable
        public String getBaseCode() {
            return fBaseCode;
        }

        @NotNull
        public String getDisplayValue() {
            return fDisplayValue;
        }

        /**
         * Equality uses the display text and package name; the base code is not compared.
         */
        @Override
        public boolean equals(final Object o) {
            if(this == o) {
                return true;
            }
            if(o == null || getClass() != o.getClass()) {
                return false;
            }

            final GetMoreOption that = (GetMoreOption)o;
            if(!fDisplayValue.equals(that.fDisplayValue)) {
                return false;
            }
            if(!fPackageName.equals(that.fPackageName)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals uses, with the usual 31 multiplier, so
            // equal options hash alike.
            int result = fPackageName.hashCode();
            result = 31 * result + fDisplayValue.hashCode();
            return result;
        }
    }
}
