/*
 * Base for repository creators that wrap a RepositoryLocationCreator. Every getInformation and
 * setInformation call is forwarded to the wrapped creator, so it holds all input values. The
 * constructor pre-fills the repository name from the project and, when one exists, a short
 * description. getInputData then leaves the description out of the inputs it reports, so the
 * pre-filled value is kept without being asked for. Subclasses create the remote through
 * createRemote.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.CommonInputData;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;

public abstract class DescriptionHidingRepositoryCreator extends AbstractObservable implements RepositoryCreator {

    private final RepositoryLocationCreator fRepositoryLocationCreator;

    protected DescriptionHidingRepositoryCreator(final RepositoryLocationCreator creator, final ProjectManager manager) {

        fRepositoryLocationCreator = creator;
        // setInformation forwards to the field assigned just above, so that assignment has to come
        // first.
        setInformation(CommonInputData.REPOSITORY_NAME, manager.getName());

        final String description = RepositoryUtils.getShortDescription(manager);
        // getShortDescription returns null for a blank or unreadable description; in that case the
        // description is left unset.
        if (description != null)
            setInformation(CommonInputData.DESCRIPTION, description);
    }

    @Override
    public List<InputData> getInputData() {
        // Keeps every required input except DESCRIPTION; for example, [REPOSITORY_NAME,
        // DESCRIPTION] becomes [REPOSITORY_NAME]. The result is a new ArrayList.
        return new ArrayList<>(ListTransformer.transform(new ArrayList<>(fRepositoryLocationCreator.listRequiredInputs()),
            new SafeListFilter<InputData>() {
                @Override
                public boolean accept(final InputData inputData) {
                    return !inputData.equals(CommonInputData.DESCRIPTION);
                }
            }));
    }

    @Override
    public <T> T getInformation(final InputData<T> inputData) {
        return fRepositoryLocationCreator.getInformation(inputData);
    }

    @Override
    public <T> RepositoryCreator setInformation(final InputData<T> inputData, final T t) {
        fRepositoryLocationCreator.setInformation(inputData, t);
        return this;
    }

    protected RepositoryLocation createRemote() throws ConfigurationManagementException {
        return fRepositoryLocationCreator.create();
    }

    protected String getRepositoryName() {
        return getInformation(CommonInputData.REPOSITORY_NAME);
    }

}
