/*
 * Runs a refactoring tree on the calling thread. create wraps a root in a SimpleTask, which holds
 * per-node enable overrides, a listener group and a cancel flag. run fires started, then refactors
 * depth-first, giving each processed node a refactoring event and a completed event, with error in
 * between when a ProjectException occurs. finished fires last. The thread-safe fields let
 * setEnabled and cancel be called while run is executing on another thread.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Synchronous engine.
 */
public class SimpleEngine implements Engine {
    /**
     * {@inheritDoc}
     */
    public Task create(Refactoring root) {
        return new SimpleTask(root);
    }

    private static class SimpleTask implements Task {
        /**
         * Holds explicit overrides only; a node missing from the map falls back to isRefactorable.
         */
        private final Map<Refactoring, Boolean> fEnabled = new ConcurrentHashMap<Refactoring, Boolean>();
        private final EngineListenerGroup fListeners = new EngineListenerGroup();
        private final AtomicBoolean fCancelled = new AtomicBoolean();
        private final Refactoring fRoot;

        private SimpleTask(Refactoring root) {
            fRoot = root;
        }

        /**
         * {@inheritDoc}
         */
        public Refactoring getRefactoring() {
            return fRoot;
        }

        /**
         * {@inheritDoc}
         */
        public boolean isEnabled(Refactoring refactoring) {
            final Boolean enabled = fEnabled.get(refactoring);
            // Example: an unset UPDATE node reads as enabled, while an unset INFORMATION root
            // reads as disabled because its subtree is never searched.
            return (enabled == null ? Utils.isRefactorable(refactoring) : enabled);
        }

        /**
         * {@inheritDoc}
         */
        public void setEnabled(Refactoring refactoring, boolean enabled) {
            // Only allow updating the refactoring if it makes changes
            if (Utils.isRefactorable(refactoring)) {
                fEnabled.put(refactoring, enabled);
                // Listeners are told of every stored override, even when the value did not change.
                fListeners.updated();
            }
        }

        /**
         * {@inheritDoc}
         */
        public synchronized void run() {
            // Runs under the task's lock, so concurrent run calls execute one after another.
            // cancel takes no lock and can set the flag mid-run. The flag is never reset, so a
            // later run only fires started and finished.
            refactorAll();
        }

        /**
         * {@inheritDoc}
         */
        public void cancel() {
            fCancelled.set(true);
        }

        /**
         * {@inheritDoc}
         */
        public void add(Listener listener) {
            fListeners.add(listener);
        }

        /**
         * {@inheritDoc}
         */
        public void remove(Listener listener) {
            fListeners.remove(listener);
        }

        private void refactorAll() {
            fListeners.started();
            try {
                refactor(fRoot);
            } finally {
                fListeners.finished();
            }
        }

        private void refactor(Refactoring refactoring) {
            // Avoid processing disabled items
            if (!isEnabled(refactoring)) {
                return;
            }

            // Check cancellation status
            if (fCancelled.get()) {
                return;
            }

            fListeners.refactoring(refactoring);
            try {
                // Run refactoring
                refactoring.refactor();

                // Continue on to children
                for (Refactoring child : refactoring.getChildren()) {
                    refactor(child);
                }

                // Cleanup resources
                refactoring.cleanup();
            } catch (ProjectException e) {
                // Each child catches its own ProjectException inside its own refactor call, so
                // only this node's refactor or cleanup reach here. If refactor throws, its
                // children and its cleanup are skipped. Any other exception still triggers
                // completed, and then finished in refactorAll.
                fListeners.error(refactoring, e);
            } finally {
                fListeners.completed(refactoring);
            }
        }
    }
}
