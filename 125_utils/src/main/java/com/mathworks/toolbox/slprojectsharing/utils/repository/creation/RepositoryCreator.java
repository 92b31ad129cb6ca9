/*
 * Contract for creating a remote repository for a project. getInformation and setInformation read
 * and write the inputs that getInputData lists, and setInformation returns the creator so calls
 * can be chained. validate and create report problems by throwing, and listeners receive status
 * text.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.io.File;
import java.util.List;

public interface RepositoryCreator extends Observable {

    interface Factory {
        RepositoryCreator create(final ProjectManagementSet projectManagementSet);
    }

    String validate() throws RepositoryCreatorException;

    List<String> create() throws Exception;

    File getSandbox();

    List<InputData> getInputData();

    <T> T getInformation(final InputData<T> inputData);

    <T> RepositoryCreator setInformation(final InputData<T> inputData, final T t);
}
