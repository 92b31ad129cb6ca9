package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * Holds the tasks of a job grouped by task state.
 * 
 */
public final class JobQueueInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /** Map of task state integer to a list of TaskInfo. */
    private final Map<Integer, List<TaskInfo>> fTaskInfo;
    
    /**
     * Constructor.
     * @param info map of task state to a list of TaskInfo
     */
    public JobQueueInfo(final Map<Integer, List<TaskInfo>> info) {
        // The map is kept as given, not copied, so later changes by the caller show through.
        fTaskInfo = info;
    }
    
    /**
     * Return set of task states, each state represented by the integer
     * value defined in TaskState.
     * @return the set of states
     * @see TaskState
     */
    public Set<Integer> getTaskStates() {
        // Returns the map's own key set rather than a copy.
        return fTaskInfo.keySet();
    }
    
    /**
     * Return the list of tasks by a given <code>int</code> state.
     * @param state
     * @return list
     */
    public List<TaskInfo> getTasksByState(final int state) {
        // The int is boxed to an Integer key. A state with no entry gives null, not an empty list.
        return fTaskInfo.get(state);
    }
}
