/*
 * Holds an export profile's name together with the UUID it is identified by through Unique. The
 * one-argument constructor gets that UUID from UUIDGenerator, while the two-argument one keeps a
 * caller-supplied UUID.
 */
package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.shared.computils.util.UUIDGenerator;
import com.mathworks.toolbox.shared.computils.util.Unique;

public class ExportProfileSpecification implements Unique {

    private final String fName;
    private final String fUuid;

    public ExportProfileSpecification(final String name, final String uuid) {
        fName = name;
        fUuid = uuid;
    }

    public ExportProfileSpecification(final String name) {
        this(name, UUIDGenerator.generateUUID());
    }

    @Override
    public String getUUID() {
        return fUuid;
    }

    public String getName() {
        return fName;
    }
}
