/*
 * Makes read-only files writable by passing the whole collection to the configuration-management
 * adapter's checkout in one call. The description names the adapter's system when an adapter was
 * supplied and uses a general message otherwise; the handler reports that it can be stored and is
 * identified by its class name.
 */
package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

/**
 * Make read only files writable by checking out.
 */
public class CheckingOutReadOnlyFileHandler implements DescriptiveReadOnlyFileHandler {
    private final InternalCMAdapter fCmAdapter;

    public CheckingOutReadOnlyFileHandler() {
        fCmAdapter = null;
    }
    
    public CheckingOutReadOnlyFileHandler(final InternalCMAdapter cmAdapter) {
        fCmAdapter = cmAdapter;
    }

    @Override
    public void makeWritable(final Collection<File> writeProtectedFiles) throws ProjectException {
        try {
            fCmAdapter.checkout(writeProtectedFiles);
        } catch (ConfigurationManagementException e) {
            // Wraps the adapter's exception so callers only deal with the ProjectException
            // declared by the handler interface.
            throw new CoreProjectException(e);
        }
    }

    @Override
    public boolean canStore() {
        return true;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public String getDescription() {
        // The no-argument constructor leaves the adapter null, so the description cannot ask it
        // for a system name.
        if (fCmAdapter == null) {
            return SlProjectResources.getString("file.readOnlyMetadata.checkout.generalCase");
        } else {
            return SlProjectResources.getString("file.readOnlyMetadata.checkout", fCmAdapter.getSystemName());
        }
    }
}
