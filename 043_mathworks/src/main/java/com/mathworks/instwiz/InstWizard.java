package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.FontHandlerImpl;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.InstallerUtilities;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.services.ServiceThread;
import com.mathworks.instutil.services.ServiceThreadFactory;
import com.mathworks.instutil.services.ServiceThreadFactoryImpl;
import com.mathworks.instwiz.arch.ArchGui;
import com.mathworks.instwiz.arch.ArchGuiFactoryImpl;
import com.mathworks.net.transport.MWTransportClientProperties;
import com.mathworks.net.transport.MWTransportClientPropertiesFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The install wizard's window: one page at a time in a card stack, the program's texts and log,
 * message boxes, and the settings and executor of its web-service calls. The program builds its
 * pages and shows them with {@link WIPanel#flipBackTo()}; Finish calls {@link #done()}, a
 * confirmed Cancel {@link #cancel()}.
 */
public abstract class InstWizard extends JFrame implements InstWizardIntf {

    private static final int DEFAULT_SERVICE_TIMEOUT = 20 * 1000;
    private static final Dimension SIZE = new Dimension(640, 480);

    private InstUtilResourceBundle fResources;
    private WILogger fLogger;
    private final ArchGui fArchGui;
    private final SwingComponentFactory fSwingComponentFactory = new SwingComponentFactory(this);
    private final ButtonFactory fButtonFactory = new ButtonFactory(this);
    private final ServiceThreadFactory fServiceThreadFactory = new ServiceThreadFactoryImpl();
    private final MWTransportClientProperties fTransportClientProperties = MWTransportClientPropertiesFactory.create("http");
    private final WICardPanel fCardPanel = new WICardPanel();
    private final CountDownLatch fDone = new CountDownLatch(1);
    private final AtomicInteger fRunningCalls = new AtomicInteger();
    private ExecutorService fExecutor;
    private int fServiceTimeout = DEFAULT_SERVICE_TIMEOUT;
    private boolean fProxyPanelOptOut;
    private boolean fCommandLine;
    private ConsoleHandler fConsole;
    private boolean fInteractive = true;
    private boolean fVisible = true;
    private boolean fCancelled;
    private boolean fFatalError;
    private String fClientKey = "client.string";
    private int fTimeout;
    private final FontHandler fFontHandler = new FontHandlerImpl();

    protected InstWizard(InstUtilResourceBundle resources, boolean displayToolkit, boolean waitForFinish) {
        fResources = resources;
        fArchGui = new ArchGuiFactoryImpl().create();
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * A program that sets its texts later, on the given platform's behaviour; its log is the
     * program's class name.
     */
    protected InstWizard(ArchGui archGui) {
        fArchGui = archGui;
        fLogger = new WILogger(getClass().getName());
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Interactive: the user drives the pages. Otherwise (an input file) each page goes on by itself.
     */
    public boolean isInteractive() {
        return fInteractive;
    }

    protected void setInteractive(boolean interactive) {
        fInteractive = interactive;
    }

    /**
     * Whether the window is shown at all.
     */
    protected void setVisibleFlag(boolean visible) {
        fVisible = visible;
    }

    /**
     * Seconds after which a run without a user ends by itself (0: none); a value that is no number
     * is ignored.
     */
    protected void setTimeout(String seconds) {
        try {
            fTimeout = Integer.parseInt(seconds.trim());
        } catch (NumberFormatException e) {
            logWarning(seconds);
        }
    }

    public int getTimeout() {
        return fTimeout;
    }

    /**
     * The resource key of the client name that the web services are told.
     */
    protected void setClientKey(String key) {
        fClientKey = key;
    }

    public boolean isCancelled() {
        return fCancelled;
    }

    public boolean isFatalError() {
        return fFatalError;
    }

    public void setFatalError(boolean fatalError) {
        fFatalError = fatalError;
    }

    public FontHandler getFontHandler() {
        return fFontHandler;
    }

    /**
     * This machine's identifiers, where the program reads them (null: not read).
     */
    public Machine getMachineInfo() {
        return null;
    }

    public String getUName() {
        return getMachineInfo() == null ? "" : getMachineInfo().getUName();
    }

    public String getHostName() {
        return getMachineInfo() == null ? "" : getMachineInfo().getHostName();
    }

    public String getEthernetAddress() {
        return getMachineInfo() == null ? "" : getMachineInfo().getEthernetAddress();
    }

    public String getIpAddress() {
        return getMachineInfo() == null ? "" : getMachineInfo().getIpAddress();
    }

    /**
     * A channel to a new file at the path, or null (reported) when it cannot be written.
     */
    public WritableByteChannel createWriteChannel(String filePath) {
        try {
            return Channels.newChannel(new FileOutputStream(filePath));
        } catch (IOException e) {
            exception(e, false);
            return null;
        }
    }

    /**
     * Closes the window and the log, the log's last line naming the exit status.
     */
    protected void disposeAndCloseLog(int exitStatus) {
        logInfo(fResources.getString("log.exit") + " " + exitStatus);
        fDone.countDown();
        dispose();
        if (fExecutor != null) {
            fExecutor.shutdown();
        }
        if (fLogger != null) {
            fLogger.exit();
        }
    }

    public InstUtilResourceBundle getResources() {
        return fResources;
    }

    protected void setResources(InstUtilResourceBundle resources) {
        fResources = resources;
    }

    public WILogger getLogger() {
        return fLogger;
    }

    public void setLogger(WILogger logger) {
        fLogger = logger;
    }

    public ArchGui getArchGui() {
        return fArchGui;
    }

    public SwingComponentFactory getSwingComponentFactory() {
        return fSwingComponentFactory;
    }

    public ButtonFactory getButtonFactory() {
        return fButtonFactory;
    }

    public ServiceThreadFactory getServiceThreadFactory() {
        return fServiceThreadFactory;
    }

    public MWTransportClientProperties getTransportClientProperties() {
        return fTransportClientProperties;
    }

    public JFrame getFrame() {
        return this;
    }

    public WICardPanel getCardPanel() {
        return fCardPanel;
    }

    /**
     * The window's icon, where the program ships one ("icon" names its resource path).
     */
    protected void setUpIcon() {
        String path = fResources.getString("icon");
        URL icon = path.length() == 0 ? null : getClass().getResource(path);
        if (icon != null) {
            Image image = new ImageIcon(icon).getImage();
            setIconImage(image);
        }
    }

    /**
     * When set, a failed connection is reported and no proxy settings are asked for.
     */
    public void setProxyPanelOptOutFlag(boolean optOut) {
        fProxyPanelOptOut = optOut;
    }

    /**
     * Lays out the window: the page stack fills it.
     */
    protected void setupGUI() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fCardPanel, BorderLayout.CENTER);
        setPreferredSize(SIZE);
    }

    public void showGUI() {
        if (!fVisible) {
            return;
        }
        Runnable show = new Runnable() {
            public void run() {
                pack();
                setLocationRelativeTo(null);
                setVisible(true);
            }
        };
        if (EventQueue.isDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    /**
     * Brings a page to the front: its title names the window, Enter presses its default button.
     */
    void flipTo(WIPanel panel) {
        panel.preDisplay();
        fCardPanel.show(panel);
        setTitle(panel.getTitle());
        getRootPane().setDefaultButton(panel.getDefaultButton());
        if (panel.getFocusComponent() != null) {
            panel.getFocusComponent().requestFocusInWindow();
        }
        fCardPanel.revalidate();
        fCardPanel.repaint();
    }

    /**
     * Blocks until the wizard is finished or cancelled.
     */
    public void waitUntilDone() {
        try {
            fDone.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The program's work is finished (Finish).
     */
    public void done() {
        fDone.countDown();
        if (!isVisible()) {
            exit();
        }
    }

    /**
     * The user quit the program.
     */
    public void cancel() {
        fCancelled = true;
        logInfo(fResources.getString("log.cancel"));
        done();
    }

    /**
     * Closes the window, the log and the service executor.
     */
    protected void exit() {
        fDone.countDown();
        dispose();
        if (fExecutor != null) {
            fExecutor.shutdown();
        }
        if (fLogger != null) {
            fLogger.exit();
        }
    }

    public int showPanel(String message, String title, int messageType, int optionType) {
        return showPanel(message, title, messageType, optionType, -1);
    }

    public int showPanel(final String message, final String title, final int messageType, final int optionType,
                         final int initialOption) {
        logInfo(title + ": " + message);
        final int[] answer = {JOptionPane.CLOSED_OPTION};
        Runnable show = new Runnable() {
            public void run() {
                if (optionType == -1) {
                    JOptionPane.showMessageDialog(InstWizard.this, message, title, messageType);
                    answer[0] = JOptionPane.OK_OPTION;
                } else {
                    Object initial = null;
                    Object[] options = null;
                    answer[0] = JOptionPane.showOptionDialog(InstWizard.this, message, title, optionType,
                            messageType, null, options, initial);
                    if (initialOption >= 0 && answer[0] == JOptionPane.CLOSED_OPTION) {
                        answer[0] = initialOption;
                    }
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                exception(e, false);
            }
        }
        return answer[0];
    }

    /**
     * Logs an error and shows it once the running call has returned.
     */
    public void error(final String title, final String message) {
        logSevere(title + ": " + message);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(InstWizard.this, message, title, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    public void exception(Throwable t) {
        exception(t, false);
    }

    /**
     * Logs an exception; a fatal one is also shown, and ends the wizard.
     */
    public void exception(Throwable t, boolean fatal) {
        if (fLogger != null) {
            fLogger.log(fatal ? Level.SEVERE : Level.WARNING, String.valueOf(t), t);
        }
        if (fatal) {
            error(fResources.getString("exception.title"), String.valueOf(t.getLocalizedMessage()));
        }
    }

    public void uncaughtException(Thread thread, Throwable t) {
        exception(t, true);
    }

    public String intlString(String key) {
        return fResources.getString(key);
    }

    public void logInfo(String msg) {
        log(Level.INFO, msg);
    }

    public void logFine(String msg) {
        log(Level.FINE, msg);
    }

    public void logFiner(String msg) {
        log(Level.FINER, msg);
    }

    public void logSevere(String msg) {
        log(Level.SEVERE, msg);
    }

    public void logWarning(String msg) {
        log(Level.WARNING, msg);
    }

    private void log(Level level, String msg) {
        if (fLogger != null) {
            fLogger.log(level, msg);
        }
    }

    /**
     * A service call has started: it is logged and the window shows the busy cursor until it ends.
     */
    public void serviceCallStarted(ServiceThread<?> thread, String title, String message) {
        logInfo(title + ": " + message);
        if (fRunningCalls.incrementAndGet() > 0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void serviceCallRunning() {
    }

    public void serviceCallDone() {
        if (fRunningCalls.decrementAndGet() <= 0) {
            fRunningCalls.set(0);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public String getClientString() {
        return InstallerUtilities.getClientVersion(fResources, fClientKey);
    }

    public ExecutorService getExecutor() {
        if (fExecutor == null || fExecutor.isShutdown()) {
            fExecutor = Executors.newCachedThreadPool();
        }
        return fExecutor;
    }

    public int getServiceTimeout() {
        return fServiceTimeout;
    }

    /**
     * The web services' bind timeout in milliseconds; a value that is no number is ignored.
     */
    public void setServiceTimeout(String timeout) {
        try {
            fServiceTimeout = Integer.parseInt(timeout.trim());
        } catch (NumberFormatException e) {
            logWarning(timeout);
        }
    }

    /**
     * Verbose: the log is also written to the console.
     */
    public void setVerbose(boolean verbose) {
        if (verbose && fConsole == null && fLogger != null) {
            fConsole = new ConsoleHandler();
            fConsole.setLevel(Level.ALL);
            fLogger.addHandler(fConsole);
        } else if (!verbose && fConsole != null) {
            fLogger.removeHandler(fConsole);
            fConsole = null;
        }
    }

    /**
     * Started from a command line (not from the product): kept for the program to read.
     */
    public void setCommandLine(boolean commandLine) {
        fCommandLine = commandLine;
    }
}
