/*
 * Adds nothing beyond the read-only work unit lookups it inherits.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

public interface ReadOnlyTaskStorage extends ReadOnlyWorkUnitStorage
{
}
