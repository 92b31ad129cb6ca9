/*
 * Provides the file-set action that opens the dialog for inferring entry-point input types
 * automatically. isVisible decides whether the action is offered. addVisibilityListener notifies
 * the given listener when the preconditions parameter changes, so the caller can check again. run
 * keeps at most one AutoInferDialog open and reuses the open one; a window listener clears it once
 * it closes. dispose closes the dialog and removes the configuration listener.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.project.api.CustomFileSetAction;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * File-set action for the entry points that opens the dialog for automatically
 * populating input types.
 */
public final class EntryPointFileSetAction implements CustomFileSetAction
{
    /**
     * Non-null only while the dialog is open; run focuses it instead of creating a second one.
     */
    private AutoInferDialog fAutoPopulateDialog;
    private WindowListener fAutoPopulateListener;
    private PropertyChangeListener fPropertyChangeListener;
    /**
     * Kept by addVisibilityListener so that dispose can remove fPropertyChangeListener from it.
     */
    private ReadableConfiguration fConfiguration;
    private boolean fSupportsPreconditions;

    public String getLabel()
    {
        return CoderResources.getString("link.autoPopulateTypes");
    }

    public String getQeName()
    {
        return "entrypoint.infer.link";
    }

    public boolean isVisible(final ReadableConfiguration config)
    {
        // The cast assumes the readable configuration is a Configuration.
        final Configuration myConfig = (Configuration) config;
        //
        // Hidden while preconditions are supported and in use.
        //
        if (EntryPointFileDataWidget.isProjectSupportsPreconditions(myConfig) &&
            myConfig.getParamAsBoolean("param.UsePreconditions"))
        {
            return false;
        }

        // The action is visible once any entry-point file declares at least one input. Files that
        // fail to read are skipped, and having no files or no inputs leaves it hidden.
        for (File entryPointFile : (Set<File>) (Set) config.getFileSet("fileset.entrypoints").getFiles())
        {
            try
            {
                final MTree tree = MTree.parse(CoderFileSupport.readMatlabSource(entryPointFile));
                List populateNames = new ArrayList(0);
                // Fills populateNames with the input names found in the parsed tree.
                Utilities.getEntryPointInputNames(tree, populateNames);
                if (!populateNames.isEmpty())
                {
                    return true;
                }
            }
            catch (IOException ignored)
            {
            }
        }

        return false;
    }

    public void addVisibilityListener(final ReadableConfiguration config,
                                      final ChangeListener listener)
    {
        // Only the most recent configuration and listener are kept, so dispose removes only that
        // one.
        fConfiguration = config;

        //
        // Notify the listener when the preconditions setting changes.
        //
        fPropertyChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals("param.UsePreconditions"))
                {
                    // The event carries this action as its source; the listener decides what to
                    // re-evaluate.
                    listener.stateChanged(new ChangeEvent(EntryPointFileSetAction.this));
                }
            }
        };
        config.addPropertyChangeListener(fPropertyChangeListener);
    }

    public void run(final WritableConfiguration writableConfig)
    {
        // The dialog's parent is the window holding the entry-point file-set editor, cast to
        // Frame.
        final Frame parent = (Frame)SwingUtilities.windowForComponent(ProjectGUI.getInstance()
                                                                            .getCurrentClient()
                                                                            .getFileSetEditor("fileset.entrypoints")
                                                                            .getComponent());

        // With no entry points there is nothing to infer from, so an error message is shown later
        // on the event thread instead.
        if (writableConfig.getFileSet("fileset.entrypoints").getFiles().isEmpty())
        {
            // No entry points configured
            javax.swing.SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    MJOptionPane.showMessageDialog(parent, CoderResources.getString("msg.autoFill.addfiles"),
                                                   CoderResources.getString("title.autoPopulateTypes"),
                                                   JOptionPane.ERROR_MESSAGE);
                }
            });
        }
        else
        {
            loadAutoPopulateDialog(writableConfig, parent);
        }
    }

    private void loadAutoPopulateDialog(final WritableConfiguration configuration,
                                        final Frame parentFrame)
    {
        // A second run while the dialog is open only brings that dialog forward.
        if (fAutoPopulateDialog != null)
        {
            javax.swing.SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    fAutoPopulateDialog.requestFocus();
                }
            });
            return;
        }
        fAutoPopulateDialog = new AutoInferDialog(parentFrame, configuration);
        fAutoPopulateDialog.setVisible(true);

        // Both the closing and the closed event call disposeAutoPopulateDialog, which does nothing
        // the second time because the field is then null.
        fAutoPopulateListener = new WindowAdapter()
        {
            public void windowClosed(WindowEvent evt)
            {
                disposeAutoPopulateDialog();
            }

            public void windowClosing(WindowEvent evt)
            {
                disposeAutoPopulateDialog();
            }
        };
        fAutoPopulateDialog.addWindowListener(fAutoPopulateListener);
    }

    /**
     * Closes any open dialog and stops listening to the configuration.
     */
    public void dispose() 
    {
        disposeAutoPopulateDialog();
        if (fConfiguration != null && fPropertyChangeListener != null)
        {
            fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
        }
        fConfiguration = null;
    }

    private void disposeAutoPopulateDialog()
    {
        if (fAutoPopulateDialog != null)
        {
            // The listener is removed before dispose, so the closed event that disposing raises
            // does not call back in.
            fAutoPopulateDialog.removeWindowListener(fAutoPopulateListener);
            fAutoPopulateDialog.dispose();
            fAutoPopulateDialog = null;
        }
    }
}
