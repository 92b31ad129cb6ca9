/*
 * Entry point for a three-way merge: the command line is matlabroot, base, mine, theirs and
 * target, and those four paths go to the server as one merge request.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.MutableMergeArguments;

public class MergeClientApplication extends ClientApplication
{
    public static void main(String[] args)
    {
        new MergeClientApplication().runMain(args);
    }

    @Override
    protected ComparisonID runComparison(String[] args, LinkClient linkClient) throws Exception
    {
        final MutableMergeArguments mergeArguments = new MutableMergeArguments();
        // Fewer than four paths after matlabroot raise an index exception, which runMain logs
        // before exiting with status 1.
        mergeArguments.setBaseFile(args[0]);
        mergeArguments.setMineFile(args[1]);
        mergeArguments.setTheirsFile(args[2]);
        mergeArguments.setTargetFile(args[3]);

        return linkClient.requestMerge(mergeArguments);
    }
}
