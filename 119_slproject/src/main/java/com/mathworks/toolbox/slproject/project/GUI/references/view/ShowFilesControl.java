package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Control used to manage the addition and removal of a referenced
 * project's files from all of the Project widgets. Consists of a button
 * which adds the files when displayed, and discards them when hidden.
 */
public class ShowFilesControl implements DisposableComponent
{
    /**
     * Each constant is used both as the button's component name and as the resource key for its
     * text.
     */
    public static final String NAME_SHOW = "view.references.showFiles";   // NOI18N
    public static final String NAME_HIDE = "view.references.hideFiles";  // NOI18N

    private final JPanel fRoot;
    private final FileViewContainer fFileViewContainer;
    private final ProjectControlSet fProjectControlSet;
    private final FileViewContainer.Listener fListener;
    private final JButton fShowButton;
    private final JButton fHideButton;

    private static final Icon SHOW_ICON = IconEnumerationUtils.getIcon("navigate_close.png");   // NOI18N
    private static final Icon HIDE_ICON = IconEnumerationUtils.getIcon("navigate_open.png");    // NOI18N

    /**
     * @param fileViewContainer manages the visibility of files from all available references
     * @param projectControlSet project control set for the project whose files need to be shown or hidden
     * @param viewContext handles errors raised when showing the files
     * @return the newly created control
     */
    public static ShowFilesControl newInstance(final FileViewContainer fileViewContainer,
                                               final ProjectControlSet projectControlSet,
                                               final ViewContext viewContext)
    {
        final ShowFilesControl control =
            new ShowFilesControl(fileViewContainer, projectControlSet, viewContext);

        // The listener is registered only after the constructor has finished. This means no
        // container callback can reach update() on a half-built object.
        fileViewContainer.add(control.fListener);
        // fRoot stays empty until this first update picks the button matching the current state.
        control.update();

        return control;
    }

    private ShowFilesControl(final FileViewContainer fileViewContainer,
                             final ProjectControlSet projectControlSet,
                             final ViewContext viewContext)
    {
        fFileViewContainer = fileViewContainer;
        fProjectControlSet = projectControlSet;
        fRoot = new MJPanel(new BorderLayout());
        fRoot.setOpaque(false);

        fShowButton = createShowButton(viewContext);
        fHideButton = createHideButton(viewContext);

        fListener = new FileViewContainer.Listener()
        {
            public void updated()
            {
                ShowFilesControl.this.update();
            }
        };
    }

    private JButton createShowButton(final ViewContext viewContext)
    {
        final JButton showButton = createToggleButton();
        showButton.setName(NAME_SHOW);
        showButton.setIcon(SHOW_ICON);
        showButton.setText(SlProjectResources.getString(NAME_SHOW));
        showButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                try {
                    // The button is not swapped here. It changes only when the container calls the
                    // listener's updated(), which runs update().
                    fFileViewContainer.create(fProjectControlSet);
                } catch (final ProjectException pe) {
                    // A failure to show the files goes to the view context instead of escaping the
                    // Swing action listener.
                    viewContext.handle(pe);
                }
            }
        });
        return showButton;
    }

    private JButton createHideButton(final ViewContext viewContext)
    {
        final JButton hideButton = createToggleButton();
        hideButton.setName(NAME_HIDE);
        hideButton.setIcon(HIDE_ICON);
        hideButton.setText(SlProjectResources.getString(NAME_HIDE));
        hideButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                fFileViewContainer.discard(fProjectControlSet);
            }
        });
        return hideButton;
    }

    private void update()
    {
        // Display the appropriate button and force a layout to update the UI
        // with what the user is expecting to see. The next click of this
        // control will achieve the opposite of the newly displayed state.
        final JButton button;
        // A view existing for this project means its files are currently shown, so Hide is
        // offered; otherwise Show is offered.
        if (fFileViewContainer.getViewFor(fProjectControlSet) != null) {
            button = fHideButton;
        } else {
            button = fShowButton;
        }

        // fRoot holds exactly one button at a time. The old one is removed before the new one is
        // added. revalidate() is needed because the panel may already be on screen.
        fRoot.removeAll();
        fRoot.add(button, BorderLayout.CENTER);
        fRoot.revalidate();
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    public void dispose()
    {
        // Only the listener is removed. Files already shown stay in the container after this
        // control is disposed.
        fFileViewContainer.remove(fListener);
    }

    private JButton createToggleButton()
    {
        // Create a button which is styled like a toggle button but which
        // will always indicate whether the action is "show" or "hide" rather
        // than a true toggle of the current state.
        final MJButton result = new MJButton();
        result.setOpaque(false);
        MJToolBar.configureButton(result);
        return result;
    }

}
