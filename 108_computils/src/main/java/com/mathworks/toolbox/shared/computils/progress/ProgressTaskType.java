package com.mathworks.toolbox.shared.computils.progress;

/**
 * Marker interface used as a shadow type definition. Doesn't contain any methods but instead should be
 * implemented by systems which want to register listeners against specific tasks.
 *
 * For example, the editor may define a new type as follows:
 *
 * <code>
 *     public class Editor implements ProgressTaskType {}
 * </code>
 *
 * The editor can then register a listener for progress events using a {@link FilteredProgressTaskListener}.
 */
public interface ProgressTaskType {
}
