/*
 * Displays an HTML file through a replaceable static factory of WebReportDisplay objects. The
 * default display calls MATLAB's web function with the file's absolute path and waits for that
 * call on the MATLAB thread. setWebReportShowFactory swaps in a new factory and returns the
 * previous one so the caller can restore it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.util.CurrentMatlab;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

import java.io.File;

import org.apache.commons.collections15.Factory;

public class WebDisplayService {
    /**
     * volatile so that a factory set on one thread is seen by display calls on another.
     */
    private static volatile Factory<WebReportDisplay> sWebReportShowFactory = new DefaultWebReportShow();

    private final File fHTMLToDisplay;

    public WebDisplayService(File HTMLToDisplay) {
        fHTMLToDisplay = HTMLToDisplay;
    }

    public void display() throws ComparisonException {
        // Each display call obtains a fresh WebReportDisplay from the factory that is current at
        // that moment.
        sWebReportShowFactory.create().display(fHTMLToDisplay);
    }

    public static Factory<WebReportDisplay> setWebReportShowFactory(Factory<WebReportDisplay> factory) {
        Factory<WebReportDisplay> previousFactory = sWebReportShowFactory;
        sWebReportShowFactory = factory;
        return previousFactory;
    }

    private static class DefaultWebReportShow implements Factory<WebReportDisplay> {
        public WebReportDisplay create() {
            return new WebReportDisplay() {
                public void display(final File htmlFile) throws ComparisonException {
                    CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                        public void run() throws Exception {
                            Matlab.mtFevalConsoleOutput("web", new Object[]{htmlFile.getAbsolutePath()}, 0);
                        }
                    });
                }
            };
        }
    }

    public interface WebReportDisplay {
        void display(File htmlFile) throws ComparisonException;
    }
}
