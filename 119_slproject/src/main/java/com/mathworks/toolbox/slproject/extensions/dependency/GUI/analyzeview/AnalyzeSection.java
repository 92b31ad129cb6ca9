/*
 * Builds the analyze toolstrip section: a popup of checkbox options backed by analysis-option
 * preferences, and a perform button. The perform button starts a user-requested dependency
 * analysis, or cancels the analysis while one is running. Two atomic flags hold the state that
 * each rebuild reads. fAnalysisEnabled is set from outside through setEnabled. fAnalysisRunning is
 * kept current by a dependency manager listener added in the constructor. customize lays out the
 * section once, and every configure call creates fresh actions from the flags' current values, so
 * a flag change appears only after the toolstrip is configured again. Analysis runs on the project
 * executor, and its ProjectException failures go to the notifier's context.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.AnalyzeDialog;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.ToolStripUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.preferences.instance.AnalysisOptionPreference;
import com.mathworks.toolbox.slproject.extensions.dependency.preferences.instance.InstancePreferenceGroup;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.DefaultListModel;

/**
 * Tool strip section for performing an analysis.
 */
class AnalyzeSection implements DependencyToolstripFactory.Section {

    /**
     * Section id used by customize both to create the section and to place tools in it.
     */
    private static final String SECTION = "analyze";

    /**
     * Tool keys under which configure registers the decorator and actions; customize places
     * OPTIONS and PERFORM by the same keys, so both sides must use identical strings.
     */
    private static final String OPTIONS = "analyze_options";
    private static final String PERFORM = "analyze_perform";
    private static final String ALL = "analyze_all";
    private static final String SUBSET = "analyze_subset";

    private final ProjectManager fProjectManager;
    private final DependencyManager fDependencyManager;
    private final PreferenceGroup fPreferenceGroup;
    private final ProjectViewNode.Notifier fNotifier;

    /**
     * Both flags start false, so analyze actions are built disabled until setEnabled(true) is
     * called, and the perform slot holds the analyze action until an analysisStarted event
     * arrives.
     */
    private final AtomicBoolean fAnalysisEnabled;
    private final AtomicBoolean fAnalysisRunning;

    AnalyzeSection(final ProjectManager projectManager,
                   final DependencyManager dependencyManager,
                   final ProjectInstancePreferenceStorage preferenceStorage,
                   final ProjectViewNode.Notifier notifier) {
        fAnalysisEnabled = new AtomicBoolean(false);
        fAnalysisRunning = new AtomicBoolean(false);

        fProjectManager = projectManager;
        fDependencyManager = dependencyManager;
        fPreferenceGroup = new InstancePreferenceGroup(preferenceStorage);
        fNotifier = notifier;

        // The listener only flips the flag; the button switches between analyze and cancel the
        // next time configure is called.
        fDependencyManager.addListener(new AbstractDependencyManagerListener() {
            @Override
            public void analysisStarted() {
                fAnalysisRunning.set(true);
            }

            @Override
            public void analysisStopped() {
                fAnalysisRunning.set(false);
            }
        });
    }

    /**
     * Actions already built keep the enabled state they read when created; only actions from later
     * configure calls see this value.
     */
    public void setEnabled(final boolean enabled) {
        fAnalysisEnabled.set(enabled);
    }

    @Override
    public void configure(final TSToolSet toolSet,
                          final boolean graphAvailable) {
        // The running flag is read once, so the options list, the perform action and the
        // ALL/SUBSET choice all agree even if analysis starts or stops during this call.
        final boolean isAnalyzing = fAnalysisRunning.get();

        // While analyzing, every option item is created disabled.
        toolSet.addListDecorator(OPTIONS,
                                 createOptionsListDecorator(!isAnalyzing));

        // PERFORM is one slot that holds either the cancel action or the analyze action, depending
        // on the snapshot.
        toolSet.addAction(PERFORM,
                          isAnalyzing ? createCancelAction() :
                                        createAnalyzeAction("Tool.analyze_perform.Label",
                                                            "run_ts_24.png"));
        // ALL and SUBSET are registered only when no analysis is running.
        if (!isAnalyzing) {
            toolSet.addAction(ALL, createAnalyzeAction("Tool.analyze_all.Label",
                                                       "run_ts_16.png"));
            toolSet.addAction(SUBSET, createAnalyzeSubsetAction());
        }
    }

    @Override
    public void customize(final TSTabConfiguration configuration) {
        // Fixed-layout section containing the options tool, a separator, and then the perform
        // tool, both laid out vertically.
        configuration.addSection(SECTION,
                                 null,
                                 TSTabConfiguration.SectionLayoutType.FIXED);

        configuration.addTool(SECTION,
                              new TSTabConfiguration.ToolParameters(OPTIONS).setOrientation(
                                      ButtonOrientation.VERTICAL));
        configuration.addSeparator(SECTION);
        configuration.addTool(SECTION,
                              new TSTabConfiguration.ToolParameters(PERFORM).setOrientation(
                                      ButtonOrientation.VERTICAL));
    }

    /**
     * @return decorator that builds the options list based on preferences.
     */
    private TSToolSet.ListDecorator createOptionsListDecorator(final boolean enabled) {
        return new TSToolSet.ListDecorator() {
            @Override
            public void decorateList(final PopupList list) {
                // Assumes the popup's model is a DefaultListModel; any other model fails this
                // cast.
                final DefaultListModel model = (DefaultListModel) list.getModel();

                // Every child of the preference group is cast to AnalysisOptionPreference. Each
                // item's checkbox starts from the option's value at decoration time, so an option
                // holding true appears ticked.
                for (final PreferenceItem item : fPreferenceGroup.getChildItems()) {
                    final AnalysisOptionPreference option = (AnalysisOptionPreference) item;
                    model.addElement(TSFactory.createListItemFromAction(createOptionsAction(option), ListStyle.TEXT_ONLY)
                            .setAttribute(ListItem.HAS_CHECKBOX, true)
                            .setAttribute(ListItem.CHECKVALUE_STATE, option.getValue())
                            .setAttribute(ListItem.ENABLED_STATE, enabled));
                }
            }
        };
    }

    /**
     * @return action which toggles the provided option.  Does not close the list on execution.
     */
    private static Action createOptionsAction(final AnalysisOptionPreference option) {
        return new MJAbstractAction(option.getName()) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Marks the event as multi-select before toggling, as ToolStripUtils requires.
                ToolStripUtils.setMultiSelectEnabled(e, true);

                // The value is read fresh when clicked, so an option that is true becomes false,
                // whatever tick state the list item was built with.
                final boolean newValue = !option.getValue();
                option.setValue(newValue);
            }
        };
    }

    /**
     * @return action that runs the analysis.
     */
    private Action createAnalyzeAction(final String textKey,
                                       final String iconLocation) {
        // The label is the resource string with its mnemonic marker removed, and the icon comes
        // from the given path.
        final MJAbstractAction action = new MJAbstractAction(MJUtilities.exciseMnemonic(DependencyResources.getToolStripString(textKey)),
                                                             IconEnumerationUtils.getIcon(iconLocation)) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Inside this anonymous action, setEnabled resolves to the action's own method
                // rather than AnalyzeSection.setEnabled, so only this button is greyed out while
                // the request is dispatched.
                setEnabled(false);

                // Analysis runs on the project executor, not the caller's thread; requestDisplay
                // runs only when analyze returns without throwing.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fDependencyManager.analyze(RequestBuilder.newRequest(DependencyAnalysisOption.USER_REQUESTED));
                            fNotifier.requestDisplay();
                        } catch (final ProjectException exception) {
                            // On failure the display request is skipped, and the exception goes to
                            // the notifier's context.
                            fNotifier.getContext().handle(exception);
                        }
                    }
                });
            }
        };

        // Snapshot of fAnalysisEnabled taken when the action is built.
        action.setEnabled(fAnalysisEnabled.get());
        action.setTip(DependencyResources.getToolStripString("Tool.analyze_perform.Description"));

        return action;
    }

    /**
     * @return action that cancels a running analysis.
     */
    private Action createCancelAction() {
        final MJAbstractAction action = new MJAbstractAction(SlProjectResources.getString("ui.button.cancel"),
                                                             IconEnumerationUtils.getIcon("exit_debug_ts_24.png")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Disables only this cancel action and asks the manager's terminator to stop the
                // analysis. The button is never re-enabled here; a later configure builds a new
                // action.
                setEnabled(false);
                fDependencyManager.getAnalysisTerminator().terminate();
            }
        };

        // The cancel, analyze and subset actions all share the perform description as their
        // tooltip.
        action.setTip(DependencyResources.getToolStripString("Tool.analyze_perform.Description"));

        return action;
    }

    /**
     * @return action that prompts for a subset to analyze and performs the analysis.
     */
    private Action createAnalyzeSubsetAction() {
        // Unlike the analyze actions, this action's enabled state is not taken from
        // fAnalysisEnabled.
        final MJAbstractAction action = new MJAbstractAction(DependencyResources.getToolStripString("Tool.analyze_subset.Label")) {
            @Override
            public void actionPerformed(final ActionEvent ev) {
                try {
                    // A ProjectException from creating or showing the dialog goes to the
                    // notifier's context, the same as analysis failures.
                    final AnalyzeDialog dialog = new AnalyzeDialog(fProjectManager,
                                                                   fDependencyManager,
                                                                   fNotifier);

                    dialog.setVisible(true);
                    // The dialog is disposed as soon as setVisible returns.
                    dialog.dispose();
                } catch (final ProjectException ex) {
                    fNotifier.getContext().handle(ex);
                }
            }
        };

        action.setTip(DependencyResources.getToolStripString("Tool.analyze_perform.Description"));

        return action;
    }
}
