/*
 * Wraps a DependencyManager and shows its analysis as one progress task on a ProgressController. A
 * listener on the wrapped manager opens a task when analysis starts, updates its message and
 * fraction as nodes are reported, and closes it when analysis stops. Cancelling the task
 * terminates the wrapped manager's analysis terminator. These callbacks share the current task and
 * the node count through atomics.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ProgressDispatchingDependencyManager extends DependencyManagerDecorator {
   private static final ProgressTaskDefinition ANALYSE = (new DefinitionBuilder(DependencyResources.getString("progress.analyze"))).create();
   private final AtomicReference<MutableProgressTask> fCurrentAnalysis = new AtomicReference<>();
   /**
    * Counts the nodes reported since the current analysis started; it is reset on each start.
    */
   private final AtomicInteger fAnalysisCount = new AtomicInteger();
   private final ProgressController fController;
   private final Cancellable fCancellable;

   public ProgressDispatchingDependencyManager(DependencyManager dependencyManager, ProgressController controller) {
      super(dependencyManager);
      this.fController = controller;
      this.fCancellable = new Cancellable() {
         @Override
         public void cancel() {
            // Goes to the wrapped manager's terminator, which the running analysis checks to stop.
            dependencyManager.getAnalysisTerminator().terminate();
         }
      };
      this.registerListener(dependencyManager);
   }

   private void registerListener(DependencyManager manager) {
      // The listener is attached to the wrapped manager, not to this decorator, so it hears the
      // events the underlying manager fires.
      manager.addListener(new AbstractDependencyManagerListener() {
         @Override
         public void analysisStarted() {
            MutableProgressTask task = ProgressDispatchingDependencyManager.this.fController.startTask(ProgressDispatchingDependencyManager.ANALYSE, ProgressDispatchingDependencyManager.this.fCancellable);
            ProgressDispatchingDependencyManager.this.fCurrentAnalysis.set(task);
            // Resetting here keeps counts from an earlier analysis out of the new fraction.
            ProgressDispatchingDependencyManager.this.fAnalysisCount.set(0);
         }

         @Override
         public void statusUpdated(String message) {
            MutableProgressTask task = ProgressDispatchingDependencyManager.this.fCurrentAnalysis.get();
            // Messages that arrive before any task has started are dropped.
            if (task != null) {
               task.setMessage(message);
            }

         }

         @Override
         public void statusUpdated(String message, int remaining) {
            MutableProgressTask task = ProgressDispatchingDependencyManager.this.fCurrentAnalysis.get();
            if (task != null) {
               double analyzed = (double)ProgressDispatchingDependencyManager.this.fAnalysisCount.incrementAndGet();
               task.setMessage(message);
               // The node just reported counts as not yet done: after n reports with r remaining,
               // progress is (n-1)/(n+r). Example: the first node with 9 left gives 0/10 = 0; the
               // fifth with 5 left gives 4/10 = 0.4.
               task.setProgress((analyzed - 1.0D) / (analyzed + (double)remaining));
            }

         }

         @Override
         public void analysisStopped() {
            MutableProgressTask task = ProgressDispatchingDependencyManager.this.fCurrentAnalysis.get();
            if (task != null) {
               task.close();
            }

         }
      });
   }
}
