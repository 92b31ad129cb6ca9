/*
 * Shows a cancellable progress display, either as a standalone frame or as an internal frame
 * placed on a parent window's glass pane, where it blocks mouse input to that window. Static
 * factories choose the form, and when no display is available they return a headless subclass
 * whose UI methods do nothing. A double range (min, max, value) is mapped onto an integer progress
 * bar spanning 0 to Integer.MAX_VALUE and mapped back when read. The Cancel button notifies the
 * listener and then disposes the dialog. For internal dialogs, dispose also puts back the parent's
 * previous glass pane.
 */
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
import com.mathworks.toolbox.shared.computils.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.lang.Validate;

/**
 * All access to this class is declared to be confined to the event dispatch thread.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProgressBarDialog
{
    /**
     * Set only for standalone dialogs; a null value is what makes isInternalProgressBar report an
     * internal dialog.
     */
    private MJFrame fFrame;
    /**
     * Set only for internal dialogs; it stays null for standalone and headless instances.
     */
    private JInternalFrame fInternalFrame;
    private JComponent fGlassPane;
    /**
     * The glass pane the parent had before initGlassPane replaced it; dispose restores it.
     */
    private Component fOldGlassPane;
    private RootPaneContainer fParent;

    /**
     * These final UI fields are null in headless mode because the constructor returns before
     * building any components.
     */
    private final MJProgressBar fProgressBar;
    private final TextViewer fStatusString;
    private final DisposableBusyAffordance fSpinner;
    private final MJButton fCancelButton;
    /**
     * Cleared by dispose, so a cancel click arriving after disposal notifies nobody.
     */
    private CancellationListener fListener;

    /**
     * The logical range and current value; the bar itself only holds integers, and setValue
     * converts between the two.
     */
    private double fMin = 0.0;
    private double fMax = 1.0;
    private double fValue = 0.0;


    private static class LabelTextViewer
        implements TextViewer
    {
        private final JLabel iLabel = new MJLabel(DialogResources.getString("progressbar.please.wait"));

        public void setText(final String text)
        {
            iLabel.setText(text);
        }

        public JComponent getComponent()
        {
            return iLabel;
        }
    }


    private static class ParagraphTextViewer
        implements TextViewer
    {
        private final JTextArea iTextArea = new MJMultilineLabel();

        public void setText(final String text)
        {
            iTextArea.setText(text);
        }

        public JComponent getComponent()
        {
            return iTextArea;
        }
    }


    /**
     * Lets the status text be a single-line label or a multiline text area, chosen by the factory
     * method.
     */
    private interface TextViewer
        extends ComponentBuilder
    {
        void setText(String text);
    }


    public interface CancellationListener
    {
        void cancel();
    }

    /**
     * Builds a standalone frame, or the no-op headless subclass when there is no display.
     */
    public static ProgressBarDialog createProgressBar(final String title,
                                                      final CancellationListener listener)
    {
        return GraphicsEnvironment.isHeadless() ? new HeadlessProgressBarDialog(title, false, listener)
                                                : new ProgressBarDialog(title, false, listener);
    }

    /**
     * initGlassPane must run before the frame is added, because fGlassPane is null until then; the
     * glass pane's GridBagLayout centres the single frame it holds.
     */
    public static ProgressBarDialog createInternalProgressBar(final RootPaneContainer parent,
                                                              final String title,
                                                              final CancellationListener listener,
                                                              final TextViewer statusDisplay)
    {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(title, true, listener);
        }
        final ProgressBarDialog pbd = new ProgressBarDialog(title, true, listener, statusDisplay);
        pbd.initGlassPane(parent);
        pbd.fGlassPane.add(pbd.fInternalFrame);
        return pbd;
    }

    public static ProgressBarDialog createInternalMultilineProgressBar(final RootPaneContainer parent,
                                                                       final String title,
                                                                       final CancellationListener listener)
    {
        return createInternalProgressBar(parent, title, listener, new ParagraphTextViewer());
    }

    public static ProgressBarDialog createInternalProgressBar(final RootPaneContainer parent,
                                                              final String title,
                                                              final CancellationListener listener)
    {
        return createInternalProgressBar(parent, title, listener, new LabelTextViewer());
    }

    /**
     * Creates an internal progress dialog whose frame is wrapped in a heavyweight AWT panel
     * placed on the parent's glass pane.
     */
    public static ProgressBarDialog createHeavyweightInternalProgressBar(final RootPaneContainer parent,
                                                                         final String title,
                                                                         final CancellationListener listener)
    {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(title, true, listener);
        }

        final ProgressBarDialog pbd = new ProgressBarDialog(title, true, listener);
        pbd.initGlassPane(parent);

        // Wraps the internal frame in an AWT Panel with BorderLayout so that the frame fills the
        // panel, and puts the panel on the glass pane instead of the frame itself.
        final Panel heavyweightPanel = new Panel();
        heavyweightPanel.setLayout(new BorderLayout());
        heavyweightPanel.add(pbd.fInternalFrame);
        pbd.fGlassPane.add(heavyweightPanel);
        return pbd;
    }

    /**
     * Replaces the parent's glass pane with a new one and shows it. The empty mouse adapters make
     * the pane receive mouse events, so clicks and drags do not reach the components beneath it.
     */
    private void initGlassPane(final RootPaneContainer parent)
    {
        fParent = parent;
        fOldGlassPane = fParent.getGlassPane();
        // The anonymous subclass is needed only because JComponent is abstract.
        fGlassPane = new JComponent() {};

        MouseInputAdapter adapter = new MouseInputAdapter() {};
        fGlassPane.addMouseListener(adapter);
        fGlassPane.addMouseMotionListener(adapter);
        fGlassPane.setLayout(new GridBagLayout());

        fParent.setGlassPane(fGlassPane);
        fGlassPane.setVisible(true);
    }

    private ProgressBarDialog(final String title,
                              final boolean internal,
                              final CancellationListener listener)
    {
        this(title, internal, listener, new LabelTextViewer());
    }

    private ProgressBarDialog(final String title,
                              final boolean internal,
                              final CancellationListener listener,
                              final TextViewer statusStringDisplay)
    {
        // In headless mode nothing Swing-related is built, and both frame fields stay null. The
        // headless subclass overrides the public methods that would otherwise dereference these
        // null fields.
        if (GraphicsEnvironment.isHeadless()) {
            fProgressBar = null;
            fStatusString = null;
            fSpinner = null;
            fCancelButton = null;
            return;
        }

        final Container windowContainer;
        if (internal) {
            fInternalFrame = new JInternalFrame(title);
            fInternalFrame.setName("ProgressBarDialog");
            fInternalFrame.setFrameIcon(null);
            windowContainer = fInternalFrame;
        }
        else {
            fFrame = new MJFrame(title);
            fFrame.setName("ProgressBarDialog");
            windowContainer = fFrame;
            fFrame.setLocationRelativeTo(null);
        }

        fListener = listener;

        // The bar spans the full positive int range so that fractional positions in the double
        // range keep fine resolution.
        fProgressBar = new CompUtilsJProgressBar(0, 0, Integer.MAX_VALUE);
        fProgressBar.setPreferredSize(new Dimension(380, 15));
        // Sets the bar to zero and installs the "please wait" string on it.
        setValue(fMin); // init the value

        fStatusString = statusStringDisplay;
        fSpinner = new DisposableBusyAffordance();

        fCancelButton = new MJButton(DialogResources.getString("progressbar.cancel"));
        final MJPanel cancelButtonPanel = new MJPanel();
        cancelButtonPanel.add(fCancelButton);

        fCancelButton.addActionListener(new CancelButtonListener());

        // The insets give 5-pixel margins on the top, left and right and none at the bottom.
        final MJPanel border = new MJPanel(new BorderLayout(5, 5)) {
            @Override
            public Insets getInsets()
            {
                return new Insets(5, 5, 0, 5);
            }
        };

        border.setLayout(new BorderLayout(5, 5));
        border.add(fStatusString.getComponent(), BorderLayout.NORTH);
        border.add(fProgressBar, BorderLayout.CENTER);
        border.add(cancelButtonPanel, BorderLayout.SOUTH);
        border.add(fSpinner.getComponent(), BorderLayout.EAST);

        // Spinner animation starts on construction
        // and ends when dialog is disposed
        fSpinner.start();

        ((RootPaneContainer) windowContainer).setContentPane(border);
        // pack sizes the window to fit the content pane that was just set.
        if (internal) {
            fInternalFrame.pack();
        }
        else
        {
            fFrame.pack();
        }
    }

    /**
     * Also returns true for headless instances, since neither frame exists for them.
     */
    public boolean isInternalProgressBar()
    {
        return fFrame == null;
    }

    public void showProgressBar(final boolean visible)
    {
        fProgressBar.setVisible(visible);
    }

    /**
     * Returns null for standalone dialogs.
     */
    public JComponent getProgressComponent()
    {
        return fInternalFrame;
    }


    /**
     * Validate throws IllegalArgumentException for a null URL or one whose content cannot be read;
     * otherwise the icon is set on the standalone frame.
     */
    public void setIcon(final URL url)
    {
        Validate.notNull(url);
        Validate.isTrue(isValidImageURL(url));
        ImageIcon icon = new ImageIcon(url);
        fFrame.setIconImage(icon.getImage());
    }

    /**
     * Treats the URL as valid when getContent succeeds, and any IOException as invalid; it does
     * not check that the content is an image.
     */
    private static boolean isValidImageURL(final URL url)
    {
        try {
            url.getContent();
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }

    public void setDefaultIcon()
    {
        setIcon(getClass().getResource("/com/mathworks/mwswing/resources/matlabicon.gif"));
    }

    public void setLocationRelativeTo(final Component c)
    {
        fFrame.setLocationRelativeTo(c);
    }

    /**
     * Repaints the status component and then repacks the window so that it resizes to fit the new
     * text.
     */
    public void setProgressStatusLabel(final String label)
    {
        fStatusString.setText(label);
        fStatusString.getComponent().repaint();
        if (!isInternalProgressBar()) {
            fFrame.pack();
        }
        else {
            fInternalFrame.pack();
        }
    }

    public void setCircularProgressBar(final boolean ip)
    {
        fProgressBar.setIndeterminate(ip);
    }

    /**
     * Clears the listener first. Internal dialogs hide and swap back the glass pane, then
     * revalidate the parent's content pane to lay it out again. The spinner is stopped in both
     * cases.
     */
    public void dispose()
    {
        fListener = null;
        if (!isInternalProgressBar()) {
            fFrame.dispose();
        }
        else {
            fGlassPane.setVisible(false);
            fParent.setGlassPane(fOldGlassPane);
            fInternalFrame.dispose();
            fParent.getContentPane().revalidate();
        }
        fSpinner.stop(); // ensure animation timer stops
        fSpinner.dispose(); // ensure resources are cleaned
    }

    /**
     * For internal dialogs the glass pane is toggled too, so input blocking follows the dialog's
     * visibility.
     */
    public void setVisible(boolean val)
    {
        if (!isInternalProgressBar()) {
            fFrame.setVisible(val);
        }
        else {
            fInternalFrame.setVisible(val);
            fGlassPane.setVisible(val);
        }
    }


    public void setSpinnerVisible(boolean vis)
    {
        fSpinner.getComponent().setVisible(vis);
        if (!isInternalProgressBar()) {
            fFrame.pack();
        }
        else {
            fInternalFrame.pack();
        }
    }

    /**
     * Re-applies the stored value so that the bar position reflects the new range.
     */
    public void setMinimum(final double value)
    {
        fMin = value;
        setValue(fValue); // update for new minimum
    }

    public double getMinimum()
    {
        return fMin;
    }

    /**
     * Re-applies the stored value so that the bar position reflects the new range.
     */
    public void setMaximum(final double value)
    {
        fMax = value;
        setValue(fValue); // update for new maximum
    }

    public double getMaximum()
    {
        return fMax;
    }

    /**
     * Maps the value linearly onto 0 to Integer.MAX_VALUE, and the int cast truncates. For
     * example, with min 0, max 10 and value 2.5, the result is 2147483647 × 0.25 = 536870911.75,
     * which becomes 536870911.
     */
    public void setValue(final double value)
    {
        fValue = value;
        int progressValue = (int) ((double) Integer.MAX_VALUE * (fValue - fMin) / (fMax - fMin));
        fProgressBar.setString(DialogResources.getString("progressbar.please.wait"));
        fProgressBar.setValue(progressValue);
    }

    /**
     * Reverses the mapping from the bar's integer rather than returning fValue, so truncation can
     * make the result slightly lower. For example, 536870911 maps back to just under 2.5.
     */
    public double getValue()
    {
        return fMin + (double) fProgressBar.getValue() / (double) Integer.MAX_VALUE * (fMax - fMin);
    }

    public void setCancelButtonVisible(final boolean vis)
    {
        fCancelButton.setVisible(vis);
        if (!isInternalProgressBar()) {
            fFrame.pack();
        }
        else {
            fInternalFrame.pack();
        }
    }

    /**
     * Notifies the listener, if one is still set, and then disposes the dialog whether or not a
     * listener was notified.
     */
    private class CancelButtonListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (fListener != null) {
                fListener.cancel();
            }
            dispose();
        }
    }


    /**
     * Used when there is no display. The superclass constructor returns early and builds nothing,
     * and every override below is a no-op; getValue always reports 0.
     */
    private static class HeadlessProgressBarDialog extends ProgressBarDialog
    {
        protected HeadlessProgressBarDialog(final String title, final boolean internal, final CancellationListener listener)
        {
            super(title, internal, listener, new LabelTextViewer());
        }

        public void showProgressBar(final boolean visible) { }
        public void setIcon(URL url) { }
        public void setDefaultIcon() { }
        public void setLocationRelativeTo(final Component c) { }
        public void setProgressStatusLabel(final String label) { }
        public void setCircularProgressBar(boolean ip) { }
        public void dispose() { }
        public void setVisible(boolean val) { }
        public void setSpinnerVisible(boolean vis) { }
        public void setMinimum(double value) { }
        public void setMaximum(double value) { }
        public void setValue(double value) { }
        public void setCancelButtonVisible(boolean vis) { }

        public double getValue() { return 0; }
    }
}
