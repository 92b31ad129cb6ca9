package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

// support for specifying that certain test types and categories should not respond to any
// cancellation events
public interface Uncancellable {}
