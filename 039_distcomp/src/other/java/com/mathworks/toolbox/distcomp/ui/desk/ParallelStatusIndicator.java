package com.mathworks.toolbox.distcomp.ui.desk;

import com.jidesoft.icons.ColorFilter;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudCreationListener;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressListener;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressNotifier;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressNotifierFactory;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressState;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo.SessionState;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.desk.ParallelStatusIndicatorTooltip.TooltipDetailsBuilder;
import com.mathworks.toolbox.distcomp.ui.desk.ParallelStatusIndicatorTooltip.TooltipMessageDetailLevelEnum;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolstrip.accessories.CalloutToolTip;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTWindowCloser;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Desktop controller for the parallel status indicator. It owns a single UI panel and connects it
 * to session, cloud progress and default profile events until dispose.
 */
public class ParallelStatusIndicator {

    
    /**
     * Implementation of {@link ParallelStatusIndicatorUI} used as the user interface component of the parallel status indicator.
     */
    private final ParallelStatusIndicatorUI fParallelStatusIndicatorUI;
    
    /**
     * The instance of {@link ParallelStatusIndicator} located in the desktop, unique.
     */
    private static ParallelStatusIndicator sInstanceForMLDesktop = null;
    
    /**
     * {@link String} value identifying the preferences dialog node shown from the indicator menu.
     */
    private final static String PARALLEL_PREF_NODE = "Parallel Computing Toolbox";
    
    /**
     * The cluster type corresponding to cloud clusters, as returned by
     * {@link SessionInfo#getClusterType()}.
     */
    final static String CLOUD_CLUSTER_TYPE = "Cloud";
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized" );
    /**
     * Private constructor for the singleton pattern. The {@link SessionInfoProvider} object is in charge of providing
     * the status of desktop parallel computing sessions to the UI this controller depends on for updating the UI.
     *
     * @param sessionInfoProvider the data model for the indicator
     */
    private ParallelStatusIndicator( SessionInfoProvider sessionInfoProvider ) {
        // The UI is built before any listener is registered, so events never reach a half-built
        // UI.
        fParallelStatusIndicatorUI = new ParallelStatusIndicatorUI(sessionInfoProvider);
        
        // Registering listeners
        SessionFactory.addSessionCreationListener( fParallelStatusIndicatorUI );
        CloudProgressNotifierFactory.addListener(fParallelStatusIndicatorUI);
        
        
        // Listen for default profile name changes.
        ProfileDesktopMenuProvider.addDefaultProfileNameChangeListener(fParallelStatusIndicatorUI);
        
        // Register a dt window closer with the main window registry so the listeners are removed on close
        com.mathworks.mlservices.MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
            @Override
            public boolean canClose() {
                return true;
            }

            @Override
            public void close() {
                dispose();
                
            }
            
        });
    }
    
    /**
     * UI prevented from listening Parallel API events and later garbage collected.
     */
    public void dispose() {
        // Unregistered from every event source first, then the UI drops its main frame listener.
        SessionFactory.removeSessionCreationListener( fParallelStatusIndicatorUI );
        CloudProgressNotifierFactory.removeListener(fParallelStatusIndicatorUI);
        ProfileDesktopMenuProvider.removeDefaultProfileNameChangeListener(fParallelStatusIndicatorUI);
        fParallelStatusIndicatorUI.dispose();
    }
    
    /**
     * Get the user interface component for this indicator.
     * 
     * @return the user interface component for this pool indicator. This returned component will typically be added to a container.
     */
    public JComponent getComponent() {
        return fParallelStatusIndicatorUI;
    }
    
    /**
     * Add the parallel status indicator to the status panel of the MATLAB desktop
     * @param statusPanel Status panel component of the MATLAB desktop
     */
    public static void addStatus( JPanel statusPanel )
    {
        // Created on the first call only. Later calls add the same component to the given panel.
        if (sInstanceForMLDesktop == null) {
            sInstanceForMLDesktop = new ParallelStatusIndicator(ClientSessionInfoProvider.getInstance());
        }
        // The indicator always goes in the WEST slot of the status panel.
        statusPanel.add( sInstanceForMLDesktop.getComponent(), BorderLayout.WEST );
    }
    
    /**
     * Get the instance of the {@link ParallelStatusIndicator} located in the MATLAB desktop status panel.
     * @return instance of the {@link ParallelStatusIndicator} or null
     */
    public static ParallelStatusIndicator getInstance() {
        return sInstanceForMLDesktop;
    }

    private static void runOnEdtThread( final Runnable callback ) {
        // Runs inline when already on the EDT, so work done by a caller on the EDT keeps its
        // order. Otherwise the work is queued.
        if( SwingUtilities.isEventDispatchThread() ) {
            callback.run();
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    callback.run();
                }
            } );
        }
    }
    
    /**
     * Status bar panel with the pool button, its menu and its callout tooltip. Session and cloud
     * events may arrive on any thread and are moved to the EDT before UI changes.
     */
    private static class ParallelStatusIndicatorUI
            extends StyleGuideEmptyPanel
            implements SessionCreationListener, SessionListener, PropertyChangeListener, CloudCreationListener, CloudProgressListener {
    
        /**
         * Provider of the session info
         */
        private final SessionInfoProvider fSessionInfoProvider;

        /**
         * The last source a tool tip was shown, if this flag is true the tooltip was shown because the
         * SessionFactory generated an event (pool Ready or Closed). If false the mouse entering the button cause the
         * tooltip show up.
         * <p>
         * If false, the tooltip stays up until the mouse leaves the component containing the tooltip (no timer hiding
         * the tooltip).
         * If true, the tooltip is displayed for 10 seconds, and then it is hidden.
         */
        private boolean fToolTipAutomaticallyShown = false;

        /**
         * Scheduler for the delayed tooltip and idle state tasks.
         */
        private final ScheduledExecutorService fTaskScheduler;
      
        /**
         * Future provided by the task scheduler associated with the pool tooltip.
         */
        private ScheduledFuture< ? > fToolTipFuture = null;
        /**
         * Timer hiding a tip after it has been shown.
         */
        private ScheduledFuture< ? > fHideToolTipFuture = null;
        private AWTEventListener fMouseMotionListener;
        private AWTEventListener fMouseListener;
        /**
         * Short timer hiding a hovered tip once the pointer leaves both the button and the tip.
         */
        private ScheduledFuture< ? > fHideToolTipWhenHoveringFuture = null;
        
        /**
         * Delayed task applying the idle state after the session was busy.
         * The shut down reminder tooltip is shown 2 minutes before the automatic shutdown by default.
         */
        private ScheduledFuture< ? > fSessionIdleFuture = null;
        /**
         * Seconds before the idle shutdown at which the reminder appears.
         */
        private static final long AUTO_SHUTDOWN_REMINDER_2_MINUTES_BEFORE = 120;
        private long fAutoShutDownReminderTimeout = AUTO_SHUTDOWN_REMINDER_2_MINUTES_BEFORE;
        
        /**
         * Time to display the tooltip immediately.
         */
        private final static long TOOLTIP_DISPLAY_NOW = 0;
        
        /**
         * Delay in seconds before hiding a shown tooltip.
         */
        private final static long CLOSE_TOOL_TIP_DELAY_SECONDS = 10;
        /**
         * Milliseconds, for hover hiding.
         */
        private final static long TOOLTIP_MOUSE_MOVE_THRESHOLD_MILLIS = 250;
        
        /**
         * Milliseconds an idle state waits after BUSY before it is applied.
         */
        private final static long IDLE_WAIT_THRESHOLD = 500;
        
        /**
         * Pool button associated with the indicator. The pool button is the visible element with the indicator.
         */
        private JButton fPoolButton;
 
        /**
         * Pop up menu displayed when clicking {@link #fPoolButton}.
         */
        private JPopupMenu fPoolMenu = null;

        /**
         * Callout tool tip shown when hovering {@link #fPoolButton}
         */
        private CalloutToolTip fTip;
        
        /**
         * Header line above the message, holding the detail level link.
         */
        private MJPanel fTooltipWidgetsPane = null;
        private HyperlinkTextLabel fTooltipDetails = null;

        private ParallelStatusIndicatorTooltip fParallelStatusIndicatorTooltip;
        
        /**
         * Sizes from the last content update, used to detect a change in tooltip size.
         */
        private Dimension fOldContentPaneSize = null;
        private Dimension fOldDetailPaneSize = null;
        
        /**
         * The detail level is stored under parallel.client.gui.
         */
        private final static SettingPath SETTING_PATH = new SettingPath( new String[]{"parallel","client"} );
        private final static String SETTING_PATH_GUI_NAME = "gui";
        private final static String TOOLTIP_DETAIL_LEVEL = "IndicatorTooltipDetailLevel";
        private Setting< String > fMessageDetailLevelSettings = null;

        /**
         * Pop up menu item to create a pool interactively
         */
        private JMenuItem fCreatePoolMenuItem;

        /**
         * Pop up menu item to close the current pool
         */
        private JMenuItem fDeletePoolMenuItem;

        /**
         * Pop up menu item to show preferences
         */
        private JMenuItem fShowPreferenceMenuItem;

        /**
         * Indicator left padding adjusted to the display resolution
         */
        private static final int LEFT_PADDING = ResolutionUtils.scaleSize( 5 );

        // MATLAB functions called from the indicator
        private static final String START_POOL_FUNCTION = "parallel.internal.ui.PoolHelper.startPool"; // Pool helper class entry point to start pool
        private static final String PRINT_WRAPPED_FUNCTION = "matlab.internal.display.printWrapped";
        private static final String KILL_CLOUD_CLUSTER = "parallel.cluster.Cloud.hKillCluster"; // Delete cluster
        
        /**
         * Argument constants for the feval calls below.
         */
        private static final int NO_OUTPUTS = 0;
        private static final int SINGLE_OUTPUT = 1;
        private static final boolean SHOW_MSG_CMD_WINDOW = true;
        private static final Writer DISCARD_OUTPUT = null;
        
        /**
         * A reference to a cached and possible active {@link SessionService}. Need to be released when not used.
         */
        private SessionService fCacheSessionService = null;
        /**
         * State from the last handled state change, null before any event.
         */
        private SessionInfo.SessionState fPreviousSessionState;
        
        /**
         * The tool tip style guide content pane. This content pane is the component
         * added to the {@link CalloutToolTip} shown when hovering {@link #fPoolButton}
         */
        private StyleGuidePanel fTooltipContentPane;
        /**
         * Hides the tip when the main frame is resized or moved, since the callout would otherwise
         * be left at its old position.
         */
        private final ComponentListener fMainFrameComponentListener;
        private DTFrame fMainFrame = null;
        
        
        /**
         * Constructor for the singleton object. The package singleton should invoke this.
         *
         * @param sessionInfoProvider the data model for the indicator
         */
        private ParallelStatusIndicatorUI( SessionInfoProvider sessionInfoProvider ) {
            fSessionInfoProvider = sessionInfoProvider;

            // Single scheduler thread, so delayed show, hide and idle tasks run one at a time.
            // Each one moves its UI work onto the EDT with runOnEdtThread.
            fTaskScheduler = Executors.newSingleThreadScheduledExecutor( NamedThreadFactory.createDaemonThreadFactory( this.getClass()
                    .getSimpleName()
                    + " fParallelIndicatorScheduler-", PackageInfo.LOGGER ) );
            // Hide the tooltip when the main frame is resized or moved
            fMainFrameComponentListener = new ComponentAdapter() {

                @Override
                public void componentResized( ComponentEvent e ) {
                    super.componentResized( e );
                    hideToolTip();
                }

                @Override
                public void componentMoved( ComponentEvent e ) {
                    super.componentMoved( e );
                    hideToolTip();
                }
                
            };
            
            // createTooltipWidget must run first, because createPoolButton fills the tooltip
            // content through fParallelStatusIndicatorTooltip and adds fTooltipWidgetsPane.
            createTooltipWidget();
            createPoolButton();
      
            JSeparator seperator = new JSeparator(SwingConstants.VERTICAL);
            addLine(new JComponent[][] { new JComponent[] { fPoolButton, seperator } }, 8, 0);
            
            // The icon already exists here because createPoolButton called updateIcon. The
            // preferred size follows the decorated icon, which includes the arrow width.
            fPoolButton.setPreferredSize(new Dimension(fPoolButton.getIcon().getIconWidth(), fPoolButton.getIcon().getIconHeight()));
            resolveMacSeparatorIssues(fPoolButton, seperator);
            
            // Setting the names for the UI Components
            fPoolButton.setName( "PoolIndicator.PoolButton" );
            fCreatePoolMenuItem.setName( "PoolIndicator.CreateMenuItem" );
            fDeletePoolMenuItem.setName( "PoolIndicator.DeleteMenuItem" );
            fShowPreferenceMenuItem.setName( "PoolIndicator.PreferenceMenuItem" );
            setName( "ParallelStatusIndicator.Panel" );
        }
        
        private static void resolveMacSeparatorIssues(final JButton poolButton, final JSeparator seperator) {
            //To fix issues with the vertical separator on mac
            if (PlatformInfo.isMacintosh())
                seperator.setMinimumSize(new Dimension(10, poolButton.getIcon().getIconHeight()));
        }

        private void createPoolButton() {
            /* add pool button with action */
            
            fPoolButton = new JButton();
            fPoolButton.setFocusable(false);
            fPoolButton.setBorderPainted(false);
            fPoolButton.setOpaque(false);
            fPoolButton.setContentAreaFilled(false);
            fPoolButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(final MouseEvent e) {

                    fPoolButton.getModel().setRollover(true);
                    fPoolButton.invalidate();
                    fPoolButton.repaint();
                    
                    // Hovering never replaces a tip that is already showing, so an automatic tip
                    // keeps its flag and timer.
                    if (!fTip.isShowing()) {
                        updateToolTipContent();
                        fToolTipAutomaticallyShown = false;
                        showToolTip();
                    }
                    
                }
                
                @Override
                public void mouseExited(final MouseEvent e) {
                    
                    // Give a chance to paint the button pressed
                    
                    fPoolButton.getModel().setRollover(false);
                    fPoolButton.revalidate();
                    fPoolButton.repaint();

                    if (!fTip.isShowing()) {
                        return;
                    }
                    
                    // An automatically shown tooltip is not hidden by leaving the button.
                    if (fToolTipAutomaticallyShown) {
                        // Automatic tips are hidden only by their own timer or by hideToolTip.
                        return; // Hide later when timer times out
                    }
                    
                    // A hover hide is already pending, and restarting it would push the hide later
                    // on each exit.
                    if (fHideToolTipWhenHoveringFuture != null && !fHideToolTipWhenHoveringFuture.isDone()) {
                        return; 
                    }
                    // The 250 ms delay lets the pointer travel from the button onto the tip
                    // without the tip vanishing. The hide task itself keeps the tip if the pointer
                    // is on either of them.
                    fHideToolTipWhenHoveringFuture = createAutoHideTooltipFuture(TOOLTIP_MOUSE_MOVE_THRESHOLD_MILLIS, TimeUnit.MILLISECONDS);
                    
                }
                
                @Override
                public void mousePressed(final MouseEvent e) {
                    final int popupHeight = (int) fPoolMenu.getPreferredSize().getHeight();
                    // Shows the menu above the button. A menu 90 px tall on a button at y = 4
                    // opens at y = -86 relative to the button.
                    fPoolMenu.show(fPoolButton, 0, fPoolButton.getY() - popupHeight);
                }
                
            });
            
            updateIcon(SessionInfo.NULL_SESSION_INFO);
  
            // Creates fTip and fTooltipContentPane, which updateToolTipContent uses next.
            createCalloutToolTip();
            // The first content update also sets fOldContentPaneSize and fOldDetailPaneSize, which
            // the size check in updateToolTipContent reads.
            updateToolTipContent(SessionInfo.NULL_SESSION_INFO);
            // Creates the menu items that the constructor names later and that updateMenu toggles.
            createMenu();            
            addGlobalMouseListener();

        }

        /**
         * Create the tooltip part that has additional widgets on top of the message.
         */
        private void createTooltipWidget() {


            fParallelStatusIndicatorTooltip = new ParallelStatusIndicatorTooltip(new ParallelStatusIndicatorTooltip.HyperlinkHandler() {
                @Override
                public void onError() {
                    showErrorInCommandWindow(fSessionInfoProvider.getSessionInfo());
                }
                @Override
                public void onExtendTimeout() {
                    extendShutdownIdleTimeout();
                }
                @Override
                public void onShutdown() {
                    shutdownSession();
                }
            });
            
            // Instantiate settings management related objects.
            try {
                // On a settings failure the tooltip keeps its own default detail level.
                createTooltipSettings();
            } catch (SettingException e) {
                // Settings are optional; keep the defaults.
            }
            
            // An unknown hyperlink text falls back to NORMAL instead of failing.
            fTooltipDetails = new HyperlinkTextLabel( fParallelStatusIndicatorTooltip.getMessageDetailLevel().getMessage(), new HyperlinkTextLabel.HyperlinkHandler(){
                @Override public void processHyperlink( final String aHyperlinkText ) {
                    TooltipMessageDetailLevelEnum tmdle;
                    
                    // If the enum for a hyperlinks is not valid, go to a default mode.
                    try {
                        tmdle = TooltipMessageDetailLevelEnum.valueOf( aHyperlinkText );
                    } catch( IllegalArgumentException e ) { 
                         tmdle = TooltipMessageDetailLevelEnum.NORMAL;
                    }

                    tmdle.updateLabel(fTooltipDetails);
                                
                    
                    // Update the tooltip message (model) details level
                    fParallelStatusIndicatorTooltip.setMessageDetailLevel(tmdle);
                    
                    // Persist the change.
                    if (fMessageDetailLevelSettings != null) {
                        // fMessageDetailLevelSettings is null when createTooltipSettings failed.
                        // The level then changes only in memory.
                        try {
                            fMessageDetailLevelSettings.set(tmdle.toString());
                        } catch (final SettingException e1) {
                            // Could not persist, only log it.
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to persist tooltip message detail level setting.", e1);
                        }
                    }
                
                    // The content is rebuilt at once so the tip reflects the new detail level.
                    updateToolTipContent();
                }
            });

            // Create the panel to hold widget, and add the stuff to it.
            fTooltipWidgetsPane = new MJPanel(new BorderLayout());
            fTooltipWidgetsPane.setOpaque(false);
            // Draw a line at the bottom of this to separate it from the messageLabel
            fTooltipWidgetsPane.setBorder(BorderFactory.createMatteBorder(0, 0,  1, 0, Color.gray));
            
            // Configure the scroll pane to how we want it.
            JScrollPane modePane = (JScrollPane)fTooltipDetails.getComponent();
            modePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            modePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            
            fTooltipWidgetsPane.add(modePane, BorderLayout.EAST);
        }
        
        /**
         * Create (or re use) the settings holding the tooltip message detail level.
         * @throws SettingException in case of generic error when saving values.
         */
        private void createTooltipSettings() throws SettingException {
            SettingPath guiSettingsPath = null;
            
            // Check to see if the path exits and reuse it.
            if (Arrays.asList(SETTING_PATH.getChildNames()).contains(SETTING_PATH_GUI_NAME)) {
                // The gui node under parallel.client is reused when it exists, and created
                // otherwise.
                guiSettingsPath = new SettingPath(SETTING_PATH, new String[]{SETTING_PATH_GUI_NAME});
            } else {
                guiSettingsPath = SETTING_PATH.addNode(SETTING_PATH_GUI_NAME);
            }
            
            // VERBOSE applies when no setting exists yet or when the stored value cannot be read
            // or parsed.
            TooltipMessageDetailLevelEnum defaultTooltipMessageDetailLevel = TooltipMessageDetailLevelEnum.VERBOSE;
            
            // Preserve settings
            if (Arrays.asList(guiSettingsPath.getChildNames()).contains(TOOLTIP_DETAIL_LEVEL)) {
                // reuse it
                fMessageDetailLevelSettings = new Setting<String>(guiSettingsPath, TOOLTIP_DETAIL_LEVEL);
                
                try {
                    // An invalid stored value falls back to VERBOSE without overwriting what is
                    // stored.
                    defaultTooltipMessageDetailLevel = TooltipMessageDetailLevelEnum.valueOf(fMessageDetailLevelSettings.get());

                } catch (IllegalArgumentException | SettingException e) {
                    // Use default
                }
            } else {
                // A new setting is created holding the default level.
                fMessageDetailLevelSettings = guiSettingsPath.addSetting(TOOLTIP_DETAIL_LEVEL, defaultTooltipMessageDetailLevel.toString());
            }
            
            fParallelStatusIndicatorTooltip.setMessageDetailLevel(defaultTooltipMessageDetailLevel);
        }

        @Override
        protected int getLeftInset() {
                // Left padding scaled to the display resolution.
                return LEFT_PADDING;
        }
        
        /**************************************************/
        /** Begin SessionService (User) Cache           **/
        /** Does not fully manage the life of a session **/
        /*************************************************/
        
        private void cacheSessionService( SessionService sessionService ) {
            // Only keeps a reference. Shutting the session down is left to its own service.
            fCacheSessionService = sessionService; 
        }
        
        private void releaseSessionService() {
            fCacheSessionService = null;
        }
        
        /**************************************************/
        /** End SessionService (User) Cache             **/
        /** Does not fully manage the life of a session **/
        /*************************************************/

        private void handlePoolCreated(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
            
            // Schedule tool tips for defined idle shut down
            scheduleShutDownToolTip(sessionInfo);
        }

        /**
         * React to the pool/session changing size
         * @param sessionInfo updated session info after the session changed its number of workers
         */
        private void handlePoolChangedSize(final SessionInfo sessionInfo) {
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
        }
    
        /**
         * React to the pool/session change in idle shutdown timeout
         * @param sessionInfo updated session info after the session changed its idle shut down timeout
         */
        private void handleIdleShutdownTimeOutChanged(final SessionInfo sessionInfo) {
            // A timeout change never pops the tip up. The reminder is rescheduled only while the
            // session is idle, because only idle sessions count down.
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.NEVER);
            
            if (sessionInfo.getState().equals(SessionState.IDLE)) {
                scheduleShutDownToolTip(sessionInfo);
            }
        }
    
        /**
         * React to the pool/session change in restart on cluster changes mode.
         * @param sessionInfo updated session info.
         */
        private void handleRestartOnClusterChanged(final SessionInfo sessionInfo) {
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.NEVER);
        }
        
        private void handlePoolClosed(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
        }
        
        private void handlePoolErrored(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
        }
        
        private void handlePoolFailedToStart(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);

            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
        }
        
        private void handlePoolBusy(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            // Busy never pops the tip up, and any pending idle reminder is cancelled.
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.NEVER);
            // A tool tip for idle may exist, remove it
            cancelToolTipFuture();
        }
        
        /**
         * The session is idle. If the previous state is busy the idle state is applied after
         * a short delay, otherwise right away.
         * 
         * @param sessionInfo updated session info after the session changed to idle.
         */
        private void handlePoolIdle(final SessionInfo sessionInfo) {
            // Wrapped so the same code runs whether the update happens now or after the delay. The
            // delayed case starts on the scheduler thread.
            final Runnable onEDTTask = new Runnable() {
                @Override public void run() {
                    runOnEdtThread(new Runnable() {
                        @Override public void run() {
                            handleSessionStateChanged(sessionInfo);
                            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.NEVER);
                            
                            // Schedule shutdown alert when needed
                            scheduleShutDownToolTip(sessionInfo);
                        }
                    });
                }
            };

            // fPreviousSessionState still holds the state before this idle event, because
            // handleSessionStateChanged only runs inside onEDTTask. Moving that update ahead of
            // this test would make the test always see IDLE.
            if(fPreviousSessionState==SessionState.BUSY){
                // Busy and idle events may alternate quickly while work finishes.
                // Wait 1/2 second before changing the state from busy; a later state change cancels this task.
                // Scheduling on the task scheduler keeps the EDT free while waiting.
                fSessionIdleFuture = fTaskScheduler.schedule(onEDTTask, IDLE_WAIT_THRESHOLD, TimeUnit.MILLISECONDS);
            } else {
                // Not coming from busy: no need to wait.
                onEDTTask.run();
            }

        }
        
        private void handlePoolStarting(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
        }
        
        private void handlePoolAboutToStart(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            // A new start clears the previous cluster details and always pops the tip up, whatever
            // the detail level.
            fParallelStatusIndicatorTooltip.removeDetailsBuilder(); // Reset cluster details
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.ALWAYS);

        }
        
        private void handleSessionStateChanged(final SessionInfo sessionInfo) {
            // Any state other than IDLE cancels a pending delayed idle update.
            if (sessionInfo.getState() != SessionState.IDLE && fSessionIdleFuture != null) {
                fSessionIdleFuture.cancel(false);
                fSessionIdleFuture = null;
            }
            
            // Read by handlePoolIdle to decide whether to delay the idle update.
            fPreviousSessionState = sessionInfo.getState();
        }

        /**
         * How a session event chooses to pop the tooltip up: never, when the detail level asks for
         * it, or always.
         */
        private enum TooltipPopupStrategyEnum {            
            NEVER {
                @Override
                boolean shouldPopup(TooltipMessageDetailLevelEnum tmdle) {
                    return false;
                }
            },
            DETAIL_DRIVEN {
                @Override
                boolean shouldPopup(TooltipMessageDetailLevelEnum tmdle) {
                    return tmdle.shouldPopupTooltip();
                }
            },
            ALWAYS {
                @Override
                boolean shouldPopup(TooltipMessageDetailLevelEnum tmdle) {
                    return true;
                }
            };
            
            abstract boolean shouldPopup(final TooltipMessageDetailLevelEnum tmdle);
        }
        
        /**
         * Every state handler passes through here, so menu, icon and tooltip always follow the
         * same session info.
         */
        private void handleSessionInfoChanged(final SessionInfo sessionInfo, TooltipPopupStrategyEnum tpe) {
            // Update tool tip and menu
            updateMenu(sessionInfo);
            updateIcon(sessionInfo);
            // The popup strategy decides whether the tip pops up. Otherwise the content is
            // refreshed only, and a showing tip is laid out again if its size changes.
            if (tpe.shouldPopup(fParallelStatusIndicatorTooltip.getMessageDetailLevel())) {
                showTooltipNow();
            } else {
               updateToolTipContent(sessionInfo);
            }
        }
        
        /**
         * Return the time in seconds before the automatic idle shutdown occurs for opening the reminder tooltip.
         * 
         * @return interval in seconds
         */
        public long getAutoShutDownReminderTimeout() {
            return fAutoShutDownReminderTimeout;
        }
        
        /**
         * Sets the time in seconds before the automatic idle shutdown occurs for opening the reminder tooltip.
         * 
         * @param fAutoShutDownReminderTimeout
         *            Interval time in seconds.
         */
        public void setAutoShutDownReminderTimeout(long fAutoShutDownReminderTimeout) {
            this.fAutoShutDownReminderTimeout = fAutoShutDownReminderTimeout;
        }
        
        private void scheduleShutDownToolTip(final SessionInfo sessionInfo) {
            // Long.MAX_VALUE as idle timeout means no automatic shutdown, so no reminder is
            // scheduled.
            if (sessionInfo.getIdleShutdownTimeout() < Long.MAX_VALUE) {                
                // Already inside the reminder window, so show now. With 90 s left and the default
                // 120 s reminder the tip is shown at once.
                if (sessionInfo.getRemainingSecondsBeforeShutdown() < getAutoShutDownReminderTimeout()) {
                    createAutoTooltipFuture(TOOLTIP_DISPLAY_NOW);
                } else {
                    // Show the reminder shortly after the reminder interval before shutdown is reached
                    createAutoTooltipFuture(sessionInfo.getRemainingSecondsBeforeShutdown() - getAutoShutDownReminderTimeout() + 1);
                }
            }
        }

        private void cancelToolTipFuture() {
            if (fToolTipFuture != null) {
                // cancel(true) may interrupt a running task. The field keeps the cancelled future,
                // which the EDT check in createAutoTooltipFuture reads.
                fToolTipFuture.cancel(true);
            }
        }
        
        private void showTooltipNow() {
            // Marks the tip as event driven, so mouse moves and leaving the button do not hide it.
            fToolTipAutomaticallyShown = true;
            
            try {
                // May itself show the tip again when its size changed, before the timer below is
                // reset.
                updateToolTipContent();

                // If tip is showing update the timer
                if (fTip.isShowing()) {
                    // Cancel close tool tip scheduled task if any, and create a new one
                    if (fHideToolTipFuture != null) {
                        fHideToolTipFuture.cancel(true);
                    }
                    // Each refresh of a showing tip starts the full 10 second period again.
                    fHideToolTipFuture = createAutoHideTooltipFuture(CLOSE_TOOL_TIP_DELAY_SECONDS, TimeUnit.SECONDS);
                } else {
                    // Not showing: display it
                    showToolTip();
                }
            } catch (Exception e) {
                // Failures are logged and not thrown, so a tooltip problem never breaks the
                // session event handling that called this method.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Exception errored while trying to show the tooltip.", e);
            }
        }

        private void createAutoTooltipFuture(long delayInSeconds) {
            final Runnable fToolTipTask = new Runnable() {
                @Override
                public void run() {
                    
                    runOnEdtThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the EDT because the tooltip may be cancelled after
                            // the scheduler thread has already handed this task over.
                            if (fToolTipFuture.isCancelled()) {
                                return;
                            }
                            showTooltipNow();
                        }
                    });

                }
            };
            // Only one pending automatic tooltip task exists at a time. A new schedule replaces
            // the old one.
            cancelToolTipFuture();
            // Delay is in seconds. TOOLTIP_DISPLAY_NOW (0) runs on the next scheduler turn.
            fToolTipFuture = fTaskScheduler.schedule(fToolTipTask, delayInSeconds, TimeUnit.SECONDS);
        }
        
        private ScheduledFuture< ? > createAutoHideTooltipFuture(long delay, TimeUnit timeUnit) {
            final Runnable closeTooltipRunnable = new Runnable() {
                @Override
                public void run() {
                    
                    runOnEdtThread(new Runnable() {
                        @Override
                        public void run() {
                            
                            // Reset before the checks, so after the automatic display period ends
                            // the tip behaves like a hovered one and can be hidden by mouse moves.
                            fToolTipAutomaticallyShown = false;

                            // Find pixel from mouse position
                            PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                            // MouseInfo.getPointerInfo can return null, for example when no mouse
                            // is present, and the tip is then left as it is.
                            if (pointerInfo == null) {
                                return;
                            }
                            Point pixel = pointerInfo.getLocation();

                            // Do not hide it when the mouse is hovering the tooltip
                            if (fTip != null && fTip.getBounds().contains(pixel)) {
                                return;
                            }

                            // Do not hide it if hovering the button
                            if (fPoolButton != null) {
                                try {
                                    // getLocationOnScreen throws IllegalComponentStateException
                                    // when the button is not showing, and the tip is then left
                                    // alone.
                                    if (new Rectangle(fPoolButton.getLocationOnScreen(), fPoolButton.getSize()).contains(pixel)) {
                                        return;
                                    }
                                } catch (IllegalComponentStateException e) {
                                    // The button is not showing on screen.
                                    return;
                                }
                            }

                            // Do not hide it if a hide task was cancelled meanwhile.
                            if (fHideToolTipWhenHoveringFuture != null && fHideToolTipWhenHoveringFuture.isCancelled()) {
                                // Either hide future being cancelled stops this task, whichever
                                // future this task belongs to, because hideToolTip and
                                // showTooltipNow cancel them.
                                return;
                            }
                            
                            if (fHideToolTipFuture != null && fHideToolTipFuture.isCancelled()) {
                                return;
                            }
                            
                            // Done checking...
                            if (fTip != null && fTip.isShowing()) {
                                fTip.hide();
                            }
                        }
                    });
                }
            };

            // Returns the future so callers can keep it in fHideToolTipFuture or
            // fHideToolTipWhenHoveringFuture for cancelling.
            return fTaskScheduler.schedule(closeTooltipRunnable, delay, timeUnit);
        }
        
        private void showToolTip() {
            // The main frame is fetched once, and the resize and move listener is attached the
            // first time a tip is shown. dispose removes it again.
            if (fMainFrame == null) {
                fMainFrame  = com.mathworks.mlservices.MatlabDesktopServices.getDesktop().getMainFrame();
                fMainFrame.addComponentListener(fMainFrameComponentListener);
            }

            // Do not show the tooltip if the application is minimized (extended state is iconified)
            if ((fMainFrame.getExtendedState() & javax.swing.JFrame.ICONIFIED) == javax.swing.JFrame.ICONIFIED ) {
                // The extended state is a bit mask that can combine ICONIFIED with other bits, so
                // the bit is tested, not equality.
                return;
            }

            // Hide the tooltip when about to showTooltip to keep the contentPates in sync.
            hideToolTip();

            // An open popup menu always wins over the tooltip.
            if (fPoolMenu.isVisible()) { // Do not display if the menu is visible, paranoid check
                return;
            }
            

            // Read before fTip.show(), since showing the tip can change which window is active.
            // The saved window is brought back to the front afterwards.
            Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            fTip.show();

            if (activeWindow != null) {
                // Bring the main window to the front.
                fMainFrame.toFront();
                
                // Set the focus back to the previous focused window if it's not the desktop Main frame
                if (activeWindow != fMainFrame) { 
                    // Keeps keyboard focus with a floating window the user was working in, rather
                    // than leaving it on the main frame.
                    activeWindow.toFront();
                }
            }

            // Schedule the tooltip to be hidden in the future
            fHideToolTipFuture = createAutoHideTooltipFuture(CLOSE_TOOL_TIP_DELAY_SECONDS, TimeUnit.SECONDS);
        }
        
        private void updateToolTipContent(final SessionInfo processedSessionInfo) {
            
            // Prepare the rest
            fParallelStatusIndicatorTooltip.setSessionInfo( processedSessionInfo );
             JComponent  messageLabel = fParallelStatusIndicatorTooltip.createComponent();
            
            /* include the details area */

            JComponent tooltipDetailPane = null;
            boolean useDetails = false;
            tooltipDetailPane = fParallelStatusIndicatorTooltip.createDetailComponent();
            
            // The detail line is used only when the detail level allows it, a detail component
            // exists, and the detail message is not empty.
            if( fParallelStatusIndicatorTooltip.getMessageDetailLevel().shouldDisplayDetailsLine() &&  tooltipDetailPane != null ) {
                useDetails = (fParallelStatusIndicatorTooltip.getDetailMessage().isEmpty() == false);
            }

           
            messageLabel.setName("PoolIndicator.Tooltip.Label");

            // Content is rebuilt from scratch on every update. The widgets header is added only
            // when a session exists.
            fTooltipContentPane.removeAll();

            if (shouldDisplayHeaderLine(processedSessionInfo)) {
                fTooltipContentPane.addLine(fTooltipWidgetsPane);
            }
            
            fTooltipContentPane.addLine(messageLabel);

            // Only the message and detail sizes are tracked. The header line is not part of the
            // size check.
            Dimension newContentPaneSize = messageLabel.getPreferredSize();
            Dimension newDetailPaneSize = new Dimension();
            
            if (useDetails) {
                fTooltipContentPane.addLine(tooltipDetailPane);
                newDetailPaneSize = tooltipDetailPane.getPreferredSize();
            }

            // Show the tip again if it is showing and the content size changed, so it is laid out
            // and positioned for the new size.
            if (fTip.isShowing() && (((int)fOldContentPaneSize.getHeight() != (int)newContentPaneSize.getHeight()) || (int)fOldDetailPaneSize.getHeight() != (int)newDetailPaneSize.getHeight() || Math.max((int)fOldContentPaneSize.getWidth(),(int)fOldDetailPaneSize.getWidth()) != Math.max((int)newContentPaneSize.getWidth(),(int)newDetailPaneSize.getWidth())) ) {
                // Runs only while the tip is showing. fOldContentPaneSize and fOldDetailPaneSize
                // are first set by the call in createPoolButton, before the tip can be shown, so
                // that call must stay ahead of any show. The tip is shown again when either height
                // changes or the wider of the two panes changes width. For example, old panes of
                // 200x40 and 150x20 against new ones of 220x40 and 150x20 give widths 200 and 220,
                // so the tip is shown again.
                showToolTip();
            }
            
            // Kept for the next call's comparison, whether or not the tip was shown again.
            fOldContentPaneSize = newContentPaneSize;
            fOldDetailPaneSize = newDetailPaneSize;
        }
        
        private void updateToolTipContent() {
            updateToolTipContent(fSessionInfoProvider.getSessionInfo());
        }
        
        private void createCalloutToolTip() {
            // The tool tip content is a StyleGuidePanel to enforce the use of styleguide lines
             fTooltipContentPane = new StyleGuidePanel();
  
            // Tooltip background color
             fTooltipContentPane.setBackground(TooltipUtils.getTooltipBackground());

             // The callout always uses the NORTH direction.
             List< CalloutToolTip.Direction > directions = new ArrayList<CalloutToolTip.Direction>();
            directions.add(CalloutToolTip.Direction.NORTH);
            // Create the tool tip...this will be shown when the user hovers over the pool button.
            fTip = new CalloutToolTip(this, fTooltipContentPane, directions);
        }
        
        /**
         * Stop listening to the desktop main frame and to global mouse events, and stop the scheduler.
         */
        public void dispose() {
            com.mathworks.mlservices.MatlabDesktopServices.getDesktop().getMainFrame().removeComponentListener(fMainFrameComponentListener);
            Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseMotionListener);
            Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseListener);
            fTaskScheduler.shutdownNow();
        }
        
        private void hideToolTip() {
            if (fTip != null && fTip.isShowing()) {
                // Does nothing when the tip is not showing, so pending timers are then left in
                // place.
                if (fHideToolTipWhenHoveringFuture != null) {
                    // Both hide timers are cancelled before hiding, so a stale timer does not act
                    // on a tip shown later.
                    fHideToolTipWhenHoveringFuture.cancel(true);
                }
                if (fHideToolTipFuture != null) {
                    fHideToolTipFuture.cancel(true);
                }
                fTip.hide();
            }
        }
        
        /**
         * Installs global listeners that hide a hovered tip when the pointer moves away, clicks
         * elsewhere or a key is pressed.
         */
        private void addGlobalMouseListener() {
            Toolkit.getDefaultToolkit().addAWTEventListener(fMouseMotionListener = new AWTEventListener() {
                
                @Override
                public void eventDispatched(AWTEvent event) {
                    // Both global listeners see every AWT mouse or key event in the application,
                    // so they return at once unless the tip is showing.
                    if (fTip == null || fTip.isShowing() == false) {
                        // Ignore events if the tool tip is not showing
                        return;
                    }
                    if (event.getID() == java.awt.event.MouseEvent.MOUSE_MOVED) {

                        // Tips shown by events stay up until their timer ends, whatever the mouse
                        // does.
                        if (fToolTipAutomaticallyShown) {
                            return; // Tooltip showing automatically, do not hide it here
                        }

                        // Wait for a pending hide task to finish before submitting a new one.
                        if ((fHideToolTipWhenHoveringFuture != null) && !fHideToolTipWhenHoveringFuture.isDone()) {
                            // A hide task is already pending, so no second one is stacked.
                            return;
                        }

                        // Hide the tooltip if the mouse is moving over neither the tooltip nor the button
                        Point mousePosition = ((MouseEvent) event).getPoint();
                        Component component = ((ComponentEvent) event).getComponent();

                        // Event points are in the coordinates of the source component. They are
                        // converted to screen coordinates before testing fTip.getBounds(), the
                        // same way the hide task tests the screen pointer location.
                        SwingUtilities.convertPointToScreen(mousePosition, component);

                        if (fTip.getBounds().contains(mousePosition)) {
                            return;
                        }

                        // The button is matched by component identity, so moving over the button
                        // keeps the tip.
                        if (((ComponentEvent) event).getComponent() == fPoolButton) {
                            return;
                        }

                        // Moving away from the tooltip so wait for TOOLTIP_MOUSE_MOVE_THRESHOLD_MILLIS before hiding. To prevent very annoying shaking.
                        fHideToolTipWhenHoveringFuture = createAutoHideTooltipFuture(TOOLTIP_MOUSE_MOVE_THRESHOLD_MILLIS, TimeUnit.MILLISECONDS);
                    }
                }
            }, AWTEvent.MOUSE_MOTION_EVENT_MASK);
            
            // Hide the tooltip on mouse clicks outside of it and on key presses.
            Toolkit.getDefaultToolkit().addAWTEventListener(fMouseListener = new AWTEventListener() {
                
                @Override
                public void eventDispatched(AWTEvent event) {
                    if (fTip == null || fTip.isShowing() == false) {
                        // Ignore events if the tool tip is not showing
                        return;
                    }
                    
                    // Press or release anywhere outside the tip hides it. Any key press hides it
                    // even while hovering.
                    if (event.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED || event.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED) {
                        
                        // Keep the tooltip if the click is on it
                        Point mousePosition = ((MouseEvent) event).getPoint();
                        Component component = ((ComponentEvent) event).getComponent();

                        SwingUtilities.convertPointToScreen(mousePosition, component);
                        if (fTip.getBounds().contains(mousePosition)) {
                            return;
                        }
                        hideToolTip();
                    } else if (event.getID() == java.awt.event.KeyEvent.KEY_PRESSED) {
                        hideToolTip();
                    }
                }
            }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        }
        
        private void extendShutdownIdleTimeout() {
            // Uses the service cached by sessionCreated. releaseSessionService clears it when the
            // session closes or errors.
            fCacheSessionService.extendShutDownTimeout();
        }

        private void shutdownSession() {
            // The mode is read from the current session info, not from the info passed with the
            // last event.
            final PoolShutDownModeEnum shutdownPoolMode = getPoolShutDownMode();
            
            switch (shutdownPoolMode) {
            // SHUTDOWN for regular sessions and idle cloud sessions.
            case SHUTDOWN:
                // The tooltip shutdown link follows the menu state: regular shutdown happens only
                // while the delete item is both enabled and visible.
                if (fDeletePoolMenuItem.isEnabled() && fDeletePoolMenuItem.isVisible()) {
                    // Only when the delete action is available.
                    fCacheSessionService.shutdown();
                }
                break;
            case KILL:
                // KILL asks for confirmation, since killCluster cannot be undone.
                final int status = MJOptionPane.showConfirmDialog( fMainFrame, sRes.getString( "ParallelStatus.Tooltip.KillPool.Label" ), sRes.getString( "ParallelStatus.Tooltip.KillPool.Title" ), MJOptionPane.YES_NO_OPTION, MJOptionPane.QUESTION_MESSAGE );
                if(status == MJOptionPane.YES_OPTION){
                    killCluster();
                }
                break;
            case NONE:
                // Nothing to shut down.
                break;
            default:
                break;
            }
        }
        
        /**
         * Builds the popup menu with create, delete and preferences items.
         */
        private void createMenu() {

            // Pool button pop up menu
            fPoolMenu = new JPopupMenu();

            // Menu Item to create a pool (start/restart)
            fCreatePoolMenuItem = new JMenuItem(new MJAbstractAction(sRes.getString( "ParallelStatus.MenuItem.CreatePool" )) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // No inputs, no outputs, and DISCARD_OUTPUT is passed as both writers.
                    final MatlabFevalRequest fevalRequest = new MatlabFevalRequest( START_POOL_FUNCTION, NO_OUTPUTS, DISCARD_OUTPUT, DISCARD_OUTPUT, new Object[] {} );
                    final FutureFevalResult result = MvmFactory.getCurrentMVM().getExecutor().submit( fevalRequest );

                    // The item is disabled as soon as the request is submitted. It is re-enabled
                    // here only if the call did not finish normally. After a successful start, the
                    // next session event re-enables it through updateMenu.
                    result.runWhenDone( new Runnable() {
                        @Override
                        public void run() {
                            boolean aMatlabInvocationDidNotFinish = true;
                            try {
                                result.get(); // There is no output
                                aMatlabInvocationDidNotFinish = false;
                            } catch (MvmExecutionException e1) {
                                // The evaluation failed; the menu item is re-enabled below.
                            } catch (MvmCancellationException e1) {
                                // The future is not cancelled from here.
                            } catch (Exception e1) {
            
                                // Any other failure is printed and still leads to the item being
                                // re-enabled.
                                e1.printStackTrace();
                            }

                            // Re enable menu item to be used again if the execution did not finish fine. (e.g. started pool errored)
                            if (  aMatlabInvocationDidNotFinish ) {
                                // The result callback may run off the EDT, so the menu change is
                                // posted to the EDT.
                                runOnEdtThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fCreatePoolMenuItem.setEnabled( true );
                                    }
                                });
                            }
                        }
                    });

                    // The start Pool has been submitted
                    fCreatePoolMenuItem.setEnabled( false );
                }
            });

            // Menu Item to delete a pool (close/shutdown) or kill a starting cloud cluster.
            fDeletePoolMenuItem = new JMenuItem(new MJAbstractAction( sRes.getString( "ParallelStatus.MenuItem.DeletePool" )) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    shutdownSession();
                }
            });
            // Menu item to show preferences
            fShowPreferenceMenuItem = new JMenuItem( new MJAbstractAction( sRes.getString( "ParallelStatus.MenuItem.Preferences" ) ) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Opens the preferences dialog at the PARALLEL_PREF_NODE page.
                    MLPrefsDialogServices.showPrefsDialog(PARALLEL_PREF_NODE);
                }
            });
            
            // Add menu items
            fPoolMenu.add( fCreatePoolMenuItem );
            fPoolMenu.add( fDeletePoolMenuItem );
            fPoolMenu.add( fShowPreferenceMenuItem );

            updateMenu(fSessionInfoProvider.getSessionInfo());
            
        }

        /**
         * Update the popup menu and its content with the latest {@link SessionInfo}.
         * If the menu is being displayed when the pool changes its state, it is packed again.
         * 
         * @param sessionInfo Session info with the current updated session state.
         */
        private void updateMenu(final SessionInfo sessionInfo) {
            // Create pool mode is turned on when no session is current
            boolean startPoolMode = false;
            // Close pool mode is turned on when a pool is created and opened
            boolean deletePoolMode = false;
            
            // With no session, create is shown and enabled. The delete flag is set too, but the
            // delete item stays hidden because its visibility is the opposite of startPoolMode.
            if (sessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
                startPoolMode = true;
                deletePoolMode = true;
            } else {
            
                // Get current session state
                final SessionState currentState = sessionInfo.getState();
                switch (currentState) {
                case ABOUT_TO_START:
                    startPoolMode = false;
                    deletePoolMode = false;
                    break;
                case STARTING:
                    startPoolMode = false;
                    // A starting session can be stopped from the menu only when the tooltip
                    // reports it can be shut down.
                    deletePoolMode = fParallelStatusIndicatorTooltip.canShutdownStartingSession(sessionInfo);
                    break;
                case FAILED_TO_START:
                    startPoolMode = true;
                    deletePoolMode = false;
                    break;
                case BUSY:
                    startPoolMode = false;
                    deletePoolMode = false;
                    break;
                case IDLE:
                    startPoolMode = false;
                    deletePoolMode = true;
                    break;
                case CLOSED:
                    startPoolMode = true;
                    deletePoolMode = false;
                    break;
                default:
                    break;
                }
            }
            
            fCreatePoolMenuItem.setVisible(startPoolMode);
            // Exactly one of the create and delete items is visible at a time. A visible delete
            // item can still be disabled, as in BUSY or ABOUT_TO_START.
            fDeletePoolMenuItem.setVisible(startPoolMode == false);

            fCreatePoolMenuItem.setEnabled(startPoolMode);
            fDeletePoolMenuItem.setEnabled(deletePoolMode);

            fShowPreferenceMenuItem.setVisible(true);
            
            // If the menu is being shown when the list of menu items is changing,
            // pack the menu to give it the size require for the items exhibit.
            if (fPoolMenu.isVisible()) {
                // An open menu is packed again so it resizes to the items now visible.
                fPoolMenu.pack();
            }
        }

        /**
         * Icon built from the session state and cluster type, with the arrow and any overlay added
         * by PoolIconDecorator.
         */
        private void updateIcon(final SessionInfo sessionInfo) {
            final ClusterTypeEnum clusterType = getClusterType(sessionInfo);
            final ParallelIcon parallelIcon = clusterType.getIcon(sessionInfo);
            
            assert parallelIcon != null : "Pool icon must be defined.";

            final Icon iconToDecorate = parallelIcon.getIcon();

            // If the icon is animated set the ui as an observer of the ImageIcon and get repainted
            // when a new frame has been painted. (gif animation).
            if (parallelIcon.isAnimated()) {
                ((ImageIcon) iconToDecorate).setImageObserver( ParallelStatusIndicatorUI.this );
            }
            
            // A null overlay gives a decorator without an overlay. Only CLOUD returns overlays.
            final ParallelIcon overlayIcon = clusterType.getOverlayIcon(sessionInfo);
            Icon decoratedIcon = null;
            if (overlayIcon == null) {
                decoratedIcon = new PoolIconDecorator( iconToDecorate, null );
            } else {
                decoratedIcon = new PoolIconDecorator( iconToDecorate, overlayIcon.getIcon() );
            }

            // The button keeps the preferred size set in the constructor from the first icon.
            fPoolButton.setIcon(decoratedIcon);
        }
        
        // SessionListener event listener
        
        @Override
        public void sessionAboutToStart( final SessionEvent event ) {
            final SessionInfo sessionInfo = event.getSessionInfo();

            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolAboutToStart(sessionInfo);
                }
            });

        }

        @Override
        public void sessionStarting( final SessionEvent event ) {
            final SessionInfo sessionInfo = event.getSessionInfo();

            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolStarting(sessionInfo);
                }
            });

        }

        @Override
        public void sessionFailedToStart( SessionEvent event ) {
            // Clear details if no description available
            if (fParallelStatusIndicatorTooltip.getClusterErrorMessage().isEmpty()) {
                fParallelStatusIndicatorTooltip.removeDetailsBuilder();
            }
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolFailedToStart(sessionInfo);
                }
            });
        }
        
        /**
         * @see SessionCreationListener
         */
        @Override
        public void sessionCreated( SessionCreatedEvent event ) {

            // Cluster details from a previous pool are hidden before the new session is reported.
            fParallelStatusIndicatorTooltip.hideClusterDetails();

            // This UI listens to the session from creation until sessionClosed or sessionErrored
            // removes it.
            event.getSessionService().addSessionListener( this );
            
            // sessionInfo is captured here, so the EDT handler works on the state carried by this
            // event.
            final SessionInfo sessionInfo = event.getSessionInfo();

            // Cache the session service; it is released when the session ends.
            cacheSessionService(event.getSessionService());
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolCreated(sessionInfo);
                }
            });
            
        }

        /**
         * @see SessionListener
         */
        @Override
        public void sessionClosed( SessionEndedEvent event ) {
            // No need to keep the cluster details of this session.
            fParallelStatusIndicatorTooltip.removeDetailsBuilder();

            // Cancel any scheduled tool tip.
            cancelToolTipFuture();
            
            // Unregistered before the EDT update. Later events from this service no longer reach
            // the indicator.
            event.getSessionService().removeSessionListener( this );

            final SessionInfo sessionInfo = event.getSessionInfo();
            
            // Release the cached session service, the reference is no longer valid.
            releaseSessionService();
            
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolClosed(sessionInfo);
                }
            });
        }
        
        /**
         * fires when an open pool session errored.
         * 
         * @param event
         *            current session information
         */
        @Override
        public void sessionErrored( final SessionEndedEvent event) {
            
            // An errored session is handled like a closed one. Its cluster details are kept only
            // when there is an error message to show.
            event.getSessionService().removeSessionListener( this );

            final SessionInfo sessionInfo = event.getSessionInfo();
            
            // Release the cached session service, the reference is no longer valid.
            releaseSessionService();

            // Cancel any scheduled tool tip.
            cancelToolTipFuture();
            
            // Clear details if no description available
            if (fParallelStatusIndicatorTooltip.getClusterErrorMessage().isEmpty()) {
                fParallelStatusIndicatorTooltip.removeDetailsBuilder();
            }

            runOnEdtThread( new Runnable() {
                @Override
                public void run() {
                    handlePoolErrored(sessionInfo);
                }
            });
        }
        
        /**
         * React to the reception of a "pool changed size" event.
         * 
         * @param event
         *            session event received.
         */
        @Override
        public void sessionChangedSize(SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();

            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolChangedSize(sessionInfo);
                }
            });
        }

        /**
         * React to the reception of a "session changed shutdown idle timeout" event.
         * 
         * @param event
         *            session event received.
         */
        @Override
        public void sessionChangedIdleTimeout(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handleIdleShutdownTimeOutChanged(sessionInfo);
                }
            });
        }
    
        /**
         * React to the change of the restart on cluster changes.
         * 
         * @param event
         *            session event received.
         */
        @Override
        public void sessionChangedRestartOnClusterChange(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handleRestartOnClusterChanged(sessionInfo);
                }
            });
        }
        
        /**
         * @see SessionListener
         */
        @Override
        public void sessionBusy( final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolBusy(sessionInfo);
                }
            });
        }

        /**
         * Handle {@link SessionEvent}
         */
        @Override
        public void sessionIdle( final SessionEvent event ) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    handlePoolIdle(sessionInfo);
                }
            });
        }
        
        @Override
        public void cloudCreated(CloudProgressNotifier notifier) {           
            // Removing before adding keeps this UI registered only once, even if the same notifier
            // is announced again.
            notifier.removeListener(this);
            notifier.addListener(this);
        }
        
        /**
         * Update the tooltip details for the given cluster
         * @param clusterId
         * @param progressState 
         * @param updater {@link TooltipDetailsUpdater} if details action is needed on the current details builder.
         */
        private void updateTooltipDetails(final String clusterId, final CloudProgressState progressState, final TooltipDetailsUpdater updater) {
            // Get the type of the cluster (cloud compute client)
            final ClusterTypeEnum clusterType = getClusterType(fSessionInfoProvider.getSessionInfo());
            
            // Progress events apply only while the current session counts as a cloud session in
            // getClusterType.
            if (clusterType != ClusterTypeEnum.CLOUD) {
                return;
            }

            // True when no cluster ID was known before this event
            boolean cloudClusterIdSet = (fParallelStatusIndicatorTooltip.getCurrentClusterId() == null);
            // cloudClusterIdSet is true only for the first progress event of a cluster, while no
            // cluster ID is known yet. It is read before createDetailsBuilder records the new ID.
            final TooltipDetailsBuilder detailsBuilder = fParallelStatusIndicatorTooltip.createDetailsBuilder(clusterId, progressState);
            // Progress for a session that already has an error of its own hides the cluster
            // details, and the updater is not applied. Only an ERROR event still gets its error
            // details.
            if (!fSessionInfoProvider.getSessionInfo().getError().isEmpty() && progressState != CloudProgressState.ERROR) {
                // The session has an error not coming from this cluster progress
                detailsBuilder.hideDetails();
            } else {
                // Outside STARTING the details are built but kept hidden.
                if (fSessionInfoProvider.getSessionInfo().getState() != SessionState.STARTING) {
                    detailsBuilder.hideDetails();
                }
                if (updater != null) {
                    updater.update(detailsBuilder);
                }
            }
            
            runOnEdtThread(new Runnable() {
                @Override
                public void run() {
                    // With a level that shows the details line, every progress event during
                    // STARTING pops the tip up at once. Otherwise the content is refreshed
                    // quietly, and only for the first event of a cluster.
                    if (fParallelStatusIndicatorTooltip.getMessageDetailLevel().shouldDisplayDetailsLine()) {
                        // Update the message as soon as possible
                        if (fSessionInfoProvider.getSessionInfo().getState() == SessionState.STARTING) {
                            showTooltipNow(); // This updates the tool tip content                            
                        }
                    } else {
                        if (cloudClusterIdSet) {
                            updateToolTipContent();
                        }
                    }
                    // The STARTING entry of updateMenu depends on canShutdownStartingSession, so
                    // the menu is refreshed once a cluster becomes known.
                    if (cloudClusterIdSet) {
                        // Update the contextual menu for the new cluster ID
                        updateMenu(fSessionInfoProvider.getSessionInfo());
                    }
                }
            });
        }
        
        @Override
        public void clusterInfoReceived(final String clusterId, CloudConsoleClusterInfo info) {
            updateTooltipDetails(clusterId, CloudProgressState.CLUSTER_INFO_RECEIVED, null);
        }
        @Override
        public void clusterState(final String clusterId, final CloudCenterState cloudCenterState) {
            
            updateTooltipDetails(clusterId, CloudProgressState.CLUSTER_STATE, new TooltipDetailsUpdater() {
                @Override
                public void update(TooltipDetailsBuilder detailsBuilder) {
                    detailsBuilder.setCloudCenterState(cloudCenterState);
                }
            });
        }
        
        @Override
        public void headnodeConnected(final String clusterId, JobManagerServiceInfo info) {
            updateTooltipDetails(clusterId, CloudProgressState.HEADNODE_CONNECTED, null);
        }
        @Override
        public void communicationSuccess(final String clusterId) {
            updateTooltipDetails(clusterId, CloudProgressState.COMMUNICATION_SUCCESS, null);
        }
        @Override
        public void workersRegistered(final String clusterId, final int workersRegistered, final int workersRequested) {
            updateTooltipDetails(clusterId, CloudProgressState.WORKERS_REGISTERED, new TooltipDetailsUpdater() {
                @Override
                public void update(TooltipDetailsBuilder detailsBuilder) {
                    detailsBuilder.setNumWorkersRegistered(workersRegistered);
                    detailsBuilder.setNumWorkersRequested(workersRequested);
                }
            });
        }
       
        @Override
        public void cloudProgressError(final String clusterId, final String errorMessage) {
            
            updateTooltipDetails(clusterId, CloudProgressState.ERROR, new TooltipDetailsUpdater() {
                @Override
                public void update(TooltipDetailsBuilder detailsBuilder) {
                    detailsBuilder.setErrorMessage(errorMessage);
                }
            });
        }
        
        /**
         * Sets the event-specific fields on the details builder. It is applied only when the
         * details are not hidden because of an unrelated session error.
         */
        private interface TooltipDetailsUpdater {
            void update(TooltipDetailsBuilder detailsBuilder);
        }
        
        /**
         * Kill the current cloud pool...this is a destructive non reversible operation.
         */
        private void killCluster() {
            // Get client session
            assert CLOUD_CLUSTER_TYPE.equals(fSessionInfoProvider.getSessionInfo().getClusterType()) : "Cannot kill a non-cloud cluster.";
            // Read on the EDT before the MATLAB worker starts, so the worker kills the cluster
            // that was current at confirmation time.
            final String clusterId = fParallelStatusIndicatorTooltip.getCurrentClusterId(); // Remember outside scope of work thread
            assert clusterId != null : "Attempting to kill a cluster with no ID.";
            // Marked first so the tooltip and menu refreshed next already show the cluster as
            // shutting down.
            fParallelStatusIndicatorTooltip.addShuttingDownCluster(clusterId);

            // The tip pops up only if the detail level allows it. Otherwise its content is
            // refreshed quietly.
            if (fParallelStatusIndicatorTooltip.getMessageDetailLevel().shouldPopupTooltip()) {                
                showTooltipNow(); // This updates the tool tip content
            } else {
                updateToolTipContent();
            }
            
            updateMenu(fSessionInfoProvider.getSessionInfo());

            // Kill the cluster
            final MatlabWorker matlabWorker = new MatlabWorker() {
                
                @Override
                public Object runOnMatlabThread() throws Exception {
                    // Runs on the MATLAB thread with no outputs. Messages go to the command
                    // window.
                    return feval(KILL_CLOUD_CLUSTER, new Object[] { clusterId }, NO_OUTPUTS, SHOW_MSG_CMD_WINDOW);
                }

                // No output expected
                @Override
                public void runOnAWTEventDispatchThread(final Object aResult) {
                    // Nothing to do on the EDT, because the kill returns no result.
                    return;
                }
            };

            // Run the kill on the MATLAB thread
            matlabWorker.start();
        }
        
        private void showErrorInCommandWindow(final SessionInfo sessionInfo) {
            // The tip is hidden before the command window is brought forward to show the error.
            hideToolTip();
            
            new MatlabWorker() {
                @Override
                public Object runOnMatlabThread() throws Exception {
                    // Format the error text for display in the command window.
                    return feval(PRINT_WRAPPED_FUNCTION, new Object[] { sessionInfo.getError() }, SINGLE_OUTPUT, SHOW_MSG_CMD_WINDOW);
                }
                
                @Override
                public void runOnAWTEventDispatchThread(final Object result) {
                    // printWrapped returns the formatted error text, which is written to standard
                    // error.
                    System.err.println(result);
                }
                // If the feval fails, the raw error text is printed instead.
                @Override protected void handleException( Exception e, boolean errorDuringRunOnMatlabThread) {
                    System.err.println(sessionInfo.getError());
                }
            }.start();
            
            // The command window is brought forward while the worker is still running.
            MatlabDesktopServices.showCommandWindow();
        }
        
        /**
         * The cluster type decides both the icon and whether cloud progress events are handled.
         */
        private ClusterTypeEnum getClusterType(SessionInfo sessionInfo) {
            ClusterTypeEnum type = ClusterTypeEnum.REGULAR;
            
            // Non-cloud sessions are REGULAR. Cloud sessions that closed without an error also
            // count as REGULAR, so they get regular icons and no cloud progress updates. Every
            // other cloud session is CLOUD.
            if (!CLOUD_CLUSTER_TYPE.equals(sessionInfo.getClusterType())) {
                type = ClusterTypeEnum.REGULAR;
            } else if (sessionInfo.getState() == SessionInfo.SessionState.CLOSED && sessionInfo.getError().isEmpty()) {
                type = ClusterTypeEnum.REGULAR;
            } else {
                type = ClusterTypeEnum.CLOUD;
            }
            return type;
        }
        
        private boolean shouldDisplayHeaderLine(final SessionInfo sessionInfo) {

            // No header line when there is no session. Compared by identity with
            // NULL_SESSION_INFO.
            return sessionInfo != SessionInfo.NULL_SESSION_INFO;
        }
        
        /**
         * Chooses how the delete action and the tooltip shutdown link end the current session.
         */
        private PoolShutDownModeEnum getPoolShutDownMode() {
            PoolShutDownModeEnum mode = PoolShutDownModeEnum.NONE;

            // Get client session
            SessionInfo sessionInfo = fSessionInfoProvider.getSessionInfo();
            // Compared by identity with NULL_SESSION_INFO.
            if (sessionInfo == SessionInfo.NULL_SESSION_INFO) {
                // No session, no shut down types.
                return PoolShutDownModeEnum.NONE;
            }

            // Every non-cloud session uses SHUTDOWN, whatever its state. Cloud sessions are killed
            // while ABOUT_TO_START or STARTING, shut down when IDLE, and left alone in any other
            // state.
            if (!CLOUD_CLUSTER_TYPE.equals(sessionInfo.getClusterType())) {
                mode = PoolShutDownModeEnum.SHUTDOWN;
            } else {
                final SessionState currentState = sessionInfo.getState();
                switch (currentState) {
                case ABOUT_TO_START: {
                    mode = PoolShutDownModeEnum.KILL;
                    break;
                }
                case STARTING: {
                    mode = PoolShutDownModeEnum.KILL;
                    break;
                }
                case FAILED_TO_START: {
                    mode = PoolShutDownModeEnum.NONE;
                    break;
                }
                case BUSY: {
                    mode = PoolShutDownModeEnum.NONE;
                    break;
                }
                case IDLE: {
                    mode = PoolShutDownModeEnum.SHUTDOWN;
                    break;
                }
                case CLOSED: {
                    // Cloud
                    mode = PoolShutDownModeEnum.NONE;
                    break;
                }
                default: {
                    assert false: "Unknown session state: " + sessionInfo.getState();
                    break;
                }
                }
            }
            
            return mode;
        }
        
        /**
         * The icon and overlay rules per cluster kind. REGULAR uses the base methods, and CLOUD
         * overrides them for some states.
         */
        private enum ClusterTypeEnum {
            REGULAR, // Local or any other non-cloud cluster
            CLOUD {
                @Override
                protected ParallelIcon getIcon(final SessionInfo aSessionInfo) {
                    ParallelIcon pi = null;
                    final SessionState currentState = aSessionInfo.getState();
                    
                    switch (currentState) {
                    // A cloud pool that failed or closed uses the plain closed icon. Any error
                    // shows through the CLOUD_ERRORED overlay instead.
                    case FAILED_TO_START: {
                        pi = ParallelIcon.POOL_CLOSED;
                        break;
                    }
                    case CLOSED: {
                        pi = ParallelIcon.POOL_CLOSED;
                        break;
                    }
                    
                    default: {
                        pi = super.getIcon(aSessionInfo);
                        break;
                    }
                    }
                    
                    return pi;
                }

                @Override
                protected ParallelIcon getOverlayIcon(final SessionInfo aSessionInfo) {
                    ParallelIcon pi = null;
                    final SessionState currentState = aSessionInfo.getState();
                    switch (currentState) {
                    case ABOUT_TO_START: {
                        pi = ParallelIcon.CLOUD;
                        break;
                    }
                    case STARTING: {
                        pi = ParallelIcon.CLOUD;
                        break;
                    }
                    case FAILED_TO_START: {
                        pi = ParallelIcon.CLOUD_ERRORED;
                        break;
                    }
                    case BUSY: {
                        pi = ParallelIcon.CLOUD;
                        break;
                    }
                    case IDLE: {
                        pi = ParallelIcon.CLOUD;
                        break;
                    }
                    // Reached with an empty error only when getIcon or getOverlayIcon is called
                    // directly, because getClusterType maps such sessions to REGULAR. The base
                    // overlay is then null.
                    case CLOSED: {
                        /*
                         * This is a pool that expires normally or not. If it expires normally the
                         * error should be empty. If it expires due to error the error will not be
                         * empty.
                         */
                        pi = (aSessionInfo.getError().isEmpty()) ? super.getOverlayIcon(aSessionInfo) : ParallelIcon.CLOUD_ERRORED;
                        break;
                    }
                    // Otherwise fall back to the regular overlay
                    default: {
                        pi = super.getOverlayIcon(aSessionInfo);
                        break;
                    }
                    }
                    
                    return pi;
                }
            };

            
            /**
             * Base icon for each state. Unknown states assert and return null, which updateIcon
             * asserts against.
             */
            protected ParallelIcon getIcon(final SessionInfo aSessionInfo) {
                ParallelIcon pi = null;
                final SessionState currentState = aSessionInfo.getState();
                
                switch (currentState) {
                case ABOUT_TO_START: {
                    pi = ParallelIcon.POOL_ANIMATING;
                    break;
                }
                case STARTING: {
                    pi = ParallelIcon.POOL_ANIMATING;
                    break;
                }
                case FAILED_TO_START: {
                    pi = ParallelIcon.POOL_ERRORED;
                    break;
                }
                case BUSY: {
                    // Busy fraction of the pool, taken to the next tenth at or above it. 3 of 8
                    // workers busy gives 0.375, which shows POOL_40_PERCENT. Exactly 1 of 10 gives
                    // 0.1, which shows POOL_10_PERCENT.
                    final double percentageBusy = (double)aSessionInfo.getNumWorkersBusy() / aSessionInfo.getSize();
                    if (percentageBusy <= 0.1) {
                        pi = ParallelIcon.POOL_10_PERCENT;
                    } else if (percentageBusy <= 0.2) {
                        pi = ParallelIcon.POOL_20_PERCENT;
                    } else if (percentageBusy <= 0.3) {
                        pi = ParallelIcon.POOL_30_PERCENT;
                    } else if (percentageBusy <= 0.4) {
                        pi = ParallelIcon.POOL_40_PERCENT;
                    } else if (percentageBusy <= 0.5) {
                        pi = ParallelIcon.POOL_50_PERCENT;
                    } else if (percentageBusy <= 0.6) {
                        pi = ParallelIcon.POOL_60_PERCENT;
                    } else if (percentageBusy <= 0.7) {
                        pi = ParallelIcon.POOL_70_PERCENT;
                    } else if (percentageBusy <= 0.8) {
                        pi = ParallelIcon.POOL_80_PERCENT;
                    } else if (percentageBusy <= 0.9) {
                        pi = ParallelIcon.POOL_90_PERCENT;
                    } else {
                        pi = ParallelIcon.POOL_100_PERCENT;
                    }
                    
                    break;
                }
                case IDLE: {
                    pi = ParallelIcon.POOL_0_PERCENT;
                    break;
                }
                // A closed pool with a non-empty error shows the errored icon. A clean close shows
                // the closed icon.
                case CLOSED: {
                    /*
                     * This is a pool that expires normally or not. If it expires normally
                     * the error should be empty. If it expires due to error the error
                     * will not be empty
                     */
                    pi = (aSessionInfo.getError().isEmpty()) ? ParallelIcon.POOL_CLOSED : ParallelIcon.POOL_ERRORED;
                    break;
                }
                default: {
                    assert false: "Unknown session state: " + aSessionInfo.getState();
                    break;
                }
                }
                
                return pi;
            }
            /**
             * Regular clusters have no overlay.
             */
            protected ParallelIcon getOverlayIcon(final SessionInfo aSessionInfo) {
                return null;
            }
        }

        /**
         * NONE does nothing, SHUTDOWN closes through the cached session service, and KILL deletes
         * the cloud cluster after confirmation.
         */
        private enum PoolShutDownModeEnum {
            NONE, SHUTDOWN, KILL;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Other property names are ignored.
            switch (evt.getPropertyName()) {
            case "DefaultProfileNameChanged":
                assert evt.getNewValue() instanceof String : "Default profile name should be a String.";
                runOnEdtThread(new Runnable() {

                    @Override
                    public void run() {
                        // A default profile change refreshes only the icon, using the current
                        // session info.
                        updateIcon(fSessionInfoProvider.getSessionInfo());
                        
                    }
                });

                break;

            }
        }
    }

    /**
     * Pool icon followed by a small arrow on its right, with an optional overlay on the top-left
     * corner and a darker version on rollover.
     */
    private static class PoolIconDecorator implements Icon {
        
        /**
         * Original unmodified icon owned by this {@link PoolIconDecorator}
         */
        private final Icon fOriginalIcon;
        /**
         * Decoration overlay icon.
         */
        private final Icon fOverlayIcon;
        
        /**
         * Arrow indicator icon.
         */
        private final Icon fArrowIcon;
        
        /**
         * Gap between the icon and the arrow, scaled to the display resolution.
         */
        private static final int SPACE_BETWEEN = ResolutionUtils.scaleSize(2);
        
        /**
         * Constructor
         * @param originalIcon
         * @param overlayIcon - Optional overlay icon, drawn on top of the left corner of the original icon.
         */
        private PoolIconDecorator(final Icon originalIcon, final Icon overlayIcon) {
            super();
            // The arrow is always drawn. Only the overlay is optional.
            fArrowIcon = ParallelIcon.UP_ARROW_5X3.getIcon();
            assert originalIcon != null: "The original icon can not be null";
            fOriginalIcon = originalIcon;
            fOverlayIcon = overlayIcon;
        }

        @Override
        public int getIconHeight() {
            return fOriginalIcon.getIconHeight();
        }

        @Override
        public int getIconWidth() {
            // Width covers the icon, the gap and the arrow. A 16 px icon, a 2 px gap and a 5 px
            // arrow give 23 px.
            return fOriginalIcon.getIconWidth() + SPACE_BETWEEN + fArrowIcon.getIconWidth();
        }

        @Override
        public void paintIcon(final Component c, Graphics g, final int x, final int y) {
            Icon currentIcon = fOriginalIcon;

            // The component must be a JButton. This decorator is only set on fPoolButton.
            JButton poolButton = (JButton) c;
            // On rollover the icon is painted into a new ARGB buffer of the same size, and a
            // darker copy is drawn instead. This happens on every paint while the pointer is over
            // the button.
            if (poolButton.getModel().isRollover()) {
                // If the image is rolling over, create a darker version of the same image and use it.
                final BufferedImage theImage = new BufferedImage(currentIcon.getIconWidth(), currentIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                currentIcon.paintIcon(poolButton, theImage.getGraphics(),0,0);
                currentIcon = new ImageIcon(ColorFilter.createDarkerImage(theImage));
            }

            // Draw the base image (icon)
            currentIcon.paintIcon(c, g, x, y);
            
            // After the icon draws the arrow to the right of the icon, vertically centered.
            final int arrowX = x + currentIcon.getIconWidth() + SPACE_BETWEEN;
            // Centres the arrow vertically using integer division. A 16 px icon and a 3 px arrow
            // give y + 8 - 1 = y + 7.
            final int arrowY = y + (getIconHeight() / 2) - (fArrowIcon.getIconHeight() / 2);
            fArrowIcon.paintIcon(c, g, arrowX, arrowY);

            
            // Paint the overlay on top of the base icon for certain states
            if (null != fOverlayIcon) {
                // Painted last, at the same origin as the base icon, so the overlay covers its
                // top-left corner.
                fOverlayIcon.paintIcon(c, g, x, y);
            }
        }
    }
}
