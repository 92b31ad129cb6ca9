/*
 * Supplies the verification section of a coder project panel by wrapping a VerificationWidget and
 * handing it a private strategy that ties it to the current project client's BUILD action, the
 * test bench runner and the instrumentation report. Changes to the build action's "enabled"
 * property are relayed on the event thread to the change listeners the widget registers through
 * the strategy. After init and after each heading change, the header text is read back from the
 * widget and published as a "header-text" property change. Builds start without the workflow, and
 * their outcome is reported to the widget's BuildContext. dispose must be called to detach the
 * listener from the shared build action.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.SectionComponentWithPropertySupport;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.BuildAction;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.engine.DeploymentProcessAdapter;
import com.mathworks.project.impl.model.Project;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class VerificationSection implements SectionComponentWithPropertySupport
{
    /**
     * Taken from ProjectGUI's current client when the section is created, so the section stays
     * bound to that client afterwards.
     */
    private final BasicCoderProjectClient fClient;
    private final BuildAction fBuildAction;
    private final PropertyChangeListener fBuildActionListener;
    /**
     * Fires the "header-text" events, with this section as the event source.
     */
    private final PropertyChangeSupport fPropertySupport;
    /**
     * Fan-out point for build action enable changes; the strategy's add and remove methods assert
     * the event thread, matching the relay below.
     */
    private final MulticastChangeListener fBuildActionCaster = new MulticastChangeListener();
    private final VerificationWidgetStrategy fWidgetStrategy;
    private final VerificationWidget fWidget;
    private final VerificationWidgetStrategy.TestSelector fTestSelector;
    private VerificationWidgetStrategy.BuildContext fBuildContext;
    /**
     * Last published header text, used as the old value of the next event; it starts as null, so
     * the first firing always reaches listeners.
     */
    private String fHeaderText;

    public VerificationSection(WritableConfiguration config)
    {
        // The cast throws ClassCastException if the current client is not a
        // BasicCoderProjectClient.
        fClient = (BasicCoderProjectClient) ProjectGUI.getInstance().getCurrentClient();
        fBuildAction = (BuildAction) fClient.getAction("BUILD");
        fPropertySupport = new PropertyChangeSupport(this);
        fBuildActionListener = new PropertyChangeListener() {
            @Override public void propertyChange(PropertyChangeEvent e) {
                // Only the "enabled" property is relayed; the event is reposted with invokeLater
                // so listeners run on the event thread whichever thread changed the action, with
                // the strategy as the source.
                if(e.getPropertyName().equals("enabled")) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override public void run() {
                            fBuildActionCaster.stateChanged(new ChangeEvent(fWidgetStrategy));
                        }
                    });
                }
            }
        };
        fBuildAction.addPropertyChangeListener(fBuildActionListener);

		TestFileSelectorPanel panel = new TestFileSelectorPanel(config, true);
        panel.setQeNamePrefix("verification");
        // This selector is what the strategy hands out through getTestSelector and what
        // createTestingContext reads the test bench file from.
        fTestSelector = panel.getAsTestSelector();
        // The strategy is created before the widget because the widget's constructor takes it.
        fWidgetStrategy = new WidgetStrategyImpl();
        fWidget = new VerificationWidget(config, fWidgetStrategy);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    public String getHeaderToolTipText()
    {
        // The header has no tooltip.
        return null;
    }

    public Component getComponent()
    {
        return fWidget.getComponent();
    }

    public void dispose()
    {
        // The widget is disposed first, then the listener is removed, so the shared BUILD action
        // no longer holds a reference back to this section.
        fWidget.dispose();
        fBuildAction.removePropertyChangeListener(fBuildActionListener);
    }

    private void fireHeaderTextChange()
    {
        // The widget's header text is read when the posted task runs, not when it is queued.
        // PropertyChangeSupport skips equal non-null values: with the header going from "A" to
        // "B", the first task fires A→B and a second queued task finds B→B and fires nothing.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                String prev = fHeaderText;
                fHeaderText = fWidget.getHeaderText();
                fPropertySupport.firePropertyChange("header-text", prev, fHeaderText);
            }
        });
    }

    private class WidgetStrategyImpl implements VerificationWidgetStrategy
    {
        @Override public void init(VerificationWidget widget) {
            fireHeaderTextChange();
        }

        /**
         * Rebuild outcomes, run button configuration and terminate action updates need no response
         * from this section, so these hooks are empty.
         */
        @Override public void onRebuildFinished() {
        }

        @Override public void onRebuildFail() {
        }

        @Override public void onRebuildCancel() {
        }

        @Override public void onRunButtonConfigured(boolean isRunEnabled) {
        }

        @Override public void onHeadingChange(String heading) {
            fireHeaderTextChange();
        }

        @Override public void terminateXil(String heading, final Runnable onDoneTerminating) {
            // The String handed back when termination is done is not used; only the caller's
            // continuation is run.
            InstrumentationUtils.terminateVerification(heading, new ParameterRunnable<String>() {
                @Override public void run(String parameter) {
                    onDoneTerminating.run();
                }
            });
        }

        @Override public void addBuildActionListener(ChangeListener buildActionListener) {
            MJUtilities.assertEventDispatchThread();
            fBuildActionCaster.addChangeListener(buildActionListener);
        }

        @Override public void removeBuildActionListener(ChangeListener buildActionListener) {
            MJUtilities.assertEventDispatchThread();
            fBuildActionCaster.removeChangeListener(buildActionListener);
        }

        /**
         * Toggling the shared BUILD action in turn fires its "enabled" change, which comes back to
         * the listeners registered above.
         */
        @Override public void setBuildActionEnabled(boolean isEnabled) {
            MJUtilities.assertEventDispatchThread();
            fBuildAction.setEnabled(isEnabled);
        }

        @Override public void onTerminateXilActionUpdated(boolean isEnabled)
        {
        }

        @Override public TestSelector getTestSelector() {
            return fTestSelector;
        }

        @Override public void cleanup() {
        }

        @Override public void build(final BuildContext buildContext) {
            // A direct MEX build uses the default process factory.
            BuildAction.ProcessFactory processFactory = new BuildAction.DefaultProcessFactory();
            if (!buildContext.isDirectMexBuild())
            {
                // Non-MEX builds go through a code generation wrapper command
                processFactory = new WrappedLibraryBuildProcessFactory();
            }

            // Only finished switches to the event thread, closes the client's build progress
            // dialog and then notifies the context; failed and canceled forward to the context on
            // whichever thread calls them.
            fBuildAction.startBuildWithoutWorkflow(buildContext.getProject(), processFactory, new DeploymentProcessAdapter() {
                @Override public void finished() {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override public void run() {
                            fClient.disposeBuildProgressDialog();
                            buildContext.buildFinished();
                        }
                    });
                }

                @Override public void failed() {
                    buildContext.buildFailed();
                }

                @Override public void canceled() {
                    buildContext.buildCancelled();
                }
            });
        }

        @Override public void createTestingContext(final ParameterRunnable<TestingContext> onDoneCreating)
        {
            // The context is created and delivered synchronously, before this method returns.
            onDoneCreating.run(createTestingContext());
        }

        private TestingContext createTestingContext()
        {
            // The run mode comes from param.CallGeneratedCodeFromTest: true gives RUN_COMPILED and
            // false gives RUN_ORIGINAL.
            final TestBenchConfig config = new TestBenchConfig(
                fWidget.getConfiguration().getParamAsBoolean("param.CallGeneratedCodeFromTest") ?
                    TestBenchRunMode.RUN_COMPILED :
                    TestBenchRunMode.RUN_ORIGINAL
            );

            // The test bench file is read once, here, so a later change of selection needs a new
            // testing context.
            config.setTestBenchFile(getTestSelector().getTestBenchFile());

            return new TestingContext() {
                @Override public TestBenchConfig getTestBenchConfig() {
                    return config;
                }

                @Override public void runTest(final ParameterRunnable<TestBenchResult> widgetResultHandler) {
                    TestBenchUtils.runTestBench(config, new ParameterRunnable<TestBenchResult>() {
                        @Override public void run(TestBenchResult result) {
                            // The widget's handler always runs first, even when the result or its
                            // message is null.
                            widgetResultHandler.run(result);

                            if(result == null || result.getMessage() == null) {
                                return;
                            }

                            // A report is wanted only when the artifact is the instrumented MEX
                            // option and the launch flag is also set.
                            boolean showInstrumentationReport =
                                fWidget.getConfiguration().getParamAsString("param.artifact").equals("option.target.artifact.mex.instrumented") &&
                                    fWidget.getConfiguration().getParamAsBoolean("param.LaunchInstrumentationReport");

                            // A non-empty message shows the error dialog; an empty message with
                            // the report flags set, for example artifact
                            // "option.target.artifact.mex.instrumented" and
                            // LaunchInstrumentationReport true, opens the report instead; after a
                            // cancel, neither happens.
                            if(!fWidget.isCancelled() && !result.getMessage().isEmpty()) {
                                TestBenchUtils.showTestBenchError(fWidget.getComponent(),
                                    CoderResources.getString("verification.dialog.title"),
                                                result);
                            } else if (!fWidget.isCancelled() && showInstrumentationReport) {
                                InstrumentationUtils.showReport(fWidget.getConfiguration(), fWidget.getBusyAffordance());
                            }
                        }
                    });
                }

                @Override public void cancelTest() {
                    // Interruption goes through TestBenchUtils directly and does not use this
                    // context's config.
                    TestBenchUtils.interruptTestBench();
                }
            };
        }
    }

    /**
     * Used for builds that are not direct MEX builds.
     */
    private class WrappedLibraryBuildProcessFactory implements BuildAction.ProcessFactory
    {
        @Override public DeploymentProcess createProcess(Project project)
            throws InvalidProjectException
        {
            // The process is made from the project's configuration and runs a single
            // CodeGenWrapper command, which gets the widget's configuration and that
            // configuration's file.
            return DeploymentEngine.createProcess(project.getConfiguration(), true, SubProcessType.USER_REQUESTED_BUILD, new Command[]{
                new CodeGenWrapper(fWidget.getConfiguration().getFile(), fWidget.getConfiguration(), true),
            });
        }
    }
}
