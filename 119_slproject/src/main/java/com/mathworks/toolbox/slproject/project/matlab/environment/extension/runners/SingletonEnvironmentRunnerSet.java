/*
 * Holds one shared pre-setup runner and one shared post-setup runner, both created when the class
 * loads. Each runner keeps its own command list and cancel flag, so every caller of getInstance
 * works with the same runner state.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners;

public class SingletonEnvironmentRunnerSet {
	private static final SingletonEnvironmentRunnerSet INSTANCE = new SingletonEnvironmentRunnerSet();
	private final CustomizedEnvironmentRunner fPreSetupEnvironmentRunner = new PreSetupEnvironmentRunner();
	private final CustomizedEnvironmentRunner fPostSetupEnvironementRunner = new PostSetupEnvironmentRunner();
	
	public static SingletonEnvironmentRunnerSet getInstance() {
		return INSTANCE;
	}

	public CustomizedEnvironmentRunner getPreSetupEnvironmentRunner() {
		return fPreSetupEnvironmentRunner;
	}

	public CustomizedEnvironmentRunner getPostSetupEnvironementRunner() {
		return fPostSetupEnvironementRunner;
	}

}
