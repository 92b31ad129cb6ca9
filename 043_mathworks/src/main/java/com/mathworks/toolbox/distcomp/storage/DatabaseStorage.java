package com.mathworks.toolbox.distcomp.storage;

/**
 * Base class to be used for accessing job and task data in the backing
 * database of the system.
 */

abstract public class DatabaseStorage implements JobManagerStorage, JobStorage, TaskStorage, DataStorage {}
