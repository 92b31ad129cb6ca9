package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;

/* Stand-in for the host's deployment services (not in any part): the app's descriptive settings, read from and
 * written to the project's parameters (the names the packager reads). */
public class DefaultProjectInformation implements GeneralProjectInformation {
    public String getAppName(Configuration c) { return c.getParamAsString("param.appname"); }
    public void setAppName(Configuration c, String name) { c.setParamAsString("param.appname", name); }
    public void setSplashScreen(Configuration c, String file) { c.setParamAsFile("param.screenshot", new java.io.File(file)); }
    public void removeSplashScreen(Configuration c) { c.resetParam("param.screenshot"); }
    public String getSplashScreen(Configuration c) { return c.getParamAsString("param.screenshot"); }
    public void setAuthorName(Configuration c, String value) { c.setParamAsString("param.authnamewatermark", value); }
    public String getAuthorName(Configuration c) { return c.getParamAsString("param.authnamewatermark"); }
    public void setEmail(Configuration c, String value) { c.setParamAsString("param.email", value); }
    public String getEmail(Configuration c) { return c.getParamAsString("param.email"); }
    public void setCompany(Configuration c, String value) { c.setParamAsString("param.company", value); }
    public String getCompany(Configuration c) { return c.getParamAsString("param.company"); }
    public void setSummary(Configuration c, String value) { c.setParamAsString("param.summary", value); }
    public String getSummary(Configuration c) { return c.getParamAsString("param.summary"); }
    public void setDescription(Configuration c, String value) { c.setParamAsString("param.description", value); }
    public String getDescription(Configuration c) { return c.getParamAsString("param.description"); }
    public void setVersion(Configuration c, String value) { c.setParamAsString("param.version", value); }
    public String getVersion(Configuration c) { return c.getParamAsString("param.version"); }
}
