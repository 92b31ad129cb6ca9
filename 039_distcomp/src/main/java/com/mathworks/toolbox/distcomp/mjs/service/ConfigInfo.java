package com.mathworks.toolbox.distcomp.mjs.service;

/**
 * Wrapper for configuration information for services.
 * 
 *
 */
public interface ConfigInfo {

}
