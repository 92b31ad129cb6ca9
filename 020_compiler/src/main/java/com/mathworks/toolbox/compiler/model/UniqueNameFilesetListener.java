/*
 * Checks the files just added to a fileset against every file the fileset now holds. When an added
 * file has the same name as a file at a different path, it is collected. All collected files are
 * reported in one message and then removed from the fileset. Names must match exactly, or on
 * Windows they may also match ignoring case, using English lower-casing.
 */
package com.mathworks.toolbox.compiler.model;

import com.mathworks.deployment.filesetui.UIFileset;
import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.deployment.model.FilesetChangedEvent;
import com.mathworks.project.impl.model.MessageHandler;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 *  Object to listen to changes in a fileset and give an immediate error
 *  message if two files have the same name.
 */
public class UniqueNameFilesetListener implements UIFilesetChangeListener
{
 private UIFileset fFileset;
 private MessageHandler fMessageHandler;

 public UniqueNameFilesetListener(UIFileset mfs, MessageHandler dialogMonitor) {
   this.fFileset = mfs;
   this.fMessageHandler = dialogMonitor;
 }

 public void updateUIWithCurrentData(FilesetChangedEvent source)
 {
   Set<File> currentFiles = fFileset.getFiles();
   Collection<File> addedFiles = source.getFilesAdded();
   List<File> filesWithConflictingNames = new ArrayList<File>();

   for (File fileIn : currentFiles) {
     for (File fileA : addedFiles) {
      // Files with the same absolute path are one file, so an added file never clashes with
      // itself. For example, a/x.m and b/X.M clash only on Windows.
      if (!fileIn.getAbsolutePath().equals(fileA.getAbsolutePath()) &&
               (fileIn.getName().equals(fileA.getName()) ||
               (PlatformInfo.isWindows() && (fileIn.getName().toLowerCase(Locale.ENGLISH).
                                                  equals(fileA.getName().toLowerCase(Locale.ENGLISH))))))
      {
        // An added file that clashes with several current files is added once per clash, so it can
        // appear more than once in the message.
        filesWithConflictingNames.add(fileA);
      }
     }
    }
  if (!filesWithConflictingNames.isEmpty()) {
    StringBuffer message = new StringBuffer();
    message.append(CompilerResourceUtils.getString("error.duplicate.names.in.package"));
    message.append('\n');
    message.append('\n');
    for (File file : filesWithConflictingNames) {
      message.append(file.getAbsolutePath());
      message.append('\n');
    }
    fMessageHandler.showMessage(0,
                                CompilerResourceUtils.getString("error.duplicate.names.in.package.title"),
                                message.toString(),
                                -1);
    // Only the added files are removed; the existing files they clash with stay in the fileset.
    fFileset.remove(filesWithConflictingNames);
  }
 }
}
