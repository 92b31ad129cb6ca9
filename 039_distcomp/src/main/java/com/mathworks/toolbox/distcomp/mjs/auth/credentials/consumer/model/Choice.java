package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

/**
 * Choice defines a type to which a {@link ChoiceInput} can be bound. 
 *
 */
public interface Choice 
{

}
