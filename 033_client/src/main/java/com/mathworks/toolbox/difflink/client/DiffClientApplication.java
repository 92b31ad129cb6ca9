/*
 * Entry point for a two-file diff: the command line is matlabroot, left file, right file, and the
 * two files are sent as one diff request.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.toolbox.difflink.util.messages.ComparisonID;
import com.mathworks.toolbox.difflink.util.messages.MutableDiffArguments;

import java.io.File;

public class DiffClientApplication extends ClientApplication
{
    public static void main(String[] args)
    {
        new DiffClientApplication().runMain(args);
    }

    @Override
    protected ComparisonID runComparison(String[] args, LinkClient linkClient) throws Exception
    {
        // Fewer than two paths after matlabroot raise an index exception, which runMain logs
        // before exiting with status 1.
        final File leftFile = new File(args[0]);
        final File rightFile = new File(args[1]);

        return linkClient.requestDiff(new MutableDiffArguments(leftFile, rightFile));
    }
}
