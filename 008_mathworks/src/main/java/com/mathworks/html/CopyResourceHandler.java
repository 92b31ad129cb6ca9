package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Saves a page with its images: each image the page names is copied into the folder
 * "name_files" beside the saved file, and the page's reference points at the copy. An image that
 * can't be read keeps its reference.
 */
public class CopyResourceHandler implements ResourceReferenceHandler {
    private static final Pattern IMG_SRC = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])([^\"']+)\\2",
            Pattern.CASE_INSENSITIVE);

    private final File fFileToSave;

    public CopyResourceHandler(File fileToSave) {
        fFileToSave = fileToSave;
    }

    @Override
    public String handleReferences(String htmlText, String srcUrl) {
        String name = fFileToSave.getName().replaceFirst("\\.[^.]*$", "") + "_files";
        File folder = new File(fFileToSave.getAbsoluteFile().getParentFile(), name);
        Matcher matcher = IMG_SRC.matcher(htmlText);
        StringBuffer result = new StringBuffer();
        Map<String, String> copies = new HashMap<>();
        while (matcher.find()) {
            String reference = matcher.group(3);
            String replacement = reference;
            try {
                URL source = srcUrl == null ? new URL(reference) : new URL(new URL(srcUrl), reference);
                String fileName = new File(source.getPath()).getName();
                if (!fileName.isEmpty()) {
                    fileName = uniqueName(copies, source.toExternalForm(), fileName);
                    folder.mkdirs();
                    try (InputStream in = source.openStream()) {
                        Files.copy(in, new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    replacement = name + "/" + fileName.replace("%", "%25");
                }
            } catch (IOException e) {
                replacement = reference;
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    matcher.group(1) + matcher.group(2) + replacement + matcher.group(2)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String uniqueName(Map<String, String> copies, String key, String fileName) {
        String copy = copies.get(key);
        if (copy != null) {
            return copy;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        copy = fileName;
        for (int i = 1; copies.containsValue(copy); i++) {
            copy = base + "_" + i + ext;
        }
        copies.put(key, copy);
        return copy;
    }
}
