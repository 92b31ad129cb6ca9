package com.mathworks.activation;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.NativeJavaSwitch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class StudentActivator {

    /* Main frame */
    public final static JFrame theFrame = new JFrame();

    /* Card panel holding the activator's panels */
    private final static ActivatorCardPanel fCardPanel = ActivatorCardPanel.getInstance();

    /* Resource Bundle used to display static text */
    public static ResourceBundle res = null;

    private static ActivationInfo activationInfo;

    /* MATLAB_ROOT is passed in through the command line, or the current working directory */
    private static String matlabRoot = System.getProperty("user.dir");

    /* Used to decide if we should trigger just the check dialog */
    private static boolean JUST_CHECK = false;

    private static final String VERSION = "1.0";
    private static final String RELEASE = "2006a";

    private static String ARCH = "none";

    /**
     * Use a "barrier" synchronization object
     * Since threads can wakeup spuriously
     * (thus violating the notification protocol)
     * We must shield against it in the
     * waitUntilNotifiedofCompletion method.
     */
    private static WaitUntilDone waitObj = new WaitUntilDone();
    private static boolean cancelEnabled = true;
    private static boolean startMatlab = false;
    private static boolean CANCELLED = false;
    static Class studentActivatorClass;
    
    private StudentActivator() {
    }

    /**
     * Initialize the GUI.
     * The frame size is read from the resources for the current platform
     * and scaled with the activator font; the frame is centered horizontally
     * if it fits on the screen, otherwise it takes up the whole screen.
     */
    private static void initGUI() {
        theFrame.pack();
        Insets insets = theFrame.getInsets();
        theFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int screenH = screen.height;
        int screenW = screen.width;
        int initW = 0;
        int initH = 0;
        int pointSize = 0;
        try {
            initW = new Integer(res.getString("font.default.framewidth")).intValue();
            initH = new Integer(res.getString("font.default.frameheight")).intValue();

            if (isWindows()) {
                pointSize = new Integer(res.getString("font.win.framewidth")).intValue();
                if (pointSize != -1) {
                    initW = ActivatorFont.getSize(pointSize) + insets.left + insets.right;
                } else {
                    initW = ActivatorFont.getSize(initW) + insets.left + insets.right;
                }

                pointSize = new Integer(res.getString("font.win.frameheight")).intValue();
                if (pointSize != -1) {
                    initH = ActivatorFont.getSize(pointSize) + insets.top -
                            new Integer(res.getString("font.win.frametitlebar")).intValue() +
                            insets.bottom;
                } else {
                    initH = ActivatorFont.getSize(initH) + insets.top -
                            new Integer(res.getString("font.win.frametitlebar")).intValue() +
                            insets.bottom;
                }
            } else if (isLinux()) {
                pointSize = new Integer(res.getString("font.linux.framewidth")).intValue();
                if (pointSize != -1) {
                    initW = ActivatorFont.getSize(pointSize) + insets.left + insets.right;
                } else {
                    initW = ActivatorFont.getSize(initW) + insets.left + insets.right;
                }

                pointSize = new Integer(res.getString("font.linux.frameheight")).intValue();
                if (pointSize != -1) {
                    initH = ActivatorFont.getSize(pointSize) + insets.top -
                            new Integer(res.getString("font.linux.frametitlebar")).intValue() +
                            insets.bottom;
                } else {
                    initH = ActivatorFont.getSize(initH) + insets.top -
                            new Integer(res.getString("font.linux.frametitlebar")).intValue() +
                            insets.bottom;
                }
            } else if (isMac()) {
                pointSize = new Integer(res.getString("font.mac.framewidth")).intValue();
                if (pointSize != -1) {
                    initW = ActivatorFont.getSize(pointSize) + insets.left + insets.right;
                } else {
                    initW = ActivatorFont.getSize(initW) + insets.left + insets.right;
                }

                pointSize = new Integer(res.getString("font.mac.frameheight")).intValue();
                if (pointSize != -1) {
                    initH = ActivatorFont.getSize(pointSize) + insets.top -
                            new Integer(res.getString("font.mac.frametitlebar")).intValue() +
                            insets.bottom;
                } else {
                    initH = ActivatorFont.getSize(initH) + insets.top -
                            new Integer(res.getString("font.mac.frametitlebar")).intValue() +
                            insets.bottom;
                }
            } else {
                pointSize = new Integer(res.getString("font.unix.framewidth")).intValue();
                if (pointSize != -1) {
                    initW = ActivatorFont.getSize(pointSize) + insets.left + insets.right;
                } else {
                    initW = ActivatorFont.getSize(initW) + insets.left + insets.right;
                }

                pointSize = new Integer(res.getString("font.unix.frameheight")).intValue();
                if (pointSize != -1) {
                    initH = ActivatorFont.getSize(pointSize) + insets.top -
                            new Integer(res.getString("font.unix.frametitlebar")).intValue() +
                            insets.bottom;
                } else {
                    initH = ActivatorFont.getSize(initH) + insets.top -
                            new Integer(res.getString("font.unix.frametitlebar")).intValue() +
                            insets.bottom;
                }
            }
        } catch (Exception e) {
            showException(e);
            doneNow();
        }

        if ((screenH < initH) || (screenW < initW)) {
            theFrame.setSize(screenW,screenH);
        } else {
            int horiz = (screenW - initW) / 2;
            int vert = (screenH - initH) / 3;
            theFrame.setLocation(horiz, vert);
            theFrame.setSize(initW, initH);
        }

        JScrollPane  sp = new JScrollPane(fCardPanel);
        sp.setBorder(null);
        theFrame.getContentPane().add(sp);
        theFrame.setResizable(false);

        try {
            URL iconURL = 
                ((studentActivatorClass == null) ?
                 (studentActivatorClass = loadClass("com.mathworks.activation.StudentActivator")) :
                 studentActivatorClass)
                .getClassLoader().getResource(res.getString("matlab.icon"));
            if (iconURL != null) {
                ImageIcon icon = new ImageIcon(iconURL);
                theFrame.setIconImage(icon.getImage());
            }
        } catch (Throwable t) {
            showException(t);
        }

        theFrame.addWindowListener(new DialogAdapter());
    }

    /**
     * Either initiate the activation process or launch a simple
     * dialog that displays just licensing information.
     */
    private static void showGUI() {
        try {
            if (JUST_CHECK) {
                checkActivation();
            } else {
                initialActivation();
            }
        } catch (Throwable t) {
            showException(t);
            doneNow();
        }
    }

    /**
     * Display the "Check Activation" dialog.
     * Shown if the user already has a temporary or permanent license.
     */
    private static void checkActivation() {
        String status;
        String message;
        String title;
        int days = getDaysLeft();
        
        // case where no license exists
        if (days == -1) {
            status = res.getString("check.none");
        // case where demo expired
        } else if (days == -10) {
            status = res.getString("check.expired");            
        //case where permanent license exists
        } else if (days == 3650000) {
            status = res.getString("check.perpetual");
        // expires in N days
        } else {
            status = res.getString("check.text");
            Object[] args = {Integer.toString(days)};
            MessageFormat mf = new MessageFormat(status);
            status = mf.format(args);
        }

        // initialize the dialog
        title = res.getString("check.title");
        MJFrame dialogParent = new MJFrame();
        dialogParent.setBounds(-1000, -1000, 0,0);
        dialogParent.setTitle(title);
        dialogParent.setVisible(true);

        int selection = ActivatorOptionPane.show(dialogParent, status, title, JOptionPane.QUESTION_MESSAGE, 0);

        // user clicked continue
        if (selection == JOptionPane.OK_OPTION) {
            if (StudentActivationServiceWrapper.bind()) {
                ActivateResponse response = StudentActivationServiceWrapper.getLicense();

                if (response.isSuccess()) {
                    // temp or perm
                    if (response.getLicenseFileType().equalsIgnoreCase("PERM")) {
                        // inform student they have a perpetual license
                        message = res.getString("check.yes");
                        ActivatorOptionPane.show(dialogParent, message, title, JOptionPane.INFORMATION_MESSAGE, JOptionPane.CLOSED_OPTION);
                        doneNow();
                    } else if (activationInfo.getSentStudentProof()) {
                        // proof was sent before, but the license is still temporary
                        message = res.getString("check.no");
                        ActivatorOptionPane.show(dialogParent, message, title, JOptionPane.INFORMATION_MESSAGE, JOptionPane.CLOSED_OPTION);
                        doneNow();
                    } else {
                        // not permanent and no proof sent yet: continue with the activation
                        StartFromMatlabPanel panel = StartFromMatlabPanel.getInstance();
                        panel.activatePanel();
                        theFrame.setVisible(true);
                        theFrame.toFront();
                    }
                } else {
                    // if there are errors, tell the user what they are, rather
                    // than trying to continue with the activation process
                    showErrors(response.getErrors());
                    doneNow();
                }
            } else {
                // could not bind to the activation service
                message = res.getString("matlab.failed");
                title = res.getString("matlab.failed.title");
                ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
                doneNow();
            }
        } else { // user did not continue on the Check Activation dialog
            doneNow();
        }
        dialogParent.dispose();
    }

    /**
     * Initial Activation.
     * Initialize the main activation panel and display it.
     */
    static void initialActivation() {
        InformationPanel panel = InformationPanel.getInstance();
        panel.activatePanel();
        theFrame.setVisible(true);
        theFrame.toFront();
    }

    /**
     * @return the days left on the license; the demo license is only
     * checked if the license file is not perpetual.
     */
    static int getDaysLeft() {
        String demoFile;
        String licenseFile;
        
        if (isWindows()) {
            demoFile = matlabRoot + "bin" + File.separator + getArch() + File.separator + "demo.lic";
            licenseFile = matlabRoot + "bin" + File.separator + getArch() + File.separator + "license.dat";
        } else {
            demoFile = matlabRoot + "etc" + File.separator + "demo.lic";
            licenseFile = matlabRoot + "etc" + File.separator + "license.dat";
        }

        int days = nativefcns.GetExpireDays(licenseFile);
       
        if (days != 3650000) {
            days = nativefcns.GetExpireDays(demoFile);
        }
        
        return days;
    }

    /**
     * Write the specified license string array to the passed in file.
     * @param licenseData String[] the text data to write to the file.
     * @param licenseFile the file to write the license information to.
     * @param network true to append to an existing file.
     */
    static void writeLicenseFile(String[] licenseData, String licenseFile, boolean network) {
        String newLine = System.getProperty("line.separator");

        String destination;

        if (isWindows()) {
            destination = matlabRoot + "bin" + File.separator + getArch() + File.separator + licenseFile;
        } else {
            destination = matlabRoot + "etc" + File.separator + licenseFile;
        }

        // release read-only attribute if necessary
        nativefcns.changeFileAttribute(destination, "w");

        // Create the directory structure if necessary.
        File f = new File(destination);
        File parentDir = f.getParentFile();
        parentDir.mkdirs();

        if (!f.isFile()) {
            nativefcns.changeFileAttribute(parentDir.getAbsolutePath(), "w");
        }

        if ((f.isFile() && f.canWrite()) || (!f.isFile() && parentDir.canWrite())) {
            try {
                FileWriter writer = new FileWriter(f, network);
                for (int i = 0; i < licenseData.length; i++) {
                    writer.write(licenseData[i] + newLine);
                }

                writer.close();
            } catch (IOException e) {
                String message = res.getString("error.save");
                MessageFormat mf = new MessageFormat(message);
                Object[] msgData = {destination};
                message = mf.format(msgData);

                String title = res.getString("error.title");
                ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
            }
        } else { // cannot write
            String message = res.getString("error.perm");
            MessageFormat mf = new MessageFormat(message);
            Object[] msgData = {destination};
            message = mf.format(msgData);
            String title = res.getString("error.title");
            ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
        }

    }

    public static void main(String args[]) {
        NativeJavaSwitch.setLoadingEnabled(false);
        
        try {
            res = ResourceBundle.getBundle("com.mathworks.activation.resources.RES_Activator");
        } catch (Exception e) {
            ActivatorOptionPane.show(theFrame, "Unable to get resource bundle.", "Resource Error", JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
        }

        activationInfo = new ActivationInfo();

        setupLookAndFeel();
        initGUI();

        // process the command line parameters
        String param;
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) { // stop at the first missing argument
                break;
            }

            param = args[i];
            String title = res.getString("error.args.title");
            if (param.equalsIgnoreCase("-log")) {
                try {
                    ActivatorLog.setLogPath(args[++i]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    String message = res.getString("error.args.log");
                    ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
                    frameDispose();
                    return;
                }
            } else if (param.equalsIgnoreCase("-root")) {
                try {
                    String path = args[++i];

                    if (new File(path).isDirectory()) {
                        matlabRoot = args[i];                        
                    } else {
                        String message = res.getString("error.args.root1");
                        MessageFormat mf = new MessageFormat(message);
                        Object[] msgData = {path};
                        message = mf.format(msgData);
                        ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
                        frameDispose();
                        return;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    String message = res.getString("error.args.root2");
                    ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
                    frameDispose();
                    return;
                }
            } else if (param.equalsIgnoreCase("-service")) {
                try {
                    StudentActivationServiceWrapper.setServiceLocation(args[++i]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    String message = res.getString("error.args.service");
                    ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
                    frameDispose();
                    return;
                }
            } else if (param.equalsIgnoreCase("-noMatlab")) {
                // accepted, nothing to do here
            } else if (param.equalsIgnoreCase("-version")) {
                title = res.getString("version.title");
                String message = res.getString("version.message");
                Object[] msgData = {VERSION};
                message = new MessageFormat(message).format(msgData);
                ActivatorOptionPane.show(theFrame, message, title, JOptionPane.PLAIN_MESSAGE, JOptionPane.CLOSED_OPTION);
                frameDispose();
                return;
            } else if (param.equalsIgnoreCase("-timeout")) {
                StudentActivationServiceWrapper.setTimeout(Integer.parseInt(args[++i]));
            } else if (param.equalsIgnoreCase("-help") || param.equalsIgnoreCase("-h")) {
                String message = res.getString("help.text");
                title = res.getString("help.title");
                ActivatorOptionPane.show(theFrame, message, title, javax.swing.JOptionPane.INFORMATION_MESSAGE, javax.swing.JOptionPane.CLOSED_OPTION);
                frameDispose();
                return;
            } else {
                String message = res.getString("invalid.option");
                Object[] msgData = {param};
                message = new MessageFormat(message).format(msgData);
                title = res.getString("invalidopt.title");
                ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
            }
        }

        // log the start and the command line arguments
        ActivatorLog log = ActivatorLog.getInstance();
        
        String message = res.getString("log.start");
        log.log(Level.INFO, message);

        message = res.getString("log.args");

        for (int i = 0; i < args.length; i++) {
            message = message.concat(' ' + args[i]);
        }

        log.log(Level.INFO, message);

        // amend the path with a separator if necessary
        if (!matlabRoot.endsWith(File.separator)) {
            matlabRoot += File.separator;
        }

        try {
            nativefcns.load();
        } catch (Throwable t) {
            String title = res.getString("error.service.title");
            message = res.getString("error.load");
            ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
            frameDispose();
            return;
        }

        // retrieve previous activation state from file
        try {
            String path = matlabRoot + "activation" + File.separator + "activation.xml";

            FileInputStream fis = new FileInputStream(path);                       
            BufferedInputStream bis = new BufferedInputStream(fis);
            XMLDecoder decoder = new XMLDecoder(bis);
            
            activationInfo = (ActivationInfo)decoder.readObject();
            decoder.close();
        } catch (Exception e) { 
            // there is no activation information available
        }

        if (activationInfo.getTempLicense() || activationInfo.getPermanantLicense()) {
            JUST_CHECK = true;
        }

        showGUI();
        //  Wait for cancel button or completion.
        waitObj.waitUntilNotifiedofCompletion();
        exit();
    }


    static ResourceBundle getResources() {
        return res;
    }

    static void doneNow() {
        waitObj.stopwaiting();
    }

    static void cancel() {
        CANCELLED = true;
        waitObj.stopwaiting();
    }

    /**
     * Set the system look and feel, together with the background colors
     * and the activator font for the components used.
     */
    private static void setupLookAndFeel() {
        Font font = ActivatorFont.getFont();
        //  Background color
        Color tabdArea = new Color(185,192,224);

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            showException(e);
        }

        //  Dialog
        UIManager.put("Panel.background", tabdArea);

        UIManager.put("RadioButton.background", tabdArea);
        UIManager.put("CheckBox.background", tabdArea);

        UIManager.put("ToolBar.background",      tabdArea);
        UIManager.put("ScrollBar.track",         Color.lightGray);
        UIManager.put("OptionPane.background",   tabdArea);

        //-------------------------------------------
        //  Fonts
        //-------------------------------------------

        UIManager.put("OptionPane.font",        font);
        UIManager.put("OptionPane.messageFont", font);
        UIManager.put("OptionPane.buttonFont",  font);
        UIManager.put("Panel.font",             font);
        UIManager.put("RadioButton.font",       font);
        UIManager.put("CheckBox.font",          font);
        UIManager.put("TextField.font",         font);
        UIManager.put("Table.font",             font);
        UIManager.put("ScrollPane.font",        font);
        UIManager.put("Label.font",             font);
        UIManager.put("TextArea.font",          font);
        UIManager.put("Button.font",            font);
        UIManager.put("TitledBorder.font",      font);

        // button background on Mac
        if (StudentActivator.isMac()) {
            UIManager.put("Button.background",       tabdArea);
        }

        //  Disable the table's focus decoration by painting the focus border
        //  with the same color as the table's selection color.
        UIManager.put("Table.focusCellHighlightBorder", BorderFactory.createLineBorder(UIManager.getColor("Table.selectionBackground")));
    }

    /**
     * Exit the Activation application.
     */
    private static void exit() {
        // leaving the service
        StudentActivationServiceWrapper.exit();
        serialize();
        startMatlab();
        frameDispose();

        ActivatorLog log = ActivatorLog.getInstance();
        String message = res.getString("log.end");
        log.log(Level.INFO, message);

        if (isMac()) {
            System.exit(0);
        }
    }

    static void frameDispose() {
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                if (theFrame != null) {
                    theFrame.setVisible(false);
                    theFrame.dispose();
                }
            }
        });
    }

    static void setStartMatlab(boolean value) {
        startMatlab = value;
    }

    /**
     * Start MATLAB on the Windows platform, if requested, not cancelled
     * and not already running.
     */
    private static void startMatlab() {
        if (isWindows()) {
            boolean running = nativefcns.isMatlabRunning();
            if (startMatlab && !running && !CANCELLED) {
                String matlab = getMatlabRoot() + "bin" + File.separator + getArch() + File.separator + "matlab.exe";
                String work = getMatlabRoot() + "work";
                File workItem = new File(work);

                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(matlab, null, workItem);
                } catch (Throwable t) {
                    showException(t);
                }
            }
        }
    }

    /**
     * Create an XML (instantiation)
     * archive of the current state of the activation application.
     */
    static File serialize() {
        String path = matlabRoot + "activation" + File.separator + "activation.xml";
        File file = new File(path);
        File parentDir = file.getParentFile();
        parentDir.mkdirs();

        // release read-only attribute if necessary
        if (file.isFile()) {
            nativefcns.changeFileAttribute(path, "w");
        }

        if ((file.isFile() && file.canWrite()) || (!file.isFile() && parentDir.canWrite())) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                XMLEncoder encoder = new XMLEncoder(bos);
                encoder.writeObject(activationInfo);
                encoder.close();
                
                return file;
            } catch (Throwable t) {
                String message = res.getString("error.save");
                MessageFormat mf = new MessageFormat(message);
                Object[] msgData = {path};
                message = mf.format(msgData);
                String title = res.getString("error.title");
                ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
                return null;
            }
        }

        String message = res.getString("error.perm");
        MessageFormat mf = new MessageFormat(message);
        Object[] msgData = {path};
        message = mf.format(msgData);
        String title = res.getString("error.title");
        ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
        return null;
    }

    /**
     * Log the message and stack trace of the Throwable and
     * pop a dialog pointing to the log.
     *
     * @param t the Throwable to display.
     */
    static void showException(Throwable t) {
        String newline = System.getProperty("line.separator");
        String message = t.getMessage();
        String stackTrace = getStackTraceString(t);
        String msg = message + newline + stackTrace;
        ActivatorLog log = ActivatorLog.getInstance();
        log.log(Level.SEVERE, msg);

        String exceptionMessage = res.getString("exception.msg");
        exceptionMessage = new MessageFormat(exceptionMessage).format(new Object[] {log.getName()});
        String exceptionTitle = res.getString("exception.title");

        ActivatorOptionPane.show(theFrame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
    }

    private static String getStackTraceString(Throwable t) {
        String stackTrace = "";
        String newLine = System.getProperty("line.separator");
        StackTraceElement[] elements = t.getStackTrace();

        for (int i = 0; i < elements.length; i++) {
            String newString = elements[i].toString();
            stackTrace = stackTrace.concat(newString + newLine);
        }

        return stackTrace;
    }

    /**
     * Enable or disable closing the frame through the window's close button.
     */
    static void setCancelEnabled(boolean value) {
        cancelEnabled = value;
    }
    
    static boolean isWindows() {
        String arch = getArch();
        return  (arch.equalsIgnoreCase("win32") || arch.equalsIgnoreCase("win64"));
    }

    static boolean isLinux() {
        String arch = getArch();
        return (arch.equalsIgnoreCase("glnxa64") || arch.equalsIgnoreCase("glnx86"));
    }
    
    static boolean isMac() {        
        String arch = getArch();
        return arch.equalsIgnoreCase("mac");
    }

    /**
     * @return the activation state of the application.
     */
    static ActivationInfo getActivationInfo() {
        return activationInfo;
    }

    /**
     * @return true if this is just a check dialog, false otherwise
     */
    static boolean justCheckingActivation() {
        return JUST_CHECK;
    }
    
    /**
     * @return the MATLAB root, or what has been passed in by the MATLAB application
     */
    static String getMatlabRoot() {
        return matlabRoot;
    }

    /**
     * @return the version of the activator
     */
    static String getVersion() {
        return VERSION;
    }

    /**
     * @return the release of the activator
     */
    static String getRelease() {
        return RELEASE;
    }

    /**
     * display any errors returned from the webservice in a dialog
     */
    static void showErrors(ListElement[] errors) {
        String title = res.getString("error.service.title");

        if ((errors != null) && (errors.length > 0)) {
            for (int i = 0; i < errors.length; i++) {
                ListElement element = errors[i];
                String description = element.getDescription();
                String code = element.getCode();

                String message = res.getString("error.service");
                Object[] msgData = {code, description};
                MessageFormat mf = new MessageFormat(message);
                message = mf.format(msgData);                
                ActivatorOptionPane.show(theFrame, message, title, JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
            }
        }

    }
    
    /** @return the string representation of the Activator architecture,
     * determined once from the os.name and os.arch system properties.
     */
    static String getArch() {
        if (ARCH.equalsIgnoreCase("none")) {
            String arch;

            String osName = System.getProperty("os.name");

            if (osName.startsWith("Mac OS")) {
                arch = "mac";
            } else if (osName.startsWith("Windows")) {
                String osArchitecture = System.getProperty("os.arch");
                if ((osArchitecture == null) || (osArchitecture.indexOf("64") == -1)) {
                    arch = "win32";
                } else {
                    arch = "win64";
                }
            } else if (osName.indexOf("Linux") != -1) {
                String osArchitecture = System.getProperty("os.arch");
                if ((osArchitecture == null) || (osArchitecture.indexOf("64") == -1)) {
                    arch = "glnx86";
                } else {
                    arch = "glnxa64";
                }
            } else if (osName.indexOf("SunOS") != -1) {
                arch = "sol2";
            } else {
                arch = "unknown";
            }

            ARCH = arch;
        }

        return ARCH;
    }
    
    /** @return the preferred (available) host-id.
     */
    static String getHostId() {
        String hostId;
        //  Call native function to get:
        //  1. The preferred hostid
        //  2. The first valid hostid
        //  3. The second valid hostid
        //  4. The locally generated hostid
        StringBuffer preferred = new StringBuffer(128);
        StringBuffer nic1      = new StringBuffer(128);
        StringBuffer nic2      = new StringBuffer(128);
        StringBuffer local     = new StringBuffer(128);
        nativefcns.GetHostId(preferred,nic1,nic2,local);

        hostId = preferred.toString();

        //  Cut the hostid off at the first space
        int i = hostId.indexOf(" ");
        if (i > -1 ){
            preferred = preferred.delete(i, hostId.length());
            hostId = preferred.toString();
        }

        //  Strip any double quotation marks
        hostId = hostId.replaceAll("\"","");

        StringBuffer defaultHostId = new StringBuffer(hostId);

        //  Fall back to the local hostid if the preferred one is empty or zero
        if ((defaultHostId.length() <=0) || (Long.parseLong(hostId, 16) <= 0)) {
            hostId = local.toString();
            defaultHostId = new StringBuffer(hostId);
        } else{
            //  Pad a valid hostid with leading zeros up to 12 hex digits
            int len = defaultHostId.length();
            while (len < 12){
                defaultHostId = defaultHostId.insert(0,'0');
                len = defaultHostId.length();
            }
            hostId = defaultHostId.toString();
        }

        return hostId;
    }
    
    static String getFaqLocation() {
        String faqLocation;
        
        if (StudentActivationServiceWrapper.hasNetworkAccess()) {
            faqLocation = "https://www.mathworks.com/academia/student_version/svactivation_faqinclude_main.html";
        } else {
            faqLocation = getMatlabRoot() + "activation" + File.separator + "activationfaq.html";
        }

        return faqLocation;
    }
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Barrier-like synchronizer
     * Use a "barrier" synchronization object
     * Since threads can wakeup spuriously
     * (thereby violating the notification protocol),
     * we must shield against it in the
     * waitUntilNotifiedofCompletion method via a new instance boolean
     * which is guarded by the "this" object
     */
    private static final class WaitUntilDone {
        private boolean stillWaitingToExit = true; //guarded by this

        private synchronized void stopwaiting() {
            stillWaitingToExit = false;
            // Wake up all interested parties
            notifyAll();
        }

        private synchronized void waitUntilNotifiedofCompletion() {
            //  Keep waiting until notified that its okay to continue
            while(stillWaitingToExit){
                try {
                    wait();
                } catch(Throwable ignoreMe) {
                    //  Ignore it, go back to waiting...
                }
            }
        }
    }

    /**
     * Simply handles only allowing the dialog to be closed if the cancel button is enabled.
     * This avoids duplicate code in many parts of the application having to check for it.
     */
    private static final class DialogAdapter extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            if (cancelEnabled) {
                ActivatorPanel.doQuit();
            }
        }
    }

}
