/*
 * Shows a configuration's workflow steps as a Swing tree, runs or resets them from a context menu,
 * and animates their progress. The constructor wires a WorkflowTreeModel into the inner Tree, a
 * Renderer that draws each step's result or a busy animation, and listeners on the tree and the
 * WorkflowModel. Running goes through the supplied converter, which turns a step into a
 * DeploymentProcess; group and run-to runs chain processes one after another through each
 * process's finished callback. Model changes drive a repaint timer while a process exists and
 * rebuild the tree only when a checksum of its node labels changes. The inner Tree also collapses
 * to a thin side tab with a timed animation.
 */
package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.TreeUtils;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.zip.CRC32;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public final class WorkflowTree {
    private final MJTree fTree;
    private final Configuration fConfiguration;
    private final WorkflowModel fModel;
    private final BusyAffordance fBusyAffordance;
    private final JPopupMenu fContextMenu;
    private final MJAbstractAction fResetStepAction;
    private final MJAbstractAction fRunToStepAction;
    private final MJAbstractAction fRunAction;
    private final MJAbstractAction fHelpAction;
    /**
     * Turns a step into the process that runs it; a null result means nothing is started for that
     * step.
     */
    final Converter<WorkflowStep, DeploymentProcess> fRunner;
    /**
     * Passed to the model's reset and iterator methods so the steps they reset can be handled by
     * the caller.
     */
    private final ParameterRunnable<WorkflowStep> fResetter;
    private final Runnable fResizeHandler;
    /**
     * Repaints the tree every 100 ms while the model reports a current process, so the busy icon
     * animates; null otherwise.
     */
    private Timer fRefreshTimer;
    /**
     * While true, each step of a chained run is selected as it starts; a user selection, expansion
     * or collapse turns it off.
     */
    boolean fWalkThroughStepsWhileRunning;
    /**
     * Set only around selectStep calls made by a chained run, so that selection is not treated as
     * a user choice.
     */
    boolean fAutoSelection;
    /**
     * Row under the pointer when the context menu opened; the menu actions read their step from
     * it.
     */
    private int fContextMenuRow;
    private TreeSelectionListener fTreeSelectionListener;
    private MouseAdapter fMouseAdapter;
    private ChangeListener fModelChangeListener;
    /**
     * CRC of all node labels at the last rebuild, compared on each model change.
     */
    private long fLastChecksum;

    public WorkflowTree(final Configuration configuration, WorkflowModel model,
                        final ParameterRunnable<WorkflowStep> stepSelector,
                        final Converter<WorkflowStep, DeploymentProcess> runner,
                        final ParameterRunnable<WorkflowStep> resetter,
                        final Runnable resizeHandler) {

        fConfiguration = configuration;
        fModel = model;
        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16);
        fBusyAffordance.getComponent().setSize(16, 16);
        fRunner = runner;
        fResetter = resetter;
        fResizeHandler = resizeHandler;

        final WorkflowTreeModel treeModel = new WorkflowTreeModel(configuration, fModel);
        final TreeModel dataModel = treeModel;

        fTree = new Tree(dataModel);
        fTree.setName(getClass().getSimpleName());
        // Root handles are only useful when some top-level step has sub-steps.
        fTree.setShowsRootHandles(isHierarchical());
        fTree.setCellRenderer(new Renderer());
        // Needs fTree to exist, since the checksum walks the tree's model.
        fLastChecksum = createChecksum();

        fTreeSelectionListener = new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                // Selections made by the user stop a running chain from moving the selection
                // further.
                if (!fAutoSelection)
                    fWalkThroughStepsWhileRunning = false;
                if (fTree.getSelectionPath() != null) {
                    final WorkflowStep selectedStep = (WorkflowStep)fTree.getSelectionPath().getLastPathComponent();
                    // The run action's icon tells a single leaf step apart from a step that runs a
                    // group.
                    if (selectedStep.getSubSteps().isEmpty()) {
                        fRunAction.putValue(AbstractAction.SMALL_ICON, WorkflowDialog.RUN_STEP_ICON);
                    } else {
                        fRunAction.putValue(AbstractAction.SMALL_ICON, WorkflowDialog.RUN_MULTI_STEP_ICON);
                    }
                    stepSelector.run(selectedStep);
                }
            }
        };
        fTree.addTreeSelectionListener(fTreeSelectionListener);

        fTree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                fWalkThroughStepsWhileRunning = false;
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                fWalkThroughStepsWhileRunning = false;
            }
        });

        fContextMenu = new JPopupMenu();
        fRunAction = new MJAbstractAction(BuiltInResources.getString("context.run"), CommonIcon.DOWN.getIcon()) {
            public void actionPerformed(ActionEvent e) {
                final WorkflowStep step = getContextMenuStep();
                if (step != null)
                    run(step, false);
            }
        };
        fRunAction.setComponentName("context.run");

        fContextMenu.add(fRunAction);
        fRunToStepAction = new MJAbstractAction(BuiltInResources.getString("context.runToStep"), CommonIcon.REDO.getIcon()) {
            public void actionPerformed(ActionEvent e) {
                final WorkflowStep step = getContextMenuStep();
                if (step != null)
                    run(step, true);
            }
        };
        fRunToStepAction.setComponentName("context.runToStep");
        fContextMenu.add(fRunToStepAction);
        fContextMenu.addSeparator();

        fResetStepAction = new MJAbstractAction(BuiltInResources.getString("context.resetStep"), CommonIcon.REFRESH.getIcon()) {
            public void actionPerformed(ActionEvent actionEvent) {
                final WorkflowStep step = getContextMenuStep();
                if (step != null)
                    reset(step);
            }
        };
        fResetStepAction.setComponentName("context.resetStep");

        fContextMenu.add(fResetStepAction);
        fContextMenu.addSeparator();

        fHelpAction = new MJAbstractAction(BuiltInResources.getString("context.help"), CommonIcon.HELP.getIcon()) {
            public void actionPerformed(ActionEvent e) {
                final WorkflowStep step = getContextMenuStep();
                // The help map path comes from the configuration's target and is resolved by the
                // plugin manager before lookup by the step's help key.
                final String helpmap = PluginManager.resolveHelpMapPath(fConfiguration.getTarget().getHelpMapPath());
                final String helpKey = step.getHelpKey();

                MLHelpServices.cshDisplayTopic(
                    fTree.getParent(),
                    helpmap,
                    helpKey);
            }
        };
        fHelpAction.setComponentName("context.help");

        fContextMenu.add(fHelpAction);

        fMouseAdapter = new MouseAdapter() {
            // Popup triggers are checked on both press and release because Swing platforms report
            // the trigger on different events.
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                handlePopUp(e);
            }

            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                handlePopUp(e);
            }

            private void handlePopUp(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // Rows outside any node give -1, in which case no menu is shown.
                    fContextMenuRow = fTree.getRowForLocation(e.getX(), e.getY());
                    if (fContextMenuRow > -1) {
                        final WorkflowStep step = getContextMenuStep();
                        fResetStepAction.setEnabled(fModel.isResettable(step));
                        fRunAction.setEnabled(fModel.isRunnable(step));
                        // Run-to-step is offered only when no process is currently running.
                        fRunToStepAction.setEnabled(fModel.getCurrentProcess() == null);
                        // Selecting the row makes the context menu's step also the shown step.
                        fTree.setSelectionRow(fContextMenuRow);
                        // getSubElements lists only menu items, not separators, so the last two
                        // entries are the reset and help items. Reset is always shown; help is shown
                        // only when the step has a help key.
                        fContextMenu.getSubElements()[fContextMenu.getSubElements().length-2].getComponent().setVisible(true);
                        fContextMenu.getSubElements()[fContextMenu.getSubElements().length-1].getComponent().setVisible(step.getHelpKey() != null);
                        fContextMenu.show(fTree, e.getX(), e.getY());
                    }
                }
            }
        };
        fTree.addMouseListener(fMouseAdapter);

        fTree.setRootVisible(false);
        // Expand all so every step is visible and select the first row so a step is shown at
        // start.
        TreeUtils.expandAllNodes(fTree);
        if (fTree.getRowCount() > 0)
            fTree.setSelectionRow(0);

        fModelChangeListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // Start the refresh timer and busy animation when a process appears, and stop both
                // when it ends; the null checks keep only one timer alive.
                if (fModel.getCurrentProcess() == null && fRefreshTimer != null) {
                    fRefreshTimer.stop();
                    fRefreshTimer = null;
                    fBusyAffordance.stop();
                }  else if (fModel.getCurrentProcess() != null && fRefreshTimer == null) {
                    fRefreshTimer = new Timer(100, new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            fTree.revalidate();
                            fTree.repaint();
                        }
                    });
                    fRefreshTimer.setRepeats(true);
                    fRefreshTimer.start();
                    fBusyAffordance.start();
                }

                // updateUI and re-expansion run only when a label or the shape of the tree
                // changed, so plain status changes just repaint.
                final long newChecksum = createChecksum();
                if (newChecksum != fLastChecksum) {
                    fTree.updateUI();
                    TreeUtils.expandAllNodes(fTree);
                    fLastChecksum = newChecksum;
                }

                fTree.revalidate();
                fTree.repaint();
            }
        };
        fModel.addChangeListener(fModelChangeListener);
    }

    @SuppressWarnings("unchecked")
    private boolean isHierarchical() {
        // Only top-level steps are checked; one with any sub-steps makes the tree hierarchical.
        for (final WorkflowStep step : (List<WorkflowStep>) (List) fConfiguration.getTarget().getWorkflow().getSteps()) {
            if (!step.getSubSteps().isEmpty())
                return true;
        }
        return false;
    }

    /**
     * Depth-first CRC32 over every node's toString, starting at the root, so a changed label,
     * added or removed node, or reordering gives a different value in nearly all cases.
     */
    private long createChecksum() {
        final CRC32 checksum = new CRC32();
        addToChecksum(checksum, fTree.getModel().getRoot());
        return checksum.getValue();
    }

    private void addToChecksum(final CRC32 checksum, final Object node) {
        // The bytes use the platform default charset; the value is only compared with earlier
        // values from the same run.
        checksum.update(node.toString().getBytes());
        final int nChildren = fTree.getModel().getChildCount(node);
        for (int i=0; i<nChildren; i++)
            addToChecksum(checksum, fTree.getModel().getChild(node, i));
    }

    public JComponent getComponent() {
        return fTree;
    }

    public void repaint() {
        getComponent().repaint();
    }

    /**
     * Undoes the listeners, renderer and timers set up by the constructor; the expansion listener
     * and the Tree's own listeners stay attached.
     */
    public void dispose() {
        fTree.removeTreeSelectionListener(fTreeSelectionListener);
        fModel.removeChangeListener(fModelChangeListener);
        fTree.removeMouseListener(fMouseAdapter);
        fTree.setCellRenderer(null);
        fBusyAffordance.stop();
        if (fRefreshTimer != null) {
            fRefreshTimer.stop();
            fRefreshTimer = null;
        }
    }

    /**
     * Run-to, group or non-leaf steps go through a chained walk over the model's iterator; a
     * single runnable leaf resets what the model requires and starts one process.
     */
    public void run(final WorkflowStep step, final boolean runToStep) {
        // A step that is not itself runnable, or has children, is run as a group even when
        // runToStep is false.
        if (runToStep || !step.isRunnable() || !step.isLeaf()) {
            fWalkThroughStepsWhileRunning = true;
            final Iterator<WorkflowStep> iterator = runToStep ? fModel.getRunToIterator(step, fResetter) : fModel.getRunGroupIterator(step, fResetter);
            // One-element array so the anonymous Runnable can refer to itself when scheduling the
            // next step.
            final Runnable[] walker = new Runnable[1];
            walker[0] = new Runnable() {
                public void run() {
                    // Each call takes the next step; an exhausted iterator ends the chain and
                    // clears the walk-through flag.
                    WorkflowStep step = null;
                    if (iterator.hasNext())
                        step = iterator.next();
                    if (step == null) {
                        fWalkThroughStepsWhileRunning = false;
                        return;
                    }

                    // fAutoSelection is raised around the selection so the selection listener does
                    // not clear fWalkThroughStepsWhileRunning.
                    if (fWalkThroughStepsWhileRunning) {
                        fAutoSelection = true;
                        selectStep(step);
                        fAutoSelection = false;
                    }

                    // If the converter returns null no monitor is attached, so the chain stops at
                    // this step.
                    final DeploymentProcess process = fRunner.convert(step);
                    if (process != null) {
                        process.addMonitor(new DeploymentProcessMonitor() {
                            public void subProcessStarted(SubProcessType subProcessType) {}
                            public void commandStarted(String command) {}
                            public void commandOutput(String output) {}
                            public void commandError(String error) {}
                            public void failed() {}
                            public void canceled() {}

                            // Only a finished process advances the chain; failed and canceled
                            // leave it stopped. The next step is started on the event dispatch
                            // thread.
                            public void finished() {
                                MJUtilities.runOnEventDispatchThread(walker[0]);
                            }
                        });
                        process.start();
                    }
                }
            };
            // Starts the first step immediately; later steps start from the finished callbacks.
            walker[0].run();
        } else {
            fModel.resetBeforeRun(step, fResetter);
            final DeploymentProcess process = fRunner.convert(step);
            if (process != null)
                process.start();
        }
    }

    /**
     * Draws each step with its result icon, the default step icon when there is no result, a busy
     * animation for the running step, or a disabled icon.
     */
    private class Renderer extends DefaultTreeCellRenderer {
        /**
         * One 16x16 buffer is reused for every busy frame, matching the busy affordance size set
         * in the constructor.
         */
        private final BufferedImage iBusyImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

        public Component getTreeCellRendererComponent(final JTree tree,
                                                      final Object value,
                                                      final boolean sel,
                                                      final boolean expanded,
                                                      final boolean leaf,
                                                      final int row,
                                                      final boolean hasFocus) {
            // Non-step values such as the hidden root get the default rendering.
            if (!(value instanceof WorkflowStep))
                return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            final WorkflowStep step = (WorkflowStep)value;
            final boolean enabled = fModel.isEnabled(step);
            final Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            final WorkflowStepResult result = fModel.getResult(step);
            if (result != null) {
                setIcon(result.getIcon());
            } else {
                setIcon(ProjectIcon.WORKFLOW_STEP.getIcon());
            }

            // The running step's icon is rebuilt on each paint; the refresh timer's repaints make
            // the affordance animate.
            if (fModel.getRunningStep() != null && step.equals(fModel.getRunningStep())) {
                final Graphics2D g = (Graphics2D) iBusyImage.getGraphics();
                // Filling with the tree background first erases the previous frame before the
                // affordance paints over it.
                g.setColor(fTree.getBackground());
                g.fillRect(0, 0, 16, 16);
                fBusyAffordance.paintAffordance(g);
                g.dispose();
                setIcon(new ImageIcon(iBusyImage));
            } else if (!enabled) {
                // Disabled steps show the label's disabled form of the icon chosen above.
                setIcon(getDisabledIcon());
            }

            return c;
        }
    }

    private WorkflowStep getContextMenuStep() {
        // Returns null when the stored row no longer maps to a path, for example after the tree
        // has changed.
        final TreePath contextTreePath = fTree.getPathForRow(fContextMenuRow);
        return contextTreePath != null ? (WorkflowStep) contextTreePath.getLastPathComponent() : null;
    }

    public void reset(final WorkflowStep step) {
        reset(step, false);
    }

    /**
     * With disableResetter true the model gets null instead of the resetter.
     */
    public void reset(final WorkflowStep step, final boolean disableResetter) {
        fModel.reset(step, disableResetter ? null : fResetter);
    }

    /**
     * Builds the full tree path by walking parents up to a step with no parent, then prepends the
     * model root.
     */
    public void selectStep(WorkflowStep step) {
        final Stack<WorkflowStep> stack = new Stack<WorkflowStep>();
        while (step != null) {
            stack.push(step);
            step = step.getParent();
        }
        // Example: step C with parent B and top-level parent A pushes C, B, A; popping gives the
        // path [root, A, B, C].
        final Object[] path = new Object[1 + stack.size()];
        path[0] = fTree.getModel().getRoot();
        for (int i=1; i<path.length; i++)
            path[i] = stack.pop();
        fTree.setSelectionPath(new TreePath(path));
    }

    /**
     * MJTree that can shrink to a narrow tab at its right edge; fCollapseRatio runs from 0 (fully
     * shown) to 1 (collapsed), and both timers drive repaints.
     */
    private class Tree extends MJTree {
        private boolean fHover;
        private double fCollapseRatio;
        private Timer fHoverTimer;
        private Timer fCollapseTimer;

        /**
         * Size of the rounded tab drawn on the right edge and used for hit testing.
         */
        private final int fExpanderHeight = 28;
        private final int fExpanderWidth = 8;

        Tree(final TreeModel treeModel) {
            super(treeModel);
            // Hovering the tab highlights it; the hover timer then clears the highlight once the
            // pointer leaves.
            addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent event) {
                    if (isOverExpander(event.getPoint())) {
                        fHover = true;
                        revalidate();
                        repaint();
                        startHoverTimer();
                    }
                }
            });
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    if (event.getClickCount() == 1 && isOverExpander(event.getPoint())) {
                        // When fully collapsed a single click expands; otherwise a click on the
                        // tab collapses, including while partly animated.
                        if (fCollapseRatio == 1.0)
                            expand();
                        else
                            collapse();
                    }
                }

            });
        }

        /**
         * Ignored while an animation runs. The ratio jumps to 0.1 and each 10 ms tick adds a step
         * that grows by 1.3 times: 0.165, 0.2495, 0.359, 0.502, 0.688, 0.929, then clamped to 1.0
         * on the seventh tick.
         */
        private void collapse() {
            if (fCollapseTimer == null) {
                fCollapseRatio = 0.1;
                fCollapseTimer = new Timer(10, new ActionListener() {
                    double increment = 0.05;
                    public void actionPerformed(ActionEvent actionEvent) {
                        increment *= 1.3;
                        fCollapseRatio += increment;
                        if (fCollapseRatio >= 1.0) {
                            fCollapseRatio = 1.0;
                            fCollapseTimer.stop();
                            fCollapseTimer = null;
                        }
                        revalidate();
                        repaint();
                        // The resize handler lets the containing layout follow the new preferred
                        // width on each tick.
                        fResizeHandler.run();
                    }
                });
                fCollapseTimer.setRepeats(true);
                fCollapseTimer.start();
            }
        }

        /**
         * Mirrors collapse from the current ratio down: from 1.0 the ticks give 0.935, 0.851,
         * 0.741, 0.598, 0.412, 0.171, then clamped to 0.
         */
        private void expand() {
            if (fCollapseTimer == null) {
                fCollapseTimer = new Timer(10, new ActionListener() {
                    double increment = 0.05;
                    public void actionPerformed(ActionEvent actionEvent) {
                        increment *= 1.3;
                        fCollapseRatio -= increment;
                        if (fCollapseRatio <= 0) {
                            fCollapseRatio = 0;
                            fCollapseTimer.stop();
                            fCollapseTimer = null;
                        }
                        revalidate();
                        repaint();
                        fResizeHandler.run();
                    }
                });
                fCollapseTimer.setRepeats(true);
                fCollapseTimer.start();
            }
        }

        /**
         * Fully collapsed, the whole component is the hit area; otherwise it is the tab plus a
         * one-pixel margin. Example: a 200x300 tree tests x 191 to 201 and y 135 to 165.
         */
        private boolean isOverExpander(final Point point) {
            if (fCollapseRatio == 1.0) {
                return new Rectangle2D.Double(0, 0, getWidth(), getHeight()).contains(point);
            }
            return new Rectangle2D.Double(getWidth() - fExpanderWidth - 1, getHeight()/2 - fExpanderHeight/2 - 1, fExpanderWidth + 2, fExpanderHeight + 2).contains(point);
        }

        public void stopHoverTimer() {
            if (fHoverTimer != null) {
                fHoverTimer.stop();
                fHoverTimer = null;
            }
        }

        /**
         * Polls the pointer every 10 ms instead of waiting for mouse exit events; hover ends when
         * the pointer leaves the tab or no pointer info is available.
         */
        private void startHoverTimer() {
            if (fHoverTimer == null) {
                fHoverTimer = new Timer(10, new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        final PointerInfo info = MouseInfo.getPointerInfo();
                        if (info != null) {
                            final Point location = info.getLocation();
                            SwingUtilities.convertPointFromScreen(location, Tree.this);
                            if (isOverExpander(location))
                                return;
                        }
                        fHover = false;
                        stopHoverTimer();
                        revalidate();
                        repaint();
                    }
                });
                fHoverTimer.setRepeats(true);
                fHoverTimer.start();
            }
        }

        /**
         * Narrows the width in proportion to the ratio down to the tab plus two pixels. Example:
         * width 200 gives baseSize 190, so ratio 0.5 yields 105 and ratio 1 yields 10.
         */
        @Override
        public Dimension getPreferredSize() {
            final Dimension d = super.getPreferredSize();
            if (fCollapseRatio == 0)
                return d;
            final int width = (int)d.getWidth();
            final int baseSize = width - fExpanderWidth - 2;
            final int finalSize = (int)(width - baseSize * fCollapseRatio);
            return new Dimension(finalSize, (int)d.getHeight());
        }

        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Collapsed and hovered paints a white strip; any partial or full collapse paints a
            // plain control-colored area instead of the tree; otherwise the tree paints normally.
            if (fCollapseRatio == 1.0 && fHover) {
                g2.setColor(Color.WHITE);
                g2.fillRect(0, 0, getWidth(), getHeight());
            } else if (fCollapseRatio > 0) {
                g2.setColor(UIManager.getColor("control"));
                g2.fillRect(0, 0, getWidth(), getHeight());
            } else {
                super.paintComponent(g);
            }

            final int arrowSize = 16;

            if (fCollapseRatio != 1.0) {
                // The tab extends ten pixels past the right edge so only its left rounded corners
                // are seen.
                final RoundRectangle2D.Double expander = new RoundRectangle2D.Double(
                        getWidth() - fExpanderWidth, getHeight()/2 - fExpanderHeight/2,
                        fExpanderWidth + 10, fExpanderHeight, 10, 10);
                if (fHover) {
                    g2.setColor(new Color(255, 255, 255));
                } else {
                    g2.setColor(UIManager.getColor("control"));
                }
                g2.fill(expander);
                g2.setColor(new Color(130, 135, 144));
                g2.draw(expander);
            }

            g2.setColor(new Color(30, 30, 30));
            // Two lines meeting at mid-height form the arrow: when collapsed it sits at the left
            // and points right, otherwise it sits at the right edge and points left.
            if (fCollapseRatio == 1.0) {
                g2.draw(new Line2D.Double(3,                    getHeight()/2 - arrowSize/2 + 4, fExpanderWidth - 2, getHeight()/2));
                g2.draw(new Line2D.Double(3,                    getHeight()/2 + arrowSize/2 - 4, fExpanderWidth - 2, getHeight()/2));
            } else {
                g2.draw(new Line2D.Double(getWidth() - 2,                       getHeight()/2 - arrowSize/2 + 4, getWidth() - fExpanderWidth + 2, getHeight()/2));
                g2.draw(new Line2D.Double(getWidth() - 2,                       getHeight()/2 + arrowSize/2 - 4, getWidth() - fExpanderWidth + 2, getHeight()/2));
            }
            g2.dispose();
        }
    }

}
