package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLEditorServices (not in any
 * part). Called members only. No editor is registered in this build: opening a document does
 * nothing.
 */
public class MLEditorServices {
    public static void openDocument(String fileName) {
    }

    public static void openDocument(java.io.File file) {
    }
}
