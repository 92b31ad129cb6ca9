package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TooManyListenersException;

// The download task works as follows.
// 1. Connect to Target.
// 2. Get bootcode version from the target, compare with expected
//    bootcode version, throw exception if no match.
// 3. Download real-time application.



class DownloadTask implements Runnable {
    String target_bootcode_version;
    String curr_product_version;

    final StandaloneMPC555Control control;

    DownloadTask(final StandaloneMPC555Control control) {
        this.control = control;
    }

    // Download task.
    public void run() {
        CCPDownloadExtension master = null;

        try {

            String target_file_str = control.getDownloadFilename();

            if (target_file_str.equals("NO_FILE_SELECTED")) {
                // Handled by its own dialog, ahead of the general IOException handler it would
                // otherwise fall into.
                throw new FileNotFoundException("Please select a valid download file before attempting to download.");
            }

            // Create a Network node (sets up the Vector CanNetworkNode or Serial network node)
            final CCPNetworkNode network = control.setupNetworkNode();

            // Create a CCP master (host).
            master = control.setupCCPMaster(network);  //Actually a CCPDownloadExtension.

            // Create a downloader using the CCP master.
            control.loader = new CCPDownloader(master, control.floodConnectMessages());

            // Add a download status listener.
            try {
                // Only one listener is accepted. A failure escapes as RuntimeException, past every
                // catch, but the finally block still shuts down and reports stopped.
                control.loader.addCCPDownloadListener(new DownloadStatusListener(this));
            } catch (TooManyListenersException tme) {
                System.err.println (
                    "Failed to add listener to downloader in StandaloneMPC555Control.");
                throw new RuntimeException (
                    "Failed to add listener to downloader in StandaloneMPC555Control."); // more serious
            }


            if (control.getNetworkType().equals("Serial")) {
                // Shown before connecting, because the connect step waits for the board to boot.
                // For CAN the flood strategy keeps retrying until it answers.
                control.downloadStarted("Press reset or power-cycle your target board to start the download.");
            } else {
                control.downloadStarted("Press reset or power-cycle your target board to start the download.  " +
                    "However if you have a CCP kernel running on your board " +
                    "it will automatically start the download. ");
            }

            // Initialize the communications :
            control.syncCCPNetworkNode(network);

            // connect using the session for the selected download type
            if (control.getDownloadType().equals("RAM application code")) {
                // Attempt to connect to the bootloader / CCP kernel.
                // Getting the bootcode version.
                target_bootcode_version = control.loader.connectAndGetBootVersion(
                    0,
                    control.getCCP_Station_Id(),
                    StandaloneMPC555Control.MPC555_VERSION_ADDRESS);
            } else {
                // Attempt to connect to the bootloader.
                target_bootcode_version = control.loader.connectAndGetBootVersion(
                    1,
                    control.getCCP_Station_Id(),
                    StandaloneMPC555Control.MPC555_VERSION_ADDRESS);
            }

            // Check the bootcode version.
            final BootVerParser bootver = new BootVerParser(control.boot_version_text_file);
            // The expected versions come from the boot version file next to the generated code,
            // not from the target.
            curr_product_version = bootver.getCurrentProductVersion();

            if (!control.isIgnoreBootcodeVersion()) {
                final String expected_bootcode_version = bootver.prod2boot(curr_product_version);
                String target_product_version;

                try {
                    // A target bootcode version the file cannot map is reported with "Unknown" for
                    // both target fields.
                    target_product_version = bootver.boot2prod(target_bootcode_version);
                } catch (IOException e) {
                    throw new BootcodeVersionException(this, "Unknown",
                                                       "Unknown", expected_bootcode_version,
                                                       curr_product_version);
                }

                // Product versions are compared, not raw bootcode strings, so several bootcode
                // strings can map to an accepted product.
                if (!target_product_version.equals(bootver.getCurrentProductVersion())) {
                    // Can't proceed with download.
                    throw new BootcodeVersionException(this,
                                                       target_bootcode_version,
                                                       target_product_version,
                                                       expected_bootcode_version,
                                                       curr_product_version);
                }
            } else {
                // Shown as the bootcode version in every progress status line.
                target_bootcode_version = "Ignored";
            }

            // Start download.
            control.loader.download(control.getDownloadFilename());

            // The download attempt was successful.
            // Now check to see if there has been a user interuption.
            if (control.state == StandaloneMPC555Control.STOPPING) {
                // Set by stopDownload on another thread. A download that returns normally after a
                // cancel is reported as stopped.
                control.displayInfoMessage("Download Stopped",
                    "The download was stopped by the user.");
            } else {
                control.displayInfoMessage("Download Complete",
                    "The download completed successfully. ");
            }

        } catch (FileNotFoundException fnfe) {

            // Fired if the download file does not exist.
            control.displayErrorMessage("Download Failure",
                new StringBuffer().append("Error Details :\n\n").append(fnfe.getMessage()).toString());

        } catch (DownloadTask.BootcodeVersionException bcve) {

            // Version problem, either bootcode not there, or it's not the expected version.
            control.displayErrorMessage("Bootcode Version Mismatch : Download Aborted",
                bcve.getMessage());


        } catch (IOException ioe) {

            // This is fired if there is a network communication exception.
            control.displayErrorMessage("Communications Failure : Download Aborted",
                new StringBuffer().append("Error Details :\n\n").append(ioe.getMessage()).append(
                "\n\nPlease check that your target hardware is configured correctly, ").append(
                "and the correct \"Communication Options\" have been selected.").toString());

        } catch (VectorException ve) {

            // This is fired by VectorCAN, if there are network problems or bad timing.
            if (ve.getLibraryErrorCode() == VectorCAN.DESIRED_BIT_TIMING_NOT_SET) {
                // This error code gets its own explanation, since a conflicting bit rate set by
                // another application is the likely cause.
                control.displayErrorMessage("Communications Failure : Download Aborted",
                    "Error Details :\n\nThe desired CAN bit timing for the channel could not be set. It is likely that another application has already initialised the channel to a different bit rate. To fix this error, please close any CAN application that may have initialised the channel to a conflicting bit rate, and try the download again.");
            } else {
                control.displayErrorMessage("Communications Failure : Download Aborted",
                    new StringBuffer().append("Error Details :\n\nVectorException generated by JNI call into native code: ").append(
                    ve.getMessage()).toString());
            }

        } finally {
            // The master is closed before downloadStopped, so waiters resume only after the
            // network is released.
            control.shutdownCCPMaster(master); // Shutdown the CCPMaster and any network software.
            control.downloadStopped();  // Update the download status.
        }
    }

    public void updateStatus(final int status) {
        // Zero or negative progress clears the status line.
        if (status <= 0) {
            control.setStatus("");
        } else {
            int kb = status / 1024;
            int n = status % 1024;
            // The status is refreshed only on 128-byte boundaries. For example, 1536 gives 1 kb
            // 512 bytes and is shown, while 1500 (n = 476) is skipped.
            if ((n % 128) == 0) {
                control.setStatus(
                    new StringBuffer().append("Bootcode version: ").append(target_bootcode_version).append(
                    "; Product version: ").append(curr_product_version).append("\nDownloaded : ").append(kb).append(
                    " kb ").append(n).append(" bytes.").toString());
            }
        }
    }

    /**
     * Its message carries both target and expected versions, each as bootcode and product.
     */
    static class BootcodeVersionException extends Exception {
        // Bootcode version does not match that expected by current product settings.
        private final DownloadTask task;

        BootcodeVersionException(final DownloadTask task, final String target_bootcode_version, final String target_product_version, final String expected_bootcode_version, final String expected_product_version) {
            super(
                new StringBuffer().append("The bootcode version on the target is: ").append(target_bootcode_version).append(
                " (").append(target_product_version).append("). ").append(
                "The bootcode version expected by the host is: ").append(expected_bootcode_version).append(
                " (").append(expected_product_version).append("). ").append(
                "You need to install the latest bootcode by using the bootcode installation ").append(
                "options found in the Embedded Target for Motorola MPC555 MATLAB Start menu entry ").append(
                "(see the documentation for further information).").toString());
            this.task = task;
        }
    }

}
