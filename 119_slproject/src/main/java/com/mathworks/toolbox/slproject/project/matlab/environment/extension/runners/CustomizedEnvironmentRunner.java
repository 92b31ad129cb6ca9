/*
 * Builds and runs an ordered list of configuration commands taken from the active environment
 * customizations of a group of projects. setCommands gathers and sorts the customizations, asks
 * the subclass through selectCommand for each one's command, and then calls init. run executes the
 * commands one at a time through CurrentMatlab and fires running, completed and finished events.
 * The command list and the cancel flag persist between calls: clearCommands empties the list, and
 * setCommands appends to it.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunner;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationCommand;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationResult;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationType;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.ProjectEnvironmentCustomizationList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CustomizedEnvironmentRunner extends AbstractJobRunner<ConfigurationType, ConfigurationCommand, ConfigurationResult> {

	/**
	 * CopyOnWriteArrayList lets run iterate over a snapshot, so commands added or cleared during a
	 * run do not affect the loop in progress.
	 */
	private final Collection<ConfigurationCommand> fCommands = new CopyOnWriteArrayList<ConfigurationCommand>();
	private final AtomicBoolean fCancelled = new AtomicBoolean(false); 

	public void clearCommands() {
		fCommands.clear();
	}
	
	public void setCommands(final Collection<ProjectManager> projects) {
		// A set, so a customization active in several projects is added once, as judged by its
		// equals and hashCode.
		Collection<EnvironmentCustomization> customizations = new HashSet<EnvironmentCustomization>();

		for (ProjectManager project : projects) {
			// A project whose customizations cannot be read is logged and skipped; the other
			// projects still contribute.
			try {
				ProjectEnvironmentCustomizationList te = new ProjectEnvironmentCustomizationList(project);
				Collection<EnvironmentCustomization> activeCustomizations = te.getActiveCustomizations();
				customizations.addAll(activeCustomizations);
			} catch (ProjectException e) {
				ProjectExceptionHandler.logException(e);
			}
		}

		ArrayList<EnvironmentCustomization> sortedCustomizations = new ArrayList<EnvironmentCustomization>(customizations);
		Collections.sort(sortedCustomizations, new Comparator<EnvironmentCustomization>() {
			@Override
			public int compare(EnvironmentCustomization o1,
					EnvironmentCustomization o2) {
				// Lower priority values come first and the key breaks ties; for example,
				// priorities 1 and 3 give a diff of -2, so the priority 1 customization runs
				// first.
				int diff = o1.getPriority() - o2.getPriority();
				return diff == 0 ? o1.getKey().compareTo(o2.getKey()) : diff;
			}
		});

		for (EnvironmentCustomization customization : sortedCustomizations) {
			ConfigurationCommand command = selectCommand(customization);
			// A customization with no command here, or whose command reports it is not required,
			// adds nothing.
			if (command == null || !command.isRequired())
				continue;

			addCommand(command);
		}

		init(ConfigurationType.STARTUP);
	}

	protected abstract ConfigurationCommand selectCommand(EnvironmentCustomization customization);

	protected void addCommand(final ConfigurationCommand command) {
		fCommands.add(command);
	}
	
	@Override
	public void init(final ConfigurationType initInfo) {
		// Clears any earlier cancel so that a new run is not stopped at its first command.
		fCancelled.set(false);
		fireInitializingEvent(initInfo, fCommands);
	}


	@Override
    public void run() {
        ConfigurationResult result = ConfigurationResult.createSuccess();

        for (final ConfigurationCommand command : fCommands) {
            // If we've been cancelled then stop without firing the finished event
            if (fCancelled.get())
                return;

            try {
                fireRunningEvent(command);
                System.out.println(command.getRunningDescription());
                CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        command.run();
                    }
                });
                fireCompletedEvent(command, ConfigurationResult.createSuccess());
            }
            catch (final ProjectException x) {
                // Note the failure and keep going
                fireCompletedEvent(command, ConfigurationResult.createFailure(x));
                // The overall result keeps the last failure; for example, if the first and third
                // commands fail, the finished event reports the third one's exception.
                result = ConfigurationResult.createFailure(x);
            }
        }

        // Fire the finished event
        fireFinishedEvent(result);
    }

	@Override
	public void cancel() {
		// Only sets the flag: run checks it before each command, so a command already underway
		// still completes.
		fCancelled.set(true);
	}
	
}
