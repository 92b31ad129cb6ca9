/*
 * Builds the coder app's menu: the private constructor fills a CoderMenuAction with entries,
 * adding none when the model is a function block, and createCoderMenuAction hands back the result.
 * The order of the calls in the constructor sets the order of the menu entries. Most entries
 * register property-change listeners on the app model, so their enabled, selected, visible or name
 * state keeps tracking the model after construction. GenericArtifactBoundAction packages this for
 * entries that depend on the active generic artifact: it listens for "generic-artifact", adds
 * itself to the menu and runs update once when constructed.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.project.impl.desktop.ProjectAction;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.fixedpoint.NumericConversionMode;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.CoderMenuAction;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.StepView;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointAppFacet;
import com.mathworks.toolbox.coder.wfa.summary.ProjectToScriptAction;
import com.mathworks.toolbox.coder.wfa.toolbar.OpenAction;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Factory used for creation of menu bindings.
 */
final class CoderMenuActionFactory {
    private final CoderApp fApp;
    private final CoderMenuAction fMenu;

    private CoderMenuActionFactory(final CoderApp app) {
        fApp = app;
        // Assigned before any GenericArtifactBoundAction is created, because those actions add
        // themselves to the menu through getMenu from their constructors.
        fMenu = new CoderMenuAction();

        // A function-block model gets an empty menu, because every entry is added inside this
        // branch.
        if (!fApp.getModel().isFunctionBlock()) {
            // Open
            final Action openProjectAction = new OpenAction(app, null);
            fMenu.addMenuAction(openProjectAction);

            // Change project type...
            final Set<GenericArtifact> supportedTypes = fApp.getModel().getSupportedGenericArtifacts();
            // The project-type submenu appears only when there is a choice to make; with a single
            // supported type there is no other type to switch to.
            if (supportedTypes.size() > 1) {
                fMenu.addMenuItem(createProjectTypeSubmenu());
            }

            // Save As MATLAB...
            fMenu.addMenuAction(createProjectToScriptAction());

            // Optional features
            final Set<GenericArtifact> optionalArtifacts =
                fApp.getModel().getSupportedGenericArtifacts();
            // This reads the same set of supported artifacts as the project-type check above; the
            // preconditioning item and its separator are added only when C or GPU is among them.
            if (optionalArtifacts.contains(GenericArtifact.C) ||
                optionalArtifacts.contains(GenericArtifact.GPU)) {
                fMenu.addMenuSeparator();

                addPreconditioningAction();
            }
            // The screener check box is added whether or not the preconditioning block ran;
            // wrapping the action in MJCheckBoxMenuItem makes the item display the action's
            // selected state.
            fMenu.addMenuItem(new MJCheckBoxMenuItem(createScreenerAction()));

            fMenu.addMenuSeparator();

            // Supported and Unsupported Functions
            addSupportedFunctionAction();

            // App reference
            addAppReferenceAction();
        }
    }

    /**
     * The only way in. Each call builds a new factory, a new menu and a new set of model
     * listeners, so two calls for the same app leave two sets of listeners on its model.
     */
    static CoderMenuAction createCoderMenuAction(final CoderApp app) {
        return new CoderMenuActionFactory(app).getMenu();
    }

    private CoderMenuAction getMenu() {
        return fMenu;
    }

    // Dynamic menu items.
    // ---------------------------------------------------------------------

    private void addModelListener(final PropertyChangeListener listener) {
        fApp.getModel().addPropertyChangeListener(listener);
    }

    private GenericArtifact getGenericArtifact() {
        return fApp.getModel().getGenericArtifact();
    }

    private Configuration getConfiguration() {
        return fApp.getModel().getConfiguration();
    }

    /**
     * Makes one item per supported artifact. Clicking an item asks that artifact to check out, and
     * the project type changes only if the checkout reports success.
     */
    private JMenuItem createProjectTypeSubmenu() {
        final JMenu submenu = new MJMenu(CoderResources.getString("wfa.action.changeProjectType"));
        submenu.setName("wfa.menu.changeProjectType");
        // Keeps the items by artifact so that enabledUpdater can toggle them later without
        // searching the submenu.
        final Map<GenericArtifact, Component> mappings
            = new HashMap<GenericArtifact, Component>();
        for (final GenericArtifact genericArtifact : fApp.getModel().getSupportedGenericArtifacts()) {
            final MJAbstractAction action = new MJAbstractAction(genericArtifact.getProjectLabel()) {
                public void actionPerformed(final ActionEvent e) {
                    final ParameterRunnable<Boolean> projectChanger = new ParameterRunnable<Boolean>() {
                        @Override
                        public void run(final Boolean success) {
                            // On a failed checkout the project type and advisor step stay as they
                            // were.
                            if (!success) {
                                return;
                            }
                            // For a non-HDL type, the model switches artifact, the advisor returns
                            // to the choose-source-files step, and the fixed-point step is enabled
                            // only if the numeric conversion mode is FIXED_POINT. Choosing HDL
                            // reopens the project as a legacy HDL project instead.
                            if (genericArtifact != GenericArtifact.HDL) {
                                fApp.getModel().setGenericArtifact(genericArtifact);
                                fApp.getAdvisor().getModel().setCurrentStep(CoderStepModel.CHOOSE_SOURCE_FILES_STEP, false);
                                fApp.getModel().setFixedPointStepEnabled(fApp.getModel().getNumericConversionMode() == NumericConversionMode.FIXED_POINT);
                            }
                            else {
                                LegacyProjectConversionUtils.reopenAsLegacyHDLProject(fApp);
                            }
                        }
                    };

                    genericArtifact.checkout(projectChanger, true);
                }
            };
            final MJMenuItem item = new MJMenuItem(action);
            item.setName("wfa.menu.changeProjectType." + genericArtifact.getProjectLabel());
            mappings.put(genericArtifact, submenu.add(item));
        }

        // Disables the item for the active artifact and enables all the others; with C active and
        // GPU supported, the C item is greyed out and the GPU item stays clickable.
        final Runnable enabledUpdater = new Runnable() {
            public void run() {
                final GenericArtifact activeArtifact = CoderMenuActionFactory.this.getGenericArtifact();
                for (final Map.Entry<GenericArtifact, Component> entry : mappings.entrySet()) {
                    entry.getValue().setEnabled(entry.getKey() != activeArtifact);
                }
            }
        };
        // Runs once now so that the initial state is correct before any model event arrives.
        enabledUpdater.run();

        addModelListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("generic-artifact")) {
                    enabledUpdater.run();
                }
            }
        });

        return submenu;
    }

    private void addPreconditioningAction() {
        final GenericArtifactBoundAction action =
            new GenericArtifactBoundAction(CoderResources.getString("wfa.action.precondition")) {
                @Override
                protected Component addToMenu(final CoderMenuAction menu) {
                    // The base constructor calls addToMenu and update, so both run before this
                    // anonymous class's own fields are initialized; they may only use state of the
                    // outer factory.
                    final JMenuItem menuItem = new MJCheckBoxMenuItem(this);
                    menuItem.setName("wfa.menu.precondition");
                    // Uses a check box item so that the entry shows the selected state held by the
                    // action.
                    menu.addMenuItem(menuItem);
                    return menuItem;
                }

                @Override
                void update(final GenericArtifact genericArtifact) {
                    // The item is enabled only while the model reports preconditioning as
                    // supported. If support is gone while preconditions are still in use, the
                    // parameter is switched off and a warning is queued.
                    boolean preconditionsSupported = fApp.getModel().isPreconditioningSupported();

                    // enable the menu item only if preconditioning is supported
                    getMenuItem().setEnabled(preconditionsSupported);

                    // disable the param if preconditioning is not supported
                    if (!preconditionsSupported && fApp.getModel().isUsingPreconditions()) {
                        fApp.getModel().setUsingPreconditions(false);

                        // The warning dialog is deferred to a later event-queue turn. The support
                        // check is repeated inside it, so the dialog is skipped if support has
                        // come back by the time it runs.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // re-check whether the message should still be displayed
                                if (!fApp.getModel().isPreconditioningSupported()) {
                                    MJOptionPane.showMessageDialog(getMenuItem(),
                                                                   CoderResources.getString("wfa.preconditions.unsupportedMessage"),
                                                                   CoderResources.getString("wfa.preconditions.unsupportedTitle"),
                                                                   MJOptionPane.WARNING_MESSAGE);
                                }
                            }
                        });
                    }

                    // deselect the menu item if preconditioning is not supported
                    if (!fApp.getModel().isPreconditioningSupported()) {
                        // The check box is cleared whenever preconditioning is unsupported, even
                        // if it was not in use.
                        setSelected(false);
                    }
                }

                @SuppressWarnings("UnusedDeclaration")
                public void actionPerformed(final ActionEvent e) {
                    // A click writes the check box state to the model.
                    fApp.getModel().setUsingPreconditions(isSelected());
                }
            };

        // The initial selection comes from the model.
        action.setSelected(fApp.getModel().isUsingPreconditions());
        addModelListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // Beyond the generic-artifact updates from the base class, this listener resyncs
                // the selection when UsePreconditions changes, and re-runs update when the numeric
                // conversion mode or the fixed-point step state changes, since either can change
                // whether preconditioning is supported.
                if (evt.getPropertyName().equals("param.UsePreconditions")) {
                    action.setSelected(fApp.getModel().isUsingPreconditions());
                } else if (evt.getPropertyName().equals("numeric-conversion-mode") ||
                           evt.getPropertyName().equals("fixed-point-step-enabled")) {
                    action.update(getGenericArtifact());
                }
            }
        });
    }

    /**
     * A checkable action that turns GPU Coder on or off in the project configuration through
     * Utilities. Its listener re-reads that state whenever param.gpu.Enabled changes.
     */
    private Action createEnableGpuCoderAction() {
        final MJAbstractAction action = new MJAbstractAction(CoderResources.getString("wfa.action.enableGpuCoder")) {
            @SuppressWarnings("UnusedDeclaration")
            public void actionPerformed(final ActionEvent e) {
                Utilities.setGpuCoderEnabled(getConfiguration(), isSelected());
            }
        };
        addModelListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("param.gpu.Enabled")) {
                    action.setSelected(Utilities.isGpuCoderEnabled(getConfiguration()));
                }
            }
        });
        // Sets the initial selection after the listener is registered, so the action starts out
        // matching the configuration.
        action.setSelected(Utilities.isGpuCoderEnabled(getConfiguration()));
        return action;
    }

    /**
     * A checkable action bound to param.EnableScreener. Its selection is read from the
     * configuration at construction, and each click writes the check box state back.
     */
    private Action createScreenerAction() {
        final ProjectAction action = new ProjectAction("wfa.action.enableScreener", CoderResources.getString("wfa.action.enableScreener"), null) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fApp.getModel().getConfiguration().setParamAsBoolean("param.EnableScreener", isSelected());
            }
        };
        action.setSelected(fApp.getModel().getConfiguration().getParamAsBoolean("param.EnableScreener"));
        return action;
    }

    private void addSupportedFunctionAction() {
        // The object is not stored. The base constructor puts it in the menu and hands a listener
        // to the model, which is what keeps it reachable.
        new GenericArtifactBoundAction(CoderResources.getString("wfa.action.supportedFunctions")) {
            @Override
            void update(final GenericArtifact artifact) {
                // Visible only while the active artifact is C or FIXED_POINT; this reads the model
                // rather than the passed argument.
                getMenuItem().setVisible(CoderMenuActionFactory.this.getGenericArtifact() == GenericArtifact.C ||
                                         CoderMenuActionFactory.this.getGenericArtifact() == GenericArtifact.FIXED_POINT);
            }

            @SuppressWarnings("UnusedDeclaration")
            public void actionPerformed(final ActionEvent e) {
                assert fApp.getModel().getGenericArtifact() != GenericArtifact.HDL : "We have to figure out what to show for HDL Coder.";
                final String helpTopic;
                // The plain function-support topic is chosen only when the fixed-point facet is
                // installed with conversion disabled. In every other case, including when no facet
                // is installed, the f2f topic is shown.
                if (fApp.getModel().hasInstalledFacet(FixedPointAppFacet.class) &&
                    !fApp.getModel().getInstalledFacet(FixedPointAppFacet.class).isConversionEnabled()) {
                    helpTopic = "help_button_function_support";
                }
                else {
                    helpTopic = "help_button_function_support_f2f";
                }
                fApp.showDoc(helpTopic);
            }
        };
    }

    private Action addAppReferenceAction() {
        final String messageFormat = CoderResources.getString("wfa.action.appReference");
        // Created with an empty name because update, which runs from the base constructor,
        // immediately sets the real name.
        return new GenericArtifactBoundAction("") {
            @Override
            void update(final GenericArtifact artifact) {
                // Fills the resource pattern with the active artifact's product label, so the
                // entry's name follows project-type changes.
                setName(MessageFormat.format(messageFormat, artifact.getProductLabel()));
            }

            @SuppressWarnings({"UnusedDeclaration"})
            public void actionPerformed(final ActionEvent e) {
                final String helpTopic;
                // FIXED_POINT and GPU have their own reference pages; any other artifact falls
                // back to the MATLAB Coder app page.
                switch (getGenericArtifact()) {
                    case FIXED_POINT:
                        helpTopic = "help_button_fixed_point_converter_app";
                        break;
                    case GPU:
                        helpTopic = "help_button_gpu_coder_app";
                        break;
                    default:
                        helpTopic = "help_button_matlab_coder_app";
                        break;
                }
                fApp.showDoc(helpTopic);
            }
        };
    }

    private Action createProjectToScriptAction() {
        final ProjectToScriptAction action = new ProjectToScriptAction(fApp) {
            @Override
            protected void handleToScriptResult(@Nullable final String error) {
                // The result is shown on the advisor's selected view; when no view is selected,
                // the result is not shown anywhere.
                final StepView view = fApp.getAdvisor().getSelectedView();
                if (view != null) {
                    // A null error means the conversion succeeded, and a closable notification is
                    // shown; otherwise the error text goes into an error dialog.
                    if (error == null) {
                        view.showClosableNotification(CoderResources.getString("wfa.summary.toScriptSuccess"), null,
                                                      true, null);
                    }
                    else {
                        Widgets.showErrorTextAreaDialog(view.getComponent(), CoderResources.getString("wfa.tocode.failure"), error);
                    }
                }
            }
        };

        // Don't allow Save As MATLAB if the project has not been saved yet
        // or if there are warnings that can influence the result of the conversion.
        final Runnable updater = new Runnable() {
            public void run() {
                // All four conditions must hold: an entry point exists, the project file is not
                // temporary, there is no overwrite warning, and every entry point is valid.
                action.setEnabled(fApp.getModel().getEntryPoint() != null &&
                                  !fApp.getModel().isTemporaryProjectFile() &&
                                  !fApp.getModel().hasOverwriteWarning() &&
                                  fApp.getModel().getEntryPointWatcher().isAllValid());
            }
        };
        // Runs once now so that the action starts in the right state.
        updater.run();
        fApp.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // Re-evaluates on project-file and overwrite-warning events here, and on every
                // entry-point observer callback below, because each of these can change one of the
                // four conditions.
                if (evt.getPropertyName().equals("project-file") ||
                    evt.getPropertyName().equals("overwrite-warning")) {
                    updater.run();
                }
            }
        });
        fApp.getModel().getEntryPointWatcher().addEntryPointObserver(new EntryPointWatchService.EntryPointObserver() {
            public void entryPointAddedOrRemoved(final File entryPointFile, final boolean added) {
                updater.run();
            }
            public void entryPointInputsChanged(final File entryPointFile,
                                                final List<String> oldInputs,
                                                final List<String> newInputs) {
                updater.run();
            }
            public void entryPointsValidityChanged(final boolean allValid) {
                updater.run();
            }
        });
        return action;
    }

    // Custom action types.
    // ---------------------------------------------------------------------

    /**
     * Action that's implicitly tied to the currently active {@link GenericArtifact} and passively
     * updated as the artifact changes.
     */
    private abstract class GenericArtifactBoundAction extends MJAbstractAction {
        /**
         * The component that addToMenu returned, which update implementations show, hide or
         * enable.
         */
        private final Component fMenuItem;

        GenericArtifactBoundAction(final String name) {
            super(name);
            // The listener re-runs update with the new active artifact each time
            // "generic-artifact" changes.
            CoderMenuActionFactory.this.addModelListener(new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("generic-artifact")) {
                        update(CoderMenuActionFactory.this.getGenericArtifact());
                    }
                }
            });

            // Must come before the update call below, because the update implementations use
            // getMenuItem.
            fMenuItem = addToMenu(CoderMenuActionFactory.this.getMenu());

            update(CoderMenuActionFactory.this.getGenericArtifact());
        }

        /**
         * By default the action is added as a plain menu entry; subclasses override this to supply
         * their own component, as the preconditioning check box does.
         */
        protected Component addToMenu(final CoderMenuAction menu) {
            return CoderMenuActionFactory.this.getMenu().addMenuAction(this);
        }

        abstract void update(GenericArtifact artifact);

        final Component getMenuItem() {
            return fMenuItem;
        }
    }
}
