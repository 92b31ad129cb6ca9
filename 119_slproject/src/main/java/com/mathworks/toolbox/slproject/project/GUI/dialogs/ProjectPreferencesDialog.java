package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.preferences.MainPreferencesPanel;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The project preferences dialog: the preference editors with OK, Cancel and Apply, over the
 * view context's window. Saving with OK closes it.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProjectPreferencesDialog extends MJDialog
{
    public ProjectPreferencesDialog(final ViewContext viewContext)
    {
        super(SwingUtilities.getWindowAncestor(viewContext.getComponent()),
              SlProjectResources.getString("Tool.projectPreferences.Label"),
              ModalityType.MODELESS);
        setName("ProjectPreferencesDialog");

        final MainPreferencesPanel panel = new MainPreferencesPanel(new Runnable()
        {
            @Override
            public void run()
            {
                dispose();
            }
        });
        setContentPane(panel.getComponent());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(final WindowEvent e)
            {
                panel.dispose();
            }
        });
        pack();
        setLocationRelativeTo(viewContext.getComponent());
    }
}
