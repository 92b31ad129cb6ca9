/*
 * Joins two describers so that the augment takes priority. An entity is describable if either one
 * accepts it.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public class AugmentingEntityDescriber<T> implements EntityDescriber<T> {

    private final EntityDescriber<T> fDelegateEntityDescriber;
    private final EntityDescriber<T> fAugmentativeEntityDescriber;

    protected AugmentingEntityDescriber(EntityDescriber<T> delegate, EntityDescriber<T> augment) {
        fDelegateEntityDescriber = delegate;
        fAugmentativeEntityDescriber = augment;
    }

    @Override
    public boolean canDescribe(T entity) {
        return fAugmentativeEntityDescriber.canDescribe(entity) || fDelegateEntityDescriber.canDescribe(entity);
    }

    @Override
    public String getDescriptionFor(T entity) throws ProjectException {
        // When the augment declines, the delegate is used without its own canDescribe being
        // consulted.
        if (fAugmentativeEntityDescriber.canDescribe(entity)) {
            return fAugmentativeEntityDescriber.getDescriptionFor(entity);
        } else {
            return fDelegateEntityDescriber.getDescriptionFor(entity);
        }
    }

}
