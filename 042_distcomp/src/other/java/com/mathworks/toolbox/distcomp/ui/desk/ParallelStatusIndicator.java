package com.mathworks.toolbox.distcomp.ui.desk;

import com.jidesoft.icons.ColorFilter;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.pmode.SessionCreatedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionCreationListener;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolstrip.accessories.CalloutToolTip;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * ParallelStatusIndicator is the component that shows the current status of
 * the currently attached parallel worker session, and ability to create a
 * session if one is not present.
 */
public class ParallelStatusIndicator {

    /** The GUI */
    private final ParallelStatusIndicatorUI fParallelStatusIndicatorUI;
    /** Instance for ML Desktop */
    private static ParallelStatusIndicator sInstanceForMLDesktop = null;
    /** The Parallel Preference node */
    private static final String PARALLEL_PREF_NODE = "Parallel Computing Toolbox";
    /** The resource bundle */
    private static final ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");


    /**
     * Class Constructor
     *
     * @param sessionInfoProvider an instance of the class that provides the
     * session information for the GUI
     */
    public ParallelStatusIndicator(final SessionInfoProvider sessionInfoProvider) {
        // The UI hears about every session created after this point until dispose() removes it.
        fParallelStatusIndicatorUI = new ParallelStatusIndicatorUI(sessionInfoProvider);
        SessionFactory.addSessionCreationListener(fParallelStatusIndicatorUI);
    }

    /**
     * Dispose method - clean for the current listener
     */
    public void dispose() {
        SessionFactory.removeSessionCreationListener(fParallelStatusIndicatorUI);
        fParallelStatusIndicatorUI.releaseResources();
    }

    /**
     * Getter for the UI
     *
     * @return the UI
     */
    public JComponent getComponent() {
        return fParallelStatusIndicatorUI;
    }

    /**
     * Add the GUI to the input status bar panel
     *
     * @param statusBar the status bar panel that will contain this GUI
     */
    public static void addStatus(final JPanel statusBar) {
        // The desktop uses one shared instance created on first use. Later calls add the same
        // component again, and Swing moves it from any previous parent.
        if (ParallelStatusIndicator.sInstanceForMLDesktop == null) {
            ParallelStatusIndicator.sInstanceForMLDesktop
                    = new ParallelStatusIndicator(ClientSessionInfoProvider.getInstance());
        }
        statusBar.add(sInstanceForMLDesktop.getComponent(), BorderLayout.WEST);
    }

    /**
     * Runs the given Runnable on the AWT Event Dispatch Thread.
     *
     * @param code The Runnable to run.
     */
    private static void runOnEdtThread(final Runnable code) {
        // On the EDT the code runs inline and synchronously; from any other thread it is queued,
        // which keeps the order of events from one thread.
        if (SwingUtilities.isEventDispatchThread()) {
            code.run();
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    code.run();
                }
            });
        }
    }

    /**
     * Private class ParallelStatusIndicatorUI.
     */
    private static class ParallelStatusIndicatorUI
            extends StyleGuideEmptyPanel
            implements SessionCreationListener, SessionListener {

        /** The input the class provided with
         *  for getting the session information */
        private final SessionInfoProvider fSessionInfoProvider;

        /** Automatically showing tooltip state */
        private boolean fToolTipAutomaticallyShown = false;

        /** Executor for automatic showing the tool tips */
        private final ScheduledExecutorService fAutoToolTipScheduler;
        /** For removing auto triggered tooltip task */
        private ScheduledFuture<?> fToolTipFuture = null;

        /** Future for hiding an open tooltip */
        private ScheduledFuture<?> fHideToolTipFuture = null;

        /** Global mouse listeners, kept so they can be removed */
        private AWTEventListener fMouseMotionListener;
        private AWTEventListener fMouseListener;

        /** Reminder before the session automatically expires */
        private static final long AUTO_SHUTDOWN_REMINDER_2_MINUTES_BEFORE = 120;
        /** Show the reminder immediately */
        private static final long AUTO_SHUTDOWN_REMINDER_IMMEDIATE = 0;
        /** Delay in seconds before closing a tooltip that is automatically opened */
        private static final long CLOSE_TOOL_TIP_DELAY_SECONDS = 5;

        /** Real estate for the toolstrip section */
        private JButton fPoolButton;

        /** The menu opened from the pop up button */
        private JPopupMenu fPoolMenu;

        /** The callout tooltip */
        private CalloutToolTip fTip;

        /** Menu items */
        private JMenuItem fCreatePoolMenuItem;
        private JMenuItem fDeletePoolMenuItem;
        private JMenuItem fShowPreferenceMenuItem;

        /** Padding to align the left side of the icon with the
         * other icons in the main tool bar */
        private static final int LEFT_PADDING = 5;

        /** matlab function to start a pool */
        private static final String START_POOL_FUNCTION = "parallel.internal.ui.PoolHelper.startPool";
        /** no inputs for feval */
        private static final Object[] NO_INPUTS = new Object[0];

        /** no output for feval */
        private static final int NO_OUTPUTS = 0;
        /** Show message and command window when evaluating the function */
        private static final boolean SHOW_MSG_CMD_WINDOW = true;

        /** To save current session service */
        private SessionService fCacheSessionService = null;

        /**
         * Class Constructor.
         *
         * @param sessionInfoProvider
         *        The data provider that stores all data
         *        that UI elements of this button could need.
         *        The provider is responsible for keeping the data
         *        up-to-date and also to notify so The GUI components can be
         *        updated as necessary.
         */
        private ParallelStatusIndicatorUI(final SessionInfoProvider sessionInfoProvider) {
            fSessionInfoProvider = sessionInfoProvider;

            // A single daemon thread runs all reminder and hide timers in order and never keeps
            // the JVM alive. Its tasks must hand UI work to the EDT.
            fAutoToolTipScheduler = Executors.newSingleThreadScheduledExecutor(
                    NamedThreadFactory.createDaemonThreadFactory(
                            this.getClass().getSimpleName() + " fAutoToolTipScheduler-", PackageInfo.LOGGER));

            createPoolButton();

            final JSeparator verticalSeperator = new JSeparator(JSeparator.VERTICAL);
            addLine(new JComponent[][] {{fPoolButton, verticalSeperator}}, 8, 0);

            // The decorated icon is wider than the base image (base width + 2 + arrow width), and
            // the button is sized to exactly that.
            fPoolButton.setPreferredSize(new Dimension(fPoolButton.getIcon().getIconWidth(),
                                                       fPoolButton.getIcon().getIconHeight()));
            // Only Mac gets a separator minimum size: 10 pixels wide and as tall as the icon.
            resolveMacSeparatorIssues(fPoolButton, verticalSeperator);

            // Fixed component names let tests find these components.
            fPoolButton.setName("PoolIndicator.PoolButton");
            fCreatePoolMenuItem.setName("PoolIndicator.CreateMenuItem");
            fDeletePoolMenuItem.setName("PoolIndicator.DeleteMenuItem");
            fShowPreferenceMenuItem.setName("PoolIndicator.PreferenceMenuItem");

            // Name for the entire panel for testing
            setName("ParallelStatusIndicator.Panel");
        }

        /**
         * On Mac, gives the separator a non-zero minimum size matching the
         * button's icon height.
         */
        private static void resolveMacSeparatorIssues(final JButton button,
                                                      final JSeparator separator) {
            if (PlatformInfo.isMacintosh()) {
                int iconHeight = button.getIcon().getIconHeight();
                separator.setMinimumSize(new Dimension(10, iconHeight));
            }
        }

        /**
         * Creates the button.
         */
        private void createPoolButton() {
            // Create the button
            fPoolButton = new JButton();
            // Unfocusable, borderless and transparent, so only the decorated icon is drawn and
            // clicks never take the keyboard focus.
            fPoolButton.setFocusable(false);
            fPoolButton.setBorderPainted(false);
            fPoolButton.setOpaque(false);
            fPoolButton.setContentAreaFilled(false);

            // mouseEntered == mouse goes onto component,
            // mouseExited == mouse goes off the component
            fPoolButton.addMouseListener(new MouseAdapter() {

                public void mouseEntered(final MouseEvent e) {
                    // show the tooltip right away
                    fPoolButton.getModel().setRollover(true);
                    // Rollover is set by hand because PoolIconDecorator paints the darker icon
                    // only while the model reports rollover.
                    fPoolButton.invalidate();
                    fPoolButton.repaint();
                    // The content of the tooltip may be out of
                    // sync with the DataProvider if mouse hovered
                    // over the button before timer notified.
                    // Get the latest information.
                    updateToolTipContentIfNecessary();
                    // The flag is cleared because a hover-opened tooltip should close when the
                    // pointer moves off it, unlike a reminder.
                    fToolTipAutomaticallyShown = false;
                    showToolTip();
                }

                public void mouseExited(final MouseEvent e) {
                    // get rid of the roll over state can revalidate
                    fPoolButton.getModel().setRollover(false);
                    fPoolButton.revalidate();
                    fPoolButton.repaint();

                    // if tooltip does not contain current mouse position, hide the tooltip
                    if (!(
                            fTip.getBounds().contains(e.getLocationOnScreen())
                    )) {
                        hideToolTip();
                    }
                }

                public void mousePressed(final MouseEvent e) {
                    // The y offset places the menu above the button. With the button at y 0 and a
                    // 60-pixel menu, the menu's top is at -60 and its bottom meets the button's
                    // top.
                    final int menuHeight = (int)(fPoolMenu.getPreferredSize().getHeight());
                    fPoolMenu.show(fPoolButton, 0, fPoolButton.getY()-menuHeight);
                }
            });

            // Order matters here. The icon must exist before the constructor sizes the button from
            // it. The tooltip panel and fTip must exist before updateToolTipContent fills and
            // queries them. The menu items must exist before any session event calls updateMenu,
            // or the constructor names them.
            updateIcon(SessionInfo.NULL_SESSION_INFO);
            createCalloutToolTip();
            updateToolTipContent(SessionInfo.NULL_SESSION_INFO);

            createMenu();
            addGlobalMouseListener();
        }

        /**
         * Override the padding method to align left of the button's icon
         * with other elements in the main tool bar.
         *
         * @return int The padding to use on the left side.
         */
        protected int getLeftInset() {
            return LEFT_PADDING;
        }

        /**
         * Cache the current SessionService
         *
         * @param sessionService session service to be cached
         */
        private void cacheSessionService(final SessionService sessionService) {
            this.fCacheSessionService = sessionService;
        }

        /**
         * Release the current session already shutdown
         */
        private void releaseSessionService() {
            this.fCacheSessionService = null;
        }

        /**
         * Remove the global mouse listeners and the session listener, and stop the scheduler
         */
        private void releaseResources() {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseMotionListener);
            Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseListener);
            if (fCacheSessionService != null) {
                fCacheSessionService.removeSessionListener(this);
            }
            fAutoToolTipScheduler.shutdownNow();
        }


        /**
         * The method is called when the Session is created, GUI should
         * be updated accordingly
         */
        private void handlePoolCreated(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
            // A new session reschedules the shutdown reminder from its timeout.
            scheduleShutDownToolTip(pInfo);
        }

        /**
         * The method is called when the Session size changed, GUI should
         * be updated accordingly
         */
        private void handlePoolChangedSize(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
        }

        /**
         * The method is called when the session idle time out is changed to a new value.
         * Both a finite time and INFINITE can be specified.
         * GUI should be updated accordingly
         */
        private void handleIdleShutdownTimeOutChanged(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
            // Only an idle pool is counting down, so a timeout change reschedules the reminder
            // only in that state.
            if (pInfo.getState().equals(SessionInfo.SessionState.IDLE)) {
                scheduleShutDownToolTip(pInfo);
            }
        }

        /**
         * The method is called when the session restart on cluster change is changed to a new value.
         * Both true and false can be specified.
         * GUI should be updated accordingly
         */
        private void handleRestartOnClusterChanged(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
        }

        /**
         * The method is called when the Session is closed, GUI should
         * be updated accordingly
         */
        private void handlePoolClosed(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
        }

        /**
         * The method is called when the Session is closed with error, GUI should
         * be updated accordingly
         */
        private void handlePoolErrored(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
        }

        /**
         * The method is called when the Session is failed to start, GUI should
         * be updated accordingly
         */
        private void handlePoolFailedToStart(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
        }

        /**
         * The method is called when the Session is busy, GUI should
         * be updated accordingly
         */
        private void handlePoolBusy(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
            // cancelToolTipFuture dereferences the future, so it is called only once a reminder
            // has been scheduled. A busy pool has no idle countdown to remind about.
            if (fToolTipFuture != null) {
                cancelToolTipFuture();
            }
        }

        /**
         * The method is called when the Session is idle, GUI should
         * be updated accordingly
         */
        private void handlePoolIdle(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
            scheduleShutDownToolTip(pInfo);
        }

        /**
         * The method is called when the Session is starting, GUI should
         * be updated accordingly
         */
        private void handlePoolStarting(SessionInfo pInfo) {
            handleSessionInfoChanged(pInfo);
            // A starting pool announces itself with the tooltip right away.
            createAutoTooltipFuture(AUTO_SHUTDOWN_REMINDER_IMMEDIATE);
        }

        /**
         * Shared logic to handle the session status change
         *
         * @param sessionInfo session information
         */
        private void handleSessionInfoChanged(SessionInfo sessionInfo) {
            //update the menu content
            updateMenu(sessionInfo);
            // update the icon
            updateIcon(sessionInfo);
            // update the tool tip
            updateToolTipContent(sessionInfo);
        }

        /**
         * Schedule the time to remind users the session is going to expire (2 minutes before)
         * @param sessionInfo session information
         */
        private void scheduleShutDownToolTip(final SessionInfo sessionInfo) {
            // A timeout of Long.MAX_VALUE means the session never shuts down on idle, so no
            // reminder is scheduled at all.
            if (sessionInfo.getIdleShutdownTimeout() < Long.MAX_VALUE) {
                // Delay counts from the remaining seconds. With 600 s remaining the reminder fires
                // 481 s after scheduling, when 119 s remain. If fewer than 120 s remain already, it
                // shows at once.
                if (sessionInfo.getRemainingSecondsBeforeShutdown() < AUTO_SHUTDOWN_REMINDER_2_MINUTES_BEFORE) {
                    createAutoTooltipFuture(AUTO_SHUTDOWN_REMINDER_IMMEDIATE);
                } else {
                    // schedule the auto tooltip to show at least 2 minutes before session expires
                    createAutoTooltipFuture(
                        sessionInfo.getRemainingSecondsBeforeShutdown() - AUTO_SHUTDOWN_REMINDER_2_MINUTES_BEFORE + 1);
                }
            }
        }

        /**
         * Cancel the currently scheduled future
         */
        private void cancelToolTipFuture() {
            fToolTipAutomaticallyShown = false;
            // Cancelling interrupts a running task and clears the automatic flag, so the mouse
            // listener can hide the tooltip normally again.
            fToolTipFuture.cancel(true);
        }

        /**
         * Create an auto tooltip showing scheduler
         *
         * @param delayInSecond delay in second
         */
        private void createAutoTooltipFuture(final long delayInSecond) {
            final Runnable toolTipScheduler = new Runnable() {
                public void run() {
                    runOnEdtThread(new Runnable() {
                        public void run() {
                            // This reads fToolTipFuture when it runs on the EDT, not when it was
                            // queued. If a newer reminder has replaced the field, its cancel state
                            // decides whether this one shows.
                            if (fToolTipFuture.isCancelled()) {
                                return;
                            }
                            // Set before showing so the global mouse-motion listener leaves an
                            // automatically shown tooltip open until the hide timer closes it.
                            fToolTipAutomaticallyShown = true;
                            try {
                                // update tool tip content if necessary
                                updateToolTipContentIfNecessary();
                                // show the tip
                                showToolTip();
                            } catch (Exception e) {
                                PackageInfo.LOGGER.log(
                                    DistcompLevel.ONE,
                                    "Exception errored while trying to show the tooltip.",
                                    e);
                            }
                        }
                    });
                    // Queued on the EDT right after the show, so the hide timer restarts about
                    // 5 s from now whether or not the show actually happened.
                    runOnEdtThread(new Runnable() {
                        public void run() {
                            createAutoHideTooltipFuture();
                        }
                    });
                }
            };
            // At most one reminder is pending. Scheduling a new one cancels the previous one and
            // clears the automatic-show flag.
            if (fToolTipFuture != null) {
                cancelToolTipFuture();
            }

            fToolTipFuture = fAutoToolTipScheduler.schedule(
                toolTipScheduler, delayInSecond, TimeUnit.SECONDS);
        }

        /**
         * Create or update the existing future for closing an already opened
         * tooltip
         */
        private void createAutoHideTooltipFuture() {
            final Runnable task = new Runnable() {
                public void run() {
                    runOnEdtThread(new Runnable() {
                        public void run() {
                            // Cleared first, so that if the pointer keeps the tooltip open, later
                            // mouse movement can still hide it.
                            fToolTipAutomaticallyShown = false;
                            final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                            // Without a pointer location the tooltip is left open.
                            if (pointerInfo == null) {
                                return;
                            }
                            final Point loc = pointerInfo.getLocation();
                            // The pointer is over the tooltip, so it stays open.
                            if((fTip != null) && fTip.getBounds().contains(loc)) {
                                // there is a stray future once user
                                // show and hide the tooltip fast
                                return;
                            }
                            hideToolTip();
                        }
                    });
                }
            };
            if (fHideToolTipFuture != null) {
                fHideToolTipFuture.cancel(true);
            }
            fHideToolTipFuture = fAutoToolTipScheduler.schedule(
                task, CLOSE_TOOL_TIP_DELAY_SECONDS, TimeUnit.SECONDS);
        }

        /**
         * Update the tool tip content if necessary.
         */
        private void updateToolTipContentIfNecessary() {
            final SessionInfo sessionInfo = fSessionInfoProvider.getSessionInfo();
            // If the provider has no session, the existing content is left as is rather than being
            // replaced.
            if (!sessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
                updateToolTipContent(sessionInfo);
            }
        }

        /**
         * Show the tooltip unless the pool menu is open.
         */
        private void showToolTip() {
            // Hide first so the callout is shown again with the current content size and position.
            hideToolTip();
            // the pool menu is open
            if (fPoolMenu.isVisible()) {
                return;
            } else {
                // bring the previously active window back
                // to the front after showing the tooltip
                final KeyboardFocusManager keyboardFocusManager =
                        KeyboardFocusManager.getCurrentKeyboardFocusManager();
                // The active window is captured before fTip.show() so it can be brought back to
                // the front afterwards. The tooltip is not meant to keep the user's window behind
                // it.
                final Window activeWindow = keyboardFocusManager.getActiveWindow();

                fTip.show();
                if(activeWindow != null) {
                    activeWindow.toFront();
                }
                // Every show restarts the 5-second hide timer, so a tooltip shown again stays up a
                // full interval.
                if (fHideToolTipFuture != null) {
                    fHideToolTipFuture.cancel(true);
                }
                createAutoHideTooltipFuture();
            }
        }

        /**
         * Sets the content on the tooltip based on the provided session.
         *
         * @param sessionInfo The current information of a pool or cluster.
         */
        private void updateToolTipContent(final SessionInfo sessionInfo) {

            JComponent component = null;
            if (sessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
                component = new MJLabel(sRes.getString("ParallelStatus.Tooltip.NoPoolOpened"));
            } else {
                switch (sessionInfo.getState()) {
                    case STARTING:
                        String startingString;
                        if (sessionInfo.getProfileName().isEmpty()) {
                            startingString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.PoolStartingNoName"), sessionInfo.getClusterType());
                        } else {
                            startingString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.PoolStarting"), sessionInfo.getProfileName());
                        }

                        component = new MJLabel(startingString);
                        break;

                    case FAILED_TO_START:
                        component = new HyperlinkTextLabel(sRes.getString("ParallelStatus.Tooltip.FailedToStart"),
                                new HyperlinkTextLabel.HyperlinkHandler() {
                                    public void processHyperlink(String uri) {
                                        showErrorInCommandWindow(sessionInfo);
                                    }
                                }).getComponent();
                        break;
                    case BUSY:
                        String activeString;
                        if (sessionInfo.getProfileName().isEmpty()) {

                            activeString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.BusyNoName"),
                                    sessionInfo.getSize(), sessionInfo.getClusterType());

                        } else {
                            activeString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.Busy"),
                                    sessionInfo.getSize(), sessionInfo.getProfileName());
                        }
                        component = new MJLabel(activeString);
                        break;
                    case IDLE:
                        if (sessionInfo.getIdleShutdownTimeout() < Long.MAX_VALUE) {
                            // Ceiling to whole minutes: 61 s gives 2, 60 s gives 1, and 0 s gives
                            // 0.
                            final long timeBeforeDeletionSeconds = sessionInfo.getRemainingSecondsBeforeShutdown();
                            final int timeBeforeDeletionMin = (int) Math.ceil(timeBeforeDeletionSeconds / 60.0);
                            // Shows the plain label, without the extend link, while less than 60 s
                            // of the idle period has elapsed, and only for timeouts longer than 60
                            // s. Every other case offers the link.
                            if ((sessionInfo.getIdleShutdownTimeout() - timeBeforeDeletionSeconds) < 60
                                    && sessionInfo.getIdleShutdownTimeout() > 60) {
                                String idleString;
                                if (sessionInfo.getProfileName().isEmpty()) {
                                    idleString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.IdleNoName"),
                                            sessionInfo.getSize(), timeBeforeDeletionMin);
                                } else {
                                    idleString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.Idle"),
                                            sessionInfo.getSize(), sessionInfo.getProfileName(), timeBeforeDeletionMin);
                                }
                                component = new MJLabel(idleString);
                            } else {
                                // show the Idle information with hyper link if user click of extend timer
                                final long timeForExtendingMin = sessionInfo.getIdleShutdownTimeout() / 60;
                                String idleString;
                                // A ceiling of 1 covers anything from 1 to 60 remaining seconds,
                                // so the "less than one minute" text is used.
                                if (timeBeforeDeletionMin == 1) {
                                    if (sessionInfo.getProfileName().isEmpty()) {
                                        idleString = MessageFormat.format(
                                                sRes.getString("ParallelStatus.Tooltip.IdleNoNameWithExtendLessThanOneMinute"),
                                                sessionInfo.getSize(), timeForExtendingMin);
                                    } else {
                                        idleString = MessageFormat.format(
                                                sRes.getString("ParallelStatus.Tooltip.IdleWithExtendLessThanOneMinute"),
                                                sessionInfo.getSize(), sessionInfo.getProfileName(), timeForExtendingMin);
                                    }
                                } else {
                                    if (sessionInfo.getProfileName().isEmpty()) {
                                        idleString = MessageFormat.format(
                                                sRes.getString("ParallelStatus.Tooltip.IdleNoNameWithExtend"),
                                                sessionInfo.getSize(), timeBeforeDeletionMin, timeForExtendingMin);
                                    } else {
                                        idleString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.IdleWithExtend"),
                                                sessionInfo.getSize(), sessionInfo.getProfileName(), timeBeforeDeletionMin, timeForExtendingMin);
                                    }
                                }
                                component = new HyperlinkTextLabel(idleString,
                                        new HyperlinkTextLabel.HyperlinkHandler() {
                                            public void processHyperlink(String uri) {
                                                extendShutdownIdleTimeout();
                                            }
                                        }).getComponent();
                            }
                        } else {
                            String idleString;
                            if (sessionInfo.getProfileName().isEmpty()) {
                                idleString = MessageFormat.format(
                                        sRes.getString("ParallelStatus.Tooltip.IdleNoNameNoTimeout"),
                                        sessionInfo.getSize(), sessionInfo.getClusterType());
                            } else {
                                idleString = MessageFormat.format(
                                        sRes.getString("ParallelStatus.Tooltip.IdleNoTimeout"),
                                        sessionInfo.getSize(), sessionInfo.getProfileName());
                            }

                            component = new MJLabel(idleString);
                        }
                        break;
                    case CLOSED:

                        if (sessionInfo.getError().isEmpty()) {
                            String closedString;
                            if (sessionInfo.getProfileName().isEmpty()) {
                                closedString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.PoolClosedNoName"),
                                        sessionInfo.getClusterType());
                            } else {
                                closedString = MessageFormat.format(sRes.getString("ParallelStatus.Tooltip.PoolClosed"),
                                        sessionInfo.getProfileName());
                            }
                            component = new MJLabel(closedString);
                        } else {
                            component = new HyperlinkTextLabel(sRes.getString("ParallelStatus.Tooltip.PoolClosedErrored"),
                                    new HyperlinkTextLabel.HyperlinkHandler() {
                                        public void processHyperlink(String uri) {
                                            showErrorInCommandWindow(sessionInfo);
                                        }
                                    }).getComponent();
                        }
                        break;
                }
            }

            // Every state reaching this point must have set a component, because the lines below
            // dereference it.
            assert (component != null) : "The tool tip cannot be empty.";
            // wide tooltips are limited to the preferred width,
            // unless the profile name needs more room
            int componentWidth = (int) component.getPreferredSize().getWidth();
            // Only wide content is capped. It gets a fixed 50-pixel height and a width of 250 or
            // the profile-name text width, whichever is larger. For a preferred width of 400 and a
            // 180-pixel name the result is 250x50; for a 300-pixel name it is 300x50.
            if (componentWidth > PREFERRED_TOOLTIP_WIDTH) {
                int labelWidth = FontUtils.getTextWidth(component.getFont(), sessionInfo.getProfileName());
                component.setPreferredSize(new Dimension(Math.max(labelWidth, PREFERRED_TOOLTIP_WIDTH),
                        PREFERRED_TOOLTIP_HEIGHT));
            }
            component.setName("PoolIndicator.Tooltip.Label");
            // Content is replaced wholesale on every update.
            fTooltipContentPane.removeAll();
            // Add the component to the main content pane
            fTooltipContentPane.addLine(component, 8);
            // Re-show an open tooltip so the callout adopts the new content's size.
            if (fTip.isShowing()) {
                showToolTip();
            }
        }

        /**
         * Creates a tooltip that uses a callout arrow.
         */
        private void createCalloutToolTip() {
            fTooltipContentPane = new StyleGuidePanel();
            fTooltipContentPane.setBackground(TooltipUtils.getTooltipBackground());
            // The callout is allowed to point only north.
            List<CalloutToolTip.Direction> possibleDirections = new ArrayList<>();
            possibleDirections.add(CalloutToolTip.Direction.NORTH);
            fTip = new CalloutToolTip(this, fTooltipContentPane, possibleDirections);
        }

        /**
         * Hide the tool tip
         */
        private void hideToolTip() {
            if(fTip != null && fTip.isShowing()) {
                fTip.hide();
            }
        }

        /**
         * Adds global mouse listeners that put the tooltip away when the mouse
         * moves or is pressed/released outside of it.
         */
        private void addGlobalMouseListener() {
            Toolkit.getDefaultToolkit().addAWTEventListener(fMouseMotionListener = new AWTEventListener() {
                public void eventDispatched(final AWTEvent e) {
                    // This listener sees mouse motion from every window in the application. The
                    // event point is relative to its source component, so it is converted to
                    // screen coordinates before being compared with the tooltip bounds.
                    if (fTip != null && (fTip.isShowing() && (e.getID() == java.awt.event.MouseEvent.MOUSE_MOVED))) {
                        Point p = ((MouseEvent) e).getPoint();
                        SwingUtilities.convertPointToScreen(p, ((ComponentEvent) e).getComponent());

                        if (fTip.getBounds().contains(p)) {
                            return;
                        }
                        if (((ComponentEvent) e).getComponent() == fPoolButton) {
                            return;
                        }
                        // Tooltips opened by the reminder ignore mouse movement and are closed by
                        // the hide timer or a click instead.
                        if (fToolTipAutomaticallyShown) {
                            return;
                        }
                        hideToolTip();
                    }
                }
            }, AWTEvent.MOUSE_MOTION_EVENT_MASK);

            // A press or release anywhere outside the tooltip closes it, even one shown
            // automatically and even on the pool button.
            Toolkit.getDefaultToolkit().addAWTEventListener(fMouseListener = new AWTEventListener() {
                public void eventDispatched(final AWTEvent e) {
                    if (fTip != null && fTip.isShowing()
                            && (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED)) {
                        Point p = ((MouseEvent) e).getPoint();
                        SwingUtilities.convertPointToScreen(p, ((ComponentEvent) e).getComponent());

                        if (fTip.getBounds().contains(p)) {
                            return;
                        }
                        hideToolTip();
                    }
                }
            }, AWTEvent.MOUSE_EVENT_MASK);
        }

        /**
         * Function to extend the parallel timer
         */
        private void extendShutdownIdleTimeout() {
            fCacheSessionService.extendShutDownTimeout();
        }

        /**
         * Creates the menu.
         */
        private void createMenu() {
            fPoolMenu = new JPopupMenu();
            fCreatePoolMenuItem = new JMenuItem(new MJAbstractAction(sRes.getString("ParallelStatus.MenuItem.CreatePool")) {
                public void actionPerformed(final ActionEvent e) {
                    new MatlabWorker() {

                        @Override
                        public Object runOnMatlabThread() throws Exception {
                            feval(START_POOL_FUNCTION, ParallelStatusIndicatorUI.NO_INPUTS, NO_OUTPUTS, SHOW_MSG_CMD_WINDOW);
                            // MatlabWorker's generic result type requires a return value; null is
                            // returned.
                            return null;  //null needed by super generic class
                        }

                        public void runOnAWTEventDispatchThread(Object o) {
                            // nothing to be done here
                        }

                        @Override
                        protected void handleException(Exception ex, boolean bRethrow) {
                            // The item is touched only on the EDT, because handleException may run
                            // on another thread.
                            runOnEdtThread(new Runnable() {
                                public void run() {
                                    fCreatePoolMenuItem.setEnabled(true);
                                }
                            });
                            // The default handling runs only when the exception is not being
                            // rethrown.
                            if (!bRethrow) {
                                super.handleException(ex, bRethrow);
                            }
                        }
                    }.start();
                    // Disabled as soon as the worker starts, to block a second start request. Only
                    // a failure re-enables it here; otherwise updateMenu sets it from the next
                    // session state.
                    fCreatePoolMenuItem.setEnabled(false);
                }
            });

            fDeletePoolMenuItem = new JMenuItem(new MJAbstractAction(sRes.getString("ParallelStatus.MenuItem.DeletePool")) {
                public void actionPerformed(final ActionEvent e) {
                    fCacheSessionService.shutdown();
                }
            });

            fShowPreferenceMenuItem = new JMenuItem(new MJAbstractAction(sRes.getString("ParallelStatus.MenuItem.Preferences")) {
                public void actionPerformed(final ActionEvent e) {
                    MLPrefsDialogServices.showPrefsDialog(PARALLEL_PREF_NODE);
                }
            });

            fPoolMenu.add(fCreatePoolMenuItem);
            fPoolMenu.add(fDeletePoolMenuItem);
            fPoolMenu.add(fShowPreferenceMenuItem);
            // The menu starts from the provider's current session state, not from an event.
            updateMenu(fSessionInfoProvider.getSessionInfo());
        }

        /**
         * Updates the content based on the current session.
         *
         * @param sessionInfo The current pool information.
         */
        private void updateMenu(final SessionInfo sessionInfo) {

            boolean showCreate = false;
            boolean enableDelete = false;
            // With no session, Create is shown and enabled. The Delete flag is true but Delete
            // stays hidden, because its visibility follows !showCreate.
            if (sessionInfo.equals(SessionInfo.NULL_SESSION_INFO)) {
                showCreate = true; // shows create, hides delete
                enableDelete = true;
            } else {
                switch (sessionInfo.getState()) {
                    case STARTING:
                        //Show delete, create should not be visible
                        // button should not be enabled
                        showCreate = false; // shows delete, hides create
                        enableDelete = false;
                        break;
                    case FAILED_TO_START:
                        showCreate = true; // shows create, hides delete
                        enableDelete = false;
                        break;
                    case BUSY:
                        //Show delete, create should not be visible
                        // button should not be enabled
                        showCreate = false; // shows delete, hides create
                        enableDelete =  false;
                        break;
                    case IDLE:
                    //Show delete, create should not be visible
                    // button should be enabled
                    showCreate = false; // shows delete, hides create
                    enableDelete =  true;
                    break;
                    case CLOSED:
                        showCreate = true; // shows create, hides delete
                        enableDelete = false;
                        break;
                }
            }


            // Create and Delete are never both visible. Create is enabled exactly when it is
            // visible.
            fCreatePoolMenuItem.setVisible(showCreate);
            fDeletePoolMenuItem.setVisible(!showCreate);

            fCreatePoolMenuItem.setEnabled(showCreate);
            fDeletePoolMenuItem.setEnabled(enableDelete);
            fShowPreferenceMenuItem.setVisible(true);

            // Repack an open menu so its size follows the items that were just shown or hidden.
            if (fPoolMenu.isVisible()) {
                fPoolMenu.pack();
            }

        }

        /**
         * Updates the icon based on the current progress.
         *
         * @param sessionInfo The current pool information.
         */
        private void updateIcon(final SessionInfo sessionInfo) {
            Icon icon = null;

            switch (sessionInfo.getState()) {

                case STARTING:
                    icon = ParallelIcon.POOL_ANIMATING.getIcon();
                    ((ImageIcon)icon).setImageObserver(this);
                    break;

                case FAILED_TO_START:
                    icon = ParallelIcon.POOL_ERRORED.getIcon();
                    break;

                case BUSY:
                    // Fraction of workers busy, for example 3 of 8 gives 0.375 and the 40 percent
                    // icon. A size of 0 gives NaN or Infinity, which fails every comparison and
                    // falls to the last branch, as does any value above 1.
                    double percentActive = ((double) sessionInfo.getNumWorkersBusy() / (double) sessionInfo.getSize());
                    if (percentActive <= 0.10) {
                        icon = ParallelIcon.POOL_10_PERCENT.getIcon();
                    } else if (percentActive <= .20) {
                        icon = ParallelIcon.POOL_20_PERCENT.getIcon();
                    } else if (percentActive <= .30) {
                        icon = ParallelIcon.POOL_30_PERCENT.getIcon();
                    } else if (percentActive <= .40) {
                        icon = ParallelIcon.POOL_40_PERCENT.getIcon();
                    } else if (percentActive <= .50) {
                        icon = ParallelIcon.POOL_50_PERCENT.getIcon();
                    } else if (percentActive <= .60) {
                        icon = ParallelIcon.POOL_60_PERCENT.getIcon();
                    } else if (percentActive <= .70) {
                        icon = ParallelIcon.POOL_70_PERCENT.getIcon();
                    } else if (percentActive <= .80) {
                        icon = ParallelIcon.POOL_80_PERCENT.getIcon();
                    } else if (percentActive <= .90) {
                        icon = ParallelIcon.POOL_90_PERCENT.getIcon();
                    } else if (percentActive <= 1.00) {
                        icon = ParallelIcon.POOL_100_PERCENT.getIcon();
                    } else {
                        icon = ParallelIcon.POOL_100_PERCENT.getIcon();
                    }
                    break;
                case IDLE:
                    icon = ParallelIcon.POOL_0_PERCENT.getIcon();
                    break;
                case CLOSED:
                    if (sessionInfo.getError().isEmpty()) {
                        icon = ParallelIcon.POOL_CLOSED.getIcon();
                    } else {
                        icon = ParallelIcon.POOL_ERRORED.getIcon();
                    }
                    break;
            }

            fPoolButton.setIcon(new PoolIconDecorator(icon));
        }

        /**
         * When the associated session is starting
         *
         * @param event event: sessionStarting
         */
        public void sessionStarting(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolStarting(sessionInfo);
                }
            });
        }

        /**
         * When the associated session failed to start
         *
         * @param event event: sessionFailedToStart
         */
        public void sessionFailedToStart(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolFailedToStart(sessionInfo);
                }
            });
        }

        /**
         * When the framework created a new SessionService for accessing to a session
         *
         * @param event event: sessionCreated
         */
        public void sessionCreated(final SessionCreatedEvent event) {
            // The UI listens to each new service for its state events and keeps that service for
            // the Delete item and the extend link.
            event.getSessionService().addSessionListener(this);
            final SessionInfo sessionInfo = event.getSessionInfo();
            cacheSessionService(event.getSessionService());
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolCreated(sessionInfo);
                }
            });
        }

        /**
         * When the session associated with the current session service is deleted
         *
         * @param event event: sessionClosed
         */
        public void sessionClosed(final SessionEndedEvent event) {
            // Stop listening and drop the cached service before the UI reflects the closed state.
            // Delete and extend have no service until the next sessionCreated.
            event.getSessionService().removeSessionListener(this);
            final SessionInfo sessionInfo = event.getSessionInfo();
            releaseSessionService();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolClosed(sessionInfo);
                }
            });
        }

        /**
         * When the session associated with the current session service was closed with error
         *
         * @param event event: sessionErrored
         */
        public void sessionErrored(final SessionEndedEvent event) {
            event.getSessionService().removeSessionListener(this);
            final SessionInfo sessionInfo = event.getSessionInfo();
            releaseSessionService();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolErrored(sessionInfo);
                }
            });
        }

        /**
         * When the size of the session is changed
         *
         * @param event event: changedSize
         */
        public void sessionChangedSize(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolChangedSize(sessionInfo);
                }
            });
        }

        /**
         * When the idle shutdownTimeout is changed
         *
         * @param event event: changedIdleTimeout
         */
        public void sessionChangedIdleTimeout(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handleIdleShutdownTimeOutChanged(sessionInfo);
                }
            });
        }

        /**
         * When the restartOnClusterChange is changed
         *
         * @param event event: changedRestartOnClusterChange
         */
        public void sessionChangedRestartOnClusterChange(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handleRestartOnClusterChanged(sessionInfo);
                }
            });
        }

        /**
         * When the session associated with the current session service is busy.
         * (Busy means there is at least one worker is running jobs
         *
         * @param event event: busy
         */
        public void sessionBusy(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolBusy(sessionInfo);
                }
            });
        }

        /**
         * When the session associated with the current session service is idle.
         * (Idle means no worker is running jobs
         *
         * @param event event: idle
         */
        public void sessionIdle(final SessionEvent event) {
            final SessionInfo sessionInfo = event.getSessionInfo();
            runOnEdtThread(new Runnable() {
                public void run() {
                    handlePoolIdle(sessionInfo);
                }
            });
        }

        /**
         * Show the error messages in command window
         *
         * @param info session information
         */
        private void showErrorInCommandWindow(final SessionInfo info) {
            // close the tip before showing the command window
            hideToolTip();

            System.err.println(info.getError());
            MatlabDesktopServices.showCommandWindow();
        }

        // Tool tip size in pixels
        private static final int PREFERRED_TOOLTIP_WIDTH = 250;
        private static final int PREFERRED_TOOLTIP_HEIGHT = 50;
        private StyleGuidePanel fTooltipContentPane;
    }

    /**
     * Wraps a state icon and draws a small arrow to its right, so it is 2 + arrow-width pixels
     * wider than the icon and exactly as tall.
     */
    private static class PoolIconDecorator implements Icon {
        private final Icon fOriginalIcon;
        private final Icon fArrowIcon = ParallelIcon.UP_ARROW_5X3.getIcon();

        private static final int SPACE_BETWEEN = 2;        // pixels

        private PoolIconDecorator(final Icon originalIcon) {
            assert (originalIcon != null) : "The original icon can not be null";
            fOriginalIcon = originalIcon;
        }

        /**
         * {@inheritDoc}
         */
        public int getIconHeight() {
            return fOriginalIcon.getIconHeight();
        }

        /**
         * {@inheritDoc}
         */
        public int getIconWidth() {
            // For a 16-pixel-wide icon and a 5-pixel-wide arrow, the total width is 16 + 2 + 5 =
            // 23.
            return fOriginalIcon.getIconWidth() + SPACE_BETWEEN + fArrowIcon.getIconWidth();
        }

        /**
         * {@inheritDoc}
         */
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {

            assert (fOriginalIcon != null) : "The original icon can not be null";

            Icon originalIcon = fOriginalIcon;

            // The cast assumes this icon is painted only on a JButton, as fPoolButton is.
            final JButton button = (JButton)c;
            if (button.getModel().isRollover()) {
                // On rollover, the base icon is drawn into an ARGB buffer of its own size and
                // darkened. This happens on every paint.
                BufferedImage bgImage =
                        new BufferedImage(originalIcon.getIconWidth(), originalIcon.getIconHeight(),
                                BufferedImage.TYPE_INT_ARGB);
                originalIcon.paintIcon(button, bgImage.getGraphics(), 0, 0);
                originalIcon = new ImageIcon(ColorFilter.createDarkerImage(bgImage));
            }

            originalIcon.paintIcon(c, g, x, y);

            final int arrowX = x + originalIcon.getIconWidth() + SPACE_BETWEEN;
            // The arrow is centered vertically with integer halves. A 16-pixel icon and a 3-pixel
            // arrow give arrowY = y + 8 - 1 = y + 7.
            final int arrowY = y + (getIconHeight() / 2) - (fArrowIcon.getIconHeight() / 2);

            fArrowIcon.paintIcon(c, g, arrowX, arrowY);
        }
    }
}
