/*
 * Builds a scrollable Swing pane for one file from an upgrade report. It shows the file's name,
 * its project-relative path as a link that opens the upgraded file, an optional link that diffs
 * the upgraded file against its current source-control revision, a pass/fail summary and a
 * single-selection list of per-check results. displayDetailsFor is the entry point: when checks
 * ran and not all of them errored, refreshDetails fills the list; otherwise displaySimpleSummary
 * hides the list and shows only the first check's result text. Selecting a row sends the chosen
 * UpgradeReportDetail to every registered Listener, and the simple-summary path sends one built
 * with no arguments.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.upgrade.util.Utils;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import static com.mathworks.services.ColorPrefs.getBackgroundColor;
import static com.mathworks.toolbox.shared.computils.collections.ListTransformer.transform;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.BORDER;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.BORDER_TOP;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.BOX_SIDE;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.CHECK_NAME_WIDTH;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.REPORT_DETAILS_WIDTH;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.UPGRADE_STATUS_ICON;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.catchingRemoveProjectRoot;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.getUpgradeResource;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils.openInMatlab;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter.allChecksError;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter.checksRanOn;
import static com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter.getChecksPassed;
import static java.util.Arrays.asList;

/**
 * Displays the upgrade check details for the currently selected file.
 */
@ThreadCheck (access = OnlyEDT.class)
public class ReportBreakDownDetailsPane implements ComponentBuilder, Disposable {
    // The component handed out by getComponent; the list renderer also reads its viewport width on
    // every paint to cap the row label width.
    private final JScrollPane fChecksPane;
    private final JList<UpgradeReportDetail> fDetailsList = new JList<UpgradeReportDetail>();
    private final MJLabel fName = getBiggerLabel();
    private final MJLabel fPath = new MJLabel();
    private final MJLabel fCompareLink = getCompareLink();
    private final SummaryWidget fSummary = getSummaryWidget();
    private final JComponent fSectionTitle;
    private final HTMLMessagePane fSummaryDescription = new HTMLMessagePane(false);
    // Listeners are kept in add order and notified in that order; adding the same listener twice
    // makes it fire twice.
    private Collection<Listener> fListeners = new ArrayList<Listener>();


    public ReportBreakDownDetailsPane() {
        // Assigned before the padding and layout steps below because both of them read it.
        fSectionTitle = getDetailsHeading("project.upgrade.report.CheckDetails", "project.upgrade.report.CheckDetails.result");
        // Only the header parts get this padding; the list rows get their own border inside the
        // cell renderer instead.
        addPaddingTo(asList((JComponent) fName, fPath, fCompareLink, fSummary.getComponent(), fSectionTitle, fSummaryDescription));
        // Stacks, top to bottom, the name/path/summary header, the plain description used by the
        // simple view, the section heading and the check list, all inside one scroll view.
        fChecksPane = new JScrollPane(
                                      groupComponentsVertically(asList(
                                                                       getHighLevelSummary(fName, fPath, fCompareLink, fSummary.getComponent()),
                                                                       fSummaryDescription,
                                                                       fSectionTitle,
                                                                       fDetailsList
                                      ))
        );
        fChecksPane.setName("upgrade.widget.report.breakDown.details");
        fChecksPane.getViewport().setBackground(getBackgroundColor());
        setComponentNames();
        final ListSelectionListener broadcastingListener = getBroadcastingListener();
        // The list's default renderer is wrapped rather than replaced so that rows keep its
        // selection-dependent colours. fChecksPane is already assigned, which the wrapper needs
        // for its width limit.
        fDetailsList.setCellRenderer(getWithIconRenderer(fDetailsList.getCellRenderer()));
        fDetailsList.addListSelectionListener(broadcastingListener);
        fDetailsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }


    @Override
    public JComponent getComponent() {
        return fChecksPane;
    }


    // Horizontally, the name sits above a row made of the path and the compare link, and a
    // stretchable gap pushes the summary to the right edge. The path is capped at half of
    // CHECK_NAME_WIDTH so a long path cannot push the link away. Vertically, the name/path block
    // and the summary are centred against each other, with an unrelated-size gap below.
    private static JComponent getHighLevelSummary(JComponent name, JComponent path, JComponent compareLink, JComponent summary) {
        final Color backgroundColor = getBackgroundColor();
        final MJPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setBackground(backgroundColor);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                                  layout.createSequentialGroup()
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addComponent(name)
                                                    .addGroup(layout.createSequentialGroup()
                                                                      .addComponent(path, 0, GroupLayout.PREFERRED_SIZE, CHECK_NAME_WIDTH/2)
                                                                      .addComponent(compareLink, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    )
                                      )
                                      .addGap(0, 0, Short.MAX_VALUE)
                                      .addComponent(summary)
        );
        layout.setVerticalGroup(
                                layout.createSequentialGroup()
                                    .addGroup(
                                                     layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                     .addGroup(layout.createSequentialGroup()
                                                                       .addComponent(name)
                                                                       .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                                                     .addComponent(path)
                                                                                     .addComponent(compareLink)
                                                                       )
                                                     )
                                                     .addComponent(summary)
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        );
        return panel;
    }


    // Builds the heading row above the check list: a title on the left and a result caption pushed
    // to the right by a stretchable gap.
    private static JComponent getDetailsHeading(final String titleKey, final String resultKey) {
        final Color backgroundColor = getBackgroundColor();
        final MJPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setBackground(backgroundColor);
        panel.setLayout(layout);
        final JLabel title = UpgradeWidgetUtils.createLabel(titleKey);
        // Gets the same preferred size the cell renderer gives each row label, so the heading's
        // width matches the row names below it.
        title.setPreferredSize(new Dimension(CHECK_NAME_WIDTH, UPGRADE_STATUS_ICON.height));
        final MJLabel result = UpgradeWidgetUtils.createLabel(resultKey);
        layout.setHorizontalGroup(
                                  layout.createSequentialGroup()
                                      .addComponent(title, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addGap(0, 0, Short.MAX_VALUE)
                                      .addComponent(result)
        );
        layout.setVerticalGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(title)
                                    .addComponent(result)
        );
        return panel;
    }


    // Places the components in iteration order, one under another. Each may shrink to zero and
    // grow to Short.MAX_VALUE in both directions, so each one fills the panel's width.
    private static JComponent groupComponentsVertically(Collection<? extends JComponent> components) {
        final Color backgroundColor = getBackgroundColor();
        final JPanel panel = new ScrollableJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setBackground(backgroundColor);
        panel.setBorder(null);
        panel.setLayout(layout);
        final GroupLayout.ParallelGroup horizontal = layout.createParallelGroup();
        final GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (JComponent component : components) {
            horizontal.addComponent(component, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
            vertical.addComponent(component, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
        }
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        return panel;
    }


    // The name shown is that of the given file, but the path link opens
    // result.getUpgradedFile(file). The path text and its link are refreshed on every call,
    // whichever branch runs below.
    public void displayDetailsFor(final ProjectManagementSet set, final File file, UpgradeResult result) {
        final File upgradedFile = result.getUpgradedFile(file);
        fName.setText(file.getName());
        fPath.setText(catchingRemoveProjectRoot(set.getProjectManager().getProjectRoot(), file));
        // fPath was just given plain text; makeItHyperLink wraps whatever text is current, so
        // setting it first keeps the HTML from nesting across calls.
        makeItHyperLink(fPath, getOpenMouseAdapter(upgradedFile));
        // The detailed view needs at least one check to have run on the file and at least one of
        // those checks not to have errored. If no check ran, or every check errored, only the
        // first check's text is shown.
        if (checksRanOn(file, result) && !allChecksError(file, result)) {
            setForDisplayDetails();
            // The compare link is shown only when source control is available for the project and
            // a diff against the checked-out copy is possible for this file.
            final boolean compareAvailable = Utils.isCMAvailable(set) && Utils.isDiffToCheckOutAvailable(set, file);
            fCompareLink.setVisible(compareAvailable);
            if (compareAvailable) {
                EventBroadcastingCMAdapter cmAdapter = set.getProjectCMStatusCache().getAdapter();
                // Text is reset to plain before each wrap for the same reason as fPath above.
                fCompareLink.setText(getUpgradeResource("project.upgrade.report.compareToAncestor"));
                makeItHyperLink(fCompareLink, getShowDiffMouseAdapter(cmAdapter, upgradedFile, getComponent()));
            }
            fSectionTitle.setVisible(true);
            refreshDetails(result, file);
        } else {
            displaySimpleSummary(file, result);
        }
    }


    // Removes every mouse listener already on the label before adding the new one, so repeated
    // calls replace the click action instead of stacking open or diff handlers. The caller must
    // set plain text first, because the current text is wrapped in HTML link styling.
    private static void makeItHyperLink(JLabel label, MouseListener listener) {
        removeMouseListeners(label);
        label.setText("<html><font color=blue><u>" + label.getText() + "</u></font></html>");
        label.addMouseListener(listener);
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }


    // Works on the array returned by getMouseListeners and drops every listener on the label,
    // including any added outside this class.
    private static void removeMouseListeners(JLabel label) {
        final MouseListener[] mouseListeners = label.getMouseListeners();
        for (MouseListener listener : mouseListeners) {
            label.removeMouseListener(listener);
        }
    }


    // With false, the name, summary, heading, list, description and compare link are hidden, and
    // the path label is reused for a "no detail" message with its link cursor and click handlers
    // removed. With true, only visibility changes; the path text and link handlers are left for
    // displayDetailsFor to set.
    public void setDisplayResults(boolean visible) {
        fName.setVisible(visible);
        fSectionTitle.setVisible(visible);
        fSummary.getComponent().setVisible(visible);
        fDetailsList.setVisible(visible);
        fSummaryDescription.setVisible(visible);
        fCompareLink.setVisible(visible);
        if (!visible) {
            fPath.setText(getUpgradeResource("project.upgrade.report.noDetail"));
            fPath.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            removeMouseListeners(fPath);
            fCompareLink.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            removeMouseListeners(fCompareLink);
        }
    }


    @Override
    public void dispose() {
        // Only drops the listeners; the components and their mouse handlers stay as they are.
        fListeners.clear();
    }


    // Receives the check chosen in the list, or an empty detail when the simple summary is shown.
    interface Listener {
        void detailsRequestedFor(UpgradeReportDetail detail);
    }


    public void addListener(Listener listener) {
        fListeners.add(listener);
    }


    // Makes one UpgradeReportDetail per check, in the order getChecks returns them, then replaces
    // the list data, refreshes the pass/fail counts and scrolls back to the top.
    private void refreshDetails(final UpgradeResult upgradeResult, final File file) {
        final Collection<UpgradeReportDetail> details = transform(upgradeResult.getChecks(file), new SafeTransformer<Check, UpgradeReportDetail>() {
            @Override
            public UpgradeReportDetail transform(Check check) {
                return new UpgradeReportDetail(upgradeResult, file, check);
            }
        });
        fDetailsList.setListData(new Vector<UpgradeReportDetail>(details));
        refreshSummary(upgradeResult, file);
        resetScrollPane(fChecksPane);
        // Selecting row 0 goes through the broadcasting listener, so listeners hear about the
        // first check. With no checks nothing is selected and no event is fired.
        if (!details.isEmpty()) {
            fDetailsList.setSelectedIndex(0);
        }
    }


    private void refreshSummary(UpgradeResult result, File file) {
        final int passed = getChecksPassed(file, result);
        // Every check that did not pass counts as a failure; for example, 5 checks with 3 passed
        // give refresh(3, 2).
        final int failures = result.getChecks(file).size() - passed;
        fSummary.refresh(passed, failures);
    }


    // The wrapped renderer is called only to borrow its background and foreground for the current
    // selection state. A fresh panel holding the detail's text and its status component is built
    // on every call. The text label may grow up to the viewport's current width, the status keeps
    // exactly UPGRADE_STATUS_ICON, half an icon width is left after it, and the whole row asks for
    // REPORT_DETAILS_WIDTH by BOX_SIDE.
    private ListCellRenderer<? super UpgradeReportDetail> getWithIconRenderer(final ListCellRenderer<? super UpgradeReportDetail> renderer) {
        return new ListCellRenderer<UpgradeReportDetail>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends UpgradeReportDetail> list, UpgradeReportDetail detail, int index, boolean isSelected, boolean cellHasFocus) {
                final Component listCellRendererComponent = renderer.getListCellRendererComponent(list, detail, index, isSelected, cellHasFocus);
                final JLabel label = new MJLabel(detail.toString());
                label.setBackground(listCellRendererComponent.getBackground());
                label.setForeground(listCellRendererComponent.getForeground());
                label.setPreferredSize(new Dimension(CHECK_NAME_WIDTH, UPGRADE_STATUS_ICON.height));
                final JComponent status = detail.getDetail().getStatus();
                // Sets the preferred size on the status component that the detail returns, not on
                // a copy made here.
                status.setPreferredSize(UPGRADE_STATUS_ICON);
                final MJPanel panel = new MJPanel();
                GroupLayout layout = new GroupLayout(panel);
                panel.setLayout(layout);
                panel.setBackground(listCellRendererComponent.getBackground());
                panel.setBorder(new EmptyBorder(BORDER_TOP, BORDER, BORDER_TOP, BORDER));
                layout.setAutoCreateGaps(true);
                layout.setHorizontalGroup(
                        layout.createParallelGroup()
                                .addGroup(layout.createSequentialGroup()
                                                .addComponent(label, 0, GroupLayout.PREFERRED_SIZE, fChecksPane.getViewport().getWidth())
                                                .addComponent(status, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(UPGRADE_STATUS_ICON.width / 2)
                                )
                );
                layout.setVerticalGroup(
                        layout.createSequentialGroup()
                                .addGroup(
                                        layout.createParallelGroup().addComponent(label).addComponent(status, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                );
                panel.setPreferredSize(new Dimension(REPORT_DETAILS_WIDTH, BOX_SIDE));
                return panel;
            }
        };
    }


    // The first check notifies listeners only once a selection has settled and a row is actually
    // selected. The second check puts the lead row back whenever the selection becomes empty, so
    // the list keeps one row selected where the lead index allows it; that reselection raises
    // another selection event.
    private ListSelectionListener getBroadcastingListener() {
        return new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getSource() == fDetailsList && !e.getValueIsAdjusting()) {
                    final UpgradeReportDetail detail = fDetailsList.getSelectedValue();
                    if (detail != null) {
                        fireCheckSelectedEvent(detail);
                    }
                }

                if (e.getSource() == fDetailsList && fDetailsList.isSelectionEmpty()) {
                    final int leadSelectionIndex = fDetailsList.getSelectionModel().getLeadSelectionIndex();
                    fDetailsList.setSelectedIndex(leadSelectionIndex);
                }
            }
        };
    }


    // Each component gets its own new border, replacing any border it had: BORDER on top, left and
    // right, and BORDER_TOP at the bottom.
    private static void addPaddingTo(Collection<JComponent> components) {
        for (JComponent component : components) {
            component.setBorder(new EmptyBorder(BORDER, BORDER, BORDER_TOP, BORDER));
        }
    }


    // Moves the vertical scroll bar to its minimum so a newly shown file starts at the top, then
    // relays out and repaints for the new content.
    private static void resetScrollPane(JScrollPane scrollPane) {
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum());
        scrollPane.revalidate();
        scrollPane.repaint();
    }


    // Gives fixed names to the labels, the list and the description; the scroll pane is named in
    // the constructor, and the heading and summary widget get no name here.
    private void setComponentNames() {
        fName.setName("upgrade.widget.report.breakDown.details.name");
        fPath.setName("upgrade.widget.report.breakDown.details.path");
        fCompareLink.setName("upgrade.widget.report.breakDown.details.compareLink");
        fDetailsList.setName("upgrade.widget.report.breakDown.details.list");
        fSummaryDescription.setName("upgrade.widget.report.breakDown.details.summaryDescription");
    }


    // Starts with the same resource text that displayDetailsFor puts back before wrapping it as a
    // link.
    private static MJLabel getCompareLink() {
        final MJLabel label = new MJLabel();
        label.setText(getUpgradeResource("project.upgrade.report.compareToAncestor"));
        return label;
    }


    private static SummaryWidget getSummaryWidget() {
        return new SummaryWidget("upgrade.results.details", UPGRADE_STATUS_ICON.width, "project.upgrade.results.checks");
    }


    private static MJLabel getBiggerLabel() {
        final MJLabel label = new MJLabel();
        // Scales the default font by 7/6; for example, a 12-point font becomes 14-point.
        final float fontSize = label.getFont().getSize() * 7f / 6f;
        label.setFont(label.getFont().deriveFont(fontSize));
        return label;
    }


    // Calls listeners one after another on the calling thread, so each listener has finished
    // before this returns.
    private void fireCheckSelectedEvent(UpgradeReportDetail detail) {
        for (Listener listener : fListeners) {
            listener.detailsRequestedFor(detail);
        }
    }


    // Any click, with any mouse button or click count, opens the file's absolute path through
    // openInMatlab.
    private static MouseListener getOpenMouseAdapter(final File file) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(@SuppressWarnings("UnusedParameters") MouseEvent event) {
                openInMatlab(file.getAbsolutePath());
            }
        };
    }


    // Each click builds a new action manager and differencer on the given source-control adapter,
    // looks up the file's current revision and shows the difference against it. Any exception is
    // passed to ProjectExceptionHandler with the pane as parent rather than thrown out of the
    // mouse event.
    private static MouseListener getShowDiffMouseAdapter(final EventBroadcastingCMAdapter cmEventAdapter, final File file, final JComponent parent) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(@SuppressWarnings("UnusedParameters") MouseEvent event) {
                final BasicCMActionManager manager = new BasicCMActionManager(cmEventAdapter);
                final FileRevisionDifferencer differencer = new MatlabFileRevisionDifferencer(cmEventAdapter);
                try {
                    final Revision currentRevision = manager.getCurrentRevision(file);
                    differencer.showDifferenceTo(file, currentRevision);
                } catch (Exception e) {
                    ProjectExceptionHandler.handle(e, parent);
                }
            }
        };
    }


    // Uses the first check in the collection's iteration order; with no checks, an empty string is
    // returned so the description is simply blank.
    private static String getFirstCheckDescription(File file, UpgradeResult result) {
        final Collection<Check> checks = result.getChecks(file);
        if (checks.isEmpty()) {
            return "";
        } else {
            final Check check = checks.iterator().next();
            return result.getResult(file, check).getResultText();
        }
    }


    // Swaps the detailed view for the single description; revalidate and repaint follow because
    // the visibility changes alter the layout. The hidden list cannot raise a selection event, so
    // listeners are told directly with a detail built by the no-argument constructor.
    private void displaySimpleSummary(File file, UpgradeResult result) {
        fSummary.getComponent().setVisible(false);
        fDetailsList.setVisible(false);
        fSectionTitle.setVisible(false);
        fSummaryDescription.setText(getFirstCheckDescription(file, result));
        fSummaryDescription.setVisible(true);
        fCompareLink.setVisible(false);
        getComponent().revalidate();
        getComponent().repaint();
        fireCheckSelectedEvent(new UpgradeReportDetail());
    }


    // Shows the parts that displaySimpleSummary hides and hides its description; the compare link
    // is left for displayDetailsFor to set.
    private void setForDisplayDetails() {
        fSummary.getComponent().setVisible(true);
        fDetailsList.setVisible(true);
        fSectionTitle.setVisible(true);
        fSummaryDescription.setVisible(false);
    }
}
