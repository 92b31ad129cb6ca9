/*
 * Contract for creating, listing and deleting export profiles, where each operation may throw
 * ProjectException.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public interface ExportProfileManager
{
    public void createProfile(ExportProfileSpecification spec) throws ProjectException;
    public Collection<ExportProfile> getProfiles() throws ProjectException;
    public void deleteProfile(ExportProfile profile) throws ProjectException;
}
