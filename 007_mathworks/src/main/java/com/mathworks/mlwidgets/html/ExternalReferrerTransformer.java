package com.mathworks.mlwidgets.html;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;

import java.net.URL;

public class ExternalReferrerTransformer extends UrlTransformer<Boolean> {

    @Override
    protected Boolean transformWebUrl(WebUrl url) {
        URL jurl = url.toURL();

        return !isMathWorks(jurl) && !isLocalhost(jurl);
    }

    private static boolean isMathWorks(URL url) {
        // The optional prefix must end in a dot, so subdomains match but a host that merely ends
        // in the same letters does not.
        return url.getHost().matches("(.*\\.)?mathworks\\.com");
    }

    private static boolean isLocalhost(URL url) {
        return url.getHost().matches("localhost") || url.getHost().matches("127\\.0\\.0\\.1");
    }

    @Override
    protected Boolean transformFileUrl(FileUrl url) {
        return false;
    }

    @Override
    protected Boolean transformCustomProtocolUrl(CustomProtocolUrl url) {
        return false;
    }
}
