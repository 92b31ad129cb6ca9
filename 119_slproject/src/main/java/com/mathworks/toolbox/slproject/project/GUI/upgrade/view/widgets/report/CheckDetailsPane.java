/*
 * Builds a scrollable Swing pane that shows one upgrade report check: a bold title with an
 * optional help link, an HTML description, and a collapsible history holding the first-run and
 * fix-applied child details. The constructor creates every widget once, stacks them in a single
 * vertical GroupLayout column inside a scroll pane, and names them. displayDetailsFor then refills
 * those same widgets from an UpgradeReportDetail. setShowHistory is the one place that toggles the
 * four history widgets together with the expand button's icon and text, and the button listener,
 * displayDetailsFor and setDisplayResults all go through it.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Panel showing the details of a check for the upgrade report. It is composed of: - Title
 * (+help link); - Description; - Details about first run; - Details about the automatically
 * applied fix (optional).
 */
@ThreadCheck(access = OnlyEDT.class)
public class CheckDetailsPane implements ComponentBuilder {

    /**
     * Swapped by setShowHistory: OPEN_ICON while the history is shown, CLOSE_ICON while it is
     * rolled up.
     */
    private static final Icon OPEN_ICON = IconEnumerationUtils
            .getIcon("navigate_open.png");
    private static final Icon CLOSE_ICON = IconEnumerationUtils
            .getIcon("navigate_close.png");

    /**
     * Header widgets, refilled on each displayDetailsFor call and hidden when the detail has no
     * latest entry.
     */
    private final JLabel fTitle;
    private final HTMLMessagePane fHelpLink;
    private final HTMLMessagePane fDescription;

    /**
     * History widgets; setShowHistory shows or hides the two labels and two panes below as a
     * group.
     */
    private final JButton fExpandHistoryButton;
    private final JLabel fFirstRunLabel;
    private final HTMLMessagePane fFirstRunDescription;

    /**
     * The visibility of this label doubles as the history's open or closed state, which the expand
     * button's listener reads to decide which way to toggle.
     */
    private final JLabel fFixAppliedLabel;
    private final HTMLMessagePane fFixedAppliedDescription;

    /**
     * Wraps the collated column and is the only component handed out by getComponent.
     */
    private final JScrollPane fScrollPane;

    public CheckDetailsPane() {
        fTitle = new JLabel();
        fHelpLink = new HTMLMessagePane(false);
        fDescription = new HTMLMessagePane(false);

        // The argument becomes the button's component name, not a resource key.
        fExpandHistoryButton = createExpandHistoryButton("upgrade.report.breakDown.details.check.expand");
        fFirstRunLabel = new JLabel();
        fFirstRunDescription = new HTMLMessagePane(false);

        fFixAppliedLabel = new JLabel();
        fFixedAppliedDescription = new HTMLMessagePane(false);

        setFontToBold(Arrays.asList(fTitle));
        // Gives the two history labels a gray band; setBackground below also makes them opaque so
        // the band actually paints.
        setBackground(Arrays.asList(fFirstRunLabel, fFixAppliedLabel), "#F0F0F0");
        setCommonHeight(Arrays.asList(fFirstRunLabel, fFixAppliedLabel),
                ResolutionUtils.scaleSize(24));

        // The order of this list is the top-to-bottom order of the widgets in the pane.
        final List<JComponent> details = new ArrayList<JComponent>();
        details.add(makeHeaderFrom(fTitle, fHelpLink));
        details.add(fDescription);
        details.add(fExpandHistoryButton);
        details.add(fFirstRunLabel);
        details.add(fFirstRunDescription);
        details.add(fFixAppliedLabel);
        details.add(fFixedAppliedDescription);

        // Besides laying out the column, this turns on wrapping for the HTML panes in the list.
        final JComponent guts = collateComponents(details);

        // By default, we hide the history.
        fExpandHistoryButton.setVisible(false);
        fScrollPane = new MJScrollPane(guts);
        // Matches the viewport to the column's background so any space below short content has the
        // same colour.
        fScrollPane.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        fScrollPane.setName("upgrade.widget.report.breakDown.details.check");

        setComponentNames();
    }

    private static void setFontToBold(final Collection<JLabel> components) {
        for (final JLabel component : components) {
            // deriveFont keeps the family and size and changes only the style.
            component.setFont(component.getFont().deriveFont(Font.BOLD));
        }
    }

    private static void setBackground(final Collection<JLabel> components,
            final String hexTriplet) {
        for (final JLabel component : components) {
            // Each label parses the hex string again; a JLabel is transparent by default, so
            // setOpaque(true) is needed for the colour to show.
            component.setBackground(UpgradeWidgetUtils.hexToRGB(hexTriplet));
            component.setOpaque(true);
        }
    }

    private static void setCommonHeight(final Collection<JLabel> components,
            final int height) {
        for (final JLabel component : components) {
            // getWidth is read before the label is laid out, so the preferred width is typically 0
            // here; the column layout stretches labels horizontally anyway, so only the 24-pixel
            // scaled height matters.
            component.setPreferredSize(new Dimension(component.getWidth(), height));
        }
    }

    private static JComponent makeHeaderFrom(final JLabel label,
            final HTMLMessagePane helpLink) {
        // Places the label and help link side by side at their preferred widths, centred
        // vertically; the transparent panel lets the column background show through.
        final JPanel container = new MJPanel();
        final GroupLayout layout = new GroupLayout(container);
        container.setLayout(layout);
        container.setOpaque(false);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(label, 0, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                .addComponent(helpLink, 0, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.CENTER).addComponent(label)
                .addComponent(helpLink));
        return container;
    }

    public JComponent getComponent() {
        // Returns the same scroll pane on every call.
        return fScrollPane;
    }

    /**
     * Display the details of a {@link UpgradeReportDetail}.
     * @param upgradeReportDetail
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void displayDetailsFor(final UpgradeReportDetail upgradeReportDetail) {

        // The children are read up front but used only when the detail has auto-fix details.
        final List<Detail> childDetails = upgradeReportDetail.getChildren();
        final Detail description = upgradeReportDetail.getLatest();
        // A null latest entry means there is nothing to show, so the else branch hides the header
        // and prints the localized "no detail" message instead.
        if (description != null) {
            fTitle.setText(upgradeReportDetail.getDetail().getTitle());
            final boolean hasHelpLink = upgradeReportDetail.hasHelpLink();
            // Clearing the text when there is no link keeps a previous check's link from
            // lingering.
            fHelpLink.setText(hasHelpLink ? upgradeReportDetail.getHelpLink() : "");
            fHelpLink.setVisible(hasHelpLink);
            fDescription.setText(description.getHTMLFormattedDescription());
            fTitle.setVisible(true);

            // There must be at least two child details.
            fExpandHistoryButton.setVisible(upgradeReportDetail.hasAutoFixDetails());
            // Child 0 fills the first-run section and child 1 the fix-applied section; when this
            // is false, those panes keep older text but stay hidden because the button is hidden
            // and the history is rolled up at the end.
            if (upgradeReportDetail.hasAutoFixDetails()) {
                // Labels.
                fFirstRunLabel.setText(childDetails.get(0).getTitle());
                fFirstRunDescription.setText(childDetails.get(0)
                        .getHTMLFormattedDescription());

                fFixAppliedLabel.setText(childDetails.get(1).getTitle());
                fFixedAppliedDescription.setText(childDetails.get(1)
                        .getHTMLFormattedDescription());

            }
        } else {
            // Hide title when there is nothing to display.
            fTitle.setVisible(false);
            fHelpLink.setVisible(false);
            // Wraps the message in the same html, head and body tags that
            // Detail.getHTMLFormattedDescription uses, without that method's newline and paragraph
            // rewriting.
            final String openHTMLTags = "<html>\n<head>\n</head>\n<body>";
            final String closeHTMLTags = "\n</body>\n</html>";
            final String noDetail = UpgradeWidgetUtils
                    .getUpgradeResource("project.upgrade.report.noDetail");
            final String htmlNoDetail = openHTMLTags + noDetail + closeHTMLTags;
            fDescription.setText(htmlNoDetail);
            fExpandHistoryButton.setVisible(false);
        }

        // The history is always shown rolled up when a new detail is displayed.
        setShowHistory(false);
    }

    /**
     * Hiding collapses the history and hides the expand button; showing again restores only the
     * header and description, and the button reappears on the next displayDetailsFor call.
     */
    public void setDisplayResults(final boolean show) {
        fTitle.setVisible(show);
        fHelpLink.setVisible(show);
        fDescription.setVisible(show);
        if (!show) {
            fExpandHistoryButton.setVisible(false);
            setShowHistory(false);
        }
    }

    /**
     * Lays out one left-aligned column with no automatic gaps, so the gray label bands sit
     * directly against their neighbours.
     */
    private static JComponent collateComponents(
            final Collection<? extends JComponent> components) {
        final ScrollableJPanel container = new ScrollableJPanel();
        final GroupLayout layout = new GroupLayout(container);
        container.setLayout(layout);
        container.setBackground(ColorPrefs.getBackgroundColor());
        container.setBorder(new EmptyBorder(UpgradeWidgetUtils.BORDER,
                UpgradeWidgetUtils.BORDER, UpgradeWidgetUtils.BORDER,
                UpgradeWidgetUtils.BORDER));

        layout.setAutoCreateGaps(false);
        final ParallelGroup horizontalGroup = layout
                .createParallelGroup(GroupLayout.Alignment.LEADING);
        final SequentialGroup verticalGroup = layout.createSequentialGroup();

        // Labels stretch horizontally up to Short.MAX_VALUE and keep their preferred height; other
        // components keep their preferred width. For example, fFirstRunLabel fills the column
        // width at a height of 24 scaled pixels, while fDescription and the header panel stay at
        // their preferred widths.
        for (final JComponent component : components) {
            if (component instanceof JLabel) {
                horizontalGroup.addComponent(component, 0,
                        GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
                verticalGroup.addComponent(component, 0, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
            } else {
                horizontalGroup.addComponent(component, 0, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE);
                verticalGroup.addComponent(component);
            }
        }
        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
        // Only panes directly in the list get wrapping; the help link sits inside the header
        // panel, so it is left unchanged.
        configureHTMLPanes(components);
        return container;
    }

    private static void configureHTMLPanes(
            final Collection<? extends JComponent> components) {
        for (final JComponent component : components) {
            if (component instanceof HTMLMessagePane) {
                final HTMLMessagePane pane = (HTMLMessagePane) component;
                pane.setWrapping(true);
            }
        }
    }

    /**
     * Showing the history sets the icon to OPEN_ICON and the text to the "hide" resource; hiding
     * it sets CLOSE_ICON and the "expand" resource.
     */
    private void setShowHistory(final boolean show) {
        fExpandHistoryButton.setIcon(show ? OPEN_ICON : CLOSE_ICON);
        fExpandHistoryButton
                .setText(UpgradeWidgetUtils
                        .getUpgradeResource(!show ? "project.upgrade.report.expandCheckDetails"
                                : "project.upgrade.report.hideCheckDetails"));
        fFirstRunLabel.setVisible(show);
        fFirstRunDescription.setVisible(show);
        fFixAppliedLabel.setVisible(show);
        fFixedAppliedDescription.setVisible(show);
    }

    private JButton createExpandHistoryButton(final String testName) {
        // The initial icon lasts only until the first setShowHistory call replaces it.
        final MJButton expandHistory = new MJButton(OPEN_ICON);
        expandHistory.setName(testName);
        MJToolBar.configureButton(expandHistory);
        expandHistory.setBackground(ColorPrefs.getBackgroundColor());
        expandHistory.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                // The new state is the opposite of the fix-applied label's current visibility,
                // which stays accurate because setShowHistory always toggles all four history
                // widgets together.
                setShowHistory(!fFixAppliedLabel.isVisible());
            }
        });
        return expandHistory;
    }

    private void setComponentNames() {
        fTitle.setName("upgrade.report.breakDown.details.check.title");
        fHelpLink.setName("upgrade.report.breakDown.details.check.help");
        fDescription.setName("upgrade.report.breakDown.details.check.description");
        fFirstRunLabel.setName("upgrade.report.breakDown.details.check.firstRun");
        fFixAppliedLabel.setName("upgrade.report.breakDown.details.check.fixApplied");
    }
}
