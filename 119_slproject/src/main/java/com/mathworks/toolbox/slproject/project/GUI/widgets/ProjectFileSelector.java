package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * This component provides a browse button for selecting a file within a
 * project. Listeners are notified of the selected file once it has been
 * checked to be in the project.
 */
public class ProjectFileSelector implements ComponentBuilder
{
    private final ProjectManager fProject;
    private final JButton fBrowseButton;
    private final ExceptionHandler fExceptionHandler;
    
    // The File and each Listener can be accessed by any thread.
    private volatile File fFile = null;
    /**
     * Copy-on-write lets the event thread iterate during broadcast while listeners are added from
     * any thread.
     */
    private Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
    
    public ProjectFileSelector(ProjectManager project,
                               ExceptionHandler exceptionHandler)
    {
        fProject = project;
        fExceptionHandler = exceptionHandler;
        
        fBrowseButton = new MJButton();
        fBrowseButton.setName("ProjectFileSelectorButton");
        fBrowseButton.setText(SlProjectResources.getString("ui.button.browse"));
        fBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Start with the current file, or the project root if no
                // file is set.
                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                File initialFolder = fFile == null ? fProject.getProjectRoot() : fFile;
                fileChooser.setCurrentDirectory(initialFolder);
                // showOpenDialog blocks until the dialog closes. A cancelled dialog changes nothing,
                // and a null selection is ignored in respondToUserSelection.
                fileChooser.showOpenDialog(fBrowseButton);
                if (fileChooser.getState() != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                final File file = fileChooser.getSelectedFile();
                respondToUserSelection(file);
            }
        });
    }

    private void respondToUserSelection(final File file) {
        // Null means no file was chosen, so there is no check and no notification.
        if (file == null) {
            return;
        }
        
        // The membership check runs on a worker thread. Listeners are then called on the event
        // thread, so they may update Swing components directly.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // Check for errors on a worker thread.
                try {
                    assertThatFileIsInProject(file);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fFile = file;
                            broadcastFileSelection(file); 
                        }
                    });
                } catch (ProjectException e) {
                    // A file outside the project is reported from the worker thread, and listeners
                    // are not notified.
                    fExceptionHandler.handle(e);
                }
            }
        });
    }

    private void assertThatFileIsInProject(File file) throws ProjectException {
        if (!fProject.isFileInProject(file)) {
            throw new CoreProjectException("ui.file.selector.fileNotInProject");
        }
    }

    public void addListener(Listener listener) {
        fListeners.add(listener);
    }
    
    private void broadcastFileSelection(File file) {
        for (Listener listener : fListeners) {
            listener.fileSelected(file);
        }
    }
    
    public javax.swing.JComponent getComponent()
    {
        return fBrowseButton;
    }
    
    public static interface Listener
    {
        void fileSelected(File selection);
    }
}
