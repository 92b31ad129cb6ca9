/*
 * Converts a MetadataPath to one string and back. Each element is written as type, delimiter,
 * location, and elements are joined with a separator character. The separator and delimiter are
 * fixed per instance, so a string round-trips only through a serializer built with the same pair.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.cmlinkutils.string.Tokenizer;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.Collection;
import java.util.List;

public class MetadataPathSerializer {
    private final char fPathSeparator;
    private final String fTypeDelimiter;

    public MetadataPathSerializer(char pathSeparator, String typeDelimiter) {
        fPathSeparator = pathSeparator;
        fTypeDelimiter = typeDelimiter;
    }

    public String serialize(MetadataPath path) {
        StringBuilder buffer = new StringBuilder();
        for (PathElement element : path.getPath()) {
            buffer.append(element.getType()).append(fTypeDelimiter).append(element.getLocation()).append(fPathSeparator);
        }
        // Drops the separator added after the last element: with '/' and ':' the elements
        // (A,x),(B,y) build "A:x/B:y/" and return "A:x/B:y"; an empty path gives "".
        int length = buffer.length();
        if (length > 0) {
            buffer.deleteCharAt(length - 1);
        }
        return buffer.toString();
    }

    public MetadataPath deSerialize(String stringPath) {
        Tokenizer tokenizer = new Tokenizer(stringPath);
        Collection<String> stringElements = tokenizer.tokenize(fPathSeparator);
        SafeTransformer<String, PathElement> toElement = new SafeTransformer<String, PathElement>() {
            @Override
            public PathElement transform(String element) {
                // Splitting at the last delimiter lets a type contain the delimiter but not a
                // location: "a:b:c" with ':' gives type "a:b", location "c"; with no delimiter
                // index is -1 and substring throws.
                int index = element.lastIndexOf(fTypeDelimiter);
                String type = element.substring(0, index);
                String location = element.substring(index + fTypeDelimiter.length());
                return new ImmutablePathElement(type, location);
            }
        };
        List<PathElement> elements = new java.util.ArrayList<>(ListTransformer.transform(stringElements, toElement));
        return new ImmutableMetadataPath(elements);
    }
}
