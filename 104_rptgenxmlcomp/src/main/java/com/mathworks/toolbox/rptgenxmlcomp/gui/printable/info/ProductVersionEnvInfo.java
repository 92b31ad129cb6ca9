/*
 * Looks up a named product's version and returns it as a one-entry map keyed by the product name.
 * It does this by calling the MATLAB function xmlcomp.internal.report.getProductVersion inside
 * CurrentMatlab.invokeAndWait, which blocks until the call has run.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.util.CurrentMatlab;
import com.mathworks.comparisons.util.FeatureSwitches;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ProductVersionEnvInfo implements EnvironmentInfoProvider {
    /**
     * The product name is both the argument passed to the MATLAB function and the key of the
     * returned entry.
     */
    private final String fProductName;

    public ProductVersionEnvInfo(final String productName)
    {
        fProductName = productName;
    }

    @Override
    public Map<String, String> getInfo() {

        // The default here is null, not an empty string as for the platform, so a failed lookup
        // maps the product name to null.
        final AtomicReference<String> versionInfo = new AtomicReference<String>(null);

        try {
            CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    versionInfo.set((String) Matlab.mtFeval("xmlcomp.internal.report.getProductVersion",
                            new Object[]{fProductName}, 1));
                }
            });
        }
        catch (ComparisonException e) {
            // The failure is printed only in debug mode, and the map is still built.
            if (FeatureSwitches.isDebugMode()) {
                e.printStackTrace();
            }
        }
        final Map<String, String> output = new HashMap<String, String>();
        output.put(fProductName, versionInfo.get());
        return output;
    }

}
