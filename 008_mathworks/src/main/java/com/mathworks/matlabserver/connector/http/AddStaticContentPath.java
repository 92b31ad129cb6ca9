/*
 * Message carrying a URL route, a filesystem folder and flags for registering that folder as
 * served static content.
 */
package com.mathworks.matlabserver.connector.http;

import com.mathworks.connector.Message;

public class AddStaticContentPath implements Message {
    public String httpPath;
    public String fsPath;
    public boolean enableCache;
    public boolean localizeContent;
    public boolean isDeprecated;
    public boolean enableUniqueIdentifier;
    public boolean skipCompatibilityList;
}
