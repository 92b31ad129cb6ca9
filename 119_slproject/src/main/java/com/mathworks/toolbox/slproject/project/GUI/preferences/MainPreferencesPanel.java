/*
 * Builds the main project preferences pane. A scrollable editor for every project preference sits
 * above OK, Cancel and Apply buttons. The editors and the buttons share one ApplyablePreferenceSet
 * wrapping ProjectPreferenceSet, so the buttons act on the same pending edits the editors make.
 * Errors from the buttons are reported against the root panel, and the work runs on
 * ProjectExecutor. Access is restricted to the event dispatch thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.ApplyableButtonFactory;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.prefs.apply.ApplyablePreferenceSet;
import com.mathworks.toolbox.slproject.project.prefs.global.ProjectPreferenceSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

@ThreadCheck(access = OnlyEDT.class)
public class MainPreferencesPanel implements ComponentBuilder, Disposable
{
    private final PreferenceEditorPanel fPreferenceEditorPanel;
    private final JComponent fRoot;
    private final JButton fCancelButton;

    public MainPreferencesPanel(Runnable runOnSave)
    {
        // This set is passed to both the editor panel and the button factory.
        final ApplyablePreferenceSet prefs = new ApplyablePreferenceSet(new ProjectPreferenceSet());

        // The root panel is created first because the button factory's exception handler needs it
        // as its parent component.
        final MJPanel rootPane = new MJPanel();
        final ApplyableButtonFactory buttonFactory = new ApplyableButtonFactory(prefs,
                                                                                new DeferredComponentExceptionHandler( rootPane ),
                                                                                runOnSave,
                                                                                ProjectExecutor.getInstance());

        fPreferenceEditorPanel = new PreferenceEditorPanel(prefs);
        JScrollPane scrollPane = new MJScrollPane(fPreferenceEditorPanel.getComponent());
        // The scroll pane has no border, and both it and its viewport are transparent, so the
        // opaque root panel's background shows through.
        scrollPane.setBorder( null );
        scrollPane.setOpaque( false );
        scrollPane.getViewport().setOpaque(false);

        // The cancel button is stored before createConfirmationButtons runs, because that method
        // reads fCancelButton. Reversing the two calls would pass null into the button row.
        fCancelButton = buttonFactory.createCancelButton();

        JComponent buttonPane = createConfirmationButtons( buttonFactory );

        GroupLayout layout = new GroupLayout( rootPane );
        rootPane.setLayout( layout );

        rootPane.setOpaque(true);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The editors and the button row each span the full width, with the editors stacked above
        // the buttons.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent( scrollPane )
                        .addComponent( buttonPane )
        );

        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent( scrollPane )
                        .addComponent( buttonPane )
        );

        fRoot = rootPane;
    }

    private JComponent createConfirmationButtons( ApplyableButtonFactory buttonFactory )
    {
        JButton ok = buttonFactory.createOkButton();
        JButton apply = buttonFactory.createApplyButton();

        // The buttons are laid out left to right as OK, Cancel, Apply.
        return ButtonLayouts.createPanelForDialogBottom(new JButton[]{ok, fCancelButton, apply});
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    public void dispose()
    {
        // Only the editor panel is disposed. It in turn disposes every group widget it created.
        fPreferenceEditorPanel.dispose();
    }
}
