/*
 * Holds the status widget for one source control interactor and swaps it when a different
 * interactor is set. The public set unpacks a control set. The private set skips a repeat of the
 * interactor already shown; otherwise it disposes and removes the old CMStatusWidget, builds a new
 * one and places it in the centre. dispose tears the widget down and forgets the interactor, so a
 * later set with the same interactor builds the widget again.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus;

import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProjectButton;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMControlSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * CMStatusPanel
 * - CMStatusPanel is the placeholder to plug in the source control operation GUI.
 * - A CMStatusPanel displays the status for one source control system.
 */
@ThreadCheck(access = OnlyEDT.class)
public class CMStatusPanel extends MJPanel
{
    /**
     * Null until the first accepted set, and null again after dispose.
     */
    private CMStatusWidget fCMStatusWidget;

    /**
     * The interactor whose widget is currently shown, compared by identity to skip needless
     * rebuilds.
     */
    private final AtomicReference<InternalCMInteractor> fCMInteractor = new AtomicReference<>();
    /**
     * Passed to every CMStatusWidget built here, where it decides whether a progress bar is
     * overlaid.
     */
    private final boolean fDisplayProgress;

    public CMStatusPanel(boolean displayProgress)
    {
        fDisplayProgress = displayProgress;
        this.setName("CMStatusPanel");
    }

    /**
     * Set the CMStatusPanel with the given CMControlSet.
     * @param controlSet the control set
     */
    public void set(ProjectCMControlSet controlSet)
    {
        // A null control set leaves the current widget in place. Otherwise an empty button list is
        // passed, so the widget shows only the interactor's custom actions.
        if (controlSet == null) {
            return;
        }

        set(controlSet.getCMInteractor(),
            controlSet.getProjectCMInteractor(),
            new ArrayList<ProjectButton>());
    }

    private void set(InternalCMInteractor internalCmInteractor,
                     final ProjectCMInteractor projectCMInteractor,
                     final Collection<ProjectButton> enabledProjectButtons)
    {
        // Returns early when the interactor is the same object as before, or when there is no
        // project interactor. This includes a null interactor on the first call, since the
        // reference starts as null.
        if ((fCMInteractor.get() == internalCmInteractor) || (projectCMInteractor == null)) {
            return;
        }

        // Recorded before the new widget is built, so the next set with this interactor returns
        // early.
        fCMInteractor.set(internalCmInteractor);

        if (fCMStatusWidget != null) {
            // Disposing first removes the old widget's monitors from the dispatcher before its
            // component is taken out.
            fCMStatusWidget.dispose();
            remove(fCMStatusWidget.getComponent());
        }

        fCMStatusWidget = new CMStatusWidget(projectCMInteractor,
                                             internalCmInteractor,
                                             enabledProjectButtons,
                                             fDisplayProgress);

        setLayout(new BorderLayout());
        add(fCMStatusWidget.getComponent(), BorderLayout.CENTER);

        // Validating and repainting make the swapped component appear at once.
        validate();
        repaint();
    }

    public void dispose()
    {
        if (fCMStatusWidget != null) {
            fCMStatusWidget.dispose();
            fCMStatusWidget = null;
            fCMInteractor.set(null);
        }
        // Runs even when no widget was ever set.
        removeAll();
    }
}
