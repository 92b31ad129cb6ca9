/*
 * Reports the platform as a one-entry map for a report's environment section, keyed by the
 * localized "report.env.platform" string. The value comes from evaluating MATLAB's computer
 * function inside CurrentMatlab.invokeAndWait, which blocks until the runnable has run.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.util.CurrentMatlab;
import com.mathworks.comparisons.util.FeatureSwitches;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ArchEnvironmentInfo implements EnvironmentInfoProvider {
    @Override
    public Map<String, String> getInfo() {

        final Map<String, String> output = new HashMap<String, String>();

        final String platformKey = ResourceManager.getString("report.env.platform");

        // The AtomicReference lets the anonymous runnable hand its result back to this method, and
        // its empty-string default is what gets reported if the call fails.
        final AtomicReference<String> platformInfo = new AtomicReference<String>("");

        try{
            CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    platformInfo.set((String) Matlab.mtEval("computer", 1));
                }
            });
        }
        catch(ComparisonException e){
            // A ComparisonException is swallowed, with a stack trace only in debug mode, so the
            // map still gets its single entry.
            if (FeatureSwitches.isDebugMode()) {
                e.printStackTrace();
            }
        }
        output.put(platformKey, platformInfo.get());
        return output;
    }
}
