package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Instructional panel.
 */
public class FileManagerInstructionPanel implements ComponentBuilder, Disposable
{
    private static final String INSTRUCTION_PANEL_NAME = "fileManagerInstructionPanelInstructionLabel";
    
    private final JPanel fComponent;
    private final MJMultilineLabel fInstruction;
    private final FileManager fFileManager;
    private final FileListUpdatedListener fListener;

    public FileManagerInstructionPanel(FileManager fileManager, String instruction)
    {
        this(fileManager, instruction, null);
    }

    /**
     * Creates an {@link FileManagerInstructionPanel}, which contains and automatically updates a
     * given instruction text to reflect the number of files in {@code fileManager}.
     * @param fileManager The {@link FileManager} to be observed. The current number of files
     *  contained in {@code fileManager} is passed, along with {@code instruction}, to
     *  {@link SlProjectResources} to construct the actual message of this {@link FileManagerInstructionPanel}
     * @param instruction The resource key of the instruction to display; ".single" is appended
     *  when exactly one file is contained in {@code fileManager}.
     * @param icon the icon to display on the left of the instructional text
     **/
    public FileManagerInstructionPanel(FileManager fileManager, String instruction, Icon icon)
    {
        fComponent = new MJPanel();
        fFileManager = fileManager;
        
        fInstruction = new MJMultilineLabel();
        fInstruction.setOpaque(false);
        fInstruction.setBorder(new EmptyBorder(2, 2, 2, 2));
        fInstruction.setName(INSTRUCTION_PANEL_NAME);
        // setInstructionText is EDT-only, so this constructor must run on the EDT. The label shows
        // the zero-count text at once so it is never blank while the real count is worked out in
        // the background.
        setInstructionText(instruction, 0);
        
        // The count is queued on the project executor, so building the panel never waits on the
        // file manager; the label is corrected once the count arrives.
        updateText(fileManager, instruction);
        fListener = new FileListUpdatedListener()
        {
            @Override
            public void fileListUpdated()
            {
                updateText(fileManager, instruction);
            }
        };
        // After this, every file list update triggers a fresh count. Each update queues its own
        // count and EDT update.
        fFileManager.addListener(fListener);
        layoutWidget(icon);
    }
    
    /**
     * Recounts the files contained in a FileManager and updates the displayed
     * instruction.
     * @param fileManager FileManager to be observed.
     * @param instruction instruction to be displayed.
     */
    private void updateText(final FileManager fileManager, final String instruction)
    {
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An AtomicInteger is used because the anonymous transformer can only capture
                    // final locals. It holds the running total across project groups; for example,
                    // groups of 2 and 3 files give 5. The list that transform returns is not used.
                    final AtomicInteger numberOfManagedFiles = new AtomicInteger(0);
                    ListTransformer.transform(fileManager.getFilesGroupedByProject().values(), new SafeTransformer<Collection<File>, Integer>()
                    {
                        @Override
                        public Integer transform(Collection<File> input)
                        {
                            return numberOfManagedFiles.addAndGet(input.size());
                        }
                    });
                    
                    // The count is taken off the EDT, so the label change has to be posted back to
                    // it.
                    setInstructionTextLater(instruction, numberOfManagedFiles.get());
                }
                catch (ProjectException e)
                {
                    // On failure the label keeps whatever text it last showed.
                    ProjectExceptionHandler.handle(e, fComponent);
                }
            }
        });
    }
    
    /**
     * Only called from the executor thread; it posts the update to the EDT and returns without
     * waiting.
     */
    @ThreadCheck(access = NotEDT.class)
    private void setInstructionTextLater(final String instruction, final int numberOfManagedFiles)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
               setInstructionText(instruction, numberOfManagedFiles);
            }
        });
    }
    
    @ThreadCheck(access = OnlyEDT.class)
    private void setInstructionText(String instruction, int numberOfManagedFiles)
    {
        // Exactly one file selects the ".single" key. Zero and larger counts share the plain key,
        // with the count passed as the message argument.
        if (numberOfManagedFiles == 1)
        {
            instruction += ".single";
        }
        
        fInstruction.setText(SlProjectResources.getString(instruction, numberOfManagedFiles));
    }    
    
    private void layoutWidget(Icon icon)
    {
        BorderLayout layout = new BorderLayout();
        fComponent.setLayout(layout);

        if (icon != null)
        {
            final JLabel iconLabel = new JLabel(icon);
            iconLabel.setVerticalAlignment(JLabel.TOP);
            fComponent.add(iconLabel, BorderLayout.WEST);
        }
        fComponent.add(fInstruction, BorderLayout.CENTER);
    }

    @Override
    public JComponent getComponent()
    {
        return fComponent;
    }

    @Override
    public void dispose()
    {
        // This stops future notifications only. A count already queued on the executor can still
        // update the label after dispose.
        fFileManager.removeListener(fListener);
    }
}
