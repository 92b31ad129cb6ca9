/*
 * Declares what the view of one workflow step must provide. Besides its component, a view is
 * activated with a toolbar builder and a direction flag, deactivated and disposed. It can show
 * sheets anchored to another component, either sized from an inset width or supplied by the
 * caller, and later resize or close a given sheet. It also receives notifications with optional
 * data, shows help, and shows closable notifications whose returned context reports whether they
 * are open and can close them.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.toolbox.coder.app.MatlabJavaNotifier;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * View component for a single workflow step
 */
public interface StepView {

    JComponent getComponent();

    void activate(ToolbarBuilder toolBuilder, boolean downward);

    void deactivate();

    void dispose();

    boolean shouldStretch();

    void displaySheet(Component anchor, int insetWidth, boolean modal, boolean draggable,
                      Runnable closerRunnable);

    /**
     * Argument order differs from the other overload: draggable comes before modal here.
     */
    void displaySheet(Component anchor, Component sheet, boolean draggable, boolean modal,
                      Runnable closerRunnable);

    void updateSheetSize(Component sheet);

    void closeSheet(Component sheet);

    void receiveMatlabNotification(MatlabJavaNotifier.NotificationEvent event, @Nullable Object data);

    interface NotificationContext {
        boolean isOpen();

        void close();
    }

    void showHelp();

    NotificationContext showClosableNotification(String text,
                                                 @Nullable BuildErrorSeverity severity,
                                                 boolean opaque,
                                                 @Nullable HyperlinkTextLabel.HyperlinkHandler linkHandler);
}
