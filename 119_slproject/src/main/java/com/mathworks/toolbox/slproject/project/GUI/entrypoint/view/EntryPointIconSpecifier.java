/*
 * Provides a "change" button that opens an icon chooser and writes the chosen icon into the shared
 * entry point model. A null result from the chooser leaves the model untouched, and a
 * ProjectException raised during selection is passed to the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.EntryPointIconChooser;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Responsible for handling the modification of an entry point's icon
 */
public class EntryPointIconSpecifier implements ComponentBuilder
{
    private final MJButton fButton;

    public EntryPointIconSpecifier(final EntryPointDataModel entryPointDataModel,
                                   final ViewContext viewContext)
    {
        fButton = new MJButton(SlProjectResources.getString("ui.button.change"));
        fButton.setName("IconSelectionButton");

        // One chooser is created with the button and reused for every click.
        final EntryPointIconChooser entryPointIconSpecifier = new EntryPointIconChooser(viewContext);

        fButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    Icon userChosenIcon = entryPointIconSpecifier.selectIcon();
                    // A null icon means none was chosen, so the model keeps its current icon.
                    if (userChosenIcon != null)
                        entryPointDataModel.setIcon(userChosenIcon);
                }
                catch (ProjectException ex)
                {
                    viewContext.handle(ex);
                }
            }
        });
    }

    public JComponent getComponent()
    {
        return fButton;
    }
}
