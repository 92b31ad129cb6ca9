package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.ParameterRunnable;

import org.junit.jupiter.api.Test;

/** The output pane under the code views: the errors of a build it shows. */
class OutputPaneTest {

    @Test
    void errorsShownForTheBuildCountAsBuildErrors() throws Exception {
        boolean hasErrors = onEdt(() -> {
            OutputPane pane = new OutputPane(new PopupBarManager(new Animator()), new OutputPane.ErrorViewer() {
                public void clearAll() {
                }

                public void setShowableErrors(List<BuildError> errors) {
                }

                public void showError(BuildError error, BuildErrorTable table) {
                }
            }, false, new ParameterRunnable<TabbedPane>() {
                public void run(TabbedPane tabbedPane) {
                }
            });
            pane.showErrors(OutputPane.BUILD_TASK_KEY, null, "Build errors", false, null,
                Arrays.asList(new BuildError("gain.m", 0, 1, 3, BuildErrorSeverity.ERROR, "Undefined function 'u'.")),
                false);
            return pane.hasBuildErrors();
        });
        assertTrue(hasErrors, "the build's errors were not found");
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
