package com.mathworks.wizard.workflow;

/**
 * An abstract base class for creating workflows which have a branch.
 */
public abstract class AbstractBranchingWorkflow extends AbstractWorkflow
{
	/**
	 * Always true. It is final, so subclasses cannot disable the branch and must supply getBranch
	 * themselves.
	 */
	public final boolean hasBranch()
	{
		return true;
	}
}
