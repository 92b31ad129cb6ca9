/*
 * Asks MATLAB, through the MVM executor, to run hwconnectinstaller.util.getSignpostInfo on an
 * entry's path, and keeps the three strings it returns: package name, full name and base product.
 * The constructor blocks until MATLAB answers, which is why the provider builds it on a background
 * thread. Any failure or unexpected result leaves the empty defaults and an invalid flag.
 */
package com.mathworks.toolbox.shared.hwconnectinstaller.common;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;

public class SignpostFileInfoReader {
    /**
     * Becomes true only after all three fields below are filled from a single result.
     */
    private boolean fileIsValid = false;
    private String packageName = "";
    private String fullName = "";
    private String baseProduct = "";

    public SignpostFileInfoReader(FileSystemEntry entry) {
        invokeMatlabFcn(entry.toString());
    }

    public boolean isValid() {
        return fileIsValid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getBaseProduct() {
        return baseProduct;
    }

    private void invokeMatlabFcn(String argString) {
        // use the provided MATLAB Executor to run the function.
        FutureFevalResult futureResult = MvmContext.get().getExecutor()
            .submit(new MatlabFevalRequest("hwconnectinstaller.util.getSignpostInfo",
                                                                       new Object[] { argString }));

        String[] strArray = {};

        // Get the data. This is a blocking call.
        try {
            // A non-String[] result throws ClassCastException and a failed call throws from get;
            // both fall to the catch and keep the defaults.
            strArray = (String[])futureResult.get();
            // Any other length, such as 2, leaves every field at its default, so a reader never
            // holds partial data.
            if (strArray.length == 3) {
                packageName = strArray[0];
                fullName = strArray[1];
                baseProduct = strArray[2];
                fileIsValid = true;
            }
        } 
        catch (Exception ex) {
            // Leave the reader marked as invalid
        }
    }

    
}
