/*
 * Shows a header for the selected file: its name and type on the left and, on the right, how many
 * labels it has or that it is not in the project. switchTo runs on the Swing thread, sets the
 * title at once, swaps the single per-file project listener, and queues a label lookup on a
 * background queue. Each lookup posts its result back to the Swing thread, where it is dropped if
 * fCurrentFile has moved on. The per-file listener re-queues the lookup when labels or the file
 * list change for that file.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.types.Switchable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.CoalescingExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class FileInfoHeader extends MJPanel implements Switchable<FileSystemEntry> {

    //Fields
    private final ProjectManager fProjectManager;
    private final FileTable fFileTable;
    private final CFTSplitPaneLabel fTitle;
    private final JLabel fLabels;

    /**
     * The file the header describes now, or null when nothing is selected; every posted label
     * update compares its own file against this and discards itself on mismatch.
     */
    private volatile File fCurrentFile = null;
    /**
     * The listener registered for fCurrentFile; switchTo removes the old one before adding a new
     * one, so only one is registered through this class at a time.
     */
    private volatile ProjectEventsListener fCurrentFileListener = null;
    
    /**
     * Runs label lookups off the Swing thread on the project executor, combining queued requests.
     */
    private final CoalescingExecutor<Runnable> fJobQueue;

    /**
     * Create this header component.
     */
    public FileInfoHeader(ProjectManager projectManager, FileTable fileTable) {
    	setName("FileInfoHeader");
        this.fJobQueue = new UpdateQueue();
        this.fProjectManager = projectManager;
        this.fFileTable = fileTable;
        this.fTitle = new CFTSplitPaneLabel();
        this.fLabels = new CFTSplitPaneLabel();
        this.fLabels.setName("FileInfoRHSLabel");

        this.fTitle.setText(SlProjectResources.getString("label.data.enclosure.initial"));
        setLayout(new BorderLayout());
        add(fTitle, BorderLayout.WEST);
        add(this.fLabels, BorderLayout.EAST);
        setOpaque(false);
    }

    private class UpdateQueue extends CoalescingExecutor<Runnable> {
    	UpdateQueue () {
    		super(ProjectExecutor.getInstance(), new CoalescingExecutor.Combiner<Runnable>() {
    			// When two queued requests are combined the later one is kept, so rapid selection
    			// of A then B runs only B's lookup if A's had not started.
    			public Runnable combine(Runnable task1, Runnable task2) {
    				// keep latest request
    				return task2;
    			}
    		});
    	}
    }
    /**
     * <p>Change the file that is being described by this panel.</p>
     * @param entry
     */
    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void switchTo(FileSystemEntry entry) {
        // An empty selection or an entry with no location clears the file and its listener, so no
        // later event or stale result can repaint this header.
        if ((entry == null) || (entry.getLocation() == null)) {
            // We've got no file description that refers to anything so don't set it up.
            this.fCurrentFile = null;
            if (this.fCurrentFileListener != null) {
                fProjectManager.removeListener(this.fCurrentFileListener);
                this.fCurrentFileListener = null;
            }
            showDetailsForNoSelection();
            showNoLabels();
            return;
        }

        File location = entry.getLocation().toFile();
        // Reselecting the same file does nothing, keeping the existing listener and label text;
        // label changes for it still arrive through that listener.
        if (location.equals(fCurrentFile)) { return; }
        this.fCurrentFile = location;

        // Change the details on the Swing thread.
        updateDetailsView(entry);

        // Change the number of labels asynchronously
        ProjectEventsListener currentFileListener = this.fCurrentFileListener;
        if (currentFileListener != null) {
            // There is already some other listener listening so remove it.
            fProjectManager.removeListener(currentFileListener);
        }

        // The count is requested before the new listener is added, so an event arriving in between
        // simply queues another lookup, which the combiner collapses.
        updateLabelsView(location);

        this.fCurrentFileListener = createListenerFor(location);
        fProjectManager.addListener(this.fCurrentFileListener);
    }

    /**
     * <p>Create a listener that is listening for labels events on the file.</p>
     * @param file
     * @return
     */
    private ProjectEventsListener createListenerFor(final File file) {
        return new AbstractProjectEventsListener() {
            @Override
            public void fileLabelsChanged(Collection<File> files) {
                // Events for other files are ignored; only changes naming this listener's file
                // trigger a refresh.
                if (files.contains(file)) {
                    updateLabelOnTheSwingThread(file);
                }
            }
            @Override
            public void fileListUpdated(Collection<File> files) {
                if (files.contains(file)) {
                    updateLabelOnTheSwingThread(file);
                }
            }
        };
    }

    /**
     * <p>Use the Swing thread to update the label.</p>
     * @param file
     */
    private void updateLabelOnTheSwingThread(final File file) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                updateLabelsView(file);
            }
        });
    }

    /**
     * <p>Update the current view to explain that no details view is applicable.</p>
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void showDetailsForNoSelection() {
        this.fTitle.setText(ExplorerResources.getString("detailviewer.header.default"));
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void updateDetailsView(final FileSystemEntry entry) {
        // The type name comes synchronously from the file table's decorations, giving a title such
        // as the file name followed by the type in parentheses.
        String typeName = (String) fFileTable.getDecoration(entry, false, CoreFileDecoration.TYPE_NAME);
        this.fTitle.setText(entry.getLocation().getName() + " ("+ typeName + ")");

    }

    private void updateLabelsView(final File file) {
    	fJobQueue.execute(new Runnable() {
            @Override
            public void run() {
            	int numberOfLabelsToShow;
            	try {
                    // Runs on the background queue; a file outside the project shows the
                    // not-in-project message and skips the label count.
                    if (!fProjectManager.isFileInProject(file)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (!file.equals(fCurrentFile)) { return; }
                                // The file is not in the project.
                                showNotInProject();
                            }
                        });
                        return;
                    }
                    // Update the view.
                    numberOfLabelsToShow = fProjectManager.getLabelIDSets(file).size();
            	} catch (ProjectException ex) {
            		// Failures to query the project are logged and shown as zero labels rather
            		// than left unchanged.
            		ProjectExceptionHandler.logException(ex);
            		// We can't talk to the project so treat it as though there are no labels.
            		numberOfLabelsToShow = 0;
            	}
            	
            	// Capture the number as a final so that our anonymous listener gets copied in.
            	final int numberOfLabelsToShow1 = numberOfLabelsToShow;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                    	// A result for a file that is no longer current is dropped, so a slow
                    	// lookup cannot overwrite a newer selection's labels.
                    	if (!file.equals(fCurrentFile)) { return; }
                    	// A count of zero or more is shown as formatted text with the labels icon;
                    	// any other value clears the label area.
                    	if (numberOfLabelsToShow1 >= 0) {
	                        fLabels.setText(SlProjectResources.getString("label.data.enclosure.numberOfLabels", Integer.toString(numberOfLabelsToShow1)) + " ");
	                        fLabels.setIcon(SlProjectIcons.getIcon("icon.tree.node.file.labels"));
                    	} else {
                    		// There's an error. Just give up and show no labels.
                    		showNoLabels();
                    	}
                    }
                });
            } // run()
        }); // Runnable
    }

    /**
     * Clears both text and icon so no label count remains from an earlier file.
     */
    private void showNoLabels() {
        fLabels.setIcon(null);
        fLabels.setText("");
    }

    /**
     * The icon is removed because the labels icon only applies to files in the project.
     */
    private void showNotInProject() {
        fLabels.setText(SlProjectResources.getString("label.data.enclosure.notInProject"));
        fLabels.setIcon(null);
    }
}
