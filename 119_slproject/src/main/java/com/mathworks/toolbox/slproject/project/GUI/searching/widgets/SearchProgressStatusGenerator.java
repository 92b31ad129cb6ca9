/*
 * Supplies status-text factories for each search progress event and for a result count;
 * SearchProgressWidget calls create() on a returned factory and leaves the text unchanged when
 * null comes back.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.shared.computils.progress.ProgressTask;

import org.apache.commons.collections15.Factory;

public interface SearchProgressStatusGenerator
{
    public Factory<String> searchStarted(ProgressTask progressTask);
    public Factory<String> searchCancelled(ProgressTask progressTask);
    public Factory<String> stateChanged(ProgressTask progressTask);
    public Factory<String> taskFinished(ProgressTask progressTask);
    public Factory<String> reportNumberOfChildren(int numberOfChildren);
}
