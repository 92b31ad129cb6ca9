package com.mathworks.toolbox.distcomp.service;

/**
 * ConfigInfo is a tag interface for configuration information of the
 * distributed computing infrastructure.
 *
 */
public interface ConfigInfo {}
