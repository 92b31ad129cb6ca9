package com.mathworks.matlab.api.dataview;

/*
 * Stand-in for the host's class com.mathworks.matlab.api.dataview.BasicUiInfoProvider (in no part): the
 * names of a document, as given or as a subclass sets them. Called members only.
 */
public class BasicUiInfoProvider implements UiInfoProvider {
    private String fShortName;
    private String fLongName;
    private String fUniqueKey;

    public BasicUiInfoProvider() {
        this("", "", "");
    }

    public BasicUiInfoProvider(String shortName, String longName, String uniqueKey) {
        fShortName = shortName;
        fLongName = longName;
        fUniqueKey = uniqueKey;
    }

    public String getShortName() {
        return fShortName;
    }

    public String getLongName() {
        return fLongName;
    }

    public String getUniqueKey() {
        return fUniqueKey;
    }

    protected void setShortName(String shortName) {
        fShortName = shortName;
    }

    protected void setLongName(String longName) {
        fLongName = longName;
    }

    protected void setUniqueKey(String uniqueKey) {
        fUniqueKey = uniqueKey;
    }
}
