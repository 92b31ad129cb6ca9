/*
 * Shows a task's progress as an overlay on a component. The component is wrapped in an
 * OverlayPanel, and a TimedProgressAffordance built from the controller and executor reports when
 * its progress dialog becomes visible or hidden. On visible, the dialog's progress component is
 * placed on the overlay's glass layer and the glass is enabled; on hidden, the glass is disabled
 * and emptied. The overlay appears only where the result of getComponent is placed in the UI.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.ProgressBarDialog;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.toolbox.shared.computils.widgets.OverlayPanel;
import com.mathworks.util.Disposable;

import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.RootPaneContainer;

/**
 * A delegating progress affordance that decorated a progress bar dialog
 * to the specified component.
 */
public class OverlayProgressAffordance implements Disposable {

    private final TimedProgressAffordance fDelegateProgressAffordance;
    private final OverlayPanel fOverlayPanel;

    /** Default minimum dialog show time. */
    public static final int DEFAULT_MINIMUM_DIALOG_SHOW_TIME = 200;

    /** Stores the minimum dialog show time. */
    private static volatile int sMinimumDialogShowTime = DEFAULT_MINIMUM_DIALOG_SHOW_TIME;

    /**
     * The minimum show time is read once here, so setMinimumDialogShowTime affects only
     * affordances created afterwards.
     */
    public OverlayProgressAffordance(final JComponent component, final ProgressController controller, final Executor executor) {
        fDelegateProgressAffordance = TimedProgressAffordance.newInstance(new Retriever<RootPaneContainer>() {
            @Override
            public RootPaneContainer get() {
                // Each call returns a new JInternalFrame that is added to no container here. The
                // listener below places the dialog's progress component on the overlay instead.
                return new JInternalFrame();
            }
        }, controller, executor, sMinimumDialogShowTime);

        fOverlayPanel = new OverlayPanel(component);

        fDelegateProgressAffordance.addListener(new TimedProgressAffordance.ProgressBarDialogListener() {
            @Override
            public void visible(final ProgressBarDialog progressDialog) {
                // The progress component is set before the glass is enabled, so the glass never
                // shows without content.
                fOverlayPanel.setGlassComponent(progressDialog.getProgressComponent());
                fOverlayPanel.setGlassEnabled(true);
            }

            @Override
            public void hidden() {
                // This is the reverse of the visible order: the glass is disabled first, then its
                // component is cleared.
                fOverlayPanel.setGlassEnabled(false);
                fOverlayPanel.setGlassComponent(null);
            }
        });
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void dispose() {
        fDelegateProgressAffordance.dispose();
    }

    public JComponent getComponent() {
        return fOverlayPanel.getComponent();
    }


    /**
     * Sets the minimum dialog time.
     * @param millis The minimum time in milliseconds for the dialog to be shown.
     */
    public static void setMinimumDialogShowTime(final int millis) {
        // The field is volatile, so constructors running later on any thread read the new value.
        sMinimumDialogShowTime = millis;
    }

    /**
     * @return The minimum dialog show time.
     */
    public static int getMinimumDialogShowTime() {
        return sMinimumDialogShowTime;
    }


}
