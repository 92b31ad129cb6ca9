package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.editor.Editor;

/**
 * Notified of artifact sets being added to or removed from the IDE, and of changes to the
 * integrated editor.
 */
public interface NideObserver {
    void artifactSetAdded(final NideArtifactSet artifactSet);

    void artifactSetRemoved(final NideArtifactSet artifactSet);

    /**
     * The integrated editor has been changed to the supplied 'artifact'. The 'artifact' may be null.
     *
     * @param editor an editor component currently hosted by the IDE. This argument may be {@code null}.
     */
    void integratedEditorChanged(final Editor editor, final NideArtifact artifact);

    /**
     * An abstract adapter class that implements all listener methods with empty method implementations.
     */
    public static abstract class BaseIDEObserverAdapter implements NideObserver {
        /**
         * Extend this and override only the callbacks you need. All the others do nothing.
         */
        public BaseIDEObserverAdapter() {
            //No op
        }

        @Override
        public void artifactSetAdded(final NideArtifactSet artifactSet) {
            //No op
        }

        @Override
        public void artifactSetRemoved(final NideArtifactSet artifactSet) {
            //No op
        }

        @Override
        public void integratedEditorChanged(final Editor editor, final NideArtifact artifact) {
            //No op
        }
    }
}
