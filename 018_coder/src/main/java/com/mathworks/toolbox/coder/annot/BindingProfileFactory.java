package com.mathworks.toolbox.coder.annot;

/**
 * This builds a binding profile for a given type based on its annotations. Most cases will
 * be the dynamic proxy style implementation.
 */
interface BindingProfileFactory
{
	/**
	 * Failures propagate; PropertyBindingSupport.bind reports them and leaves any earlier binding
	 * of the target in place.
	 */
	public BindingProfile createBindingProfile(Object obj) throws Exception;
}
