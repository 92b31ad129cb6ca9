/*
 * Represents a URL of the form protocol, colon, a slash string and a command, with query
 * parameters and a target held by the base class. The public constructors always use "//" as the
 * slash string; the package-private ones accept any. Instances never change: append and
 * createModifiedCopy return new objects that keep the protocol and slashes.
 */
package com.mathworks.html;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CustomProtocolUrl extends CloneableUrl<CustomProtocolUrl> {

    private final String fProtocol;
    private final String fSlashes;
    private final String fCommand;

    public CustomProtocolUrl(String protocol, String command) {
        // No query parameters and a null target.
        this(protocol, command, Collections.<String, List<String>>emptyMap(), null);
    }

    public CustomProtocolUrl(String protocol, String command, Map<String, List<String>> parameters, String target) {
        this(protocol, "//", command, parameters, target);
    }

    CustomProtocolUrl(String protocol, String slashes, String command) {
        this(protocol, slashes, command, Collections.<String, List<String>>emptyMap(), null);
    }

    CustomProtocolUrl(String protocol, String slashes, String command, Map<String, List<String>> parameters, String target) {
        this(protocol, slashes, command, new QueryParameters(parameters), target);
    }

    CustomProtocolUrl(String protocol, String slashes, String command, QueryParameters parameters,  String target) {
        super(parameters, target);
        fProtocol = protocol;
        fSlashes = slashes;
        fCommand = command;
    }

    public String getCommand() {
        return fCommand;
    }

    @Override
    public UrlType getType() {
        return UrlType.CUSTOM_PROTOCOL;
    }

    @Override
    public String getProtocol() {
        return fProtocol;
    }

    @Override
    public String getBaseUrl() {
        return String.format("%s:%s%s", fProtocol, fSlashes, EncodingUtils.encodeBaseUrl(fCommand, true));
    }

    @Override
    public void accept(UrlVisitor urlVisitor) {
        urlVisitor.visitCustomProtocolUrl(this);
    }

    @Override
    protected CloneableUrl<CustomProtocolUrl> append(String... suffix) {
        // Suffixes are joined onto the raw command in order, before any encoding: command "a" with
        // suffixes "b" and "c" becomes "abc". The parameters and target are carried over
        // unchanged.
        StringBuilder command = new StringBuilder(fCommand);
        for (String aSuffix : suffix) {
            command.append(aSuffix);
        }
        return new CustomProtocolUrl(fProtocol, fSlashes, command.toString(), getParameters(),  getTarget());
    }

    @Override
    protected CustomProtocolUrl createModifiedCopy(QueryParameters params, String target) {
        // Keeps protocol, slashes and command, and replaces only the parameters and target.
        return new CustomProtocolUrl(fProtocol, fSlashes, fCommand, params, target);
    }

    @Override
    public UrlBuilder<CustomProtocolUrl> toUrlBuilder() {
        return new UrlBuilder<CustomProtocolUrl>(this);
    }

    @Override
    protected Object[] getBaseUrlComparisonItems() {
        // Only the command is offered as a comparison item; protocol and slashes are not among
        // them.
        return new Object[] { fCommand };
    }
}
