package com.mathworks.mlwidgets.mlservices.scc;

/**
 * A tool whose files can be put under source control: it names the files selected in it and
 * tells the source control listener of their changes.
 */
public interface SccFileProvider {
    /** @return the full names of the selected files, or null when none is */
    String[] getSelectedFiles();

    void addSccFileListener(SccFileListener listener);

    void removeSccFileListener(SccFileListener listener);

    /** Told when the source control status of a file changes. */
    void sccStatusChange(String filename, int newSccStatus);
}
