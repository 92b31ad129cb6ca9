package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.lang.Validate;

/**
 * A dialog so that specified longer operations can show a progress bar.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProgressBarDialog
{
    private MJFrame fFrame;
    private JInternalFrame fInternalFrame;

    private JComponent fGlassPane;
    private Component fOldGlassPane;
    private RootPaneContainer fParent;

    private final JProgressBar fProgressBar;
    private final TextViewer fStatusString;
    private final DisposableBusyAffordance fSpinner;
    private final JButton fCancelButton;
    private CancellationListener fListener;

    // The progress bar works on an int range; values between fMin and fMax
    // are mapped onto the range RESOLUTION_MIN to RESOLUTION_MAX.
    private static final int RESOLUTION_MIN = 0;
    private static final int RESOLUTION_MAX = 0x7FFFFFFF;

    private double fMin = 0.0d;
    private double fMax = 1.0d;
    private double fValue = 0.0d;

    private static final Color DIALOG_BG_COLOR = new Color(230, 230, 230);

    /**
     * A listener for cancellation of the progress dialog (i.e. via clicking the "cancel button" on the progress bar.
     */
    public interface CancellationListener
    {
        void cancel();
    }

    /**
     * Simple interface to allow a single component to display lines of text in the "status" component.
     */
    private interface TextViewer extends ComponentBuilder
    {
        void setText(String aText);
    }

    private static class LabelTextViewer implements TextViewer
    {
        private final JLabel iLabel = new MJLabel(DialogResources.getString("progressbar.please.wait"));

        public LabelTextViewer()
        {
        }

        public void setText(String aText)
        {
            iLabel.setText(aText);
        }

        public JComponent getComponent()
        {
            return iLabel;
        }
    }

    private static class ParagraphTextViewer implements TextViewer
    {
        private final JTextArea iTextArea = new MJMultilineLabel();

        public ParagraphTextViewer()
        {
            iTextArea.setOpaque(false);
        }

        public void setText(String aText)
        {
            iTextArea.setText(aText);
        }

        public JComponent getComponent()
        {
            return iTextArea;
        }
    }

    /**
     * Creates a new progress bar dialog.
     * @param aTitle the title of the progress bar dialog
     * @param aListener a listener which will be informed when the cancel button is activated.
     */
    public static ProgressBarDialog createProgressBar(String aTitle, CancellationListener aListener)
    {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(aTitle, false, aListener);
        }

        return new ProgressBarDialog(aTitle, false, aListener);
    }

    /**
     * Creates a new internal progress bar dialog.
     * @param aParent the parent component in which the internal frame is to be placed.
     * @param aTitle the title of the progress bar dialog
     * @param aListener a listener which will be informed when the cancel button is activated.
     * @return the specified progress bar
     */
    public static ProgressBarDialog createInternalProgressBar(final RootPaneContainer aParent,
                                                              final String aTitle,
                                                              final CancellationListener aListener,
                                                              final TextViewer aViewer)
    {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(aTitle, true, aListener);
        }

        final ProgressBarDialog progressBar1 = new ProgressBarDialog(aTitle, true, aListener, aViewer);
        // initGlassPane creates fGlassPane, so it must run before the frame is added to it.
        progressBar1.initGlassPane(aParent);
        progressBar1.fGlassPane.add(progressBar1.fInternalFrame);
        return progressBar1;
    }

    /**
     * Creates a new internal progress bar dialog with multiple lines of status text.
     * @param aParent the parent component in which the internal frame is to be placed.
     * @param aTitle the title of the progress bar dialog
     * @param aListener a listener which will be informed when the cancel button is activated.
     * @return the specified progress bar
     */
    public static ProgressBarDialog createInternalMultilineProgressBar(final RootPaneContainer aParent,
                                                                       final String aTitle,
                                                                       final CancellationListener aListener)
    {
        return createInternalProgressBar(aParent, aTitle, aListener, new ParagraphTextViewer());
    }

    /**
     * Creates a new internal progress bar dialog.
     * @param aParent the parent component in which the internal frame is to be placed.
     * @param aTitle the title of the progress bar dialog
     * @param aListener a listener which will be informed when the cancel button is activated.
     * @return the specified progress bar
     */
    public static ProgressBarDialog createInternalProgressBar(final RootPaneContainer aParent,
                                                              final String aTitle,
                                                              final CancellationListener aListener)
    {
        return createInternalProgressBar(aParent, aTitle, aListener, new LabelTextViewer());
    }

    /**
     * Creates a new heavyweight internal progress bar dialog.
     * @param aParent the parent component in which the internal frame is to be placed.
     * @param aTitle the title of the progress bar dialog
     * @param aListener a listener which will be informed when the cancel button is activated.
     * @return the specified progress bar
     */
    public static ProgressBarDialog createHeavyweightInternalProgressBar(final RootPaneContainer aParent,
                                                                         final String aTitle,
                                                                         final CancellationListener aListener)
    {
        if (GraphicsEnvironment.isHeadless()) {
            return new HeadlessProgressBarDialog(aTitle, true, aListener);
        }

        final ProgressBarDialog progressBar1 = new ProgressBarDialog(aTitle, true, aListener);
        progressBar1.initGlassPane(aParent);
        // The internal frame is wrapped in an AWT Panel, which is a heavyweight component.
        final Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
        panel.add(progressBar1.fInternalFrame);
        progressBar1.fGlassPane.add(panel);
        return progressBar1;
    }

    private void initGlassPane(final RootPaneContainer aParent)
    {
        this.fParent = aParent;
        // Kept so that dispose can put it back on the parent.
        fOldGlassPane = aParent.getGlassPane();
        fGlassPane = new JComponent()
        {};

        // An empty listener still makes the glass pane receive the mouse events, so they do not
        // reach components under it while it is visible.
        final MouseInputAdapter mouseHandler = new MouseInputAdapter()
        {
        };
        fGlassPane.addMouseListener(mouseHandler);
        fGlassPane.addMouseMotionListener(mouseHandler);

        // With a single child and no constraints, GridBagLayout centres the frame in the parent.
        fGlassPane.setLayout(new GridBagLayout());
        this.fParent.setGlassPane(fGlassPane);
        fGlassPane.setVisible(true);
    }

    private ProgressBarDialog(String aTitle, boolean isInternal, CancellationListener aListener)
    {
        this(aTitle, isInternal, aListener, new LabelTextViewer());
    }

    private ProgressBarDialog(String aTitle, boolean isInternal, CancellationListener aListener, final TextViewer aViewer)
    {
        // On a headless machine no Swing components are built.
        if (GraphicsEnvironment.isHeadless()) {
            // The fields are final, so this path must assign them. Every public method that
            // touches them is a no-op in HeadlessProgressBarDialog.
            fProgressBar = null;
            fStatusString = null;
            fSpinner = null;
            fCancelButton = null;
            return;
        }

        if (isInternal) {
            createInternalFrame(aTitle);
        } else {
            createExternalFrame(aTitle);
        }

        fListener = aListener;

        fProgressBar = new CompUtilsJProgressBar(RESOLUTION_MIN, RESOLUTION_MIN, RESOLUTION_MAX);
        // Must follow the assignment of fProgressBar, because setValue writes to it.
        setValue(fMin);
        fStatusString = aViewer;
        fSpinner = new DisposableBusyAffordance();
        fCancelButton = createCancelButton();

        JPanel panel = createProgressPanel();

        // Stopped and disposed only in dispose.
        fSpinner.start();

        if (isInternal) {
            fInternalFrame.setContentPane(panel);
            fInternalFrame.pack();
        } else {
            fFrame.setContentPane(panel);
            fFrame.pack();
        }
    }

    private void createExternalFrame(final String aTitle)
    {
        fFrame = new MJFrame(aTitle);
        fFrame.setName("ProgressBarDialog");
        fFrame.setLocationRelativeTo(null);
        fFrame.setAllowsFullScreen(false);
        fFrame.setCloseOnEscapeEnabled(false);
    }

    private void createInternalFrame(final String aTitle)
    {
        fInternalFrame = new JInternalFrame(aTitle)
        {
            // Stops the frame from moving focus into its own children when it is selected.
            @Override
            public void restoreSubcomponentFocus()
            {
                // no-op
            }
        };
        fInternalFrame.setUI(new ProgressDialogFrameUI(fInternalFrame));
        fInternalFrame.setName("ProgressBarDialog");
        Border emptyBorder = BorderFactory.createEmptyBorder();
        fInternalFrame.setBorder(emptyBorder);
        fInternalFrame.setFrameIcon(null);
    }

    private JButton createCancelButton()
    {
        JButton cancel = new MJButton(DialogResources.getString("progressbar.cancel"));
        // Stays hidden until setCancelButtonVisible(true) is called.
        cancel.setVisible(false);
        cancel.addActionListener(new CancelButtonListener());
        return cancel;
    }

    private JPanel createProgressPanel()
    {
        JPanel result = new JPanel();
        result.setBackground(DIALOG_BG_COLOR);

        final GroupLayout layout = new GroupLayout(result);
        result.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        Component hGlue = Box.createHorizontalGlue();

        // The glue pushes the cancel button to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup().addComponent(fStatusString.getComponent()).
                addGroup(layout.createSequentialGroup().addComponent(fProgressBar).addComponent(fSpinner.getComponent())).
                addGroup(layout.createSequentialGroup().addComponent(hGlue).addComponent(fCancelButton)));

        layout.setVerticalGroup(
            layout.createSequentialGroup().
                addComponent(fStatusString.getComponent()).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(fProgressBar, -2, -2, -2).addComponent(fSpinner.getComponent()))
                .addGap(ResolutionUtils.scaleSize(20)).
                addGroup(layout.createParallelGroup().addComponent(hGlue).addComponent(fCancelButton))
        );

        return result;
    }

    public boolean isInternalProgressBar()
    {
        // In headless mode both frames are null, so this returns true there as well.
        return fFrame == null;
    }

    public void showProgressBar(boolean onOff)
    {
        fProgressBar.setVisible(onOff);
    }

    public JComponent getProgressComponent()
    {
        return fInternalFrame;
    }

    /**
     * Sets the icon of the external frame. Validate throws IllegalArgumentException for a null URL
     * or one whose content cannot be read.
     */
    public void setIcon(URL iconURL)
    {
        Validate.notNull(iconURL);
        Validate.isTrue(isValidImageURL(iconURL));

        fFrame.setIconImage(new ImageIcon(iconURL).getImage());
    }

    // Only returns true if the content behind the URL can be read.
    private static boolean isValidImageURL(URL iconURL)
    {
        try {
            iconURL.getContent();
            return true;
        }
        catch (IOException ioe) {
            return false;
        }
    }

    public void setDefaultIcon()
    {
        setIcon(getClass().getResource("/com/mathworks/mwswing/resources/matlabicon.gif"));
    }

    public void setLocationRelativeTo(final Component aParent)
    {
        fFrame.setLocationRelativeTo(aParent);
    }

    /**
     * Repacked so the frame resizes to fit the new text.
     */
    public void setProgressStatusLabel(String aStatus)
    {
        fStatusString.setText(aStatus);
        fStatusString.getComponent().repaint();

        if (!isInternalProgressBar()) {
            fFrame.pack();
        } else {
            fInternalFrame.pack();
        }
    }

    public void setCircularProgressBar(boolean isCircular)
    {
        fProgressBar.setIndeterminate(isCircular);
    }

    /**
     * Clearing the listener means a later cancel action no longer notifies it. The internal
     * variant restores the parent's previous glass pane.
     */
    public void dispose()
    {
        fListener = null;

        if (!isInternalProgressBar()) {
            fFrame.dispose();
        } else {
            fGlassPane.setVisible(false);
            fParent.setGlassPane(fOldGlassPane);
            fParent.getContentPane().revalidate();
        }

        fSpinner.stop();
        fSpinner.dispose();
    }

    /**
     * For the internal variant the glass pane follows the visibility, so input is blocked only
     * while the dialog is shown.
     */
    public void setVisible(boolean onOff)
    {
        if (!isInternalProgressBar()) {
            fFrame.setVisible(onOff);
        } else {
            fInternalFrame.setVisible(onOff);
            fGlassPane.setVisible(onOff);
        }
    }

    /**
     * Only the external frame is repacked here.
     */
    public void setSpinnerVisible(boolean visible)
    {
        fSpinner.getComponent().setVisible(visible);
        if (!isInternalProgressBar()) {
            fFrame.pack();
        }
    }

    /**
     * The current value is re-applied so the bar position matches the new range.
     */
    public void setMinimum(double min)
    {
        this.fMin = min;
        setValue(fValue);
    }

    public double getMinimum()
    {
        return fMin;
    }

    public void setMaximum(double max)
    {
        this.fMax = max;
        setValue(fValue);
    }

    public double getMaximum()
    {
        return fMax;
    }

    public void setValue(double value)
    {
        fValue = value;
        // Computed in double, so there is no int overflow. With fMin 0, fMax 1 and value 0.5 this
        // gives about 1073741823. The cast truncates, and values outside the double-to-int range
        // saturate. If fMax equals fMin, a NaN result casts to 0 and an infinite one to
        // RESOLUTION_MAX.
        int realValue = (int) (RESOLUTION_MAX * (fValue - fMin) / (fMax - fMin));

        final String waitMessage = DialogResources.getString("progressbar.please.wait");
        fProgressBar.setString(waitMessage);
        fProgressBar.setValue(realValue);
    }

    public double getValue()
    {
        // Reads back from the bar, so the result is quantised to the int range rather than
        // returning the exact fValue that was set.
        return fMin + fProgressBar.getValue() / (double) RESOLUTION_MAX * (fMax - fMin);
    }

    public void setCancelButtonVisible(boolean visible)
    {
        fCancelButton.setVisible(visible);
        if (!isInternalProgressBar()) {
            fFrame.pack();
        }
    }

    /**
     * The superclass constructor builds nothing when headless, so every override that would reach
     * a null component does nothing. getValue always returns 0.
     */
    private static class HeadlessProgressBarDialog extends ProgressBarDialog
    {
        protected HeadlessProgressBarDialog(final String aTitle, final boolean isInternal, final CancellationListener aListener)
        {
            super(aTitle, isInternal, aListener, new LabelTextViewer());
        }

        @Override
        public void showProgressBar(final boolean onOff)
        {
            // no-op
        }

        @Override
        public void setIcon(final URL iconURL)
        {
            // no-op
        }

        @Override
        public void setDefaultIcon()
        {
            // no-op
        }

        @Override
        public void setLocationRelativeTo(final Component aParent)
        {
            // no-op
        }

        @Override
        public void setProgressStatusLabel(final String aStatus)
        {
            // no-op
        }

        @Override
        public void setCircularProgressBar(final boolean isCircular)
        {
            // no-op
        }

        @Override
        public void setVisible(final boolean onOff)
        {
            // no-op
        }

        @Override
        public void setMinimum(final double value)
        {
            // no-op
        }

        @Override
        public double getValue()
        {
            return 0;
        }

        @Override
        public void dispose()
        {
            // no-op
        }

        @Override
        public void setMaximum(final double maximum)
        {
            // no-op
        }

        @Override
        public void setCancelButtonVisible(final boolean visible)
        {
            // no-op
        }

        @Override
        public void setValue(final double value)
        {
            // no-op
        }

        @Override
        public void setSpinnerVisible(final boolean visible)
        {
            // no-op
        }
    }

    private class CancelButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Null after dispose, so the listener is called at most once.
            if (fListener != null) {
                fListener.cancel();
            }

            // Called after the listener, so the dialog closes even when cancel() returns normally.
            dispose();
        }
    }
}
