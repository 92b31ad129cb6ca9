package com.mathworks.toolbox.compiler_examples.generation;

import java.util.List;
import java.util.Map;

/* Stand-in for the host's example code generation (not in any part): what the example generator asks of a
 * deployed component: its functions (each with its class or module), its namespace and its modules. */
public interface DeployedFunctionHandler {
    Map<String, String> getDeployedFunctionMap();

    String getNameSpace();

    List<String> getModuleNames();
}
