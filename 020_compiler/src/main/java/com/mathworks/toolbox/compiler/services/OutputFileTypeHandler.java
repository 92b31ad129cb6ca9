/*
 * Reads and writes the output type parameter of a Configuration, checking writes against the
 * options its target defines.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;

import java.text.MessageFormat;
import java.util.Map;

public class OutputFileTypeHandler implements OutputFileType {

    @Override
    public String getOutputFileType(Configuration configuration) {
        return configuration.getParamAsString("param.output.type");
    }

    @Override
    public void setOutputFileType(Configuration configuration, String outputFileType) {
        // Allowed values are the keys of the target's option map for the parameter; any other
        // value throws IllegalArgumentException listing those keys, before anything is written, so
        // the configuration stays unchanged.
        Map options = configuration.getTarget().getParam("param.output.type").getOptions();
        if(!options.keySet().contains(outputFileType)){
            throw new IllegalArgumentException(MessageFormat.format(BuiltInResources.getString("error.output.type.option"), outputFileType, options.keySet().toString()));
        }
        configuration.setParamAsString("param.output.type", outputFileType);
    }

}
