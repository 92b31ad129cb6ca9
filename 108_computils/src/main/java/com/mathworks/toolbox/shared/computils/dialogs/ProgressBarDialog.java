package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.lang.Validate;

/**
 * Dialog with a centered progress bar and a status display.
 *
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProgressBarDialog {

    private MJFrame fFrame;
    private JInternalFrame fInternalFrame;
    private JComponent fGlassPane;
    private Component fOldGlassPane;
    private RootPaneContainer fParent;

    // Progress bar maps its integer range to our range
    private final MJProgressBar fProgressBar;

    /** Displays the String of the status message. */
    private final TextViewer fStatusString;

    /** Spinner. */
    private final DisposableBusyAffordance fSpinner;

    private final MJButton fCancelButton;
    private CancellationListener fListener;

    // Client visible bar range; initialized to [0, 1]
    private double fMin = 0;
    private double fMax = 1;

    /** Value of the progress bar in client coordinates; initialized to 0. */
    private double fValue = 0;

    /**
     * This is a cancellation listener for the ProgressBar.
     */
    public interface CancellationListener {
        void cancel();
    }

    private interface TextViewer extends ComponentBuilder {
        void setText(String text);
    }

    private static class LabelTextViewer implements TextViewer {
        private final JLabel iLabel = new MJLabel(DialogResources.getString("progressbar.please.wait"));

        @Override
        public void setText(String text) {
            iLabel.setText(text);
        }

        @Override
        public JComponent getComponent() {
            return iLabel;
        }
    }

    private static class ParagraphTextViewer implements TextViewer {
        private final JTextArea iTextArea = new MJMultilineLabel();

        @Override
        public void setText(String text) {
            iTextArea.setText(text);
        }

        @Override
        public JComponent getComponent() {
            return iTextArea;
        }
    }

    /** Constructs a ProgressBar frame. */
    public static ProgressBarDialog createProgressBar(String title,
                                                      CancellationListener listener) {
        // Headless environments get a no-op dialog, so callers need no separate branch.
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(title, false, listener);
        }
        return new ProgressBarDialog(title, false, listener);
    }

    /**
     * Displays an internal frame progress bar.
     * @param parent
     * @param title
     * @param listener
     * @param displayer
     * @return the progress bar
     */
    public static ProgressBarDialog createInternalProgressBar(RootPaneContainer parent,
                                                              String title,
                                                              CancellationListener listener,
                                                              TextViewer displayer) {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(title, true, listener);
        }
        ProgressBarDialog pbd = new ProgressBarDialog(title, true, listener, displayer);
        // initGlassPane creates fGlassPane, so it must run before the internal frame is added to
        // it.
        pbd.initGlassPane(parent);
        pbd.fGlassPane.add(pbd.fInternalFrame);
        return pbd;
    }

    /**
     * Displays a multiline internal frame progress bar.
     * @param parent
     * @param title
     * @param listener
     * @return the progress bar
     */
    public static ProgressBarDialog createInternalMultilineProgressBar(RootPaneContainer parent,
                                                                       String title,
                                                                       CancellationListener listener) {
        return createInternalProgressBar(parent, title, listener, new ParagraphTextViewer());
    }

    /**
     * Displays an internal frame progress bar.
     * @param parent
     * @param title
     * @param listener
     * @return the progress bar
     */
    public static ProgressBarDialog createInternalProgressBar(RootPaneContainer parent,
                                                              String title,
                                                              CancellationListener listener) {
        return createInternalProgressBar(parent, title, listener, new LabelTextViewer());
    }

    /**
     * Create a progress bar in a glass pane, wrapped in a heavyweight panel.
     */
    public static ProgressBarDialog createHeavyweightInternalProgressBar(RootPaneContainer parent,
                                                                         String title,
                                                                         CancellationListener listener) {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(title, true, listener);
        }
        ProgressBarDialog pbd = new ProgressBarDialog(title, true, listener);
        pbd.initGlassPane(parent);

        // Wrap the internal frame in a heavyweight AWT panel before adding it
        // to the glass pane.
        Panel center = new Panel();
        center.setLayout(new BorderLayout());
        // BorderLayout with a single child makes the internal frame fill the panel.
        center.add(pbd.fInternalFrame);
        pbd.fGlassPane.add(center);
        return pbd;
    }

    private void initGlassPane(RootPaneContainer parent) {
        // Initialize glass pane
        fParent = parent;
        // Kept so dispose can put the parent's original glass pane back.
        fOldGlassPane = fParent.getGlassPane();
        fGlassPane = new JComponent() {
        };
        // The empty listener still makes the glass pane the target of mouse events, so clicks and
        // moves stop here instead of reaching the parent's components underneath.
        MouseInputAdapter mouseListener = new MouseInputAdapter() {
        };
        fGlassPane.addMouseListener(mouseListener);
        fGlassPane.addMouseMotionListener(mouseListener);
        // GridBagLayout with one child and no constraints centers that child in the pane.
        fGlassPane.setLayout(new GridBagLayout());
        fParent.setGlassPane(fGlassPane);
        fGlassPane.setVisible(true);
    }

    private ProgressBarDialog(String title,
                              boolean internalFrame,
                              CancellationListener listener) {
        this(title, internalFrame, listener, new LabelTextViewer());
    }

    /**
     * Constructs a progress bar, either an internal frame or a frame.
     * @param title
     * @param internalFrame
     * @param listener
     * @param statusString
     */
    private ProgressBarDialog(String title,
                              boolean internalFrame,
                              CancellationListener listener,
                              TextViewer statusString) {
        // In headless mode every final widget field stays null. Only HeadlessProgressBarDialog
        // reaches this path, and it overrides the methods that would dereference them.
        if (GraphicsEnvironment.isHeadless()) {
            fProgressBar = null;
            fStatusString = null;
            fSpinner = null;
            fCancelButton = null;
            return;
        }

        Component contentComponent;
        if (internalFrame) {
            // Create Internal Frame
            fInternalFrame = new JInternalFrame(title);
            fInternalFrame.setName("ProgressBarDialog");
            fInternalFrame.setFrameIcon(null);
            contentComponent = fInternalFrame;
        } else {
            // Create Real Frame
            fFrame = new MJFrame(title);
            fFrame.setName("ProgressBarDialog");
            contentComponent = fFrame;
            // This will get overridden if setLocationRelativeTo() is called
            // by a client.
            fFrame.setLocationRelativeTo(null);
        }

        fListener = listener;

        // Create a progress bar with it's display fixed between 0 and Integer.MAX_VALUE
        fProgressBar = new CompUtilsJProgressBar(SwingConstants.HORIZONTAL, 0, Integer.MAX_VALUE);

        // Force the Progress Bar's size to be wide enough to show important text
        fProgressBar.setPreferredSize(new Dimension(380, 15));
        // Puts the bar at 0 under the default [0, 1] range. setValue uses only the bar and the
        // bounds, so it is safe to call before the remaining fields are set.
        setValue(fMin);

        fStatusString = statusString;
        fSpinner = new DisposableBusyAffordance();

        fCancelButton = new MJButton(DialogResources.getString("progressbar.cancel"));
        MJPanel cancelButtonPanel = new MJPanel();
        cancelButtonPanel.add(fCancelButton);
        fCancelButton.addActionListener(new CancelButtonListener());

        MJPanel panel = new MJPanel(new BorderLayout(5, 5)) {
            @Override
            public Insets getInsets() {
                return new Insets(5, 5, 0, 5);
            }
        };
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(fStatusString.getComponent(), java.awt.BorderLayout.NORTH);
        panel.add(fProgressBar, BorderLayout.CENTER);
        panel.add(cancelButtonPanel, BorderLayout.SOUTH);
        panel.add(fSpinner.getComponent(), BorderLayout.EAST);
        // The spinner runs from construction onward and is stopped only in dispose.
        fSpinner.start();

        ((RootPaneContainer)contentComponent).setContentPane(panel);
        if (internalFrame) {
            fInternalFrame.pack();
        } else {
            fFrame.pack();
        }
    }

    public boolean isInternalProgressBar() {
        // Also true in headless mode, where no frame of either kind is created.
        return fFrame == null;
    }

    public void showProgressBar(boolean show) {
        fProgressBar.setVisible(show);
    }

    public JComponent getProgressComponent() {
        // Null for a frame-based dialog.
        return fInternalFrame;
    }

    /**
     * Sets the progress bar's image icon with a valid image URL.
     */
    public void setIcon(URL iconUrl) {
        Validate.notNull(iconUrl);
        Validate.isTrue(isValidImageURL(iconUrl));
        fFrame.setIconImage(new ImageIcon(iconUrl).getImage());
    }

    private static boolean isValidImageURL(URL iconUrl) {
        try {
            // Opening the content proves the URL is readable. An IOException makes the check fail,
            // and Validate.isTrue then throws IllegalArgumentException.
            iconUrl.getContent();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void setDefaultIcon() {
        setIcon(getClass().getResource("/com/mathworks/mwswing/resources/matlabicon.gif")); //$NON-NLS-1$
    }

    /**
     * Sets the frame's location relative to the given component.
     *
     * @param c
     */
    public void setLocationRelativeTo(final Component c) {
        fFrame.setLocationRelativeTo(c);
    }

    /**
     * Updates the status message shown by the progress bar.
     */
    public void setProgressStatusLabel(final String text) {
        // The component is repainted and the window packed so it resizes to fit the new text.
        fStatusString.setText(text);
        fStatusString.getComponent().repaint();
        if (!isInternalProgressBar()) {
            fFrame.pack();
        } else {
            fInternalFrame.pack();
        }
    }

    /**
     * Sets whether or not the progress bar is displayed as a circular
     * (infinite) progress bar.
     */
    public void setCircularProgressBar(boolean bActivate) {
        fProgressBar.setIndeterminate(bActivate);
    }

    /** Disposes the ProgressBar. */
    public void dispose() {
        // Cleared first, so a cancel event arriving after disposal reaches no listener.
        fListener = null;

        if (!isInternalProgressBar()) {
            fFrame.dispose();
        } else {
            // Our glass pane is hidden before the old one is restored. The parent's content is
            // revalidated after the internal frame is gone.
            fGlassPane.setVisible(false);
            fParent.setGlassPane(fOldGlassPane);
            fInternalFrame.dispose();
            fParent.getContentPane().revalidate();
        }

        // Stopped before being disposed.
        fSpinner.stop();
        fSpinner.dispose();
    }

    /** Shows or hides the frame. */
    public void setVisible(boolean visible) {
        if (!isInternalProgressBar()) {
            fFrame.setVisible(visible);
        } else {
            fInternalFrame.setVisible(visible);
            // The glass pane follows the frame, so parent input is blocked only while the progress
            // bar is shown.
            fGlassPane.setVisible(visible);
        }
    }

    /**
     * Sets whether or not the spinner is shown.
     */
    public void setSpinnerVisible(boolean visible) {
        fSpinner.getComponent().setVisible(visible);
        if (!isInternalProgressBar()) {
            fFrame.pack();
        } else {
            fInternalFrame.pack();
        }
    }

    /**
     * Sets the minimum value of the progress bar.
     *
     * @param min the minimum value
     */
    public void setMinimum(double min) {
        fMin = min;
        // Re-maps the stored client value so the bar position follows the new bounds.
        setValue(fValue); // Update progress to new bounds
    }

    /** Gets the minimum value of the progress bar. */
    public double getMinimum() {
        return fMin;
    }

    /**
     * Sets the maximum value of the progress bar.
     *
     * @param max the maximum value
     */
    public void setMaximum(double max) {
        fMax = max;
        // Re-maps the stored client value so the bar position follows the new bounds.
        setValue(fValue); // Update progress to new bounds
    }

    /** Gets the maximum value of the progress bar. */
    public double getMaximum() {
        return fMax;
    }

    /**
     * Sets the value of the progress bar. <code>val</code> must lie in the
     * bounds specified by {@link #setMinimum} and {@link #setMaximum}.
     */
    public void setValue(double val) {
        fValue = val;

        // Maps client coordinates onto the bar's fixed integer range [0, Integer.MAX_VALUE]. With
        // min 0, max 10 and value 2.5 this gives 0.25 * 2147483647 = 536870911. If max equals min
        // the division yields an infinity or NaN, which the int cast turns into Integer.MAX_VALUE,
        // Integer.MIN_VALUE or 0. Results beyond the int range saturate rather than wrap.
        int barValue = (int) ((((double) Integer.MAX_VALUE) * (fValue - fMin))
                            / (fMax - fMin));
        // Resets the bar's text to the wait message on every update.
        fProgressBar.setString(DialogResources.getString("progressbar.please.wait")); //$NON-NLS-1$

        fProgressBar.setValue(barValue);
    }

    /** Gets the value of the progress bar. */
    public double getValue() {
        // Reads back from the bar, not from fValue, so the result carries the integer rounding of
        // setValue. It is also recomputed against the current bounds.
        return (fProgressBar.getValue() / (((double) Integer.MAX_VALUE)) * (fMax
                                                                                     - fMin)) + fMin;
    }

    /** Sets if the cancel button is visible. */
    public void setCancelButtonVisible(boolean visible) {
        fCancelButton.setVisible(visible);
        if (!isInternalProgressBar()) {
            fFrame.pack();
        } else {
            fInternalFrame.pack();
        }
    }

    /**
     * This is the CancelButtonListener listener for the ProgressBar.
     */
    private class CancelButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // fListener is null once dispose has run.
            if (fListener != null) {
                fListener.cancel();
            }

            // Close the progress bar.
            dispose();
        }
    }

    /** A Headless ProgressBarDialog implementation - do nothing. */
    private static class HeadlessProgressBarDialog extends ProgressBarDialog {
        protected HeadlessProgressBarDialog(String title,
                                            boolean internalFrame,
                                            CancellationListener listener) {
            // The super constructor returns early under headless mode, so no widgets are built.
            super(title, internalFrame, listener, new LabelTextViewer());
        }

        @Override
        public void showProgressBar(boolean show) {
        }

        @Override
        public void setIcon(URL iconUrl) {
        }

        @Override
        public void setDefaultIcon() {
        }

        @Override
        public void setLocationRelativeTo(Component c) {
        }

        @Override
        public void setProgressStatusLabel(String text) {
        }

        @Override
        public void setCircularProgressBar(boolean activate) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public void setSpinnerVisible(boolean visible) {
        }

        @Override
        public void setMinimum(double min) {
        }

        @Override
        public void setMaximum(double max) {
        }

        @Override
        public void setValue(double val) {
        }

        @Override
        public void setCancelButtonVisible(boolean visible) {
        }

        @Override
        public double getValue() {
            // Always 0, whatever was passed to setValue.
            return 0.0;
        }
    }
}
