package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLCSHelpViewer (not in any part): the
 * context-sensitive help viewer (a small help dialog) that the registrar
 * com.mathworks.mde.help.CSHelpViewerRegistrar hands the host.
 */
public interface MLCSHelpViewer {
    void displayTopic(String topic, String pathData);

    void displayTopic(Object parent, String topic, String pathData);

    void displayFile(String filename);

    void displayFile(Object parent, String filename);

    void setLocation(int x, int y);

    void setSize(int width, int height);
}
