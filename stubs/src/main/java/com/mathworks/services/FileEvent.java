package com.mathworks.services;

import java.util.EventObject;

/*
 * Stand-in for the host library's com.mathworks.services.FileEvent (in no part): what happened
 * to a file (the id: 1 opened, 2 closed, 3 saved, 4 changed, 5 renamed, 7 selection changed,
 * 8 untitled buffer closed), its name, whether it is dirty and, on a rename, its new name.
 * Called members only.
 */
public class FileEvent extends EventObject {
    private final int fId;
    private final String fFilename;
    private final boolean fDirty;
    private final String fNewname;

    public FileEvent(Object source, int id) {
        this(source, id, null, false, null);
    }

    public FileEvent(Object source, int id, String filename) {
        this(source, id, filename, false, null);
    }

    public FileEvent(Object source, int id, String filename, boolean dirty) {
        this(source, id, filename, dirty, null);
    }

    public FileEvent(Object source, int id, String filename, boolean dirty, String newname) {
        super(source);
        fId = id;
        fFilename = filename;
        fDirty = dirty;
        fNewname = newname;
    }

    public int getId() {
        return fId;
    }

    public String getFilename() {
        return fFilename;
    }

    public boolean dirtyStatus() {
        return fDirty;
    }

    public String getNewname() {
        return fNewname;
    }
}
