/*
 * Builds a panel that detects which CM system applies to the ProjectCreator's project folder and
 * lets the user pick an adapter. The detect button runs detection on the ProjectExecutor and
 * builds a CMAdapterSwitcher for the folder. It passes the switcher to setCMAdapterSwitcher, which
 * applies it on the event thread to the selection control, the adapter description and the message
 * area. Setting a new project root on the creator clears the switcher. Picking a different adapter
 * stores the preference and reruns detection on the executor. A null switcher means there is no
 * detection result, which is also the state after construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation.widgets;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo.CMAdapterSelectionControl;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo.CMAdapterSelectionListener;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo.CMAdapterSwitcher;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo.CurrentlySelectedAdapterDescription;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreatorListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

/**
 * Widget displaying results of the ProjectCreator CM system detection.
 */
public class DetectedCMSystemsAffordance
{
    private final JPanel fPanel;
    private final JTextArea fMessage;
    /**
     * Holds either the plain message or the selected adapter description; refreshUI empties it and
     * refills it on every update.
     */
    private final JPanel fMessageContainer;
    private final CMAdapterSelectionControl fCMAdapterSelectionControl;
    private final CurrentlySelectedAdapterDescription fSelectedAdapterDescription;
    /** The project creator that we are UI-ing for: */
    private final ProjectCreator fProjectCreator;

    public DetectedCMSystemsAffordance(ProjectCreator projectCreator)
    {
        fProjectCreator = projectCreator;

        // The caret is later set to NEVER_UPDATE so that replacing the message text does not move
        // the caret and scroll the label.
        fMessage = new MJMultilineLabel(true);
        fMessage.setOpaque(false);
        ((DefaultCaret)fMessage.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

        fMessageContainer = new MJPanel(new BorderLayout());
        fMessageContainer.setOpaque(false);

        // Starts without a switcher; the setCMAdapterSwitcher(null) call at the end of the
        // constructor then shows the not-available message.
        fCMAdapterSelectionControl = new CMAdapterSelectionControl(null);
        fSelectedAdapterDescription = new CurrentlySelectedAdapterDescription();

        final JButton button = createDetectButton();

        // Layout: the selection control in the centre, the detect button on the east and the
        // message area below them.
        fPanel = new MJPanel(new BorderLayout());
        fPanel.setOpaque(false);
        fPanel.add(fCMAdapterSelectionControl.getComponent(), BorderLayout.CENTER);
        fPanel.add(button, BorderLayout.EAST);
        fPanel.add(fMessageContainer, BorderLayout.SOUTH);

        // Update ourselves when other people change stuff:
        handleProjectCreatorMutations();

        // Set up defaults:
        setCMAdapterSwitcher(null);
    }

    /**
     * Returns the component of the widget for adding to the display.
     *
     * @return
     *     the controlling component.
     */
    public JComponent getComponent()
    {
        return fPanel;
    }

    /**
     * The button's handler runs on the event thread but does all detection on the executor, so the
     * UI stays responsive while the folder is examined.
     */
    private JButton createDetectButton()
    {
        final JButton button = new MJButton(SlProjectResources.getString("interface.project.creation.detect"));
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Disabled until the background run ends, so repeated clicks cannot start
                // overlapping detections; the finally block re-enables it.
                button.setEnabled(false);

                ProjectExecutor.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // A null directory means no root has been chosen yet, so the result is
                            // cleared instead of detected.
                            final File projectDirectory = fProjectCreator.getProjectDirectory();
                            if(projectDirectory == null)
                            {
                                setCMAdapterSwitcher(null);
                            }
                            else if(projectDirectory.isFile())
                            {
                                // A path that names an existing file cannot hold a project, so an
                                // error is shown and the result is cleared.
                                ProjectExceptionHandler.handle( new CoreProjectException( "interface.project.creation.detect.notAFolder" ), getComponent() );
                                setCMAdapterSwitcher(null);
                            }
                            else
                            {
                                // This will set the CM adapter if it can be found:
                                fProjectCreator.detectCMAdapter();

                                // The switcher is built on the executor after detectCMAdapter
                                // returns; only its display is moved to the event thread by
                                // setCMAdapterSwitcher.
                                updateCMAdapterSwitcher(projectDirectory);
                            }
                        }
                        finally
                        {
                            // Runs even if detection throws, so the button is not left disabled;
                            // enabling is posted to the event thread because this code runs on the
                            // executor.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    button.setEnabled(true);
                                }
                            });
                        }
                    }
                });
            }
        });
        button.setName("DetectCMButton");

        return button;
    }

    /**
     * Reacts only to a new project root, because a detection result for the old folder no longer
     * applies; adapter changes need no update here.
     */
    private void handleProjectCreatorMutations()
    {
        // Add listener to project creator:
        fProjectCreator.addListener(new ProjectCreatorListener()
        {
            @Override
            public void projectRootSet(File projectDirectory)
            {
                // Get rid of the CM adapter switcher if we change directories:
                setCMAdapterSwitcher(null);
            }

            @Override
            public void cmAdapterChanged(InternalCMAdapter newAdapter)
            {}
        });
    }

    private void updateCMAdapterSwitcher(File projectDirectory)
    {
        setCMAdapterSwitcher(new CMAdapterSwitcher(projectDirectory));
    }

    /**
     * May be called from the executor or the event thread, because all Swing changes happen in the
     * posted task. Passing null clears the selection control and the description and shows the
     * not-available message.
     */
    private void setCMAdapterSwitcher(final CMAdapterSwitcher cmAdapterSwitcher)
    {
        // Make everything happen on the EDT:
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if(cmAdapterSwitcher != null)
                {
                    // Each non-null switcher gets its own listener. Choosing an adapter stores it
                    // as the preference and then asks the creator to detect again, both on the
                    // executor rather than the event thread.
                    cmAdapterSwitcher.addListener(new CMAdapterSelectionListener()
                    {
                        @Override
                        public void selectionEvent(InternalCMAdapterFactory factory)
                        {
                            ProjectExecutor.getInstance().execute(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Remember the preference:
                                    cmAdapterSwitcher.setAdapterPreference();

                                    // Ask the project creator to detect the CM adapter property
                                    // we just set:
                                    fProjectCreator.detectCMAdapter();
                                }
                            });
                        }
                    });
                }

                // Just set everything whether it is null or not:
                fSelectedAdapterDescription.set(cmAdapterSwitcher);

                fCMAdapterSelectionControl.setCMAdapterSwitcher(cmAdapterSwitcher);

                refreshUI(cmAdapterSwitcher);
            }
        });
    }

    /**
     * Runs on the event thread, because it is called only from the task posted by
     * setCMAdapterSwitcher. A null switcher gives the "na" text. A switcher with no factories, or
     * a null project directory, gives the "none" text. Otherwise the text is cleared and the
     * adapter description is shown.
     */
    private void refreshUI(CMAdapterSwitcher cmAdapterSwitcher)
    {
        final File projectDirectory = fProjectCreator.getProjectDirectory();

        // First remove everything from the message container:
        fMessageContainer.removeAll();

        if(cmAdapterSwitcher == null)
        {
            // No detection result available:
            fMessage.setText(SlProjectResources.getString("interface.project.creation.cmSystemDetected.na"));
            fMessageContainer.add(fMessage, BorderLayout.CENTER);
        }
        else if(projectDirectory == null || cmAdapterSwitcher.getAvailableFactories().isEmpty())
        {
            // No available CM adapter:
            fMessage.setText(SlProjectResources.getString("interface.project.creation.cmSystemDetected.none"));
            fMessageContainer.add(fMessage, BorderLayout.CENTER);
        }
        else
        {
            // CM adapter factories have been detected. Which one is selected:
            fMessage.setText("");
            fMessageContainer.add(fSelectedAdapterDescription.getComponent(), BorderLayout.SOUTH);
        }
        // After removeAll and add, revalidate lays the container out again so that the swapped
        // component appears.
        fMessageContainer.revalidate();
        fMessageContainer.updateUI();
    }
}
