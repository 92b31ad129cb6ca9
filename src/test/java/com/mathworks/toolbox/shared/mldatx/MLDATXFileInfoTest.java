package com.mathworks.toolbox.shared.mldatx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A .mldatx package as the file browser shows it (type, description, thumbnail) and as the file dialogs filter it. */
class MLDATXFileInfoTest {

    @Test
    void aPackageShowsItsCategoryDescriptionAndThumbnail(@TempDir Path dir) throws Exception {
        File file = dir.resolve("results.mldatx").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("metadata/coreProperties.xml"));
            zip.write(("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\""
                    + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><cp:category>Test_Results</cp:category>"
                    + "<dc:description>Nightly run</dc:description></cp:coreProperties>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("metadata/thumbnail.png"));
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", zip);
        }
        FileSystemEntry entry = RealFileSystem.getInstance().getEntry(new FileLocation(file.getPath()));

        assertTrue(new MLDATXFileInfoProvider().isApplicable(entry));
        MLDATXFileInfo info = new MLDATXFileInfo(entry);
        assertEquals("Test Results File", info.getFriendlyName());
        assertEquals("Nightly run", info.getDescription());
        assertNotNull(info.getThumbnail());
        assertEquals(40, info.getThumbnail().getIconWidth());

        FileExtensionFilter mldatx = null;
        for (FileExtensionFilter filter : FileExtensionFilterUtils.getFileExtensionFilters()) {
            if (filter.getPlainExtension().contains("mldatx")) {
                mldatx = filter;
            }
        }
        assertNotNull(mldatx);
        assertTrue(mldatx.accept(file));
    }
}
