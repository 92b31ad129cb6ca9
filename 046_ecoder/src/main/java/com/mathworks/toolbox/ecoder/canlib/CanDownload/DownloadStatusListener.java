package com.mathworks.toolbox.ecoder.canlib.CanDownload;

// Class for processing the CCPDownloadEvents.
class DownloadStatusListener implements CCPDownloadListener {

    private final DownloadTask task;

    DownloadStatusListener(DownloadTask task) {
        this.task = task;
    }

    public void downloadEvent(CCPDownloadEvent event) {

        // Statuses other than 0 and 3 are ignored.
        switch (event.getStatus()) {

        case 0:  //Connect OK
            task.control.setStatus("CCP Connection OK.");
        break;

        case 3: // Download update
            // updateStatus treats this progress value as a byte count.
            task.updateStatus(event.getProgress()); // Update the download status.
        break;
        }
    }
}
