/*
 * Narrows a controller to tasks of one type class: the task list is filtered and each listener is
 * registered with the delegate inside a FilteredProgressTaskListener. A map from each caller's
 * listener to its wrapper lets removeListener find the wrapper the delegate actually holds. Tasks
 * are still started on the delegate without any filtering.
 */
package com.mathworks.toolbox.shared.computils.progress;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypeFilteringProgressController extends ProgressControllerDecorator {
    private final ProgressTaskType fType;

    private final Map<ProgressTaskListener, ProgressTaskListener> fListenerConversionMap = new ConcurrentHashMap<ProgressTaskListener, ProgressTaskListener>();

    public TypeFilteringProgressController(ProgressTaskType type, ProgressController delegateController) {
        super(delegateController);
        fType = type;
    }

    @Override
    public List<ProgressTask> getCurrentTasks() {
        // Each task of another type class is mapped to null by the transformer below.
        return new ArrayList<ProgressTask>(ListTransformer.transform(super.getCurrentTasks(),
                new SafeTransformer<ProgressTask, ProgressTask>() {
                    @Override
                    public ProgressTask transform(ProgressTask progressTask) {
                        return isFilteredTask(progressTask) ? progressTask : null;
                    }
                }));
    }

    private boolean isFilteredTask(ProgressTask progressTask) {
        ProgressTaskType type = progressTask.getDefinition().getType();
        // Same class test as FilteredProgressTaskListener, so listing and events agree on which
        // tasks belong; tasks with no type are left out.
        return type != null && type.getClass().equals(fType.getClass());
    }

    @Override
    public void addListener(ProgressTaskListener listener) {
        ProgressTaskListener wrappedListener = new FilteredProgressTaskListener(fType, listener);
        // Adding the same listener again replaces the mapped wrapper with a new one and
        // unregisters the old wrapper from the delegate.
        ProgressTaskListener previousListener = fListenerConversionMap.put(listener, wrappedListener);
        if (previousListener != null) {
            super.removeListener(previousListener);
        }
        super.addListener(wrappedListener);
    }

    @Override
    public void removeListener(ProgressTaskListener listener) {
        // Removing a listener that was never added looks up null and passes null on to the
        // delegate.
        super.removeListener(fListenerConversionMap.remove(listener));
    }
}
