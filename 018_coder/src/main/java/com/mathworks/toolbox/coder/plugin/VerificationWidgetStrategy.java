/*
 * Defines the callbacks a VerificationWidget uses to reach its host: build lifecycle notices,
 * control of and listening to the host's build action, terminating XIL runs, the test selector,
 * and creating a testing context. BuildContext carries the project and the build outcome back to
 * the widget, TestingContext runs and cancels one test bench run, and TestSelector is the test
 * file or snippet picker.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.impl.model.Project;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.io.File;

import javax.swing.event.ChangeListener;

public interface VerificationWidgetStrategy
{
    void init(VerificationWidget widget);
    void onRebuildFinished();
    void onRebuildFail();
    void onRebuildCancel();
    void onHeadingChange(String heading);
    void addBuildActionListener(ChangeListener buildActionListener);
    void removeBuildActionListener(ChangeListener buildActionListener);
    void setBuildActionEnabled(boolean isEnabled);
    void cleanup();
    void build(BuildContext buildContext);
    /**
     * onDone is run once termination has completed, which lets the caller continue asynchronously.
     */
    void terminateXil(String heading, Runnable onDone);
    TestSelector getTestSelector();
    /**
     * The context is delivered through the callback and not as a return value, so implementations
     * may create it later.
     */
    void createTestingContext(ParameterRunnable<TestingContext> onDoneCreatingContext);
    void onRunButtonConfigured(boolean isRunEnabled);
    void onTerminateXilActionUpdated(boolean isEnabled);

    interface BuildContext
    {
        boolean isDirectMexBuild();
        Project getProject();
        void buildStarting();
        void buildFinished();
        void buildFailed();
        void buildCancelled();
    }

    interface TestingContext
    {
        TestBenchConfig getTestBenchConfig();
        void runTest(ParameterRunnable<TestBenchResult> widgetResultHandler);
        void cancelTest();
    }

    interface TestSelector
    {
        void setEnabled(boolean isEnabled);
        boolean isFileBasedSelector();
        File getTestBenchFile();
        String getTestSnippet();
        void setSelectedFile(File testBenchFile);
        Component getComponent();
        void addChangeListener(ChangeListener changeListener);
        void removeChangeListener(ChangeListener changeListener);
        void dispose();
    }
}
