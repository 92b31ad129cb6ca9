package com.mathworks.toolbox.apps.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mathworks.project.impl.model.Configuration;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * App icon (011): picking an image writes the app's icon at 48, 24 and 16 pixels into the project's
 * resources, the project's icon is the 24 pixel one, and removing it clears both.
 */
class AppsIconUtilitiesTest {

    @Test
    void pickedImageBecomesTheAppsIconInThreeSizes(@TempDir Path dir) throws Exception {
        BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setRGB(x, y, Color.BLUE.getRGB());
            }
        }
        File png = dir.resolve("logo.png").toFile();
        ImageIO.write(picture, "png", png);
        Configuration project = new Configuration() {
            @Override
            public File getFile() {
                return dir.resolve("MyApp.prj").toFile();
            }
        };

        AppsIconUtilities icons = new AppsIconUtilities();
        icons.setIcon(project, png);

        File resources = dir.resolve("MyApp/resources").toFile();
        List<File> sizes = project.getParamAsFileList("param.icons");
        assertEquals(List.of(new File(resources, "icon_48.png"), new File(resources, "icon_24.png"),
                new File(resources, "icon_16.png")), sizes);
        int[] expected = {48, 24, 16};
        for (int i = 0; i < 3; i++) {
            BufferedImage written = ImageIO.read(sizes.get(i));
            assertEquals(expected[i], written.getWidth());
            assertEquals(Color.BLUE.getRGB(), written.getRGB(expected[i] / 2, expected[i] / 2));
        }
        assertEquals(new File(resources, "icon_24.png"), icons.getIcon(project));

        icons.removeIcon(project);
        assertNull(icons.getIcon(project));
        assertEquals(List.of(), project.getParamAsFileList("param.icons"));
    }
}
