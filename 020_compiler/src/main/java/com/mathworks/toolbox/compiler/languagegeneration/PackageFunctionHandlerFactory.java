/*
 * Picks a handler for an XML project description, reading the target type from the text of the
 * "param.target.type" child. Python targets get PythonPackageFunctionHandler, and other targets
 * get PackageFunctionHandler.
 */
package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;
import com.mathworks.toolbox.compiler_examples.generation.LanguageType;

public class PackageFunctionHandlerFactory implements DeployedFunctionHandlerFactory {
    private final XmlReader fReader;

    public PackageFunctionHandlerFactory(XmlReader reader) {
        fReader = reader;
    }

    @Override
    public DeployedFunctionHandler create() {
        // Unknown target text makes fromTargetString throw UnsupportedOperationException, so
        // create fails for it.
        LanguageType type = LanguageTypeConverter.fromTargetString(fReader.getChild("param.target.type").readText());
        if (type == LanguageType.PYTHON) {
            return new PythonPackageFunctionHandler(fReader);
        } else {
            return new PackageFunctionHandler(fReader);
        }
    }
}
