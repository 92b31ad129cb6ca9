package com.mathworks.toolbox.slproject.extensions.dependency.refactoring;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * Creates tasks that execute a tree of refactorings.
 */
public interface Engine {

    /**
     * <p>
     *  A {@link Task} is a {@link Refactoring} wrapper. Individual refactorings can be enabled or disabled,
     *  the task can be run or cancelled, and listeners can be added to be notified of its progress.
     * </p>
     */
    interface Task {


        /**
         * If the refactoring is enabled.
         *
         * @param refactoring to test.
         * @return true if enabled, false otherwise.
         */
        boolean isEnabled(Refactoring refactoring);

        /**
         * Disable or enable a refactoring.
         *
         * @param refactoring to be changed.
         * @param enable or disable.
         */
        void setEnabled(Refactoring refactoring, boolean enable);

        /**
         * @return the refactoring that this task represents.
         */
        Refactoring getRefactoring();

        /**
         * Run the Task.
         */
        void run();

        /**
         * Cancel the task.
         */
        void cancel();

        /**
         * Add a listener to the task
         *
         * @param listener to be added
         */
        void add(Listener listener);

        /**
         * Remove a listener to the task
         *
         * @param listener to be removed
         */
        void remove(Listener listener);

    }

    /**
     * Notification of a Task execution.
     */
    interface Listener {

        /**
         * Indicates that the execution has started.
         */
        void started();

        /**
         * Indicate that a refactoring failed.
         *
         * @param refactoring that raised this error
         * @param ex the problem
         */
        void error(Refactoring refactoring, ProjectException ex);

        /**
         * Indicate that a refactoring has begun.
         *
         * @param refactoring refactoring that is about to run
         */
        void refactoring(Refactoring refactoring);

        /**
         * Indicate that a refactoring has ended.
         *
         * @param refactoring refactoring that has ended
         */
        void completed(Refactoring refactoring);

        /**
         * Indicate that the task has finished.
         */
        void finished();

        /**
         * Indicate that the task has been updated.
         */
        void updated();

    }

    /**
     * Create a task for the given refactoring.
     *
     * @param refactoring refactoring to be executed by the Task
     * @return always a task.
     */
    Task create(Refactoring refactoring);
}
