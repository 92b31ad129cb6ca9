/*
 * Shows the project root path in a read-only field next to a button that changes MATLAB's current
 * folder to that root. newInstance fetches the root on the project executor and hands it to
 * setDirectory on the Swing thread. The button is enabled only while fDirectory is non-null and
 * exists on disk. A click moves the existence check onto the project executor, which then runs cd
 * on the MATLAB thread through MatlabWorker.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class DirectoryView extends MJPanel
{
    /**
     * Volatile because it is written on the Swing thread and read on the executor thread in
     * showDirectory and on the MATLAB thread inside the worker.
     */
    private volatile File fDirectory = null;
    private final MJTextField fDirectoryLabel = new MJTextField();
    private final MJButton fShowButton;

    public DirectoryView()
    {
        fDirectoryLabel.setEditable(false);
        fDirectoryLabel.setOpaque(false);
        fDirectoryLabel.setBorder(new EtchedBorder());
        fDirectoryLabel.setName("projectInfo.projectRoot.textField");

        fShowButton = new MJButton(SlProjectResources.getString("extension.ProjectInfo.cd"));
        fShowButton.setName("projectInfo.projectRoot.showButton");

        layoutWidget();
        // fDirectory is still null at this point, so the button starts out disabled.
        enableShowButtonIfDirectoryValid();
        attachButtonCallback();
    }

    private void layoutWidget()
    {
        final GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateGaps(true);

        // The field and the button are both fixed to the button's preferred height so that they
        // line up in one row.
        final int height = fShowButton.getPreferredSize().height;

        // The text field takes all the remaining width, while the button is held at its preferred
        // width.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addComponent(fDirectoryLabel)
            .addComponent(fShowButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        layout.setVerticalGroup(
            layout.createParallelGroup()
            .addComponent(fDirectoryLabel, height, height, height)
            .addComponent(fShowButton, height, height, height)
        );
    }

    public static DirectoryView newInstance(final ProjectInfoManager projectInfoManager)
    {
        final DirectoryView directoryView = new DirectoryView();

        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                // The root is looked up off the Swing thread. setDirectory then runs through
                // invokeLater because it changes components.
                final File projectRoot = projectInfoManager.getProjectRoot();

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        directoryView.setDirectory(projectRoot);
                    }
                });
            }
        });

        return directoryView;
    }

    private void attachButtonCallback()
    {
        fShowButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                ProjectExecutor.getInstance().execute(new Runnable()
                {
                    public void run()
                    {
                        showDirectory();
                    }
                });
            }
        });
    }

    private void showDirectory()
    {
        // Existence is checked again at click time, because the folder may have been removed since
        // setDirectory enabled the button.
        if ((fDirectory != null) && fDirectory.exists()) {
            new MatlabWorker()
            {
                public Object runOnMatlabThread() throws Exception
                {
                    try {
                        // Calls MATLAB's cd with the path as its only argument and asks for zero
                        // return values. A failure is logged and then rethrown to the worker.
                        return feval("cd", new Object[] {fDirectory.toString()}, 0);
                    } catch (Exception ex) {
                        Log.log(ex.getMessage());
                        throw ex;
                    }
                }

                // There is no follow-up work on the dispatch thread after cd.
                public void runOnAWTEventDispatchThread(Object o)
                {}
            }.start();

        }
    }

    public void setDirectory(File directory)
    {
        this.fDirectory = directory;
        // directory must not be null, because getAbsolutePath is called without a check. This
        // method updates Swing components, so it belongs on the event dispatch thread.
        fDirectoryLabel.setText(directory.getAbsolutePath());
        enableShowButtonIfDirectoryValid();
    }

    private void enableShowButtonIfDirectoryValid()
    {
        // The button state reflects whether the folder exists at the moment of this call only. It
        // is not refreshed if the folder later appears or disappears.
        if ((fDirectory != null) && fDirectory.exists())
            fShowButton.setEnabled(true);
        else
            fShowButton.setEnabled(false);
    }
}
