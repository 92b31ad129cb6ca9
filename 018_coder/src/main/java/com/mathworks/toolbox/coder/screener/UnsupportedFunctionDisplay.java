/*
 * Builds the unsupported-function part of the screener report from a ScreenerReportModel's two
 * maps: calling files to counts, and function names to counts. Two radio buttons pick which map
 * fills a scrolling FunctionList, and switchView rebuilds that list from the model each time.
 * Clicking a FunctionNode marks it active, and FunctionList clears the others. InfoBox then gets
 * one row per invocation pair: file widget, arrow, function name and count. When either map has
 * exactly one entry, only InfoBox is shown, already filled. The outer panel has no layout manager;
 * its doLayout override places every child by hand.
 */
package com.mathworks.toolbox.coder.screener;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The component that displays unsupported function
 * information in the screener report tool.
 */

public final class UnsupportedFunctionDisplay {
    
    /*---- Member variables ------------------------------------------------*/
    
    private final MJPanel fComponent;
    /**
     * Read by switchView and by InfoBox.showFunctionDetails; nothing here changes it.
     */
    private final ScreenerReportModel fModel;
    private final FunctionList fFunctionList;
    private final InfoBox fInfoBox;
    
    /**
     * The caller button starts selected. FunctionNode and InfoBox both read the selection state of
     * these buttons to decide whether to build rows by file or by function name.
     */
    private final MJRadioButton fViewByCaller;
    private final MJRadioButton fViewByCallee;
    
    /**
     * Fixed at construction: true when the model has exactly one called function or exactly one
     * calling file. In that case the radio buttons and list are never added, and InfoBox fills the
     * whole panel.
     */
    private final boolean fSimpleView;
    
    /**
     * Number of list rows shown before scrolling. Both the outer preferred height and
     * FunctionList's viewport height are based on it.
     */
    private static final int VIEWABLE_FUNCTION_COUNT = 7;
    
    
    /*---- Constructor -----------------------------------------------------*/
    
    public UnsupportedFunctionDisplay(ScreenerReportModel model) {
        fModel = model;
        fFunctionList = new FunctionList();
        fSimpleView = fModel.getFunctionsByImpact().size() == 1 ||
                      fModel.getFunctionInvokersByImpact().size() == 1;
        
        // The scroller and its viewport are made borderless and transparent so the panel behind
        // shows through the list.
        final MJScrollPane scroller = new MJScrollPane(fFunctionList);
        scroller.setBorder(null);
        scroller.getViewport().setBorder(null);
        scroller.setOpaque(false);
        scroller.getViewport().setOpaque(false);
        
        // Columns hold the label, the caller button and the callee button, each followed by a 3dlu
        // gap, on a single row.
        final MJPanel radioButtons = new MJPanel(
            new FormLayout("fill:d, 3dlu, fill:d, 3dlu, fill:d, 3dlu", "fill:d"));
        radioButtons.setOpaque(false);
        final CellConstraints constraints = new CellConstraints();
        radioButtons.add(
            new MJLabel(CoderResources.getString("screener.unsupportedFunction.viewBy")),
            constraints.xy(1, 1));
        
        fViewByCaller = new MJRadioButton(CoderResources.getString("screener.unsupportedFunction.byCaller"), true);
        fViewByCallee = new MJRadioButton(CoderResources.getString("screener.unsupportedFunction.byCallee"));
        // We're not actually turning the radio button buttons opaque.  Rather, we're turning off
        // the inherited opaqueness here which makes the panel show through, thereby giving
        // the appearance of opaqueness
        if (!PlatformInfo.isMacintosh()) {
            fViewByCaller.setOpaque(false);
            fViewByCallee.setOpaque(false);
        }
        // The group makes the buttons exclusive. A change fires an item event on the newly
        // selected button and on the deselected one, so switchView runs for each and rebuilds from
        // the same state.
        final ButtonGroup group = new ButtonGroup();
        group.add(fViewByCaller);
        group.add(fViewByCallee);
        radioButtons.add(fViewByCaller, constraints.xy(3, 1));
        radioButtons.add(fViewByCallee, constraints.xy(5, 1));
        
        final ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                switchView();
            }
        };
        fViewByCaller.addItemListener(itemListener);
        fViewByCallee.addItemListener(itemListener);
        
        // Its layout is set to null below, so super.doLayout has nothing to place and the override
        // positions all children.
        fComponent = new MJPanel() {
            @Override
            public Dimension getPreferredSize() {
                final Dimension preferred = super.getPreferredSize();
                // Size the function list pane to fit exactly
                // VIEWABLE_FUNCTION_COUNT with a scroll bar if necessary
                if (fFunctionList.getCount() < VIEWABLE_FUNCTION_COUNT) {
                    // Pads the height by 24 pixels per missing row. For example, 3 entries add (7
                    // - 3) * 24 = 96 pixels, so the list area keeps the height of seven rows.
                    preferred.height += (VIEWABLE_FUNCTION_COUNT - fFunctionList.getCount()) * 24;
                }
                return preferred;
            }
            
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                
                // Draws a light gray divider one pixel right of the scroller, inside the 3 pixel
                // gap left before the info box, from the scroller's top to the bottom.
                if (!fSimpleView) {
                    final Graphics2D g2 = (Graphics2D)g.create();
                    g2.setColor(new Color(210, 210, 210));
                    g2.drawLine(scroller.getWidth() + 1, scroller.getY(),
                        scroller.getWidth() + 1, getHeight());
                    g2.dispose();
                }
            }
            
            @Override
            public void doLayout() {
                super.doLayout();
                
                final Dimension radioPane = radioButtons.getPreferredSize();
                final Dimension scrollPane = scroller.getPreferredSize();
                
                // Adds 12 pixels for a showing vertical scroll bar, then enforces a 100 pixel
                // minimum. A preferred width of 80 with no bar becomes 100.
                if (scroller.getVerticalScrollBar().isShowing()) {
                    scrollPane.width += 12;              
                }
                
                scrollPane.width = Math.max(100, scrollPane.width);
                
                if (fSimpleView) {
                    fInfoBox.setBounds(0, 0, getWidth(), getHeight());
                } else {
                    // The radio row is centered at y = 3. The scroller starts 6 pixels below the
                    // radio row's height and fills the rest of the height. The info box takes the
                    // remaining width, 3 pixels to the right of the scroller, at the same top and
                    // height.
                    radioButtons.setBounds(getWidth() / 2 - radioPane.width / 2,
                        3, radioPane.width, radioPane.height);
                    
                    scroller.setBounds(0, radioPane.height + 6, scrollPane.width,
                        getHeight() - radioPane.height - 6);
                    
                    fInfoBox.setBounds(scroller.getX() + scroller.getWidth() + 3, scroller.getY(),
                        getWidth() - (scroller.getX() + scroller.getWidth() + 3), scroller.getHeight());
                }
            }
        };
        fComponent.setLayout(null);
        fComponent.setOpaque(false);
        // Created after fComponent, but the overrides above only read it when layout and painting
        // happen later, by which time it is set.
        fInfoBox = new InfoBox();
        if (!fSimpleView) {
            fComponent.add(radioButtons);
            fComponent.add(scroller);
        }
        fComponent.add(fInfoBox);
        // Fills the list and, in simple view, the info box for the first time. The item listeners
        // are already attached at this point.
        switchView();
    }
    
    
    /*---- Public methods --------------------------------------------------*/
    
    public JComponent getComponent() {
        return fComponent;
    }
    
    
    /*---- Private methods -------------------------------------------------*/
    
    private void switchView() {
        // Both parts are cleared first, so each call rebuilds everything from the model rather
        // than adding to what is shown.
        fFunctionList.reset();
        fInfoBox.reset();
        
        final Map<File, Integer> callers = fModel.getFunctionInvokersByImpact();
        final Map<String, Integer> callees = fModel.getFunctionsByImpact();
        
        // Simple view with one caller is checked first. That file is shown with its file-system
        // icon, and because the caller button is selected, InfoBox lists the functions that file
        // calls.
        if (fSimpleView && callers.size() == 1) {
            final File file = callers.keySet().iterator().next();
            final Icon icon = UiFileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(),
                            new FileLocation(file), ExplorerExtensionRegistry.getInstance());
            fInfoBox.showFunctionDetails(file, icon, file.getName());
        } else if (fSimpleView && callees.size() == 1) {
            final String funcName = callees.keySet().iterator().next();
            // showFunctionDetails reads this selection to choose the by-function row layout, so
            // the callee button must be selected before the call. Selecting it also fires the item
            // listener.
            fViewByCallee.setSelected(true);
            final Icon icon = ApplicationIcon.MATLAB_14x14.getIcon();
            // The file is null because rows in by-function mode are looked up by the function name
            // alone.
            fInfoBox.showFunctionDetails(null, icon, funcName);
        }
        
        // In callee mode, entries carry no file and use the function name. In caller mode, they
        // carry the file and its name before the dot. The counts are the map values, and rows
        // follow the map's iteration order.
        if (fViewByCallee.isSelected()) {
            for (Map.Entry<String, Integer> entry : fModel.getFunctionsByImpact().entrySet()) {
                fFunctionList.addFunction(null, entry.getKey(), entry.getValue());
            }
        } else {
            for (Map.Entry<File, Integer> entry : fModel.getFunctionInvokersByImpact().entrySet()) {
                fFunctionList.addFunction(entry.getKey(),
                    new FileLocation(entry.getKey()).getNameBeforeDot(), entry.getValue());
            }
        }
    }
    
    
    /*---- Inner classes ---------------------------------------------------*/
    
    /**
     * Display for an individual function entry in
     * the function list panel.
     */
    private class FunctionNode extends MJPanel {
        
        /*---- Member variables --------------------------------------------*/
        
        private boolean fActive;
        /**
         * Set between mouse press and release and painted like an active node. fActive is set by a
         * completed click and cleared only by deactivate.
         */
        private boolean fPressed;
        private final MJLabel fLabel;
        private final MJLabel fInvocationLabel;
        
        
        /*---- Constructor -------------------------------------------------*/
        
        FunctionNode(final FunctionList container,
                     final File file, final String functionName,
                     int invocations) {
            setLayout(new BorderLayout(4, 4));
            // When a file is given, the label shows the full file name, not the name passed in, so
            // the name argument only shows in callee mode.
            this.fLabel = new MJLabel(file != null ? file.getName() : functionName);
            // The icon follows the radio state at creation. switchView recreates every node when
            // the state changes, so icons stay consistent with the mode.
            if (fViewByCallee.isSelected()) {
                this.fLabel.setIcon(ApplicationIcon.MATLAB_14x14.getIcon());
            } else {
                final Icon icon = UiFileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(),
                    new FileLocation(file), ExplorerExtensionRegistry.getInstance());
                this.fLabel.setIcon(icon);
            }
            // The leading space separates the count from the name. The count sits at the east edge
            // and the name at the west edge.
            this.fInvocationLabel = new MJLabel(" " + invocations);
            this.fInvocationLabel.setForeground(new Color(0x444444));
            this.fLabel.setBorder(new EmptyBorder(3, 3, 3, 0));
            this.fInvocationLabel.setBorder(new EmptyBorder(3, 0, 3, 5));
            add(fInvocationLabel, BorderLayout.EAST);
            add(fLabel, BorderLayout.WEST);
            setOpaque(false);
            
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    fPressed = true;
                    revalidate();
                    repaint();
                }
                
                @Override
                public void mouseReleased(MouseEvent event) {
                    fPressed = false;
                    revalidate();
                    repaint();
                    
                    // A release counts as a click only inside this node's bounds, so dragging off
                    // cancels the selection. The pressed look is cleared either way.
                    if (FunctionNode.this.contains(event.getPoint())) {
                        fInfoBox.showFunctionDetails(file,
                            fLabel.getIcon(), functionName);
                        fActive = true;
                        // Tells the list to deactivate every other node, so at most one node stays
                        // highlighted.
                        container.setActive(FunctionNode.this);
                        revalidate();
                        repaint();
                    }
                }
            });
        }
        
        
        /*---- Public methods ----------------------------------------------*/
        
        public void deactivate() {
            fActive = false;
            revalidate();
            repaint();
        }
        
        
        /*---- Overriden methods -------------------------------------------*/
        
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            
            final Graphics2D g2 = (Graphics2D)g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            
            // Inset by one pixel at right and bottom so the 12-pixel-arc outline stroke stays
            // inside the component bounds.
            final RoundRectangle2D.Double outline =
                    new RoundRectangle2D.Double(-0, -0,
                        getWidth() - 1, getHeight() - 1, 12, 12);
            
            g2.setColor(Color.LIGHT_GRAY);
            // A pressed or active node gets white text on a dark gray fill. Otherwise, if the text
            // is still white from an earlier highlight, the colors are restored: the name gets a
            // fresh MJLabel's default foreground and the count gets its gray. Colors are switched
            // during painting, so the state flags alone drive them.
            if (fPressed || fActive) {
                fLabel.setForeground(Color.WHITE);
                fInvocationLabel.setForeground(Color.WHITE);
                g2.setColor(new Color(0x78, 0x78, 0x78));
                g2.fill(outline);
            } else if (fLabel.getForeground().equals(Color.WHITE)) {
                fLabel.setForeground(new MJLabel().getForeground());
                fInvocationLabel.setForeground(new Color(0x444444));
            }
            
            // A node that is neither pressed nor active is filled with the look-and-feel "control"
            // color.
            if (!fPressed && !fActive) {        
                g2.setColor(UIManager.getColor("control"));
                g2.fill(outline);
            }
            
            // Light gray border at rest, dark gray while pressed or active.
            g2.setColor(!fPressed && !fActive
                            ? Color.LIGHT_GRAY
                            : Color.DARK_GRAY);
            g2.draw(outline);
            
            g2.dispose();
        }
    }
    
    /**
     * Display for the list of unsupported functions.
     * It will display as a regular list of functions in the
     * function viewing mode, and as a list of call locations
     * in the file viewing mode.
     */
    private class FunctionList extends MJPanel implements Scrollable {
        
        /*---- Member variables --------------------------------------------*/
        
        private final GridBagConstraints fConstraints;
        /**
         * Holds the same nodes as the children, in insertion order, so setActive can walk them.
         */
        private final List<FunctionNode> fFunctions;
        
        /**
         * Widest node plus 10 pixels, kept as a running maximum. fPreferredHeight is the height of
         * the last node added, taken as the height of every row.
         */
        private int fMaxPreferredWidth;
        private int fPreferredHeight;
        
        
        /*---- Constructor -------------------------------------------------*/
        
        FunctionList() {
            setOpaque(false);
            setLayout(new GridBagLayout());
            fFunctions = new ArrayList<FunctionNode>();
            // One constraints object is shared by all rows. Its gridy grows by one per node,
            // stacking nodes in column 0, and horizontal fill gives them equal widths.
            fConstraints = new GridBagConstraints();
            fConstraints.gridx = 0;
            fConstraints.gridy = 0;
            fConstraints.insets = new Insets(3, 3, 3, 8);
            fConstraints.fill = GridBagConstraints.HORIZONTAL;
        }
        
        
        /*---- Public methods ----------------------------------------------*/
        
        public int getCount() {
            return fFunctions.size();
        }
        
        public void addFunction(File file, String name, int invocationCount) {
            final FunctionNode node = new FunctionNode(this, file, name, invocationCount);
            fFunctions.add(node);
            add(node, fConstraints);
            fMaxPreferredWidth = (int)Math.max(fMaxPreferredWidth, node.getPreferredSize().getWidth() + 10);
            fPreferredHeight = (int)node.getPreferredSize().getHeight();
            fConstraints.gridy++;
            revalidate();
            repaint();
        }
        
        /**
         * Clears the node list, the size totals and the children. The shared constraints keep
         * their gridy; rows left empty by GridBagLayout take no space.
         */
        public void reset() {
            fFunctions.clear();
            fMaxPreferredWidth = 0;
            fPreferredHeight = 0;
            removeAll();
            revalidate();
            repaint();
        }
        
        /**
         * Calls deactivate on each node except the one passed. The passed node sets its own flag
         * before this call.
         */
        public void setActive(FunctionNode active) {
            for (FunctionNode function : fFunctions) {
                if (function != active) {
                    function.deactivate();
                }
            }
        }
                
        
        /*---- Overriden methods -------------------------------------------*/
        
        /**
         * {@inheritDoc}
         */
        public Dimension getPreferredScrollableViewportSize() {
            // Width is the widest node plus 6. Height is the row height plus 6, times at most
            // seven rows. For example, 10 nodes of height 24 and width 110 give 116 by 30 * 7 =
            // 210. With no nodes the height is 0.
            return new Dimension(fMaxPreferredWidth + 6,
                (fPreferredHeight + 6) * Math.min(VIEWABLE_FUNCTION_COUNT, fFunctions.size()));
        }
        
        /**
         * {@inheritDoc}
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation, int direction) {
            // One scroll step is one text line: font ascent plus descent.
            final FontMetrics m = getFontMetrics(getFont());
            return m.getAscent() + m.getDescent();
        }
        
        /**
         * {@inheritDoc}
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect,
                                               int orientation, int direction) {
            // A page step is the visible height less 5 pixels, so a little of the previous page
            // stays in view.
            return visibleRect.height - 5;
        }
        
        /**
         * {@inheritDoc}
         */
        public boolean getScrollableTracksViewportWidth() {
            // Neither dimension tracks the viewport, so the list keeps its preferred size and the
            // scroll pane shows bars when it is larger.
            return false;
        }
        
        /**
         * {@inheritDoc}
         */
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
    
    /**
     * The info box, displayed on the right side
     * of the unsupported function component, and which
     * shows more information based on the selected
     * function in the function list.
     */
    private class InfoBox extends MJPanel {
        
        /**
         * Starts with the blank placeholder message shown.
         */
        InfoBox() {
            setOpaque(false);
            reset();
        }
        
        /**
         * Replaces all content and the layout with a single centered placeholder label;
         * showFunctionDetails later puts its scroller in the center of this BorderLayout.
         */
        public void reset() {
            removeAll();
            setLayout(new BorderLayout());
            MJLabel empty = new MJLabel(CoderResources.getString("screener.moreInfo.blank"));
            empty.setHorizontalAlignment(SwingConstants.CENTER);
            add(empty);
            revalidate();
            repaint();
        }
        
        /**
         * Rows fill columns 1 to 4: file widget, arrow, function label and count. Columns 0 and 5
         * later get fillers that span every row. Any previous content is removed first.
         */
        public void showFunctionDetails(File file, Icon icon, String functionName) {
            removeAll();
            final ScrollableInfoContent content = new ScrollableInfoContent();
            content.setLayout(new GridBagLayout());
            content.setOpaque(false);
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.insets = new Insets(6, 6, 6, 6);
            constraints.anchor = GridBagConstraints.WEST;
            if (fViewByCallee.isSelected()) {
                // By-function mode: one row per file that calls functionName. The row's widget is
                // given the first of that file's invocation lines for the function, and its count
                // comes from the model per file and function.
                for (File caller : fModel.getFunctionInvokersByImpact(functionName)) {
                    // iterator().next() takes the first element, so the model must report at least
                    // one invocation line for each listed caller.
                    final int metadata = fModel.getFileImpact(caller).getInvocationLines(functionName).iterator().next();
                    final ScreenerFileWidget fileWidget = new ScreenerFileWidget(caller, metadata);
                    final MJLabel label = new MJLabel(functionName);
                    label.setIcon(ApplicationIcon.MATLAB_14x14.getIcon());
                    final MJLabel invocationCount = new MJLabel(
                        " " + fModel.getFunctionInvocationCount(caller, functionName));
                    invocationCount.setForeground(new Color(0x444444));
                    content.add(fileWidget.getComponent(), constraints);
                    constraints.gridx++;
                    content.add(new InvocationArrow(), constraints);
                    constraints.gridx++;
                    content.add(label, constraints);
                    constraints.gridx++;
                    // The left inset is zeroed only for the count, which sits against its label.
                    // It is restored to 6 for the next row.
                    constraints.insets.left = 0;
                    content.add(invocationCount, constraints);
                    constraints.insets.left = 6;
                    constraints.gridy++;
                    constraints.gridx = 1;
                }
            } else {
                // By-file mode: one row per function the given file calls, using the map's counts.
                // Each widget shows the file with the icon passed in.
                for (Map.Entry<String, Integer> entry :
                        fModel.getFunctionsByImpact(file).entrySet()) {
                    final int metadata = fModel.getFileImpact(file).getInvocationLines(entry.getKey()).iterator().next();
                    final ScreenerFileWidget callerWidget = new ScreenerFileWidget(file, metadata, icon);
                    final MJLabel label = new MJLabel(entry.getKey());
                    label.setIcon(ApplicationIcon.MATLAB_14x14.getIcon());
                    final MJLabel invocationCount = new MJLabel(" " + entry.getValue());
                    invocationCount.setForeground(new Color(0x444444));
                    content.add(callerWidget.getComponent(), constraints);
                    constraints.gridx++;
                    content.add(new InvocationArrow(), constraints);
                    constraints.gridx++;
                    content.add(label, constraints);
                    constraints.gridx++;
                    constraints.insets.left = 0;
                    content.add(invocationCount, constraints);
                    constraints.insets.left = 6;
                    constraints.gridy++;
                    constraints.gridx = 1;
                }
            }
            final MJPanel eastFiller = new MJPanel();
            eastFiller.setOpaque(false);
            final MJPanel westFiller = new MJPanel();
            westFiller.setOpaque(false);
            constraints.gridx = 0;
            // After the loop, gridy equals the row count. With 3 rows, gridy is 3, and each filler
            // spans rows 0 to 2 from the top.
            constraints.gridheight = constraints.gridy;
            constraints.gridy = 0;
            // Both fillers get weightx 1 and horizontal fill, so they share the spare width
            // equally and keep the rows centered.
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1;
            content.add(eastFiller, constraints);
            constraints.gridx = 5;
            content.add(westFiller, constraints);
            // The grid is wrapped in a transparent, borderless scroll pane placed in the InfoBox's
            // center.
            final MJScrollPane scroller = new MJScrollPane(content);
            scroller.setOpaque(false);
            scroller.setBorder(null);
            scroller.getViewport().setOpaque(false);
            scroller.getViewport().setBorder(null);
            add(scroller, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }
    
    /**
     * Illustration of a function invoked by a file.
     */
    private static class InvocationArrow extends MJPanel {
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Dimension getPreferredSize() {
            // Preferred, minimum and maximum sizes are all 16 by 16, so the grid never stretches
            // or squeezes the arrow.
            return new Dimension(16, 16);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void paintComponent(Graphics g) {
            final Graphics2D g2 = (Graphics2D)g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(0x444444));
            g2.setStroke(new BasicStroke(1.7f));
            
            // Draws a shaft across the vertical middle, then two head strokes from one pixel
            // inside the right edge. At 16 by 16 the tip is at (15, 8), and the strokes end at
            // (10, 3) and (10, 13).
            g2.draw(new Line2D.Double(0, (double)getHeight() / 2,
                getWidth(), (double)getHeight() / 2));
            
            g2.draw(new Line2D.Double((double)getWidth() - 1, (double)getHeight() / 2,
                (double)getWidth() - 6, (double)3));
            
            g2.draw(new Line2D.Double((double)getWidth() - 1, (double)getHeight() / 2,
                (double)getWidth() - 6, (double)getHeight() - 3));
            
            g2.dispose();
        }
    }
    
    /**
     * MJPanel that also implements scrollable.
     */
    private static class ScrollableInfoContent extends MJPanel implements Scrollable {
        
        /**
         * {@inheritDoc}
         */
        public Dimension getPreferredScrollableViewportSize() {
            // Asking for a zero viewport size means the scroll pane requests no space for this
            // content. It takes whatever size the InfoBox's BorderLayout gives.
            return new Dimension(0, 0);
        }
        
        /**
         * {@inheritDoc}
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation, int direction) {
            final FontMetrics m = getFontMetrics(getFont());
            return m.getAscent() + m.getDescent();
        }
        
        /**
         * {@inheritDoc}
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect,
                                               int orientation, int direction) {
            return visibleRect.height - 5;
        }
        
        /**
         * {@inheritDoc}
         */
        public boolean getScrollableTracksViewportWidth() {
            // Tracks the viewport width only when the viewport is wider than the content. The
            // content then stretches so the fillers can center it; when narrower, it keeps its
            // preferred width and scrolls.
            return getParent() instanceof JViewport &&
                   ((JViewport)getParent()).getWidth() > getPreferredSize().width;
        }
        
        /**
         * {@inheritDoc}
         */
        public boolean getScrollableTracksViewportHeight() {
            // Same rule for height: stretch to a taller viewport, otherwise keep the preferred
            // height and scroll vertically.
            return getParent() instanceof JViewport &&
                   ((JViewport)getParent()).getHeight() > getPreferredSize().height;
        }
    }
}
