/*
 * Shows a label counting selected files that do not appear in the file system's listing from its
 * root. The constructor registers a listener on the file system's search filter container, so each
 * filter change calls updateUI. That method queues a background job which lists entries from the
 * root, removes each listed file from the collection returned by getSelectedFiles, and passes the
 * leftover count to setWarningMessage. setWarningMessage then moves back to the Swing event thread
 * to set or clear the label's icon and text. The count is refreshed only on filter changes.
 */
package com.mathworks.toolbox.slproject.project.extensions.util.fileselection;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class FileSelectionWarningAffordance implements ComponentBuilder
{

    private final JLabel fWarning;
    private final AbstractProjectFileSystem fFileSystem;
    private final FileSelectionModel fSelectionModel;

    /**
     * Runs the counting jobs off the event thread, through an UpdateExecutor wrapping the shared
     * ProjectExecutor.
     */
    private final Executor fSingleThreadedUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

    /**
     * Must be built on the event dispatch thread, as the ThreadCheck annotation declares.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public FileSelectionWarningAffordance(AbstractProjectFileSystem fileSystem, FileSelectionModel selectionModel)
    {
        fFileSystem = fileSystem;
        fSelectionModel = selectionModel;

        fWarning = new JLabel();
        fWarning.setName("filesSelectionWarning");

        FilterContainer.Listener fcListener = new FilterContainer.Listener()
        {
            @Override
            public void filterChanged()
            {
                updateUI();
            }
        };

        // The constructor computes no initial count, so the label stays empty until the first
        // filter change.
        fileSystem.getSearchFilterContainer().add(fcListener);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent()
    {
        return fWarning;
    }

    private void updateUI()
    {
        fSingleThreadedUpdateExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    FileLocation rootLocation = new FileLocation(fFileSystem.getRoot());
                    FileList list = fFileSystem.getList(rootLocation);
                    // Files are removed from this collection as they are listed, so what remains
                    // is the selected files missing from the listing; e.g. 5 selected with 3 of
                    // them listed leaves a count of 2.
                    final Collection<File> selectedFiles = fSelectionModel.getSelectedFiles();
                    list.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>()
                    {
                        @Override
                        public boolean receive(FileSystemEntry entry)
                        {
                            File file = entry.getLocation().toFile();
                            selectedFiles.remove(file);
                            return true;
                        }
                    });
                    setWarningMessage(selectedFiles.size());
                } catch (final IOException e) {
                    // A read failure is reported against the label component, and the message is
                    // left as it was.
                    ProjectExceptionHandler.handle(e, getComponent());
                }
            }
        });
    }

    private void setWarningMessage(final int notShown)
    {
        // Swing components may be changed only on the event thread, so the label update is posted
        // there from the background job.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // A count of zero clears both icon and text, leaving the label blank; any positive
                // count shows the info icon with the count substituted into the localized message.
                if (notShown == 0) {
                    fWarning.setIcon(null);
                    fWarning.setText(null);
                } else {
                    fWarning.setIcon(SlProjectIcons.getIcon("icon.tree.node.info"));
                    String msg = SlProjectResources.getString("interface.selection.warning", String.valueOf(notShown));
                    fWarning.setText(msg);
                }
            }
        });
    }

}
