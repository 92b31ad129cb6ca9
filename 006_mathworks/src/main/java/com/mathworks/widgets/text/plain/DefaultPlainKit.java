/*
 * Concrete plain-text kit whose content type equals PlainKit.PLAIN_MIME_TYPE.
 */
package com.mathworks.widgets.text.plain;

public final class DefaultPlainKit extends PlainKit {

    public String getContentType() {
        return "text/txt-MATLAB";
    }
    
}
