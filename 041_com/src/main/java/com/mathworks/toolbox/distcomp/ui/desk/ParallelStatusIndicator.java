/*
 * Shows the parallel pool's state as a button in the desktop status bar, with a popup menu to
 * create or shut down the pool and a callout tooltip that describes the session. Session callbacks
 * can arrive on any thread; each is moved onto the Swing event thread, where a handler updates the
 * menu, the icon and the tooltip and decides whether the tooltip pops up by itself. A single
 * daemon scheduler thread runs the delayed work (idle debounce, shutdown reminder, auto-hide), and
 * each task posts its Swing work back to the event thread. Global AWT listeners and the main
 * frame's move and resize events hide the tooltip. One shared instance is created by addStatus and
 * torn down by dispose when the desktop closes.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.jidesoft.icons.ColorFilter;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.desk.ParallelStatusIndicatorTooltip.TooltipMessageDetailLevelEnum;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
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
import java.awt.Frame;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Holds the single indicator panel and connects it to the session factory, the default-profile
 * setting and the desktop closer; the nested panel class does the actual work.
 */
public class ParallelStatusIndicator {
    private final ParallelStatusIndicatorUI fParallelStatusIndicatorUI;

    /**
     * This is a singleton; there can be only one, and it's the one used for the MATLAB Desktop.
     */
    private static ParallelStatusIndicator sInstanceForMLDesktop = null;

    /**
     * Node passed to the preferences dialog by the Preferences menu item.
     */
    private static final String PARALLEL_PREF_NODE = "Parallel Computing Toolbox";

    /**
     * Localized labels for the three popup menu items.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    /**
     * Registers the panel for new sessions and for default profile changes, and adds a desktop
     * closer that always agrees to close and then calls dispose, so the listeners and the
     * scheduler thread are released when the desktop goes away.
     */
    private ParallelStatusIndicator(final SessionInfoProvider sessionInfoProvider) {
        fParallelStatusIndicatorUI = new ParallelStatusIndicatorUI(sessionInfoProvider);
        SessionFactory.addSessionCreationListener(fParallelStatusIndicatorUI);
        SettingsDefaultProfileName.getInstance().addPropertyChangeListener(fParallelStatusIndicatorUI);

        MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
            @Override
            public boolean canClose() {
                return true;
            }

            @Override
            public void close() {
                ParallelStatusIndicator.this.dispose();
            }
        });
    }

    /**
     * Undoes the two registrations made in the constructor before the panel stops its own
     * listeners and scheduler.
     */
    public void dispose() {
        SessionFactory.removeSessionCreationListener(fParallelStatusIndicatorUI);
        SettingsDefaultProfileName.getInstance().removePropertyChangeListener(fParallelStatusIndicatorUI);
        fParallelStatusIndicatorUI.dispose();
    }

    public JComponent getComponent() {
        return fParallelStatusIndicatorUI;
    }

    /**
     * Creates the desktop instance on the first call, backed by the client session info provider,
     * and puts its panel at the west edge of the given bar. Later calls reuse the same instance; a
     * Swing component has one parent, so adding it to a second bar moves it there.
     */
    public static void addStatus(final JPanel statusBar) {
        if (sInstanceForMLDesktop == null) {
            sInstanceForMLDesktop = new ParallelStatusIndicator(ClientSessionInfoProvider.getInstance());
        }
        statusBar.add(sInstanceForMLDesktop.getComponent(), BorderLayout.WEST);
    }

    /**
     * Returns null until addStatus has run once.
     */
    public static ParallelStatusIndicator getInstance() {
        return sInstanceForMLDesktop;
    }

    /**
     * Runs the task inline when already on the event thread, so it has finished by the time this
     * returns, and otherwise queues it. Listener callbacks and scheduler tasks use this so that
     * Swing is touched only on that thread.
     */
    private static void runOnEdtThread(final Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Panel that holds the pool button and a separator. It listens for session creation, for each
     * session's own events and for default profile changes, and it owns the tooltip, the menu, the
     * scheduler and the global listeners.
     */
    private static class ParallelStatusIndicatorUI extends StyleGuideEmptyPanel implements SessionCreationListener,
            SessionListener, PropertyChangeListener {
        private final SessionInfoProvider fSessionInfoProvider;
        /**
         * True while the tooltip was popped up by a session event rather than by hovering.
         * Hover-driven hiding is skipped while it is set; the auto-hide task and mouseEntered
         * clear it.
         */
        private boolean fToolTipAutomaticallyShown = false;
        /**
         * Single thread for every delayed task in this panel. It is a daemon, so it does not keep
         * the JVM alive, and dispose shuts it down.
         */
        private final ScheduledExecutorService fTaskScheduler;
        /**
         * Pending automatic popup, such as the idle shutdown reminder; scheduling a new one
         * cancels the previous one.
         */
        private ScheduledFuture<?> fToolTipFuture = null;
        /**
         * Pending hide ten seconds after the tooltip was shown or re-armed.
         */
        private ScheduledFuture<?> fHideToolTipFuture = null;
        private AWTEventListener fMouseMotionListener;
        private AWTEventListener fMouseListener;
        /**
         * Pending hide 250 ms after the pointer leaves the button or tooltip; while it is not
         * done, no second one is scheduled.
         */
        private ScheduledFuture<?> fHideToolTipWhenHoveringFuture = null;
        /**
         * Delayed idle update scheduled after a busy state; any non-idle state that arrives first
         * cancels it.
         */
        private ScheduledFuture<?> fSessionIdleFuture = null;

        private static final long AUTO_SHUTDOWN_REMINDER_2_MINUTES_BEFORE = 120L;
        /**
         * Seconds before idle shutdown at which the reminder tooltip pops up.
         */
        private long fAutoShutDownReminderTimeout = AUTO_SHUTDOWN_REMINDER_2_MINUTES_BEFORE;

        private static final long TOOLTIP_DISPLAY_NOW = 0l;
        private static final long CLOSE_TOOL_TIP_DELAY_SECONDS = 10l;
        private static final long TOOLTIP_MOUSE_MOVE_THRESHOLD_MILLIS = 250l;

        /**
         * Milliseconds an idle update waits when it follows a busy state.
         */
        private static final long IDLE_WAIT_THRESHOLD = 500;

        private JButton fPoolButton;
        private JPopupMenu fPoolMenu = null;
        private CalloutToolTip fTip;
        private MJPanel fTooltipWidgetsPane = null;
        private HyperlinkTextLabel fTooltipDetails = null;
        private ParallelStatusIndicatorTooltip fParallelStatusIndicatorTooltip;
        /**
         * Preferred sizes from the last content update, compared to detect when a showing tooltip
         * must be shown again; both are null until the first update.
         */
        private Dimension fOldContentPaneSize = null;
        private Dimension fOldDetailPaneSize = null;

        private final static SettingPath SETTING_PATH = new SettingPath(new String[] {"parallel", "client"});
        private final static String SETTING_PATH_GUI_NAME = "gui";
        private final static String TOOLTIP_DETAIL_LEVEL = "IndicatorTooltipDetailLevel";
        /**
         * Persisted detail level; stays null if the settings tree could not be read or created.
         */
        private Setting<String> fMessageDetailLevelSettings = null;

        private JMenuItem fCreatePoolMenuItem;
        private JMenuItem fDeletePoolMenuItem;
        private final JMenuItem fShowPreferenceMenuItem = new JMenuItem();

        private static final int LEFT_PADDING = ResolutionUtils.scaleSize(5);

        private static final String START_POOL_FUNCTION = "parallel.internal.ui.PoolHelper.startPool";
        private static final String PRINT_WRAPPED_FUNCTION = "matlab.internal.display.printWrapped";

        /**
         * Service of the current session, set in sessionCreated and cleared on close or error; the
         * extend and shutdown actions call through it.
         */
        private SessionService fCacheSessionService = null;
        /**
         * State recorded by the last state-change handler; handlePoolIdle reads it to delay idle
         * updates that follow a busy state.
         */
        private SessionInfo.SessionState fPreviousSessionState;
        private StyleGuidePanel fTooltipContentPane;

        private final ComponentListener fMainFrameComponentListener;
        /**
         * Fetched lazily on the first show, which is also when the move/resize listener is
         * attached.
         */
        private DTFrame fMainFrame = null;

        /**
         * The order of calls matters: the tooltip widget and its detail-level header must exist
         * before createPoolButton, because that method builds the callout and refreshes its
         * content, and the refresh reads both.
         */
        private ParallelStatusIndicatorUI(final SessionInfoProvider sessionInfoProvider) {
            fSessionInfoProvider = sessionInfoProvider;

            fTaskScheduler = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory(
                    getClass().getSimpleName() + " fParallelIndicatorScheduler-",
                    PackageInfo.LOGGER));

            // Any move or resize of the desktop main frame hides the tooltip; the listener is
            // attached in showToolTip and removed in dispose.
            fMainFrameComponentListener = new ComponentAdapter() {
                @Override
                public void componentResized(final ComponentEvent e) {
                    super.componentResized(e);
                    hideToolTip();
                }

                @Override
                public void componentMoved(final ComponentEvent e) {
                    super.componentMoved(e);
                    hideToolTip();
                }
            };

            createTooltipWidget();
            createPoolButton();

            // separator
            final JSeparator separator = new JSeparator(SwingConstants.VERTICAL);

            // panel
            final JComponent[][] components = {{fPoolButton, separator}};
            addLine(components, 8, 0);

            // Sizes the button to its decorated icon, whose width already includes the gap and the
            // arrow, so no extra button padding is reserved.
            fPoolButton.setPreferredSize(new Dimension(fPoolButton.getIcon().getIconWidth(),
                    fPoolButton.getIcon().getIconHeight()));
            resolveMacSeparatorIssues(fPoolButton, separator);

            // Set the components Names
            fPoolButton.setName("PoolIndicator.PoolButton");
            fCreatePoolMenuItem.setName("PoolIndicator.CreateMenuItem");
            fDeletePoolMenuItem.setName("PoolIndicator.DeleteMenuItem");
            fShowPreferenceMenuItem.setName("PoolIndicator.PreferenceMenuItem");
            this.setName("ParallelStatusIndicator.Panel");
        }

        /**
         * On Mac, gives {@code separator} a minimum height equal to the icon height of {@code b}.
         */
        private static void resolveMacSeparatorIssues(final JButton b, final JSeparator separator) {
            if (PlatformInfo.isMacintosh()) {
                separator.setMinimumSize(new Dimension(10, b.getIcon().getIconHeight()));
            }
        }

        /**
         * Builds a borderless, non-focusable button with hover and press behaviour, then the icon,
         * callout, menu and global listeners. The callout must exist before the content update
         * below and before any mouse event, since both read fTip.
         */
        private void createPoolButton() {
            fPoolButton = new JButton();
            fPoolButton.setFocusable(false);
            fPoolButton.setBorderPainted(false);
            fPoolButton.setOpaque(false);
            fPoolButton.setContentAreaFilled(false);

            fPoolButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(final MouseEvent e) {
                    // Rollover is set by hand because PoolIconDecorator reads it to paint the
                    // darker icon.
                    fPoolButton.getModel().setRollover(true);
                    fPoolButton.invalidate();
                    fPoolButton.repaint();
                    // Hovering shows the tooltip as a manual one, so moving away later hides it
                    // after the short threshold. A tooltip that is already up, including an
                    // automatic popup, is left as it is.
                    if (!fTip.isShowing()) {
                        updateToolTipContent();
                        fToolTipAutomaticallyShown = false;
                        showToolTip();
                    }
                }

                @Override
                public void mouseExited(final MouseEvent e) {
                    fPoolButton.getModel().setRollover(false);
                    fPoolButton.revalidate();
                    fPoolButton.repaint();

                    // There is nothing to hide when the tooltip is not showing, and an
                    // automatically shown tooltip is left to its ten-second timer.
                    if (!fTip.isShowing()) {
                        return;
                    }
                    if (fToolTipAutomaticallyShown) {
                        return;
                    }

                    // A hover-hide that is already pending is kept rather than restarted.
                    if (fHideToolTipWhenHoveringFuture != null) {
                        if (!fHideToolTipWhenHoveringFuture.isDone()) {
                            return;
                        }
                    }

                    fHideToolTipWhenHoveringFuture
                            = createAutoHideTooltipFuture(TOOLTIP_MOUSE_MOVE_THRESHOLD_MILLIS, TimeUnit.MILLISECONDS);
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                    // Opens the menu above the button. For example, with a menu height of 60 and a
                    // button y of 2, the menu opens at y -58 relative to the button.
                    final int menuHeight = (int) fPoolMenu.getPreferredSize().getHeight();
                    fPoolMenu.show(fPoolButton, 0, fPoolButton.getY() - menuHeight);
                }
            });

            // default icon
            updateIcon(SessionInfo.NULL_SESSION_INFO);

            createCalloutToolTip();
            updateToolTipContent(SessionInfo.NULL_SESSION_INFO);

            createMenu();

            addGlobalMouseListener();
        }

        /**
         * Creates the tooltip body with link handlers for showing the error, extending the idle
         * timeout and shutting down. It then loads the saved detail level and builds the header
         * row that holds the detail-level link.
         */
        private void createTooltipWidget() {
            fParallelStatusIndicatorTooltip = new ParallelStatusIndicatorTooltip(new ParallelStatusIndicatorTooltip.HyperlinkHandler() {
                public void onError() {
                    showErrorInCommandWindow(fSessionInfoProvider.getSessionInfo());
                }

                public void onExtendTimeout() {
                    extendShutdownIdleTimeout();
                }

                public void onShutdown() {
                    shutdownSession();
                }
            });

            // A settings failure leaves fMessageDetailLevelSettings null, so the level can still
            // change during this run but is not saved.
            try {
                createTooltipSettings();
            } catch (SettingException e) {
                // cannot persist tooltip message detail level.
            }

            // The link text that comes back is read as a detail level name, and an unknown name
            // falls back to NORMAL. The new level updates the label, the tooltip and the saved
            // setting, then the content is rebuilt so the tooltip reflects it at once.
            fTooltipDetails = new HyperlinkTextLabel(
                    fParallelStatusIndicatorTooltip.getMessageDetailLevel().getMessage(), s -> {
                        TooltipMessageDetailLevelEnum tmdle;
                        try {
                            tmdle = TooltipMessageDetailLevelEnum.valueOf(s);
                        } catch (IllegalArgumentException e) {
                            tmdle = TooltipMessageDetailLevelEnum.NORMAL;
                        }

                        tmdle.updateLabel(fTooltipDetails);
                        fParallelStatusIndicatorTooltip.setMessageDetailLevel(tmdle);

                        if (fMessageDetailLevelSettings != null) {
                            try {
                                fMessageDetailLevelSettings.set(tmdle.toString());
                            } catch (SettingException e) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to persist tooltip "
                                        + "message detail level setting.", e);
                            }
                        }
                        updateToolTipContent();
                    });

            fTooltipWidgetsPane = new MJPanel(new BorderLayout());
            fTooltipWidgetsPane.setOpaque(false);
            fTooltipWidgetsPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));

            // The label's component is used as a scroll pane; both scroll bars are turned off so
            // none appear in the header row.
            JScrollPane scrollPane = (JScrollPane) fTooltipDetails.getComponent();
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            fTooltipWidgetsPane.add(scrollPane, BorderLayout.EAST);
        }

        public ParallelStatusIndicatorTooltip getTooltipWidget() {
            return fParallelStatusIndicatorTooltip;
        }

        /**
         * Makes sure the parallel/client/gui settings node exists, then reads the detail level
         * from it. If the setting is missing, it is created with VERBOSE. A stored value that
         * cannot be read or is unknown also gives VERBOSE. The level is applied to the tooltip
         * only if no SettingException escapes before that point.
         */
        private void createTooltipSettings() throws SettingException {
            final SettingPath parallelGuiSettingsPathName;

            if (Arrays.asList(SETTING_PATH.getChildNames()).contains(SETTING_PATH_GUI_NAME)) {
                parallelGuiSettingsPathName = new SettingPath(SETTING_PATH, new String[] {SETTING_PATH_GUI_NAME});
            } else {
                parallelGuiSettingsPathName = SETTING_PATH.addNode(SETTING_PATH_GUI_NAME);
            }

            TooltipMessageDetailLevelEnum tmdle = TooltipMessageDetailLevelEnum.VERBOSE;
            if (Arrays.asList(parallelGuiSettingsPathName.getChildNames()).contains(TOOLTIP_DETAIL_LEVEL)) {
                fMessageDetailLevelSettings = new Setting<String>(parallelGuiSettingsPathName, TOOLTIP_DETAIL_LEVEL);

                try {
                    tmdle = TooltipMessageDetailLevelEnum.valueOf(fMessageDetailLevelSettings.get());
                } catch (IllegalArgumentException | SettingException e) {
                    // use default
                }
            } else {
                fMessageDetailLevelSettings = parallelGuiSettingsPathName.addSetting(TOOLTIP_DETAIL_LEVEL, tmdle.toString());
            }
            fParallelStatusIndicatorTooltip.setMessageDetailLevel(tmdle);
        }

        @Override
        protected int getLeftInset() {
            return LEFT_PADDING;
        }

        private void cacheSessionService(final SessionService sessionService) {
            fCacheSessionService = sessionService;
        }

        private void releaseSessionService() {
            fCacheSessionService = null;
        }

        /**
         * A new pool records its state, may pop the tooltip depending on the detail level, and
         * arms the idle shutdown reminder.
         */
        private void handlePoolCreated(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
            scheduleShutDownToolTip(sessionInfo);
        }

        private void handlePoolChangedSize(final SessionInfo sessionInfo) {
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
        }

        /**
         * A changed timeout never pops the tooltip by itself, but while the pool is idle it
         * re-arms the reminder against the new remaining time.
         */
        private void handleIdleShutdownTimeOutChanged(final SessionInfo sessionInfo) {
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.NEVER);
            if (sessionInfo.getState().equals(SessionInfo.SessionState.IDLE)) {
                scheduleShutDownToolTip(sessionInfo);
            }
        }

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

        /**
         * Busy never pops the tooltip and cancels any pending reminder; the next idle event arms a
         * new one.
         */
        private void handlePoolBusy(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.NEVER);
            cancelToolTipFuture();
        }

        /**
         * The idle update runs at once unless the last recorded state was BUSY. In that case it is
         * delayed 500 ms on the scheduler thread and then posted to the event thread.
         * fPreviousSessionState changes only when the delayed work runs, so a second idle event in
         * the gap replaces the pending one, and a non-idle event in the gap cancels it through
         * handleSessionStateChanged.
         */
        private void handlePoolIdle(final SessionInfo sessionInfo) {
            final Runnable r = () -> runOnEdtThread(() -> {
                handleSessionStateChanged(sessionInfo);
                handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.NEVER);
                scheduleShutDownToolTip(sessionInfo);
            });

            if (fPreviousSessionState == SessionInfo.SessionState.BUSY) {
                // Delays the idle update after a busy state; a later state change cancels it.
                if (fSessionIdleFuture != null) {
                    fSessionIdleFuture.cancel(false);
                }
                fSessionIdleFuture = fTaskScheduler.schedule(r, IDLE_WAIT_THRESHOLD, TimeUnit.MILLISECONDS);
            } else {
                r.run();
            }
        }

        private void handlePoolStarting(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.DETAIL_DRIVEN);
        }

        /**
         * About-to-start always pops the tooltip, whatever the detail level.
         */
        private void handlePoolAboutToStart(final SessionInfo sessionInfo) {
            handleSessionStateChanged(sessionInfo);
            handleSessionInfoChanged(sessionInfo, TooltipPopupStrategyEnum.ALWAYS);
        }

        /**
         * A non-idle state also drops the pending idle future; an idle state keeps it.
         */
        private void handleSessionStateChanged(final SessionInfo sessionInfo) {
            // cancel a pending IDLE icon transition.
            if (sessionInfo.getState() != SessionInfo.SessionState.IDLE) {
                if (fSessionIdleFuture != null) {
                    fSessionIdleFuture.cancel(false);
                    fSessionIdleFuture = null;
                }
            }

            fPreviousSessionState = sessionInfo.getState();
        }

        /**
         * Refreshes the menu and the icon, then either pops the tooltip, which refreshes the
         * content from the provider, or only rebuilds the content from the given session info.
         */
        private void handleSessionInfoChanged(final SessionInfo sessionInfo, final TooltipPopupStrategyEnum tpse) {
            updateMenu(sessionInfo);
            updateIcon(sessionInfo);

            final boolean showTooltipNow = tpse.shouldPopup(fParallelStatusIndicatorTooltip.getMessageDetailLevel());

            if (showTooltipNow) {
                showTooltipNow();
            } else {
                updateToolTipContent(sessionInfo);
            }
        }

        public long getAutoShutDownReminderTimeout() {
            return fAutoShutDownReminderTimeout;
        }

        public void setAutoShutDownReminderTimeout(final long autoShutDownReminderTimeout) {
            fAutoShutDownReminderTimeout = autoShutDownReminderTimeout;
        }

        /**
         * Only a timeout below Long.MAX_VALUE arms a reminder. For example, with 90 seconds left
         * and the 120 second lead, the reminder shows at once.
         */
        private void scheduleShutDownToolTip(final SessionInfo sessionInfo) {
            // show the reminder now, or schedule it shortly before the idle shutdown.
            if (sessionInfo.getIdleShutdownTimeout() < Long.MAX_VALUE) {
                if (sessionInfo.getRemainingSecondsBeforeShutdown() < getAutoShutDownReminderTimeout()) {
                    createAutoTooltipFuture(TOOLTIP_DISPLAY_NOW);
                } else {
                    // The reminder is scheduled in seconds at the remaining seconds minus the
                    // reminder lead plus one. For example, 600 remaining seconds and the 120 second
                    // lead give 600 - 120 + 1 = 481 seconds from now.
                    createAutoTooltipFuture(sessionInfo.getRemainingSecondsBeforeShutdown()
                            - getAutoShutDownReminderTimeout() + 1L);
                }
            }
        }

        /**
         * Cancels with interruption. The reference is kept, so the scheduled task's isCancelled
         * check still sees the cancellation.
         */
        private void cancelToolTipFuture() {
            if (fToolTipFuture != null) {
                fToolTipFuture.cancel(true);
            }
        }

        /**
         * Marks the tooltip as automatic before showing it. If it is already up, only its
         * ten-second hide timer restarts; otherwise it is shown, which arms that timer. Exceptions
         * are logged and are not passed to the caller.
         */
        private void showTooltipNow() {
            fToolTipAutomaticallyShown = true;

            try {
                updateToolTipContent();

                if (fTip.isShowing()) {
                    if (fHideToolTipFuture != null) {
                        fHideToolTipFuture.cancel(true);
                    }
                    fHideToolTipFuture = createAutoHideTooltipFuture(CLOSE_TOOL_TIP_DELAY_SECONDS,
                            TimeUnit.SECONDS);
                } else {
                    showToolTip();
                }
            } catch (Exception e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Exception errored while trying to"
                        + " show the tooltip.", e);
            }
        }

        /**
         * Schedules a popup after the given number of seconds and replaces any pending one. The
         * task reads fToolTipFuture when it runs, which by then is the newest future, and gives up
         * if that future was cancelled.
         */
        private void createAutoTooltipFuture(final long timeout) {
            final Runnable runnable = () -> runOnEdtThread(() -> {
                if (fToolTipFuture.isCancelled()) {
                    return;
                }
                showTooltipNow();
            });

            cancelToolTipFuture();

            fToolTipFuture = fTaskScheduler.schedule(runnable, timeout, TimeUnit.SECONDS);
        }

        /**
         * Schedules a hide after the given delay and returns its future. When the task runs, it
         * first clears the automatic flag. It then keeps the tooltip up if pointer info is
         * unavailable, the pointer is over the tooltip or the button, the button is not on screen,
         * or either stored hide future has been cancelled. Only otherwise does it hide the
         * tooltip.
         */
        private ScheduledFuture<?> createAutoHideTooltipFuture(final long timeout, final TimeUnit timeUnit) {
            final Runnable runnable = () -> runOnEdtThread(() -> {
                fToolTipAutomaticallyShown = false;

                PointerInfo pi = MouseInfo.getPointerInfo();

                if (pi == null) {
                    return; // corner case
                }

                final Point mousePosition = pi.getLocation();

                // if there is a mouse hovering the tool tip
                if (fTip != null && fTip.getBounds().contains(mousePosition)) {
                    return;
                }
                // if there is a mouse hovering the pool button
                if (fPoolButton != null) {
                    try {
                        final Rectangle poolButtonRect = new Rectangle(fPoolButton.getLocationOnScreen(),
                                fPoolButton.getSize());
                        if (poolButtonRect.contains(mousePosition)) {
                            return;
                        }
                    } catch (IllegalComponentStateException ice) {
                        // fPoolButton is not showing
                        return;
                    }
                }
                if (fHideToolTipWhenHoveringFuture != null) {
                    if (fHideToolTipWhenHoveringFuture.isCancelled()) {
                        return;
                    }
                }
                if (fHideToolTipFuture != null) {
                    if (fHideToolTipFuture.isCancelled()) {
                        return;
                    }
                }

                if (fTip != null) {
                    if (fTip.isShowing()) {
                        fTip.hide();
                    }
                }
            });
            return fTaskScheduler.schedule(runnable, timeout, timeUnit);
        }

        /**
         * Raises the desktop main frame, then brings the previously active window back to the
         * front when that window is a different one. When the focus manager reports no active
         * window, nothing is raised.
         */
        private void focusCorrectWindow() {
            final Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            if (activeWindow == null) {
                return;
            }
            fMainFrame.toFront();
            if (!(activeWindow == fMainFrame)) {
                activeWindow.toFront();
            }
        }

        /**
         * Shows the callout behind several guards. It does nothing while the desktop frame is
         * minimised, and it first hides any current tooltip and cancels its timers, so a repeated
         * show starts from a hidden callout. An open popup menu keeps the tooltip hidden. Each
         * show arms a fresh ten-second hide.
         */
        private void showToolTip() {
            if (fMainFrame == null) {
                fMainFrame = MatlabDesktopServices.getDesktop().getMainFrame();
                fMainFrame.addComponentListener(fMainFrameComponentListener);
            }

            if ((fMainFrame.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
                return;
            }

            hideToolTip();

            if (fPoolMenu.isVisible()) {
                return;
            }

            // Bring the main frame forward, keeping the active window above it; the order differs on Windows.
            if (PlatformInfo.isWindows()) {
                fTip.show();
                focusCorrectWindow();
            } else {
                focusCorrectWindow();
                fTip.show();
            }

            fHideToolTipFuture
                    = createAutoHideTooltipFuture(CLOSE_TOOL_TIP_DELAY_SECONDS, TimeUnit.SECONDS);
        }

        /**
         * Rebuilds the callout content from scratch on every call. The header row with the
         * detail-level link is added only when there is a session, followed by a newly created
         * body for the given session info.
         */
        private void updateToolTipContent(final SessionInfo sessionInfo) {
            fParallelStatusIndicatorTooltip.setSessionInfo(sessionInfo);
            final JComponent tooltipWidget = fParallelStatusIndicatorTooltip.createComponent();
            tooltipWidget.setName("PoolIndicator.Tooltip.Label");
            fTooltipContentPane.removeAll();

            if (shouldDisplayHeaderLine(sessionInfo)) {
                fTooltipContentPane.addLine(fTooltipWidgetsPane);
            }

            fTooltipContentPane.addLine(tooltipWidget);
            final Dimension newContentPaneSize = tooltipWidget.getPreferredSize();
            // The detail size is always a new zero Dimension, so the test in effect compares the
            // content's new height and width with the last ones. When the tooltip is hidden, the
            // check stops at isShowing, so the null sizes from before the first update are never
            // read.
            final Dimension newDetailPaneSize = new Dimension();

            // if the size of the content changed, re-show the tooltip
            if (fTip.isShowing()
                    && ((int) fOldContentPaneSize.getHeight()
                            != (int) newContentPaneSize.getHeight()
                            || (int) fOldDetailPaneSize.getHeight()
                            != (int) newDetailPaneSize.getHeight()
                            || (int) Math.max(fOldContentPaneSize.getWidth(), fOldDetailPaneSize.getWidth())
                            != (int) Math.max(newContentPaneSize.getWidth(), newDetailPaneSize.getWidth()))) {
                showToolTip();
            }
            fOldContentPaneSize = newContentPaneSize;
            fOldDetailPaneSize = newDetailPaneSize;
        }

        private void updateToolTipContent() {
            updateToolTipContent(fSessionInfoProvider.getSessionInfo());
        }

        /**
         * The callout is anchored to this panel and offered only the NORTH direction.
         */
        private void createCalloutToolTip() {
            fTooltipContentPane = new StyleGuidePanel();
            fTooltipContentPane.setBackground(TooltipUtils.getTooltipBackground());

            final List<CalloutToolTip.Direction> dirs = new ArrayList<CalloutToolTip.Direction>();
            dirs.add(CalloutToolTip.Direction.NORTH);
            fTip = new CalloutToolTip(this, fTooltipContentPane, dirs);
        }

        /**
         * Looks up the main frame again rather than using fMainFrame, which is null if the tooltip
         * was never shown. shutdownNow stops the scheduler, so queued delayed tasks do not run.
         */
        public void dispose() {
            final DTFrame mainFrame = MatlabDesktopServices.getDesktop().getMainFrame();
            mainFrame.removeComponentListener(fMainFrameComponentListener);
            Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseMotionListener);
            Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseListener);
            fTaskScheduler.shutdownNow();
        }

        /**
         * Acts only when the tooltip is showing. Both hide timers are cancelled so that neither
         * fires after this hide.
         */
        private void hideToolTip() {
            if (fTip != null) {
                if (fTip.isShowing()) {
                    if (fHideToolTipWhenHoveringFuture != null) {
                        fHideToolTipWhenHoveringFuture.cancel(true);
                    }
                    if (fHideToolTipFuture != null) {
                        fHideToolTipFuture.cancel(true);
                    }
                    fTip.hide();
                }
            }
        }

        private void addGlobalMouseListener() {
            // Hide the tooltip shortly after the mouse moves away from it.
            Toolkit.getDefaultToolkit().addAWTEventListener(fMouseMotionListener = event -> {
                // Only manual tooltips react to movement, and a pending hover-hide is not
                // restarted. The event point is converted to screen coordinates to compare it with
                // the tooltip's bounds; movement inside the tooltip or over the button keeps the
                // tooltip up.
                if (fTip != null && fTip.isShowing() && event.getID() == MouseEvent.MOUSE_MOVED) {
                    if (fToolTipAutomaticallyShown) {
                        return;
                    }
                    if (fHideToolTipWhenHoveringFuture != null) {
                        if (!fHideToolTipWhenHoveringFuture.isDone()) {
                            return;
                        }
                    }

                    final Point point = ((MouseEvent) event).getPoint();
                    final Component component = ((MouseEvent) event).getComponent();
                    SwingUtilities.convertPointToScreen(point, component);
                    if (fTip.getBounds().contains(point)) {
                        return;
                    }
                    if (((ComponentEvent) event).getComponent() == fPoolButton) {
                        return;
                    }
                    fHideToolTipWhenHoveringFuture
                            = createAutoHideTooltipFuture(TOOLTIP_MOUSE_MOVE_THRESHOLD_MILLIS, TimeUnit.MILLISECONDS);
                }
            }, AWTEvent.MOUSE_MOTION_EVENT_MASK);

            // A press or release outside the tooltip, or any key press, hides a showing tooltip at
            // once, whether it is automatic or manual.
            Toolkit.getDefaultToolkit().addAWTEventListener(fMouseListener = event -> {
                if (fTip != null && fTip.isShowing()) {
                    if (event.getID() == MouseEvent.MOUSE_PRESSED
                            || event.getID() == MouseEvent.MOUSE_RELEASED) {
                        final Point point = ((MouseEvent) event).getPoint();
                        final Component component = ((MouseEvent) event).getComponent();
                        SwingUtilities.convertPointToScreen(point, component);
                        if (fTip.getBounds().contains(point)) {
                            return;
                        }
                        hideToolTip();
                    } else if (event.getID() == KeyEvent.KEY_PRESSED) {
                        hideToolTip();
                    }
                }
            }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        }

        /**
         * Calls the service cached in sessionCreated; the field is null before any session exists
         * and after close or error.
         */
        private void extendShutdownIdleTimeout() {
            fCacheSessionService.extendShutDownTimeout();
        }

        /**
         * Shuts down only when the provider has a session and the Delete item is both visible and
         * enabled, which updateMenu allows only in the IDLE state; otherwise the request has no
         * effect.
         */
        private void shutdownSession() {
            final PoolShutDownModeEnum poolShutDownMode = getPoolShutDownMode();

            switch (poolShutDownMode) {

            case SHUTDOWN:
                if (fDeletePoolMenuItem.isEnabled() && fDeletePoolMenuItem.isVisible()) {
                    fCacheSessionService.shutdown();
                }
                break;
            default:
                break;
            }
        }

        private void createMenu() {
            fPoolMenu = new JPopupMenu();
            fCreatePoolMenuItem = new JMenuItem(new MJAbstractAction(
                    sRes.getString("ParallelStatus.MenuItem.CreatePool")) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Runs the start function asynchronously with its output shown. The item is
                    // disabled at once and set again by updateMenu when session events arrive. A
                    // failure re-enables it, and a cancelled run is not reported.
                    final ResultHandler<Object> handler = new ResultHandler<Object>() {
                        @Override
                        protected void handleException(final Exception exception, final boolean cancelled) {
                            if (!cancelled) {
                                super.handleException(exception, false);
                            }
                            // re-enable the menu item in case the pool is not created.
                            fCreatePoolMenuItem.setEnabled(true);
                        }
                    };

                    new FevalMatlabCmd<Object>(START_POOL_FUNCTION)
                            .showOutput()
                            .runAsync(handler);

                    // the menu is updated later by a session event.
                    fCreatePoolMenuItem.setEnabled(false);
                }
            });

            fDeletePoolMenuItem = new JMenuItem(new MJAbstractAction(
                    sRes.getString("ParallelStatus.MenuItem.DeletePool")) {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    shutdownSession();
                }
            });

            fShowPreferenceMenuItem.setAction(new MJAbstractAction(
                    sRes.getString("ParallelStatus.MenuItem.Preferences")) {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    MLPrefsDialogServices.showPrefsDialog(PARALLEL_PREF_NODE);
                }
            });

            // Preferences stay disabled until the desktop reports that it is ready.
            fShowPreferenceMenuItem.setEnabled(false);
            MLDesktop.getInstance().addReadyListener(() -> {
                fShowPreferenceMenuItem.setEnabled(true);
            });

            fPoolMenu.add(fCreatePoolMenuItem);
            fPoolMenu.add(fDeletePoolMenuItem);
            fPoolMenu.add(fShowPreferenceMenuItem);

            // Sets the initial item visibility from whatever session exists now.
            updateMenu(fSessionInfoProvider.getSessionInfo());
        }

        /**
         * Create and Delete are never visible together, because Delete is shown exactly when
         * Create is not. IDLE shows an enabled Delete; BUSY, STARTING and ABOUT_TO_START show a
         * disabled Delete; CLOSED and FAILED_TO_START show an enabled Create. With no session,
         * Create is shown and enabled. An unlisted state leaves both flags false, so Delete shows
         * disabled.
         */
        private void updateMenu(final SessionInfo sessionInfo) {
            boolean canCreate = false;
            boolean canDelete = false;

            if (sessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
                canCreate = true;
                canDelete = true;
            } else {
                final SessionInfo.SessionState state = sessionInfo.getState();
                switch (state) {
                case ABOUT_TO_START:
                    canCreate = false;
                    canDelete = false;
                    break;
                case STARTING:
                    canCreate = false;
                    canDelete = false;
                    break;
                case FAILED_TO_START:
                    canCreate = true;
                    canDelete = false;
                    break;
                case BUSY:
                    canCreate = false;
                    canDelete = false;
                    break;
                case IDLE:
                    canCreate = false;
                    canDelete = true;
                    break;
                case CLOSED:
                    canCreate = true;
                    canDelete = false;
                    break;
                default:
                    break;
                }
            }

            fCreatePoolMenuItem.setVisible(canCreate);
            fDeletePoolMenuItem.setVisible(!canCreate);

            fCreatePoolMenuItem.setEnabled(canCreate);
            fDeletePoolMenuItem.setEnabled(canDelete);

            fShowPreferenceMenuItem.setVisible(true);

            // An open menu is repacked so it resizes to the changed items.
            if (fPoolMenu.isVisible()) {
                fPoolMenu.pack();
            }
        }

        /**
         * Animated icons get this panel as their image observer so that each new frame repaints
         * it. The chosen icon is wrapped to add the menu arrow.
         */
        private void updateIcon(final SessionInfo sessionInfo) {
            final ParallelIcon icon = getIcon(sessionInfo);
            assert icon != null : "Pool icon must be defined.";

            final Icon baseIcon = icon.getIcon();
            if (icon.isAnimated()) {
                ((ImageIcon) baseIcon).setImageObserver(this);
            }

            fPoolButton.setIcon(new PoolIconDecorator(baseIcon));
        }

        /**
         * Session callbacks may arrive off the event thread, so each one captures the session info
         * and hands its handler to runOnEdtThread.
         */
        @Override
        public void sessionAboutToStart(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handlePoolAboutToStart(sessionInfo));
        }

        @Override
        public void sessionStarting(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handlePoolStarting(sessionInfo));
        }

        @Override
        public void sessionFailedToStart(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handlePoolFailedToStart(sessionInfo));
        }

        /**
         * Subscribes to the new session's own events and caches its service before the UI update
         * is queued, so the tooltip actions can reach the service.
         */
        @Override
        public void sessionCreated(final SessionCreatedEvent sessionCreatedEvent) {
            sessionCreatedEvent.getSessionService().addSessionListener(this);
            final SessionInfo sessionInfo = sessionCreatedEvent.getSessionInfo();
            cacheSessionService(sessionCreatedEvent.getSessionService());
            runOnEdtThread(() -> handlePoolCreated(sessionInfo));
        }

        /**
         * Cancels the reminder, drops the subscription and clears the cached service before
         * queuing the UI update.
         */
        @Override
        public void sessionClosed(final SessionEndedEvent sessionEndedEvent) {
            cancelToolTipFuture();
            sessionEndedEvent.getSessionService().removeSessionListener(this);
            final SessionInfo sessionInfo = sessionEndedEvent.getSessionInfo();
            releaseSessionService();
            runOnEdtThread(() -> handlePoolClosed(sessionInfo));
        }

        @Override
        public void sessionErrored(final SessionEndedEvent erroredEvent) {
            erroredEvent.getSessionService().removeSessionListener(this);
            final SessionInfo sessionInfo = erroredEvent.getSessionInfo();
            releaseSessionService();
            cancelToolTipFuture();
            runOnEdtThread(() -> handlePoolErrored(sessionInfo));
        }

        @Override
        public void sessionChangedSize(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handlePoolChangedSize(sessionInfo));
        }

        @Override
        public void sessionChangedIdleTimeout(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handleIdleShutdownTimeOutChanged(sessionInfo));
        }

        @Override
        public void sessionChangedRestartOnClusterChange(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handleRestartOnClusterChanged(sessionInfo));
        }

        @Override
        public void sessionBusy(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handlePoolBusy(sessionInfo));
        }

        @Override
        public void sessionIdle(final SessionEvent sessionEvent) {
            final SessionInfo sessionInfo = sessionEvent.getSessionInfo();
            runOnEdtThread(() -> handlePoolIdle(sessionInfo));
        }

        /**
         * Hides the tooltip and asks MATLAB to format the session error asynchronously. The
         * formatted text, or the raw error if formatting fails, is printed to standard error, and
         * the Command Window is brought up.
         */
        private void showErrorInCommandWindow(final SessionInfo sessionInfo) {
            hideToolTip();

            final ResultHandler<Object> handler = new ResultHandler<Object>() {
                @Override
                protected void handleResponse(final Object response) {
                    System.err.println(response);
                }

                @Override
                protected void handleException(final Exception e, final boolean cancelled) {
                    System.err.println(sessionInfo.getError());
                }
            };

            new FevalMatlabCmd<Object>(PRINT_WRAPPED_FUNCTION)
                    .withArguments(sessionInfo.getError())
                    .withOutputCount(1)
                    .showOutput()
                    .runAsync(handler);

            MatlabDesktopServices.showCommandWindow();
        }

        /**
         * Compares by reference with the shared null session info.
         */
        private boolean shouldDisplayHeaderLine(final SessionInfo sessionInfo) {
            return sessionInfo != SessionInfo.NULL_SESSION_INFO;
        }

        /**
         * Returns NONE when the provider has no session; otherwise returns SHUTDOWN and asserts
         * that the session is idle.
         */
        private PoolShutDownModeEnum getPoolShutDownMode() {
            final SessionInfo sessionInfo = fSessionInfoProvider.getSessionInfo();

            if (sessionInfo == SessionInfo.NULL_SESSION_INFO) {
                return PoolShutDownModeEnum.NONE;
            }

            assert sessionInfo.getState() == SessionInfo.SessionState.IDLE;

            return PoolShutDownModeEnum.SHUTDOWN;
        }

        /**
         * Only a default profile change is handled; the icon is recomputed for the current session
         * on the event thread.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
            switch (propertyChangeEvent.getPropertyName()) {

            case "DefaultProfileNameChanged":
                assert (propertyChangeEvent.getNewValue() instanceof String) : "Default profile name should be a String.";
                runOnEdtThread(() -> updateIcon(fSessionInfoProvider.getSessionInfo()));
                break;

            default:
                break;
            }
        }

        /**
         * Decides whether a session change pops the tooltip; DETAIL_DRIVEN leaves the decision to
         * the current detail level.
         */
        private enum TooltipPopupStrategyEnum {
            NEVER {
                @Override
                boolean shouldPopup(final TooltipMessageDetailLevelEnum tmdle) {
                    return false;
                }
            },
            DETAIL_DRIVEN {
                @Override
                boolean shouldPopup(final TooltipMessageDetailLevelEnum tmdle) {
                    return tmdle.shouldPopupTooltip();
                }
            },
            ALWAYS {
                @Override
                boolean shouldPopup(final TooltipMessageDetailLevelEnum tmdle) {
                    return true;
                }
            };

            abstract boolean shouldPopup(TooltipMessageDetailLevelEnum tmdle);
        }

        /**
         * Result of getPoolShutDownMode; only SHUTDOWN lets shutdownSession act.
         */
        private enum PoolShutDownModeEnum {
            NONE,
            SHUTDOWN
        }

        /**
         * Retrieve icon from given session information.
         * 
         * @param sessionInfo
         *            Session information.
         * 
         * @return Icon to draw.
         */
        private ParallelIcon getIcon(final SessionInfo sessionInfo) {
            switch (sessionInfo.getState()) {
            case ABOUT_TO_START:
                return ParallelIcon.POOL_ANIMATING;
            case STARTING:
                return ParallelIcon.POOL_ANIMATING;
            case FAILED_TO_START:
                return ParallelIcon.POOL_ERRORED;
            case BUSY:
                // The busy share selects the first bucket whose inclusive upper bound it does not
                // exceed. For example, 1 of 10 workers gives 0.1 and the 10 percent icon, 3 of 8
                // gives 0.375 and the 40 percent icon, and no busy workers also gives the 10
                // percent icon. A size of zero gives NaN or infinity, which fails every test and
                // selects the 100 percent icon.
                double busyPercentage = (double) sessionInfo.getNumWorkersBusy() / sessionInfo.getSize();
                if (busyPercentage <= 0.1) {
                    return ParallelIcon.POOL_10_PERCENT;
                } else if (busyPercentage <= 0.2) {
                    return ParallelIcon.POOL_20_PERCENT;
                } else if (busyPercentage <= 0.25) {
                    return ParallelIcon.POOL_25_PERCENT;
                } else if (busyPercentage <= 0.3) {
                    return ParallelIcon.POOL_30_PERCENT;
                } else if (busyPercentage <= 0.4) {
                    return ParallelIcon.POOL_40_PERCENT;
                } else if (busyPercentage <= 0.5) {
                    return ParallelIcon.POOL_50_PERCENT;
                } else if (busyPercentage <= 0.6) {
                    return ParallelIcon.POOL_60_PERCENT;
                } else if (busyPercentage <= 0.7) {
                    return ParallelIcon.POOL_70_PERCENT;
                } else if (busyPercentage <= 0.75) {
                    return ParallelIcon.POOL_75_PERCENT;
                } else if (busyPercentage <= 0.8) {
                    return ParallelIcon.POOL_80_PERCENT;
                } else if (busyPercentage <= 0.9) {
                    return ParallelIcon.POOL_90_PERCENT;
                } else {
                    return ParallelIcon.POOL_100_PERCENT;
                }
            case IDLE:
                return ParallelIcon.POOL_0_PERCENT;
            case CLOSED:
                // A closed session shows the error icon when it carries a non-empty error message.
                return sessionInfo.getError().isEmpty() ? ParallelIcon.POOL_CLOSED : ParallelIcon.POOL_ERRORED;
            default:
                // With assertions off, an unknown state returns null, which updateIcon asserts
                // against.
                assert false : "Unknown session state: " + sessionInfo.getState();
                return null;
            }
        }
    }

    /**
     * Draws the state icon followed by a small up arrow, and darkens the state icon while the
     * button is hovered.
     */
    private static class PoolIconDecorator implements Icon {
        private final Icon fOriginalIcon;
        private final Icon fArrowIcon = ParallelIcon.UP_ARROW_5X3.getIcon();
        private final static int SPACE_BETWEEN = ResolutionUtils.scaleSize(2);

        private PoolIconDecorator(final Icon icon) {
            assert icon != null : "The original icon can not be null";
            this.fOriginalIcon = icon;
        }

        @Override
        public int getIconHeight() {
            return fOriginalIcon.getIconHeight();
        }

        @Override
        public int getIconWidth() {
            // For example, a 16 pixel state icon, a gap of 2 and an arrow 4 wide give a width of
            // 22.
            return fOriginalIcon.getIconWidth() + SPACE_BETWEEN + fArrowIcon.getIconWidth();
        }

        @Override
        public void paintIcon(final Component component, final Graphics g, final int x, final int y) {
            Icon inputIcon = fOriginalIcon;
            // The host component must be a JButton, because the hover state is read from its
            // model.
            final JButton b = (JButton) component;

            // If mouse hovering, do slightly darker icon
            if (b.getModel().isRollover()) {
                // The icon is first rendered into an ARGB image so the filter can produce a darker
                // copy that keeps its transparency.
                final BufferedImage image
                        = new BufferedImage(inputIcon.getIconWidth(), inputIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                inputIcon.paintIcon(b, image.getGraphics(), 0, 0);
                inputIcon = new ImageIcon(ColorFilter.createDarkerImage(image));
            }

            inputIcon.paintIcon(component, g, x, y);

            final int arrowIconX = x + inputIcon.getIconWidth() + SPACE_BETWEEN;
            // Centres the arrow vertically using integer division; a 16 pixel icon and a 3 pixel
            // arrow give y + 8 - 1, that is y + 7.
            final int arrowIconY = y + this.getIconHeight() / 2 - fArrowIcon.getIconHeight() / 2;

            fArrowIcon.paintIcon(component, g, arrowIconX, arrowIconY);
        }
    }
}
