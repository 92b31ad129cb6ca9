/*
 * Profile with no filters. getFilters returns a new empty list on each call, while add, remove and
 * setName do nothing. The name comes from a resource string, and the UUID is the class's simple
 * name.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;

public class EmptyExportProfile implements ExportProfile
{
    public static final String NAME = SlProjectResources.getString("export.profile.empty");

    @Override
    public String getUUID() {
        // Every instance reports this same fixed UUID, so the empty profile has one identity
        // regardless of how many objects exist.
        return EmptyExportProfile.class.getSimpleName();
    }

    @Override
    public Collection<ExportStrategyItem> getFilters() throws ProjectException {
        return new ArrayList<>();
    }

    @Override
    public void add(Collection<ExportStrategyItem> item) throws ProjectException
    {

    }

    @Override
    public void remove(Collection<ExportStrategyItem> item) throws ProjectException
    {

    }

    @Override
    public String getName() throws ProjectException {
        return NAME;
    }

    @Override
    public void setName(String name) throws ProjectException
    {

    }
}
