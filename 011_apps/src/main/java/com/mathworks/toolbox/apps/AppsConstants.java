/*
 * Shared constants for the apps packaging code: the project file extension, a common background
 * colour, the parameter keys that panels look up in a configuration's target, preference variable
 * names for default author details, and a target key. APP_BACKGROUND is set as the background of
 * the action, authoring and custom icon panels so that they match.
 */
package com.mathworks.toolbox.apps;

import java.awt.Color;

/**
 * This class contains a number of constants to be shared within the application
 */
public class AppsConstants {
    
    /**
     * File name extension applied to project files.
     */
    public static final String PROJECT_FILE_EXTENSION = ".prj";

    /**
     * Background color to set UI to
     */
    public final static Color APP_BACKGROUND = new Color(240, 240, 241);

    /**
     * Deployment project param keys.
     */
    public final static String PACKAGE_FILE_SET_KEY = "fileset.package";
    /**
     * The product, platform, output and icon keys are read through
     * configuration.getTarget().getParam(...). PARAM_PLATFORMS is also written back as a string
     * list by AppAuthoringPanel.setPlatforms.
     */
    public final static String MAIN_FILE_SET_KEY = "fileset.main";
    public final static String PARAM_PRODUCTS_NAME = "param.products.name";
    public final static String PARAM_PRODUCTS_ID = "param.products.id";
    public final static String PARAM_PRODUCTS_VERSION = "param.products.version";
    public final static String PARAM_PLATFORMS = "param.platforms";
    public final static String PARAM_APPNAME = "param.appname";
    public final static String PARAM_AUTHOR = "param.authnamewatermark";
    public final static String PARAM_EMAIL = "param.email";
    public final static String PARAM_COMPANY = "param.company";
    public final static String PARAM_ICON = "param.icon";
    public final static String PARAM_ICONS = "param.icons";
    public final static String PARAM_SUMMARY = "param.summary";
    public final static String PARAM_SCREENSHOT = "param.screenshot";
    public final static String PARAM_DESCRIPTION = "param.description";
    public final static String PARAM_VERSION = "param.version";
    public final static String PARAM_GUID = "param.guid";
    public final static String PARAM_OUTPUT = "param.output";
    

    /**
     * Preferences variables
     */
    public final static String PREF_VAR_DEFAULT_AUTHOR  = "pAppsDefaultAuthor";
    /**
     * These three names are passed to the AuthoringPanel constructor in author, email, company
     * order.
     */
    public final static String PREF_VAR_DEFAULT_EMAIL   = "pAppsDefaultEmail";
    public final static String PREF_VAR_DEFAULT_COMPANY = "pAppsDefaultCompany";



    /**
     * Target key
     */
    public final static String TARGET_MLAPP = "target.mlapps";

}
