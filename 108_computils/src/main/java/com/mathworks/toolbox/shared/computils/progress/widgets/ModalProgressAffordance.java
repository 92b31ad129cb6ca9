package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Disposable;

import java.awt.Container;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * A delegating progress affordance that decorated a modal progress bar dialog
 * to the specified component.
 */
public class ModalProgressAffordance implements Disposable {

    private final TimedProgressAffordance fDelegateProgressAffordance;

    /** Default minimum dialog show time. */
    public static final int DEFAULT_MINIMUM_DIALOG_SHOW_TIME = 200;

    /** Stores the minimum dialog show time. */
    private static volatile int sMinimumDialogShowTime = DEFAULT_MINIMUM_DIALOG_SHOW_TIME;

    /**
     * The minimum show time is read once, here. Later setMinimumDialogShowTime calls affect only
     * instances created afterwards.
     */
    public ModalProgressAffordance(final JComponent component, final ProgressController controller, final Executor executor) {

        // The root pane container is looked up each time it is needed
        fDelegateProgressAffordance = TimedProgressAffordance.newInstance(new Retriever<RootPaneContainer>() {
            @Override
            public RootPaneContainer get() {
                // Looked up on every call so re-parenting is seen. Returns null while the
                // component has no RootPaneContainer ancestor.
                return getRootPaneContainer(component);
            }
        }, controller, executor, sMinimumDialogShowTime);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void dispose() {
        fDelegateProgressAffordance.dispose();
    }

    @ThreadCheck(access = OnlyEDT.class)
    private static RootPaneContainer getRootPaneContainer(final Container container) {
        Container delegate = container;
        while (delegate != null && !(delegate instanceof RootPaneContainer)) {
            delegate = delegate.getParent();
        }

        if (delegate == null) {
            return null;
        }

        return (RootPaneContainer) delegate;
    }

    /**
     * Sets the minimum dialog time.
     * @param millis The minimum time in milliseconds for the dialog to be shown.
     */
    public static void setMinimumDialogShowTime(final int millis) {
        // Not validated. The field is volatile, so a value set on any thread is seen by the next
        // construction on any other.
        sMinimumDialogShowTime = millis;
    }

    /**
     * @return The minimum dialog show time.
     */
    public static int getMinimumDialogShowTime() {
        return sMinimumDialogShowTime;
    }
}
