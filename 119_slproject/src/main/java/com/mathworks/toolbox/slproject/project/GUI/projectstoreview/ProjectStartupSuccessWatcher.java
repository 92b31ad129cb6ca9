/*
 * Runs a callback once every given project has started successfully and the shared post-setup
 * environment step has then also succeeded. bind maps each loaded project to its control set and
 * hands them to the constructor. The constructor seeds a shared atomic counter with the number of
 * projects and adds a one-shot listener to each project's entry-point runner; each successful
 * finish lowers the counter by one. A one-shot listener on the singleton post-setup runner then
 * calls the callback only if, when that runner finishes, the counter is zero and its result
 * succeeded.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectstoreview;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResultType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationCommand;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationResult;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationType;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners.CustomizedEnvironmentRunner;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners.SingletonEnvironmentRunnerSet;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class ProjectStartupSuccessWatcher {

  private final Runnable fSuccessCallback;
  /**
   * Shared by all the startup listeners and read by the post-setup listener; atomic because
   * several runners can decrement it.
   */
  private final AtomicInteger fSuccessCount;

  private ProjectStartupSuccessWatcher(Collection<ProjectControlSet> projectControlSets, Runnable successCallback) {
    fSuccessCallback = successCallback;
    //counts projects left to startup
    fSuccessCount = new AtomicInteger(projectControlSets.size());

    for (final ProjectControlSet projectControlSet : projectControlSets) {

      final AbstractJobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult> startupListener =
        new AbstractJobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult>() {
          @Override public void finished(EntryPointResult result) {
            // Removes itself first, so each listener reacts to one finish only.
            projectControlSet.getEntryPointRunner().removeListener(this);

            // A result other than SUCCESS leaves the counter above zero, so the callback never
            // fires for this binding.
            if (result.getResultType() != EntryPointResultType.SUCCESS) {
              return;
            }

            // Count down one successfully started project
            fSuccessCount.decrementAndGet();
          }
        };

      projectControlSet.getEntryPointRunner().addListener(startupListener);
    }

    //after startup finishes, trigger callbacks
    final CustomizedEnvironmentRunner postSetupRunner = SingletonEnvironmentRunnerSet.getInstance().getPostSetupEnvironementRunner();

    postSetupRunner.addListener(
        new AbstractJobRunnerListener<ConfigurationType, ConfigurationCommand, ConfigurationResult>() {
          @Override public void finished(ConfigurationResult result) {
            // One-shot: only the first post-setup finish after binding is judged, even if some
            // project startups have not finished yet.
            postSetupRunner.removeListener(this);

            // Example: with three projects of which two succeed, the counter ends at 1 and the
            // callback is skipped. With an empty collection the counter starts at 0, so only the
            // post-setup result decides.
            if (fSuccessCount.get() == 0 && result.isSuccess()) {
              triggerSuccessCallback();
            }
          }
        });
  }

  private void triggerSuccessCallback() {
    fSuccessCallback.run();
  }

  /**
   * Takes each loaded project's control set, then builds the watcher, which registers all
   * listeners at once.
   */
  public static ProjectStartupSuccessWatcher bind(Collection<LoadedProject> projects, Runnable successCallback) {
    Collection<ProjectControlSet> projectControlSets = ListTransformer.transform(
        projects,
        new SafeTransformer<LoadedProject, ProjectControlSet>() {
          @Override public ProjectControlSet transform(LoadedProject loadedProject) {
            return loadedProject.getProjectControlSet();
          }
        });
    return new ProjectStartupSuccessWatcher(
        projectControlSets,
        successCallback);
  }
}
