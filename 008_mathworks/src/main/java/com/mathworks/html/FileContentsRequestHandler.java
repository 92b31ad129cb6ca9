package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows a local file that is no web page and no image (an M-file, a text or data file) as its
 * text in the panel, instead of letting the browser load it.
 */
class FileContentsRequestHandler implements RequestHandler
{
    private final HtmlPanel fPanel;

    FileContentsRequestHandler(HtmlPanel panel)
    {
        fPanel = panel;
    }

    public boolean handleRequest(BrowserRequest request)
    {
        if (!(request.getUrl() instanceof FileUrl)) {
            return false;
        }
        File file = ((FileUrl) request.getUrl()).getFile();
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (!file.isFile() || (type != null && (type.equals("text/html") || type.startsWith("image/")))) {
            return false;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            fPanel.setHtmlText("<html><body><pre>" + escape(text) + "</pre></body></html>");
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
