/*
 * Contract for a named, uniquely identified export profile. Its filter items are read as a
 * collection and added or removed in batches, and any operation may throw ProjectException.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public interface ExportProfile extends Unique
{
    public Collection<ExportStrategyItem> getFilters() throws ProjectException;
    public void add(Collection<ExportStrategyItem> item) throws ProjectException;
    public void remove(Collection<ExportStrategyItem> item) throws ProjectException;
    public String getName() throws ProjectException;
    public void setName(String name) throws ProjectException;
}
