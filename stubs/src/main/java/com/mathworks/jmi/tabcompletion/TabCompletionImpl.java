package com.mathworks.jmi.tabcompletion;

import com.mathworks.jmi.Matlab;

import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/*
 * Stand-in for the host's tab completion library (com.mathworks.jmi.tabcompletion): the
 * completions of a partial word are the engine's (Matlab.mtFindAllTabCompletions), asked on a
 * thread of their own.
 */
public class TabCompletionImpl {

    public Future<TabCompletionResults> getCompletions(final String partialWord) {
        FutureTask<TabCompletionResults> task = new FutureTask<TabCompletionResults>(
                () -> new TabCompletionResults(Arrays.asList(Matlab.mtFindAllTabCompletions(partialWord))));
        Thread thread = new Thread(task, "Tab completion");
        thread.setDaemon(true);
        thread.start();
        return task;
    }
}
