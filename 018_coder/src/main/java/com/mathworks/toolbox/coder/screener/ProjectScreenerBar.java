/*
 * Shows a small status strip for one project configuration, driven by a screener model. The strip
 * shows a spinner with a loading label while no report exists, a help link when the model reports
 * an invisible entry point, or a coloured score icon with a warning link when the report score is
 * below 5. A model change listener calls update, which clears and rebuilds the panel's children on
 * the event dispatch thread. The inner panel places those children by hand and sizes itself from
 * the shared fields fLink, fColor and fLoading that update sets. dispose only forwards to the
 * model.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.util.ExplicitColorAndFontProvider;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ProjectScreenerBar {

    private final MJPanel fComponent;
    private final ProjectScreenerModel fModel;
    private final Configuration fConfiguration;
    /**
     * The dialog opened by the last warning-link click; it is disposed before a new one is shown,
     * so at most one report dialog from this bar stays open.
     */
    private Window fCurrentWindow;
    /**
     * Null unless update installed a link; doLayout and getPreferredSize branch on it.
     */
    private HyperlinkTextLabel fLink;
    private MJLabel fStatusLabel;
    private BusyAffordance fBusyAffordance;
    /**
     * Set only in the warning branch; when null, doLayout starts the link at x=2.
     */
    private MJLabel fColor;
    /**
     * True only while the spinner and loading label are shown.
     */
    private boolean fLoading;

    private static final Color BACKGROUND = new Color(0xFF, 0xFF, 0xE1);
    /**
     * createStatusIcon indexes this directly by score, so only scores 1 to 5 have colours: entries
     * 1 to 4 are red tints and entry 5 is green.
     */
    private static final Color[] UPPER_LEFT = { null,
        new Color(0xFF, 0xC4, 0xC4),
        new Color(0xFF, 0xC4, 0xC4),
        new Color(0xFF, 0xC4, 0xC4),
        new Color(0xFF, 0xC4, 0xC4),
        new Color(0xCC, 0xF2, 0xCC),
    };

    /**
     * The darker end of the same diagonal gradient, indexed the same way as UPPER_LEFT.
     */
    private static final Color[] LOWER_RIGHT = { null,
        new Color(0xFF, 0x4C, 0x4C),
        new Color(0xFF, 0x4C, 0x4C),
        new Color(0xFF, 0x4C, 0x4C),
        new Color(0xFF, 0x4C, 0x4C),
        new Color(0x4C, 0xD2, 0x4C),
    };


    public ProjectScreenerBar(Configuration configuration) {
        fConfiguration = configuration;
        fModel = new ProjectScreenerModel(configuration);
        // Any model change rebuilds the bar; update moves its work to the event dispatch thread
        // itself, so the listener does not need to.
        fModel.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                update();
            }
        });

        fComponent = new Panel();
        fComponent.setOpaque(true);

        // The label and busy affordance are created once and added again by each update that
        // enters the loading state.
        fStatusLabel = new MJLabel(CoderResources.getString("screener.bar.loading"));
        fStatusLabel.setForeground(new Color(80, 80, 80));
        fBusyAffordance = GuiDefaults.getBusyAffordance();

        // Builds the initial state before any model change arrives.
        update();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void dispose() {
        fModel.dispose();
    }

    /**
     * With a null layout, this panel sizes itself from whichever children update most recently
     * added.
     */
    private class Panel extends MJPanel implements ExplicitColorAndFontProvider {

        /**
         * The link and width seen at the previous layout, so a new layout pass is requested only
         * when either one changes. Without this, doLayout would keep scheduling itself.
         */
        private HyperlinkTextLabel fLastLink;
        private int fLastWidth;

        Panel() {
            setLayout(null);
        }

        @Override
        public void doLayout() {
            super.doLayout();

            if (fLink != null) {
                final Dimension size = fLink.getComponent().getPreferredSize();
                // For example, a 12-pixel-wide colour label gives dx = 12 + 4 = 16, so the link
                // fills from x=16 to the panel's right edge.
                int dx = 2;
                if (fColor != null) {
                    final Dimension colorSize = fColor.getPreferredSize();
                    fColor.setBounds(2, 5, colorSize.width, colorSize.height);
                    dx = colorSize.width + 4;
                }
                // The link width follows the panel width, while its height comes from its
                // preferred size.
                fLink.getComponent().setBounds(dx, 2, getWidth() - dx, size.height);
                if (fLink != fLastLink || getWidth() != fLastWidth) {
                    fLastLink = fLink;
                    fLastWidth = getWidth();
                    revalidate();
                    repaint();
                }
            } else {
                // This branch also runs when the bar is empty; it then only positions children
                // that are not attached. The spinner takes 16 px at x=2, and the label starts at
                // x=20.
                final Dimension size = fStatusLabel.getPreferredSize();
                fBusyAffordance.getComponent().setBounds(2, 2, 16, 16);
                fStatusLabel.setBounds(20, 2, size.width, size.height);
            }
        }

        @Override
        public void paintComponent(final Graphics g) {
            super.paintComponent(g);

            g.setColor(UIManager.getColor("control"));
            // Paints the bottom 4 px in the control colour, inside the 8 px of extra height that
            // getPreferredSize adds.
            g.fillRect(0, getHeight() - 4, getWidth(), getHeight());
        }

        @Override
        public Dimension getPreferredSize() {
            if (fLoading) {
                final Dimension size = fStatusLabel.getPreferredSize();
                // The 20 px covers the spinner and its offsets, so a 100x16 label gives a 120x24
                // bar.
                int width = size.width + 20;
                if (fColor != null) {
                    width += fColor.getPreferredSize().width + 4;
                }
                return new Dimension(width, size.height + 8);
            } else if (fLink != null) {
                final Dimension size = fLink.getComponent().getPreferredSize();
                return new Dimension(size.width + 2, size.height + 8);
            } else {
                // Zero size lets the bar collapse when there is nothing to show.
                return new Dimension(0, 0);
            }
        }
    }

    private void update() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Built on every update but attached only to the warning link. A click refreshes
                // the report first, then opens the dialog.
                final Runnable reportRunnable = new Runnable() {
                    public void run() {
                        fModel.updateReportAndRun(new Runnable() {
                            public void run() {
                                // The callback may arrive on any thread, so it posts itself again
                                // to the event dispatch thread before touching Swing windows.
                                if (!SwingUtilities.isEventDispatchThread()) {
                                    SwingUtilities.invokeLater(this);
                                    return;
                                }

                                if (fCurrentWindow != null) {
                                    fCurrentWindow.dispose();
                                }

                                fCurrentWindow = ScreenerReportDialog.show(
                                    CoderResources.getString("screener.project.title"),
                                    fModel.getReportModel());
                            }
                        });
                    }
                };

                // Resets all shared state first so that no link, icon or spinner from the previous
                // state survives into the new one.
                fComponent.removeAll();
                fComponent.setBorder(null);
                final ScreenerReportModel reportModel = fModel.getReportModel();
                fLink = null;
                fColor = null;
                fBusyAffordance.stop();
                fLoading = false;

                // If the current configuration has no entry point files, show nothing at all.
                if (reportModel == null && !fModel.hasInvisibleEntryPoint() &&
                    fConfiguration.getFileSet("fileset.entrypoints").getFiles().isEmpty()) {
                    // No entry points, show nothing.
                }
                // If we need to do an automatic screener run, start the busy affordance and show a spinner
                else if (reportModel == null && !fModel.hasInvisibleEntryPoint()) {
                    // No report exists yet but there are entry points, so a screener run is
                    // expected and a spinner is shown until the model changes again.
                    fBusyAffordance.start();
                    fLoading = true;
                    fComponent.add(fBusyAffordance.getComponent());
                    fComponent.add(fStatusLabel);
                }
                // Otherwise add a bar with a hyperlink and coloured indicator
                else if (fModel.hasInvisibleEntryPoint() || reportModel != null && reportModel.getScore().getScore() < 5) {
                    if (fModel.hasInvisibleEntryPoint()) {
                        fLink = Utilities.createLink(CoderResources.getString("screener.bar.path.problem"),
                            "link.screener", new Runnable() {
                                public void run() {
                                    // The help topic is looked up from the current project, not
                                    // from fConfiguration.
                                    final Configuration config = ProjectGUI.getInstance().getCurrentProject().getConfiguration();
                                    final String mapFile = config.getTarget().getHelpMapPath();
                                    final String mapFileFull = PluginManager.resolveHelpMapPath(mapFile);
                                    MLHelpServices.cshDisplayTopic(fComponent, mapFileFull, "help_link_screener_file_resolution");
                                }
                            });
                        fLink.getComponent().setSize(fComponent.getWidth(), Integer.MAX_VALUE);
                        fComponent.setBackground(UIManager.getColor("control"));
                        fComponent.add(fLink.getComponent());
                    } else {
                        fComponent.setBackground(BACKGROUND);
                        fLink = Utilities.createLink(CoderResources.getString("screener.bar.warning"),
                            "link.screener", reportRunnable);

                        fColor = new MJLabel(createStatusIcon(reportModel));
                        fColor.setName("screener.bar.label");
                        if (reportModel != null) {
                            fColor.setToolTipText(createToolTipText(reportModel));
                        }
                        fColor.setVerticalAlignment(SwingConstants.CENTER);
                        fComponent.add(fColor);
                        fComponent.add(fLink.getComponent());
                    }
                }

                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    private static Icon createStatusIcon(ScreenerReportModel report) {
        final BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = (Graphics2D) image.getGraphics();
        // A null report is drawn as score 1. Any other score is used directly as an index into the
        // colour tables.
        final int score = report == null ? 1 : report.getScore().getScore();
        g.setPaint(new GradientPaint(0, 0, UPPER_LEFT[score], 12, 12, LOWER_RIGHT[score]));
        // An 11x11 shape inside the 12x12 image leaves room for the grey outline stroke.
        final Rectangle2D.Double shape = new Rectangle2D.Double(0, 0, 11, 11);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(shape);
        g.setColor(new Color(128, 128, 128));
        g.draw(shape);
        g.dispose();
        return new ImageIcon(image);
    }

    private static String createToolTipText(final ScreenerReportModel report) {
        final StringWriter writer = new StringWriter();
        final PrintWriter pw = new PrintWriter(writer);
        pw.println("<html>The following issues were detected:<br>");
        // Writes one HTML line per problem type, in the order getProblemsByImpact returns them.
        // The println newlines do not show in HTML, so the <br> tags make the visible breaks.
        for (final ScreenerProblemType problemType : report.getProblemsByImpact()) {
            pw.println("  - " + report.getTarget().getProblemTitle(problemType) + "<br>");
        }
        pw.println("<br>Click the link to see more details.</html>");
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        pw.close();
        return writer.toString();
    }
}
