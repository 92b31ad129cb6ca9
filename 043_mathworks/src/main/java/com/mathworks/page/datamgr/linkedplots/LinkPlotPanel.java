/*
 * Builds a banner panel for a figure that lists the graphics whose data are linked to workspace
 * variables, with an edit hyperlink, a failing-links warning and a button that collapses the list.
 * The public methods initialize, setNoLinkState and showGraphicsNames may be called from any
 * thread; each runs its work on the Swing event thread, directly or through invokeLater. init must
 * have run before the update methods, because they use the components it creates. addLinkPlotPanel
 * stores the figure and wraps this panel in an AnimatedFigureBanner, which open, close and
 * toggleMinimizedState then drive. Clicking either hyperlink starts a worker that runs a MATLAB
 * dialog builder on the MATLAB thread with the stored figure.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.page.datamgr.utils.AnimatedFigureBanner;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Banner panel that shows the linked data sources of a figure's graphics
 */


public class LinkPlotPanel extends MJPanel {
    
    // Banner that hosts this panel in the figure
    public AnimatedFigureBanner fHostPanel;
    
    // Constants
    protected static int LINKED_GRAPHICS = 2;
    /**
     * These values are the status codes read by utSetNoLinkState. 2 shows the legend and the edit
     * link. 1 shows the no-data-source message with its click-here link. 0 shows the message
     * without the link.
     */
    protected static int UNLINKED_GRAPHICS = 1;
    protected static int NO_GRAPHICS = 0;

    // Linked Client Info
    protected MJPanel fClickHerePanel;
    /**
     * Created in init, so any method that touches it needs init to have run first.
     */
    protected TwistOpenList fLegendTwistOpenList;
    protected HyperLinkLabel fEditLabel = new HyperLinkLabel();
    /**
     * init replaces this instance with a label built around its click handler. The handler reads
     * the field at click time, so it acts on the replacement.
     */
    protected HyperLinkLabel fNoDataSourceLbl = new HyperLinkLabel();
    protected MJPanel fLegendPanel;
    /**
     * Records the last status passed to utSetNoLinkState.
     */
    protected int fErrorState;
    
    // Float controls
    protected float fAlignment = 0.0f;
    /**
     * True while the legend panel is hidden; only toggleMinimizedState flips it, together with the
     * button icon and the banner anchor.
     */
    protected boolean fMinimized = false;
    protected MJButton fMinimizeButton;
    protected Timer fAnimationTimer;
    
    // Fields
    protected FigurePeer fFigurePeer;
    /**
     * Written on the event thread by addLinkPlotPanel and read on the MATLAB thread by
     * BuildSrcDialogWorker, which passes it to the dialog builder.
     */
    protected Object fFigure; // Reference to the figure this panel belongs to.
    protected MJLabel fErrorLabel;
    protected MJPanel fNoDataSource;
    protected MJPanel fEditButtonPanel;
    protected int fPanelHeight;
    
    private static final String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots";
    private static final String key = "LinkPlotPanel.";
    /**
     * Every text shown by this panel comes from this bundle under the key prefix followed by a
     * suffix such as "Edithtml".
     */
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    
    /**
     * Only sets the layout and border; the child components are created later by initialize.
     */
    public LinkPlotPanel(){
        super(new BorderLayout(5,5));
        setBorder(BorderFactory.createEmptyBorder(1,5,1,1));
    }
    
    /**
     * Ends up as the MATLAB call linkdata(figure,'on'), sent through fireFigureCallback.
     */
    public static void activateLinkMode(final Object figure){
        fireFigureCallback(figure,"linkdata", new Object[]{"on"});
    }
    
    /**
     * Calls the given MATLAB function with the figure as first argument,
     * if the figure is still a valid handle.
     */
    public static void fireFigureCallback(Object fig, String fcnName, Object[] fcnArgs) {
        //Build up the argument list
        final Object[] args = new Object[fcnArgs.length+1];
        // The figure becomes the first argument and the caller's arguments shift up one slot. For
        // example, fcnArgs {"on"} gives args {fig,"on"}.
        final Object fig2 = args[0] = fig;
        for (int i=0; i< fcnArgs.length; i++) {
            args[i+1] = fcnArgs[i];
        }
        
        //Execute the callback
        Matlab.whenMatlabIdle(new Runnable() {
            public void run() {
                try {
                    // ishghandle returns one logical, which arrives as a boolean array. The
                    // callback is skipped if the figure was deleted before MATLAB became idle, and
                    // any error is swallowed.
                    boolean [] isHandle = (boolean[]) Matlab.mtFevalConsoleOutput("ishghandle", new Object [] {fig2} , 1);
                    if (isHandle[0]) {
                        Matlab.mtFevalConsoleOutput(fcnName, args, 0);
                    }
                } catch (Exception e) {
                    // ignore exceptions
                }
            }
        });
    }
    
      
    /**
     * Runs init at once on the event thread, otherwise queues it there, so components are always
     * built on the Swing thread.
     */
    public void initialize(final ChartObjectProxyFactory.SeriesProxy[] gObjProxies, final boolean[] errorState, final boolean isEmpty){
        if(SwingUtilities.isEventDispatchThread())
            init(gObjProxies, errorState, isEmpty);
        else {
            SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                init(gObjProxies, errorState, isEmpty);
            }
            });
        }
    }
    
    /**
     * inits the Linked Client data
     */
    private void init(ChartObjectProxyFactory.SeriesProxy[] proxies, boolean[] errorStates, boolean isEmpty){

        // Basic Panel info
        setBackground(UIManager.getColor("TextField.background"));
        setName("LinkPlotPanel");
        
        // Add Twisty list
        fLegendTwistOpenList = new TwistOpenList();
        fLegendTwistOpenList.setName("LinkPlotPanel:LegendTwistOpenList");

        // Add Edit Hyper link
        fEditLabel.setBackground(UIManager.getColor("TextField.background"));
        fEditLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 15));
        fEditLabel.setText(resources.getString(key + "Edithtml"));
        fEditLabel.setName("LinkPlotPanel:editHyperlink");
        fEditLabel.setToolTipText(resources.getString(key + "EditTooltip"));
        // A click starts a worker that shows a wait cursor on the label until the MATLAB dialog
        // builder returns.
        fEditLabel.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                new BuildSrcDialogWorker(fEditLabel).start();
            }
        });
        
        // Add error Label
        fErrorLabel = new MJLabel(resources.getString(key + "FailingLinks"),
                                  LegendEntry.createErrorIcon(),
                                  SwingConstants.LEFT);
        
        fErrorLabel.setName("LinkPlotPanel:failingLinks");
        fErrorLabel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        // Hidden until utShowGraphicsNames finds at least one series in an error state.
        fErrorLabel.setVisible(false);
        
        // Edit Panel
        fEditButtonPanel = new MJPanel(new BorderLayout(5,5));
        fEditButtonPanel.add(fErrorLabel, BorderLayout.CENTER);
        fEditButtonPanel.add(fEditLabel, BorderLayout.EAST);
        fEditButtonPanel.setBackground(UIManager.getColor("TextField.background"));
        fEditButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        
        // No Data Source panel
        fNoDataSource = new MJPanel();
        fNoDataSource.setLayout(new BoxLayout(fNoDataSource,BoxLayout.LINE_AXIS));
        fNoDataSource.setBackground(UIManager.getColor("TextField.background"));
        fNoDataSource.setBorder(new EmptyBorder(0, 0, 0, 0));
        // Replaces the field instance created at construction, so the listener and name set below
        // apply to this label.
        fNoDataSourceLbl = new HyperLinkLabel(resources.getString(key + "Here"), 
                                              new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                new BuildSrcDialogWorker(fNoDataSourceLbl).start();
            }
        });
        
        fNoDataSourceLbl.setName("LinkPlotPanel:fixitLabel");
        MJLabel label = new MJLabel(resources.getString(key + "NoDataSrcs"),
                                    LegendEntry.createErrorIcon(),
                                    SwingConstants.LEFT);
        label.setName("LinkPlotPanel:noDataSrcs");
        fNoDataSource.add(label);
        // Panel that holds the "click here" hyperlink
        fClickHerePanel = new MJPanel();
        fClickHerePanel.setBackground(UIManager.getColor("TextField.background"));
        fClickHerePanel.setLayout(new BoxLayout(fClickHerePanel,BoxLayout.LINE_AXIS));
        fClickHerePanel.add(fNoDataSourceLbl);
        fNoDataSource.add(fClickHerePanel);
        // Stays hidden until utSetNoLinkState is given a status other than LINKED_GRAPHICS.
        fNoDataSource.setVisible(false);
        
        // Full Linked Client Panel panel
        fLegendPanel = new MJPanel(new BorderLayout());
        fLegendPanel.setBackground(UIManager.getColor("TextField.background"));
        fLegendPanel.add(fNoDataSource, BorderLayout.WEST);
        fLegendPanel.add(fEditButtonPanel, BorderLayout.EAST);
        // The no-source message, edit panel and legend list share one BorderLayout.
        // utSetNoLinkState shows either the message or the list and edit panel, never both.
        fLegendPanel.add(fLegendTwistOpenList, BorderLayout.CENTER);
       
        // Button that minimizes or restores the legend panel
        fMinimizeButton = new MJButton(new ImageIcon(
                                       LinkPlotPanel.class.getResource("/com/mathworks/page/datamgr/resources/moveright.gif")));

        fMinimizeButton.setBackground(Color.white);
        fMinimizeButton.setFocusPainted(false);
        // In HC mode, use a white border. In regular contrast, use light gray
        // for the border.
        if (MJUtilities.isHighContrast()) {
            fMinimizeButton.setBorder(BorderFactory.createLineBorder(Color.white));
        } else {
            fMinimizeButton.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
        // getMargin returns an Insets object. Its top and bottom are zeroed and then set back so
        // the button adds no vertical padding to the banner height.
        Insets minMargin = fMinimizeButton.getMargin();
        minMargin.top = 0;
        minMargin.bottom = 0;
        fMinimizeButton.setMargin(minMargin);
        fMinimizeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                toggleMinimizedState();
            }
        });
        fMinimizeButton.setName("LinkPlotPanel:MinimizeButton");
        // The button sits outside fLegendPanel, so minimizing hides only the legend side and the
        // button stays clickable.
        add(fMinimizeButton, BorderLayout.EAST);
        add(fLegendPanel, BorderLayout.CENTER);

        // show the initial graphics state
        showGraphicsNames(proxies, errorStates, isEmpty);

    } 

    /**
     * The work is queued, so fHostPanel stays null until it runs. Until then open and close do
     * nothing, and toggleMinimizedState cannot position the banner.
     */
    public void addLinkPlotPanel(final FigurePeer figPeer, final Object fig){
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                fFigure = fig;
                fHostPanel = new AnimatedFigureBanner(LinkPlotPanel.this);
                fHostPanel.addPaneltoFigure(figPeer);
            }
        });
    }
    
    public void open(){
        if (fHostPanel!=null)
            fHostPanel.open();
    }
    
    public void close(){
        if (fHostPanel!=null)
            fHostPanel.close();
    }
    
    
    /**
     * The icon swaps between moveright and moveleft to match the new state. When minimized, the
     * host vertex x becomes the button width plus 2, for example 26 for a 24-pixel button, and the
     * horizontal datum becomes RIGHT. Restoring sets x to 0 and the datum to LEFT.
     */
    public void toggleMinimizedState(){
        if (fMinimized){
            fMinimizeButton.setIcon(new ImageIcon(
                                    LinkPlotPanel.class.getResource("/com/mathworks/page/datamgr/resources/moveright.gif")));
        } else {
            fMinimizeButton.setIcon(new ImageIcon(
                                    LinkPlotPanel.class.getResource("/com/mathworks/page/datamgr/resources/moveleft.gif")));
        }
        
        fMinimized = !fMinimized;
        fLegendPanel.setVisible(!fMinimized);

        // Needs fHostPanel, which is set only by addLinkPlotPanel.
        Point vertex = fHostPanel.getHostPanel().getVertex();
        if (fMinimized){
            vertex.x = fMinimizeButton.getSize().width+2;
            fHostPanel.getHostPanel().setVertex(vertex);
            fHostPanel.getHostPanel().setHorizontalDatum(SwingConstants.RIGHT);
        } else {
            vertex.x = 0;
            fHostPanel.getHostPanel().setVertex(vertex);
            fHostPanel.getHostPanel().setHorizontalDatum(SwingConstants.LEFT);
        }
    }
    
    // Sets the link state of the panel
    public void setNoLinkState(final int status){
        if (SwingUtilities.isEventDispatchThread()){
            utSetNoLinkState(status);
        } else {
            SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                utSetNoLinkState(status);
            }
            });
        }
    }
    /**
     * Worked cases: status 2 shows the edit panel and list and hides the message. Status 1 shows
     * the message with its click-here link. Status 0 shows the message alone. Any other value
     * behaves like 0.
     */
    private void utSetNoLinkState(int status){
        fErrorState = status;
        fEditButtonPanel.setVisible(status==LINKED_GRAPHICS);
        fLegendTwistOpenList.setVisible(status==LINKED_GRAPHICS);
        fNoDataSource.setVisible(status!=LINKED_GRAPHICS);
        fClickHerePanel.setVisible(status==UNLINKED_GRAPHICS);
        // Relays out the children so the visibility changes above take effect.
        doLayout();
    }
    
    // Display List of Series for the Axes that have linked data
    public void showGraphicsNames(final ChartObjectProxyFactory.SeriesProxy gObjProxies[], 
                                  final boolean errorState[], final boolean isEmpty){
        if (SwingUtilities.isEventDispatchThread()){
            utShowGraphicsNames(gObjProxies, errorState, isEmpty);
        } else {
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    utShowGraphicsNames(gObjProxies, errorState, isEmpty);
                }
            });
        }
    }
    /**
     * A null or empty proxy array selects status 0 when isEmpty is set and status 1 when it is
     * not. Otherwise errorState is indexed in step with the proxies, so it needs at least as many
     * entries. For example, two proxies with errors {false,true} build two entries and show the
     * failing-links label.
     */
    private void utShowGraphicsNames(final ChartObjectProxyFactory.SeriesProxy gObjProxies[], final boolean errorState[], final boolean isEmpty){
        if (gObjProxies == null || gObjProxies.length == 0){
            if (isEmpty) {
                utSetNoLinkState(NO_GRAPHICS);
            } else {
                utSetNoLinkState(UNLINKED_GRAPHICS);
            }
        } else {
            utSetNoLinkState(LINKED_GRAPHICS);
            LegendEntry entries[] = new LegendEntry[gObjProxies.length];
            boolean showErrorIcon = false;
            for (int i = 0; i < gObjProxies.length; i++){
                entries[i] = new LegendEntry(gObjProxies[i], errorState[i]);
                if (errorState[i])
                    showErrorIcon = true;
            }
            fErrorLabel.setVisible(showErrorIcon);
            // Hands the entries to the list, which also rebuilds the list title and its size.
            fLegendTwistOpenList.setLegendItems(entries);
        }
    }
    
    // Worker that builds the data source dialog on the MATLAB thread,
    // so the EDT stays clear
    private class BuildSrcDialogWorker extends MatlabWorker{
        /**
         * The label whose cursor is changed while the dialog is built.
         */
        private HyperLinkLabel fLabel;
        
        public BuildSrcDialogWorker(HyperLinkLabel lbl){
            // Set the appropriate cursor
            fLabel = lbl;
            
            // Runs on the caller's thread, which is the event thread when a mouse click triggers
            // it.
            fLabel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        
        public Object runOnMatlabThread(){
            try {
                // Calls datamanager.sourceDialogBuilder(figure,'build'). Errors are ignored and
                // the result is always null.
                Matlab.mtFeval("datamanager.sourceDialogBuilder", new Object [] {fFigure,"build" }, 0);
            } catch (Exception e){
                //ignore
            }
            return null;
        }
        
        /**
         * Runs after the MATLAB call returns, whether or not it failed, so the hand cursor always
         * comes back.
         */
        public void runOnAWTEventDispatchThread(Object status){
            // Reset the cursor after the dialog builder returns
            fLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }
}
