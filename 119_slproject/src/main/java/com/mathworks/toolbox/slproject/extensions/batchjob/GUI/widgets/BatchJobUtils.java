/*
 * Sets a batch job's command from a file's qualified MATLAB function or method name, then runs
 * both warning dialog checks on that file.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.InvalidBatchJobWarningDialog;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.PathWarningDialog;

import java.io.File;

public class BatchJobUtils
{
   public static void setBatchJobFromFile(final BatchJobManager batchJobManager, final File file, final ViewContext viewContext)
   {
       // The command is set before either validation, so it stays set even when a warning appears.
       batchJobManager.setCommand(MatlabPath.getQualifiedFunctionOrMethodName(file));
       InvalidBatchJobWarningDialog.validate(file, viewContext);
       PathWarningDialog.validate(file, viewContext);
   }
}
