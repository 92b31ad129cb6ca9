/*
 * Builds a SearchProgressWidget for a file search and supplies a generator that turns each
 * progress event into a Factory producing status text. Start and state-change events give an
 * in-progress reporter, finishing gives a completion reporter, cancelling gives a fixed resource
 * string, and a child-count report gives a completion reporter only while a search term is set.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress.InProgressResultsReporter;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress.SearchCompleteReporter;
import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import org.apache.commons.collections15.Factory;

public class FileSearchProgressWidget {
    /**
     * Holds only the static factory method, so it is never instantiated.
     */
    private FileSearchProgressWidget() {}

    public static SearchProgressWidget create(Search<File> search) {
        return new SearchProgressWidget(search, new StatusGenerator(search));
    }

    private static final class StatusGenerator implements SearchProgressStatusGenerator {
        private final Search<File> fSearch;

        StatusGenerator(Search<File> search) {
            fSearch = search;
        }

        @Override
        public Factory<String> searchStarted(ProgressTask progressTask) {
            // Start is handled exactly like a state change, so both show the same in-progress
            // text.
            return stateChanged(progressTask);
        }

        @Override
        public Factory<String> searchCancelled(ProgressTask progressTask) {
            return new Factory<String>() {
                @Override
                public String create() {
                    return SlProjectResources.getString("ui.button.canceling");
                }
            };
        }

        @Override
        public Factory<String> stateChanged(ProgressTask progressTask) {
            return new InProgressResultsReporter(fSearch);
        }

        @Override
        public Factory<String> taskFinished(ProgressTask progressTask) {
            return new SearchCompleteReporter(fSearch);
        }

        @Override
        public Factory<String> reportNumberOfChildren(int childCount) {
            // The child count is ignored. Completion text is given only when the search term is
            // non-empty; with an empty term, null is returned instead of a reporter.
            if (!fSearch.getStringController().getParameter().isEmpty()) {
                return new SearchCompleteReporter(fSearch);
            } else {
                return null;
            }
        }
    }
}
