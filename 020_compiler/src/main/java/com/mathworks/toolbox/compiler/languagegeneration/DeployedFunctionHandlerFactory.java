/*
 * Creates a DeployedFunctionHandler from whatever source the implementation holds.
 */
package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;

public interface DeployedFunctionHandlerFactory {
    DeployedFunctionHandler create();
}
