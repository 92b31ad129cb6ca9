/*
 * Single-file section for the datastore file, bound to the configuration's fileset.datastore and
 * checked by a DatastoreFilesetValidator instead of the default validator. It supplies only the
 * button name, the tooltips and the empty-list text, all drawn from compiler resources. The
 * add/remove behaviour comes from AbstractSingleFileToolstripSection.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.model.DatastoreFilesetValidator;

public class DatastoreFileToolstripSection extends AbstractSingleFileToolstripSection
{
    public DatastoreFileToolstripSection(final DeploytoolToolstripClient client,
                                     final Configuration configuration
                                     )
    {
        super(client, configuration,
                configuration.getFileSet("fileset.datastore"),
                "deploytool_datastorefile",
                CompilerResourceUtils.getString("toolstrip.datastorefile"),
                new DatastoreFilesetValidator(configuration, client.getMessageHandler()));
        // Renamed after the super call, because the base constructor creates the button under the
        // generic ts.add.remove.button name.
        getButton().setName("ts.add.remove.datastore.button");
    }
    
    @Override
    protected String getEmptyFilesString()
    {
        // Handed to the list renderer as the text for when no datastore file has been added.
        return CompilerResourceUtils.getString("details.datastorefilewatermark");
    }

    @Override
    protected String getRemoveTooltip()
    {
        return CompilerResourceUtils.getString("toolstrip.removedatastorefile.tooltip");
    }

    @Override
    protected String getAddTooltip()
    {
        return CompilerResourceUtils.getString("toolstrip.adddatastorefile.tooltip");
    }

    @Override
    protected String getFileTooltip()
    {
        return CompilerResourceUtils.getString("details.datastorefile");
    }

}
