/*
 * Adapts a RepositoryCreator to the InputDataModel interface. Reads, writes and the key list all
 * go straight to the creator. After each write, every registered listener receives the key and the
 * value read back from the creator.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.gui;

import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.ui.data.InputDataModel;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryCreator;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maps {@link InputDataModel} interface to a {@link RepositoryCreator}.
 */
public class RepositoryCreatorInputModel implements InputDataModel
{
    /**
     * Copy-on-write lets a listener be added while a notification loop runs; the loop iterates
     * over a snapshot.
     */
    private final CopyOnWriteArrayList<Listener> fListeners = new CopyOnWriteArrayList<>();
    private final RepositoryCreator fRepositoryCreator;

    /**
     * Create an instance with provided repository creator.
     *
     * @param repositoryCreator underlying repository creator
     */
    RepositoryCreatorInputModel(final RepositoryCreator repositoryCreator)
    {
        fRepositoryCreator = repositoryCreator;
    }

    @Override
    public <T> void setInformation(final InputData<T> key, final T value)
    {
        fRepositoryCreator.setInformation(key, value);
        // Listeners get the value the creator holds after the write, not the argument, so they see
        // whatever the creator actually stored.
        final T information = getInformation(key);

        for (final Listener listener : fListeners)
        {
            listener.dataChanged(key, information);
        }
    }

    @Override
    public <T> T getInformation(final InputData<T> key)
    {
        return fRepositoryCreator.getInformation(key);
    }

    @Override
    public Collection<InputData> getKeys()
    {
        // The set of inputs is defined by the creator, not by this model.
        return fRepositoryCreator.getInputData();
    }

    @Override
    public void addListener(final Listener listener)
    {
        fListeners.add(listener);
    }
}
