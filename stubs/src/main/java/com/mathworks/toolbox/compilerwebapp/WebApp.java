package com.mathworks.toolbox.compilerwebapp;

/** Stand-in for the host compiler's web app packaging (WebApp): a web app's description as its package lists it.
 * Called members only. */
public class WebApp {
    final String fName;
    final String fTitle;
    final String fSummary;
    final String fVersion;
    final String fAuthor;
    String fScreenShot;

    public WebApp(String name, String title, String summary, String version, String author) {
        fName = name;
        fTitle = title;
        fSummary = summary;
        fVersion = version;
        fAuthor = author;
    }

    public void setScreenShot(String screenShot) {
        fScreenShot = screenShot;
    }
}
