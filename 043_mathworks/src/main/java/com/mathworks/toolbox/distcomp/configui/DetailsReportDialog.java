/*
 * Shows the validation results of one selected model as a navigation tree beside a styled text
 * report. The constructor registers a listener on the ValidationModelSelection. Every state change
 * or unexpected validator exit rebuilds the tree root and the whole report: a header, then one
 * segment per ValidationStage, anchored by the stage's name. Selecting a tree node scrolls the
 * report to that anchor, and scrollToStage works by selecting the node. The tree renderer picks an
 * icon for each stage from its live status and repaints only the rows whose animated icon has a
 * new frame. The selection listener is removed when the dialog is disposed.
 */
package com.mathworks.toolbox.distcomp.configui;

import com.jidesoft.swing.JideSplitPane;
import com.mathworks.common.icons.ReportIcon;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.distcomp.configui.resources.ResourceReference;
import com.mathworks.toolbox.distcomp.configui.validation.StageFailure;
import com.mathworks.toolbox.distcomp.configui.validation.StageResult;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModel;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModelListener;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStage;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStatus;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * GUI implementation of the details report dialog.
 */
public class DetailsReportDialog extends MJDialog {
    /**
     * Styled text area that holds the header and the per-stage segments; scrollToAnchor is driven
     * by tree selection.
     */
    private final DetailsReportPane     fReportPane;
    /**
     * Its root stays null until the selection listener first runs reset, which sets a new
     * ReportRoot each time.
     */
    private final DefaultTreeModel fAnchorTreeModel;
    /**
     * Supplies the current ValidationModel and the events that trigger every rebuild of the tree
     * and report.
     */
    private final ValidationModelSelection fModelSelection;

    private MJTree fTree;

    private static final String SEGMENT_SEPARATOR = "--------------------------------------\n";
    private static final String NONE = ResourceReference.sRes.getString("validation.details.none");

    /**
     * Construct a details report dialog displaying information based upon
     * the selected configuration information.
     */
    public DetailsReportDialog(final Frame owner, final ValidationModelSelection modelSelection) {
        super(owner, ResourceReference.sRes.getString("validation.details.title"));
        fModelSelection = modelSelection;

        final JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);

        // Create report component.
        fReportPane = new DetailsReportPane() {
            // A fixed preferred viewport size lets pack() give the report area a starting size of
            // 600 by 400 pixels, whatever the text length.
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(600, 400);
            }
        };

      // Containing scroll pane.
      final MJScrollPane reportScroll = new MJScrollPane(fReportPane);
      reportScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      reportScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      // An opaque viewport painted in the report's own background makes the space below short text
      // match the text area.
      reportScroll.getViewport().setOpaque(true);
      reportScroll.getViewport().setBackground(fReportPane.getBackground());

        // Create tree in another scroll pane.
        fAnchorTreeModel = new DefaultTreeModel(null, true);
        fTree = new MJTree(fAnchorTreeModel);
        fTree.addTreeSelectionListener(createTreeListener());
        // The renderer keeps this tree so it can repaint rows itself. It asserts that it is never
        // used to render any other tree.
        fTree.setCellRenderer(new ValidationTreeCellRenderer(fTree));
        final MJScrollPane anchorScroll = new MJScrollPane(fTree);
        // Wheel events over the tree pane are passed to every wheel listener of the report's
        // scroll pane, so wheeling over the tree also scrolls the report.
        anchorScroll.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                MouseWheelListener[] l = reportScroll.getMouseWheelListeners();
                for (MouseWheelListener listener : l) {
                    listener.mouseWheelMoved(e);
                }
            }
        });

        // Lay out the components
        splitPane.add(anchorScroll);
        splitPane.add(reportScroll);
        add(splitPane);

        //Create a ValidationModelListener for reporting.
        final ValidationModelListener modelListener = new ValidationModelListener() {
            @Override
            public void validationStateChanged(ValidationModel vm) {
                // Both events lead to the same full rebuild. The model argument is ignored and the
                // model is re-read from the selection.
                reset();
            }

            @Override
            public void validatorUnexpectedExit(ValidationModel vm, Exception err) {
                reset();
            }

            // Rebuilds from scratch instead of patching nodes, so the tree nodes and report text
            // are new objects after each event.
            private void reset() {
                // Clear tree.
                fAnchorTreeModel.setRoot(new ReportRoot(fModelSelection.getModel()));

                // Append header.
                final ReportContent header =
                      createReportHeader(fModelSelection.getModel());
                // resetReport replaces all prior text with the header. The stage segments that
                // follow are appended after it.
                fReportPane.resetReport(header.getTextArr(), header.getStyleArr());

                // Append all stage segments. (Which will be blank before starting.)
                for (ValidationStage stage : ValidationStage.values()) {
                    // getResult may give null for a stage with no result yet; createStageReport
                    // then yields only the two separator lines.
                    final ReportContent segment = createStageReport(fModelSelection.getModel().getResult(stage));
                    // The anchor name is stage.toString(), the same string the tree listener
                    // passes to scrollToAnchor.
                    fReportPane.addReport(segment.getTextArr(), segment.getStyleArr(), stage.toString());
                }
            }
        };
        // The dialog holds no report content until this listener first fires.
        fModelSelection.addValidationModelListener(modelListener);

        // Cleanup on close.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // DISPOSE_ON_CLOSE is what makes windowClosed fire. Removing the listener there stops the
        // selection from calling reset on a disposed dialog.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                fModelSelection.removeValidationModelListener(modelListener);
            }
        });
    }

    /**
     * Scroll to the specified stage in the details view.
     *
     * @param stage  the validation stage to scroll to
     */
    public void scrollToStage(ValidationStage stage) {
        // Select the tree node, which automatically scrolls the text area to the right place.
        fTree.setSelectionPath(((ReportRoot) fAnchorTreeModel.getRoot()).getPathFor(stage));
    }

    // some test code
    public static void main(String[] args) {
        // Builds a dialog with no owner for a "local" model. The JVM exits when it is
        // closed.
        DetailsReportDialog dialog = new DetailsReportDialog(null, new ValidationModelSelection());
        // The model is set after the constructor has registered its listener, so an event from
        // this change reaches reset.
        dialog.fModelSelection.setModel(new ValidationModel("local", "local"));
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
        dialog.pack();
        dialog.setVisible(true);
    }


    private TreeSelectionListener createTreeListener() {
        return new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                //A node has been selected.
                if (e.isAddedPath()) {
                    TreePath newPath = e.getPath();
                    final Object selNode = newPath.getLastPathComponent();

                    // An empty Rectangle sits at (0,0), so making it visible scrolls the report to
                    // its top.
                    if (selNode instanceof ReportRoot) {
                        //Root node - scroll to top.
                        fReportPane.scrollRectToVisible(new Rectangle());
                    } else if (selNode instanceof ReportRoot.StageNode) {
                        //Stage node - scroll to the part of the report that corresponds to this stage,
                        //once the stage has concluded.
                        final ReportRoot.StageNode stageNode = (ReportRoot.StageNode) selNode;
                        // Stages that have not concluded are not scrolled to, which leaves the
                        // view where it is.
                        if (stageNode.getStatus().isConcluded()) {
                            fReportPane.scrollToAnchor(stageNode.getStage().toString());
                        }
                    }
                }
            }
        };
    }

    /**
     * Its user object is the ValidationModel. The constructor adds one StageNode for each
     * ValidationStage in declaration order.
     */
    private static class ReportRoot extends DefaultMutableTreeNode {
        private ReportRoot(final ValidationModel model) {
            super(model, true);

            for (ValidationStage stage : ValidationStage.values()) {
                add(new StageNode(stage));
            }

        }

        @Override
        public String toString() {
            return String.format(ResourceReference.sRes.getString("validation.details.root"),
                                 getModel().getConfigName());
        }

        public ValidationModel getModel() {
            return (ValidationModel) getUserObject();
        }

        /**
         * Get a TreePath for a node of a particular Stage.
         *
         * @param stage to get the path to
         * @return path for that stage node
         */
        public TreePath getPathFor(ValidationStage stage) {
            // Relies on children having been added in enum order, so the child at stage.ordinal()
            // is that stage's node. For example, the first stage's node is child 0.
            return new TreePath(new Object[] { ReportRoot.this, getChildAt(stage.ordinal()) });
        }

        /**
         * Inner (non-static) class, so getStatus reads the enclosing root's model. The status is
         * fetched fresh on every call and never stored.
         */
        private class StageNode extends DefaultMutableTreeNode {
            private StageNode(ValidationStage stage) {
                super(stage, false);
            }

            @Override
            public String toString() {
                // The label key is built from the stage enum's string form, the same form used for
                // report anchors and stage titles.
                return ResourceReference.sRes.getString(
                        "validation.stage." + getUserObject());
            }

            private ValidationStage getStage() {
                return (ValidationStage) getUserObject();
            }

            public ValidationStatus getStatus() {
                return getModel().getStageStatus(getStage());
            }
        }
    }

    /**
     * Builds one report segment framed by separator lines. A null result gives just the two
     * separators. A result with failure details also gets an error-report section, plus a
     * debug-log section unless the stage is FIND_RESOURCE.
     */
    private static ReportContent createStageReport(final StageResult result) {
        final ReportContent report = new ReportContent();

        // Start of segment
        report.append(SEGMENT_SEPARATOR, DetailsReportPane.ReportStyle.REGULAR);

        if (result != null) {
            final ValidationStage stage = result.getStage();

            // Stage and status
            report.append(
                    String.format(ResourceReference.sRes.getString("validation.details.stage"),
                                  ResourceReference.sRes.getString("validation.stage." + stage)) + "\n\n",
                                  DetailsReportPane.ReportStyle.BOLD);
            report.append(
                    String.format(ResourceReference.sRes.getString("validation.details.status"),
                                  ResourceReference.sRes.getString("validation.status.name." + result.getStatus())) + "\n",
                                  DetailsReportPane.ReportStyle.REGULAR);

            // Description of stage.
            final StageFailure failureDetails = result.getFailureDetails();
            report.append(ResourceReference.sRes.getString("validation.details.description") + "  ", // a little extra spacing after title
                    DetailsReportPane.ReportStyle.REGULAR);
            // Failed stages are described by their failure mode; other stages by their status.
            final String description;
            if (failureDetails == null) {
               description = ResourceReference.sRes.getString("validation.status.description." + result.getStatus());
            }
            else {
               description = ResourceReference.sRes.getString("validation.failure." + failureDetails.getMode());
            }
            report.append(description + "\n\n",
                          DetailsReportPane.ReportStyle.REGULAR);

            // Appropriate output
            report.append(ResourceReference.sRes.getString("validation.details.cmd"),
                          DetailsReportPane.ReportStyle.REGULAR);
            final String cmdLineOut = result.getCmdLineOut();
            // Null and empty output are both shown as the italic "none" text. Real output starts
            // on its own line in the OUTPUT style.
            if (cmdLineOut == null || cmdLineOut.length() == 0) {
                report.append(" " + NONE, DetailsReportPane.ReportStyle.ITALIC);
            } else {
                report.append("\n" + cmdLineOut, DetailsReportPane.ReportStyle.OUTPUT);
            }
            report.append("\n\n", DetailsReportPane.ReportStyle.REGULAR);

            if (failureDetails != null) {
                // Error report
                report.append(ResourceReference.sRes.getString("validation.details.err"),
                              DetailsReportPane.ReportStyle.REGULAR);
                final String errorReport = failureDetails.getErrorReport();
                if (errorReport == null || errorReport.length() == 0) {
                    report.append(" " + NONE, DetailsReportPane.ReportStyle.ITALIC);
                } else {
                    report.append("\n" + errorReport, DetailsReportPane.ReportStyle.OUTPUT);
                }
                report.append("\n\n", DetailsReportPane.ReportStyle.REGULAR);

                //Debug log: if wanted.
                if (stage != ValidationStage.FIND_RESOURCE) {
                    report.append(ResourceReference.sRes.getString("validation.details.debug"),
                                  DetailsReportPane.ReportStyle.REGULAR);
                    final String debugLog = failureDetails.getDebugLog();
                    if (debugLog == null || debugLog.length() == 0) {
                        report.append(" " + NONE, DetailsReportPane.ReportStyle.ITALIC);
                    } else {  
                        report.append("\n" + debugLog, DetailsReportPane.ReportStyle.OUTPUT);
                    }
                    report.append("\n\n", DetailsReportPane.ReportStyle.REGULAR);
                }
            } // else successful stage - nothing more to report
        }

        //End of segment
        report.append(SEGMENT_SEPARATOR, DetailsReportPane.ReportStyle.REGULAR);

        return report;
    }

    /**
     * Three header lines: a bold title, the configuration name, then the type followed by a blank
     * line before the first stage segment.
     */
    private static ReportContent createReportHeader(final ValidationModel model) {
        final ReportContent header = new ReportContent();
        header.append(ResourceReference.sRes.getString("validation.details.header.1") + "\n",
                      DetailsReportPane.ReportStyle.BOLD);
        header.append(String.format(ResourceReference.sRes.getString("validation.details.header.2"),
                                    model.getConfigName()) + "\n",
                      DetailsReportPane.ReportStyle.REGULAR);
        header.append(String.format(ResourceReference.sRes.getString("validation.details.header.3"),
                                    model.getConfigType()) + "\n\n",
                      DetailsReportPane.ReportStyle.REGULAR);
        return header;
    }

    /**
     * Keeps two parallel lists in which text segment i is drawn with style i. Both append methods
     * add to the two lists together, so they always have the same length.
     */
    private static class ReportContent {
        private final List<String> fSegments = new ArrayList<String>();
        private final List<DetailsReportPane.ReportStyle> fStyles = new ArrayList<DetailsReportPane.ReportStyle>();

        /**
         * Returns a new array snapshot each call, so later appends do not change arrays already
         * handed to the report pane.
         */
        public String[] getTextArr() {
            return fSegments.toArray(new String[0]);
        }

        public DetailsReportPane.ReportStyle[] getStyleArr() {
            return fStyles.toArray(new DetailsReportPane.ReportStyle[0]);
        }

        public ReportContent append(final String text, final DetailsReportPane.ReportStyle style) {
            fSegments.add(text);
            fStyles.add(style);
            return this; // so can be chained
        }

        public ReportContent append(final ReportContent thatSegment) {
            fSegments.addAll(thatSegment.fSegments);
            fStyles.addAll(thatSegment.fStyles);
            return this;
        }
    }
    
    /**
     * One label instance is reused for every tree cell. Each call reconfigures its icon, text,
     * enabled state and colours before returning it.
     */
    private static class ValidationTreeCellRenderer extends MJLabel implements TreeCellRenderer {
        // Keys for UIManager providing colours of tree cell renderer components.
        private static final String SELECTION_FG = "Tree.selectionForeground";
        private static final String SELECTION_BG = "Tree.selectionBackground";
        private static final String NONSELECTION_FG = "Tree.textForeground";
        private static final String NONSELECTION_BG = "Tree.textBackground";

        // Icon to display for root of tree.
        private static final Icon ROOT_ICON = ReportIcon.CONTENTS.getIcon();

        // Rows that currently show icons that animate.
        private final HashMap<Integer, Icon> fAnimatedTreeRows = new HashMap<Integer, Icon>();
        // Current icons to display for each stage status.
        private final HashMap<ValidationStatus,ImageIcon> fIconByStatus = new HashMap<ValidationStatus,ImageIcon>();
        // Keep a reference to the tree so rows can be repainted when icons animate.
        private JTree fTree;

        private ValidationTreeCellRenderer(final JTree tree) {
            setOpaque(true);
            fTree = tree;
            // Create icons for each stage in each state.
            for (ValidationStatus status : ValidationStatus.values()) {
                final ImageIcon icon = ValidationStatusComponent.getConfiguiIcon(status).getIcon();
                fIconByStatus.put(status, icon);
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Set icon for status " + status);

                // Observe the icon so that when animated rows can be updated.
                if (ValidationStatusComponent.isIconAnimated(status)) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting observer...");
                    // Setting an observer on the ImageIcon sends its frame updates to
                    // AnimationObserver, which repaints only the affected rows.
                    icon.setImageObserver(new AnimationObserver(icon));
                }
            }
        }

        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value,
                                                      final boolean selected, final boolean expanded,
                                                      final boolean leaf, final int row, final boolean hasFocus)
        {
            assert tree == fTree : "Cannot be used to render a different JTree.";
            Icon icon = null;
            String text = "";
            boolean enabled = false;

            if (value instanceof ReportRoot) {
                icon = ROOT_ICON;
                text = value.toString();
                enabled = true; // always
            } else if (value instanceof ReportRoot.StageNode) {
                final ValidationStatus status = ((ReportRoot.StageNode) value).getStatus();
                icon = fIconByStatus.get(status);
                text = value.toString();
                // Stages with status NOT_RUN are drawn disabled. The root is always enabled.
                enabled = (status != ValidationStatus.NOT_RUN);

                if (ValidationStatusComponent.isIconAnimated(status)) {
                    // The row is remembered with the exact icon instance it shows, so
                    // repaintAnimatedTreeRows can match on identity.
                    fAnimatedTreeRows.put(row, icon);
                } else {
                    fAnimatedTreeRows.remove(row);
                }
            }

            setIcon(icon);
            setText(text);
            setEnabled(enabled);

            // Colours are read from UIManager on each call, because the label is opaque and paints
            // its own background.
            setBackground(UIManager.getColor(selected ? SELECTION_BG : NONSELECTION_BG));
            setForeground(UIManager.getColor(selected ? SELECTION_FG : NONSELECTION_FG));

            return this;
        }

        //Repaints the tree rows that show the specific icon.
        private void repaintAnimatedTreeRows(final ImageIcon icon) {
            assert fTree != null : "Cannot repaint rows if Tree is null.";
            assert EventQueue.isDispatchThread() : "Must be called in dispatch thread.";

            //Repaints nodes whose icons are the same.
            for (int row : fAnimatedTreeRows.keySet()) {
                // Identity comparison: only rows recorded with this very icon instance are
                // repainted.
                if (icon == fAnimatedTreeRows.get(row)) {
                    final Rectangle bounds = fTree.getRowBounds(row);
                    // getRowBounds returns null for a row the tree cannot lay out, such as one
                    // past the current row count. Such rows are skipped.
                    if (bounds != null) {
                        fTree.repaint(bounds);
                    }
                }
            }
        }

        // Needed when using animated icons in the tree: the icon's image observer
        // repaints the tree rows that show the icon whenever a new frame arrives.
        private class AnimationObserver implements ImageObserver {
            private final ImageIcon fIcon;

            private AnimationObserver(ImageIcon icon) {
                fIcon = icon;
            }

            @Override
            public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
                // Once a frame or the whole image is available, repaint any tree rows that might use it.
                if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
                    final Runnable updater = new Runnable() {
                        @Override
                        public void run() {
                            // Repaint all rows that use this icon.
                            repaintAnimatedTreeRows(fIcon);
                        }
                    };
                    // Image updates may arrive on an image-loading thread, while tree access
                    // belongs on the event dispatch thread.
                    if (!EventQueue.isDispatchThread()) {
                        // Tree access must happen on the dispatch thread.
                        EventQueue.invokeLater(updater);
                    } else {
                        updater.run();
                    }
                }
                // Keep receiving updates until the image is complete or aborted.
                return (flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
            }
        }
    }
}
