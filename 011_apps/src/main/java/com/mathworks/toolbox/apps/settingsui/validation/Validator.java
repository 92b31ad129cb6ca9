package com.mathworks.toolbox.apps.settingsui.validation;

import com.google.common.base.CharMatcher;
import com.mathworks.deployment.widgets.validation.AuthoringValidator;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.Severity;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.apps.AppsResourceUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

public class Validator extends AuthoringValidator {
    /**
     * The validator sets a default cap of 63 characters for generated names.
     */
    private static final int NAME_LENGTH_MAX = 63;
    
    @Override
    public List<ValidationMessage> validate(ReadableConfiguration config) {
        final List<ValidationMessage> messages = super.validate(config);
        
        Set<File> files = config.getFileSet("fileset.main").getFiles();
        final String appName = config.getParamAsString("param.appname");
        String appNameClass = genvarnameBandaid(appName + "App");
        if (files != null){
            files.addAll(config.getFileSet("fileset.depfun").getFiles());
            files.addAll(config.getFileSet("fileset.resources").getFiles());
            for(File f : files){
                String pathName = f.getName();
                if(pathName.equalsIgnoreCase(appNameClass+".m")){
                    String errMessage = MessageFormat.format(AppsResourceUtils.getString("error.appname.collision"),pathName,appName);
                    messages.add(new ValidationMessage(Severity.ERROR, errMessage, "param.appname"));
                }
            }
        }
        if (!CharMatcher.ascii().matchesAllOf(appName)){
            String errMessage = MessageFormat.format(BuiltInResources.getString("error.appname.nonasciichar"),appName);
            messages.add(new ValidationMessage(Severity.ERROR, errMessage, "param.appname"));
        }
        File outputDir = config.getParamAsFile("param.output"); //can be null
        if (outputDir != null && outputDir.exists()) {
            if (!outputDir.isDirectory()) {
                messages.add(new ValidationMessage(Severity.ERROR, BuiltInResources.getString("error.file.non.directory"), "param.output"));
            }
        } else {
            messages.add(new ValidationMessage(Severity.ERROR, BuiltInResources.getString("error.file.doesnt.exist"), "param.output"));
        }
        return messages;
    }
    private String genvarnameBandaid(String nameOriginal) {
        String name = nameOriginal;
        // Is there an acceptable first character?
        if (!name.substring(0,1).matches("[a-zA-Z]"))
        {
            // fix: add alpha
            name = "x"+name;
        }
        
        // Drop spaces and hex-encode any remaining non-alphanumeric characters.
        name = name.replace(" ", "");
        if(!name.matches("^[A-Za-z0-9]*$")){
            char lower='\u0000';
            String newString="";

            for(int i=0; i<name.length(); i++){
                if(name.substring(i,i+1).matches("[A-Za-z0-9]")){
                    newString+=name.substring(i,i+1);
                }else{
                    lower=name.charAt(i);
                    newString+=("0x"+Integer.toHexString(lower).toString());
                }
            }
            name=newString;
        }
        if (name.length() > NAME_LENGTH_MAX)
        {
            name=name.substring(0,NAME_LENGTH_MAX);
        }
        return name;
    }
}
