/*
 * Carries the base, mine, theirs and target files of a merge request: each setter wraps its string
 * in a File, and each getter returns that file's absolute path.
 */
package com.mathworks.toolbox.difflink.util.messages;

import java.io.File;

public class MutableMergeArguments implements LinkMessage {

    private volatile File fBaseFile;
    private volatile File fMineFile;
    private volatile File fTheirsFile;
    private volatile File fTargetFile;

    public String getBaseFile() {
        // A relative path such as a.m comes back resolved against the JVM working directory, and
        // calling a getter before its setter fails on the null field.
        return fBaseFile.getAbsolutePath();
    }

    public void setBaseFile(String pBaseFile) {
        this.fBaseFile = new File(pBaseFile);
    }

    public String getMineFile() {
        return fMineFile.getAbsolutePath();
    }

    public void setMineFile(String pMineFile) {
        this.fMineFile = new File(pMineFile);
    }

    public String getTheirsFile() {
        return fTheirsFile.getAbsolutePath();
    }

    public void setTheirsFile(String pTheirsFile) {
        this.fTheirsFile = new File(pTheirsFile);
    }

    public String getTargetFile() {
        return fTargetFile.getAbsolutePath();
    }

    public void setTargetFile(String fTargetFile) {
        this.fTargetFile = new File(fTargetFile);
    }
}
