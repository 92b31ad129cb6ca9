package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * The <code>StudentActivationServiceWrapper</code> class is used to launch the
 * connection with the activation web service to get the valid status, activate,
 * send proof, register student, etc.
 */
public class StudentActivationServiceWrapper {

    /**
     * Milliseconds. The bind watchdog waits this long, and the same value goes to the stub as its
     * call timeout, so one setting covers both.
     */
    private static int TIMEOUT = 15000;
    private static ResourceBundle myRes = StudentActivator.getResources();
    private static StudentVersionActivationServiceSoapBindingStub binding = null;
    /**
     * Captured once at class load, so later changes to the default locale are not sent with
     * requests.
     */
    private static final String LOCALE = Locale.getDefault().toString();

    /**
     * Null means the locator's built-in address is used. It is only read when a binding is made,
     * so changing it after a successful bind has no effect.
     */
    private static String service = null;

    /**
     * One daemon thread runs every ActivatorTask, so tasks run one after another and do not keep
     * the JVM alive.
     */
    private static Timer timer = new Timer(true); // Use daemon thread
    private static BindTask bindTask;
    /**
     * Shared by every status dialog. Swing lets a component have only one parent, so each new
     * dialog takes the bar from the previous one.
     */
    private static JProgressBar progress = new JProgressBar();

    static {
        progress.setIndeterminate(true);
    }

    private StudentActivationServiceWrapper() {}

    /**
     * Set the timeout value to use when trying to establish a connection.
     * This will be used by the bind() method.
     */
    static void setTimeout(int timeout)
    {
        // Affects the next bind. It also affects proof uploads, which set the timeout on the stub
        // again. Other calls keep the value the stub got when it was bound.
        TIMEOUT = timeout;
    }

    /**
     * This must be called before starting any other activation tasks very first
     */
    static boolean bind()
    {
        // A binding is made once and then reused. After a failed attempt it stays null, so the
        // next call tries again.
        if (binding==null) {
            String status = myRes.getString("status.bind");
            bindTask = new BindTask();
            bindTask.setDaemon(true); // Use daemon thread
            // Blocks here until BindTask hides the modal dialog.
            showStatus(status, bindTask);
            // bindTask is nulled by BindTimerTask when no binding existed after TIMEOUT ms, and
            // that is reported as failure even if the thread set retVal.
            return bindTask==null ? false : bindTask.getReturnValue();
        }
        return true;
    }

    /**
     * Base for the tasks that call the web service while the status dialog
     * is shown.  The dialog is closed and the response validated once the
     * call is done.
     */
    private static abstract class ActivatorTask extends TimerTask {

        private JDialog dialog;
        /**
         * Taken when the task is constructed, just before showStatus schedules it, so the
         * one-second minimum below covers the time the dialog is being shown.
         */
        private final long start = System.currentTimeMillis();

        public void setDialog(JDialog dialog)
        {
            this.dialog = dialog;
        }

        public JDialog getDialog()
        {
            return this.dialog;
        }

        void dialogDispose()
        {
            // Make sure the window was allowed to draw first!
            long now = System.currentTimeMillis();
            // For example, if the call returns after 200 ms, this loop waits about 800 ms more. An
            // interrupt is reported but does not end the wait.
            while ((now - start) < 1000) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    StudentActivator.showException(e);
                }
                now = System.currentTimeMillis();
            }
            // Runs while the status dialog is still up, so the error box appears over it and the
            // caller stays blocked until it is dismissed.
            if (!validate()) {
                String message = myRes.getString("invalidresponse.msg");
                String title = myRes.getString("invalidresponse.title");
                ActivatorOptionPane.show(StudentActivator.theFrame, message, title,
                    JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            }
            // Hiding the modal dialog is what releases the thread blocked in showStatus.
            dialog.setVisible(false);
            dialog.dispose();
        }

        abstract boolean validate();
    }

    private static class BindTimerTask extends TimerTask {

        /**
         * If no binding has been made by the time this runs, the bind task
         * is dropped so that bind() reports failure.
         */
        public void run()
        {
            if (binding==null) {
                bindTask = null;
            }
        }
    }

    private static class BindTask extends Thread {

        private boolean retVal;
        private JDialog dialog;

        public void setDialog(JDialog dialog)
        {
            this.dialog = dialog;
        }

        public JDialog getDialog()
        {
            return this.dialog;
        }

        public void run()
        {
            // If performing the bind takes too long, the bind task gets
            // nulled so its result is not used.
            Timer timer = new Timer(true); // Use daemon thread
            // Runs on its own daemon timer, separate from the shared one, so a slow bind cannot
            // delay it.
            timer.schedule(new BindTimerTask(), TIMEOUT);

            StudentVersionActivationServiceServiceLocator service =
                new StudentVersionActivationServiceServiceLocator();
            try {
                if (StudentActivationServiceWrapper.service==null) {
                    binding = (StudentVersionActivationServiceSoapBindingStub)
                        service.getStudentVersionActivationService();
                } else {
                    binding = (StudentVersionActivationServiceSoapBindingStub)
                    service.getStudentVersionActivationService(new URL(
                        StudentActivationServiceWrapper.service));
                }

                // Applied before the ping, so a dead server fails within TIMEOUT instead of
                // hanging the call.
                binding.setTimeout(TIMEOUT);
                // Used only as a reachability check. Any failure, of any Throwable type, leaves
                // binding null so hasNetworkAccess() returns false.
                binding.ping("");
                retVal = true;
            } catch (Throwable t) {
                binding = null;
                retVal = false;
            }
            timer.cancel();
            // Wait until the modal dialog is up, so hiding it releases showStatus.
            while (!dialog.isShowing()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Reached on success and on failure, so the dialog always closes.
            dialog.setVisible(false);
            dialog.dispose();
        }

        boolean getReturnValue()
        {
            return retVal;
        }
    }

    /**
     * Check to see if there is already an account set up.
     */
    static ActivateResponse checkForAccount()
    {
        return activate(false, myRes.getString("status.account"));
    }

    /**
     * Get a license file
     */
    static ActivateResponse getLicense()
    {
        return activate(true, myRes.getString("status.license"));
    }

    /**
     * Activate the software
     */
    private static ActivateResponse activate(boolean getLicense, String status)
    {
        ActivateTask task = new ActivateTask(getLicense);
        showStatus(status, task);
        return task.getResponse();
    }

    /**
     * Perform the actual activation
     */
    private static class ActivateTask extends ActivatorTask {

        /**
         * Starts as an empty response, so getResponse() returns the default object rather than
         * null when the call throws.
         */
        private ActivateResponse response = new ActivateResponse();
        private boolean getLicense;

        ActivateTask(boolean getLicense)
        {
            this.getLicense = getLicense;
        }

        public void run()
        {
            ActivateRequest request = new ActivateRequest();
            request.setClientVersion(StudentActivator.getVersion());
            ActivationInfo info = StudentActivator.getActivationInfo();

            request.setEmailAddress(info.getStrippedEmail());
            request.setHostId(StudentActivator.getHostId());
            request.setIncludeTemp(getLicense);
            request.setLocale(LOCALE);
            request.setPlatformName(System.getProperty("os.name"));
            request.setSerialNumber(info.getStrippedSerialNumber());
            request.setReleaseName(StudentActivator.getRelease());

            try {
                ActivateResponse activateResponse = binding.activate(request);
                response = activateResponse;
                String type = activateResponse.getLicenseFileType();
                // Compared case-insensitively. Types other than TEMP and PERM write no file.
                if (!type.equalsIgnoreCase("NONE")) {
                    String[] lines = activateResponse.getLicenseFile();
                    if (type.equalsIgnoreCase("TEMP")) {
                        info.setTempLicense(true);
                        // TEMP and PERM go to different file names with different final flags. The
                        // flag is passed straight through to writeLicenseFile.
                        StudentActivator.writeLicenseFile(lines, "demo.lic", false);
                    } else if (type.equalsIgnoreCase("PERM")) {
                        info.setPermanantLicense(true);
                        StudentActivator.writeLicenseFile(lines, "license.dat", true);
                    }
                }
            } catch (Throwable t) {
                // Any failure, including a null license type, is reported here. The flow then
                // continues to dialogDispose so the dialog still closes.
                StudentActivator.showException(t);
            }
            dialogDispose();
        }

        ActivateResponse getResponse()
        {
            return response;
        }

        /**
         * Returns <code>true</code> if the response falls in the range of
         * expected values
         */
        boolean validate()
        {
            ActivateResponse response = this.response;
            // Check the account status
            String status = response.getEmailAddressStatus();
            // Only these five account codes are accepted, in any letter case.
            if (status.equalsIgnoreCase("AUT")
                || status.equalsIgnoreCase("AL")
                    || status.equalsIgnoreCase("REG")
                        || status.equalsIgnoreCase("UNK")
                            || status.equalsIgnoreCase("DEN")) {
                // Check the license file type
                String type = response.getLicenseFileType();
                if ((type.equalsIgnoreCase("NONE") ||
                     type.equalsIgnoreCase("PERM") ||
                     type.equalsIgnoreCase("TEMP"))) {
                    // The license file lines must be present
                    String[] lines = response.getLicenseFile();
                    // The lines must be non-null even for type NONE. An empty array passes.
                    if (lines==null)
                        return false;
                } else { // Fail for any other type
                    return false;
                }
            } else { // Fail for any other status
                return false;
            }
            // Passed validation
            return true;
        }
    }

    /**
     * Send in a proof
     * @param file A variable that will attach the file to the request
     */
    static ProofResponse sendProof(String file)
    {
        ProofTask task = new ProofTask(file);
        showStatus(myRes.getString("status.proof"), task);
        return task.getResponse();
    }

    /**
     * Perform the working Proof Task
     */
    private static class ProofTask extends ActivatorTask {

        private ProofResponse response = new ProofResponse();
        private String path;

        ProofTask(String path)
        {
            this.path = path;
        }

        public void run()
        {
            ProofRequest request = new ProofRequest();
            ActivationInfo info = StudentActivator.getActivationInfo();
            request.setEmailAddress(info.getStrippedEmail());
            // The request always claims an attachment, and the file is attached below.
            request.setImageAttached(true);
            request.setLocale(LOCALE);
            request.setHostId(StudentActivator.getHostId());
            request.setSerialNumber(info.getStrippedSerialNumber());
            // The proof code is defaulted to online now
            request.setProofCode("Online Now");

            try {
                // Must be set before addAttachment so the file is sent as a MIME attachment.
                binding._setProperty("attachment_encapsulation_format",
                    "axis.attachment.style.mime");

                /* Put the file in the request and attach it */
                File file = new File(path);
                MimetypesFileTypeMap mimeTypesTypeMap = new MimetypesFileTypeMap();
                // Adds a mapping so .bmp files get image/bmp. Without it, MimetypesFileTypeMap
                // falls back to application/octet-stream for extensions it does not know.
                mimeTypesTypeMap.addMimeTypes("image/bmp bmp BMP");
                FileDataSource source = new FileDataSource(file);
                source.setFileTypeMap(mimeTypesTypeMap);
                DataHandler dataHandler = new DataHandler(source);
                binding.addAttachment(dataHandler);

                binding.setTimeout(TIMEOUT);
                response = binding.setProof(request);
            } catch (Throwable t) {
                StudentActivator.showException(t);
            }
            // Kept in its own try so that a failure here is reported separately from the upload,
            // and dialogDispose is still reached.
            try {
                binding.setTimeout(TIMEOUT);
            } catch (Throwable t) {
                StudentActivator.showException(t);
            }
            dialogDispose();
        }

        ProofResponse getResponse()
        {
            return response;
        }

        /**
         * Make sure that the proof request went through okay and
         * returned something that we know what to do with.
         */
        boolean validate()
        {
            ProofResponse response = this.response;
            // A response is accepted when it succeeded or when it carries an error list the caller
            // can show.
            return response.isSuccess() || response.getErrors()!=null;
        }
    }

    /**
     * Get the student information
     */
    static InfoResponse getInformation()
    {
        InfoTask task = new InfoTask();
        showStatus(myRes.getString("status.info"), task);
        return task.getResponse();
    }

    /**
     * Perform the working Info Task
     */
    private static class InfoTask extends ActivatorTask {

        private InfoResponse response = new InfoResponse();

        public void run()
        {
            InfoRequest request = new InfoRequest();
            request.setEmailAddress(StudentActivator.getActivationInfo().getStrippedEmail());
            request.setLocale(LOCALE);
            // The password comes from the AccessLogin singleton, so the login step must already
            // have stored it.
            request.setPassword(AccessLogin.getInstance().getPassword());
            try {
                this.response = binding.getInfo(request);
            } catch (RemoteException rE) {
                StudentActivator.showException(rE);
            }
            dialogDispose();
        }

        InfoResponse getResponse()
        {
            return response;
        }

        /**
         * Make sure that the information request was successful and
         * returned some kind of information that we can use.
         */
        boolean validate()
        {
            InfoResponse response = this.response;
            // Check the account status
            String status = response.getEmailAddressStatus();
            if (status.equalsIgnoreCase("AUT")
                || status.equalsIgnoreCase("AL")
                    || status.equalsIgnoreCase("REG")
                        || status.equalsIgnoreCase("UNK")
                            || status.equalsIgnoreCase("DEN")) {
                // Check the info class to make sure that it is not empty
                Info info = response.getInfo();
                String firstName = info.getFirstName();
                String middleName = info.getMiddleName();
                String lastName = info.getLastName();
                String schoolName = info.getSchoolName();
                String fieldOfStudyCode = info.getFieldOfStudyCode();
                String schoolCountryCode = info.getSchoolCountryCode();
                String studentTypeCode = info.getStudentTypeCode();
                // Only null fails. Empty strings, including an empty middle name, pass.
                if (firstName==null || middleName==null
                    || lastName==null || schoolName==null
                    || fieldOfStudyCode==null || schoolCountryCode==null
                    || studentTypeCode==null) {
                    return false;
                }
            } else { // Fail for any other status
                return false;
            }
            // Passed validation
            return response.isSuccess() || response.getErrors()!=null;
        }
    }

    /**
     * Get the lists for the Student Activator
     */
    static ListsResponse getLists()
    {
        ListsTask task = new ListsTask();
        showStatus(myRes.getString("status.lists"), task);
        return task.getResponse();
    }

    /**
     * Perform the working Lists Task
     */
    private static class ListsTask extends ActivatorTask {

        private ListsResponse response = new ListsResponse();

        public void run()
        {
            ListsRequest request = new ListsRequest();
            request.setLocale(LOCALE);
            try {
                this.response = binding.getLists(request);
            } catch (RemoteException rE) {
                StudentActivator.showException(rE);
                // Reset to an empty response, so getResponse() never returns a partial or null
                // result.
                this.response = new ListsResponse(); //Just to make sure it isn't null
            }
            dialogDispose();
        }

        ListsResponse getResponse()
        {
            return response;
        }

        /**
         * Make sure that the lists request was successful and returned
         * list information that we can use.
         */
        boolean validate()
        {
            ListsResponse response = this.response;
            ListElement[] proofCodes = response.getProofCodes();
            ListElement[] countries = response.getSchoolCountries();
            ListElement[] types = response.getStudentTypes();
            ListElement[] fields = response.getStudyFields();
            // All four lists are checked the same way. Every element needs both a code and a
            // description.
            ListElement[][] lists = {proofCodes, countries, types, fields};
            for (int list = 0; list<lists.length; list++) {
                for (int element = 0; element<lists[list].length; element++) {
                    ListElement theElement =
                        lists[list][element];
                    if (theElement.getCode()==null ||
                        theElement.getDescription()==null) {
                        return false;
                    }
                }
            }
            return response.isSuccess() || response.getErrors()!=null;
        }
    }

    /**
     *  Register the student information
     */
    static RegisterResponse register()
    {
        RegisterTask task = new RegisterTask();
        showStatus(myRes.getString("status.register"), task);
        return task.getResponse();
    }

    /**
     * Registers students by making a call to the web service
     */
    private static class RegisterTask extends ActivatorTask {

        private RegisterResponse response = new RegisterResponse();

        public void run()
        {
            Info info = new Info();
            ActivationInfo activationInfo = StudentActivator.getActivationInfo();
            info.setFieldOfStudyCode(activationInfo.getFieldOfStudy().getCode());
            info.setFirstName(activationInfo.getFirstName());
            info.setMiddleName(activationInfo.getMiddleName());
            info.setLastName(activationInfo.getLastName());
            info.setSchoolCountryCode(activationInfo.getSchoolLocation().getCode());
            info.setSchoolName(activationInfo.getSchoolName());
            info.setStudentTypeCode(activationInfo.getStudentType().getCode());

            RegisterRequest request = new RegisterRequest();
            request.setEmailAddress(activationInfo.getStrippedEmail());
            request.setInfo(info);
            request.setLocale(LOCALE);
            request.setPassword(AccessLogin.getInstance().getPassword());
            try {
                response = binding.register(request);
            } catch (RemoteException rE) {
                StudentActivator.showException(rE);
            }
            dialogDispose();
        }

        RegisterResponse getResponse()
        {
            return response;
        }

        /**
         * Return <code>true</code> if there is a response that can be
         * parsed, otherwise return <code>false</code> if there are problems
         * calling the Web Service
         */
        boolean validate()
        {
            RegisterResponse response = this.response;
            return response.isSuccess() || response.getErrors()!=null;
        }
    }

    /**
     * Get Student Locations
     */
    static LocationsResponse getLocations()
    {
        LocationsTask task = new LocationsTask();
        showStatus(myRes.getString("status.locations"), task);
        return task.getResponse();
    }

    /**
     * Perform the Student Location task
     */
    private static class LocationsTask extends ActivatorTask {

        private LocationsResponse response = new LocationsResponse();

        public void run()
        {
            LocationsRequest request = new LocationsRequest();
            // Only the language part of the default locale is sent, unlike the other requests,
            // which send the full LOCALE string.
            Locale locale = Locale.getDefault();
            // The school location in ActivationInfo must already be set, or this line throws
            // before the call.
            request.setCountryCode(StudentActivator.getActivationInfo()
                .getSchoolLocation().getCode());
            request.setLanguageCode(locale.getLanguage());
            try {
                response = binding.getLocations(request);
            } catch (RemoteException rE) {
                StudentActivator.showException(rE);
            }
            dialogDispose();
        }

        LocationsResponse getResponse()
        {
            return response;
        }

        /**
         * Return <code>true</code> if there is a response that can be parsed
         * <code>false</code> if there are any problems calling the webservice.
         */
        boolean validate()
        {
            LocationsResponse response = this.response;
            return response.isSuccess() || response.getErrors()!=null;
        }
    }

    /**
     * Show a modal status dialog while the given task runs
     *
     * @param status  Text shown in the dialog
     * @param runnable Task that needs to be run
     */
    private static void showStatus(String status, Runnable runnable)
    {
        String title = myRes.getString("status.title");
        JDialog dialog = new JDialog(StudentActivator.theFrame, title, true);
        ActivatorLabel label = new ActivatorLabel(status);
        // Hidden button added before the layout is set. It has no constraints and only exists to
        // take focus from the label.
        MJButton NULL = new MJButton();
        NULL.setVisible(false);
        Container c = dialog.getContentPane();
        c.add(NULL); // Receive the focus
        c.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(10, 10, 10, 10);
        c.add(label, constraints);
        constraints.gridy = 1;
        c.add(progress, constraints);

        // The user cannot close the dialog. Only the task hides it, which is what ends the modal
        // wait.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();

        // Do this to get rid of some of the screen scaling weirdness.
        // Under some conditions, the dialog is not always centered.
        int width = ActivatorFont.getSize(250);
        int height = ActivatorFont.getSize(150);
        dialog.setSize(width, height); // Make bigger
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Horizontally centered and placed one third of the way down. For example, a 300x180
        // dialog on a 1280x1024 screen goes to (490, 281).
        dialog.setLocation((screen.width - width)/2, (screen.height - height)/3);

        // Every TimerTask passed in here is an ActivatorTask and every Thread is a BindTask. Other
        // Runnables are never started, and the modal dialog would then stay open.
        if (runnable instanceof TimerTask) {
            ActivatorTask task = (ActivatorTask)runnable;
            task.setDialog(dialog);
            // The task must be scheduled or started before setVisible(true), because that call
            // blocks until the task hides the dialog.
            timer.schedule(task, 0);
        } else if (runnable instanceof Thread) {
            BindTask task = (BindTask)runnable;
            task.setDialog(dialog);
            task.start();
        }
        // Modal, so this call returns only after the task has run and hidden the dialog.
        dialog.setVisible(true);
    }

    /**
     * Explains whether there is network access to the object
     *
     * @return If there is no network access, it returns <code>false</code>
     */
    static boolean hasNetworkAccess()
    {
        // True only after a bind whose ping succeeded.
        return binding!=null;
    }

    /**
     * Sets the destination where the wrapper will try to go to activate the
     * student software.
     *
     * @param server Web service URL
     */
    static void setServiceLocation(String server)
    {
        service = server;
    }

    /**
     * Stops the progress bar animation because the activator is exiting.
     */
    static void exit()
    {
        // Stops the animation on the shared bar, which otherwise keeps repainting.
        progress.setIndeterminate(false);
    }
}
