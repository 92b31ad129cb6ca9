/*
 * Accepts a file only when its extension is ".xml", its name contains ".type.", and the type read
 * through DistributedMetadataPathHandler begins with the configured type string. The checks run in
 * that order and short-circuit.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedMetadataPathHandler;
import com.mathworks.util.Predicate;

import java.io.File;

/**
 * A File predicate on metadata files, specific to a given type, to determine whether a given
 * metadata file matches that type.
 */
public class TypedMetadataFilePredicate implements Predicate<File>
{
    private final String fType;

    public TypedMetadataFilePredicate(final String type)
    {
        this.fType = type;
    }

    @Override
    public boolean accept(final File file)
    {
        // The two name-only checks come first, so the path handler is consulted only for names
        // that pass both of them.
        return hasValidExtension(file) && hasTypeStructure(file) && isTypeCorrect(file);
    }

    private static boolean hasValidExtension(final File file)
    {
        final String extension = FileUtil.getFileExtension(file);
        // The match is exact and includes the leading dot, so ".XML" or a missing extension is
        // rejected.
        return extension != null && extension.equals(".xml");
    }

    private static boolean hasTypeStructure(final File file)
    {
        return file.getName().contains(".type.");
    }

    private boolean isTypeCorrect(final File file)
    {
        try
        {
            // This is a prefix match: with fType "Cat", a leaf type "Category" is accepted as well
            // as "Cat".
            return getType(file).startsWith(fType);
        }
        catch (final ProjectException ignored)
        {
            // Any file whose type cannot be resolved is simply not accepted, instead of
            // propagating the exception.
            return false;
        }
    }

    private static String getType(final File file) throws ProjectException
    {
        return DistributedMetadataPathHandler.getLeafFromFile(file).getType();
    }
}
