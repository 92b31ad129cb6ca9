package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (ReadableEntityInstance): an entity of a file set (a class
 * of a library) that files belong to; called members only. */
public interface ReadableEntityInstance {
    String getName();
}
