package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * Decorate a <code>CommandLineBuilder</code> so that the resulting commandLine can 
 * be further customized before invocation. 
 */
public interface CommandLineDecorator extends CommandLineBuilder {
}
