package com.mathworks.matlab.api.dataview;

/*
 * Stand-in for the host's class com.mathworks.matlab.api.dataview.BasicUiInfoProvider (in no part):
 * names given at creation, changeable later. Called members only.
 */
public class BasicUiInfoProvider implements UiInfoProvider {
    private String fShortName;
    private String fLongName;
    private String fUniqueKey;

    public BasicUiInfoProvider(String shortName, String longName, String uniqueKey) {
        fShortName = shortName;
        fLongName = longName;
        fUniqueKey = uniqueKey;
    }

    @Override
    public String getShortName() {
        return fShortName;
    }

    @Override
    public String getLongName() {
        return fLongName;
    }

    @Override
    public String getUniqueKey() {
        return fUniqueKey;
    }

    public void setShortName(String shortName) {
        fShortName = shortName;
    }

    public void setLongName(String longName) {
        fLongName = longName;
    }

    public void setUniqueKey(String uniqueKey) {
        fUniqueKey = uniqueKey;
    }
}
