/*
 * A listener base with one empty callback per RunnerOptions value, each handed the options object.
 * Subclasses override only the changes they care about.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

public class RunnerOptionsListener {

    public void clearCommandWindowValueChanged(RunnerOptions changedState) { }

    public void strictValueChanged(RunnerOptions changedState) { }

    public void debugValueChanged(RunnerOptions changedState) { }

    public void useParallelValueChanged(RunnerOptions changedState) { }

    public void outputDetailValueChanged(RunnerOptions changedState) { }

    public void loggingLevelValueChanged(RunnerOptions changedState) { }

}
