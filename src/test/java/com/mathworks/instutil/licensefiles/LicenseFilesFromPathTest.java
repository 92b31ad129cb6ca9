package com.mathworks.instutil.licensefiles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which entries of a licence search path count as licence files. */
class LicenseFilesFromPathTest {

    @Test
    void searchPathKeepsLicenceFilesAndScansFolders(@TempDir Path dir) throws Exception {
        Path licences = Files.createDirectories(dir.resolve("licenses"));
        Files.writeString(licences.resolve("a.lic"), "x");
        Files.writeString(licences.resolve("b.dat"), "x");
        Files.writeString(licences.resolve("notes.txt"), "x");
        Files.createDirectories(licences.resolve("folder.lic"));
        Path single = Files.writeString(dir.resolve("single.lic"), "x");
        String path = String.join(File.pathSeparator, "27000@licenceserver", single.toString(),
                dir.resolve("missing.lic").toString(), "", licences.toString());

        List<String> names = new ArrayList<>();
        for (File f : LicenseUtil.getLicenseFilesFromPath(path)) names.add(f.getName());
        names.subList(1, names.size()).sort(null);
        assertEquals(List.of("single.lic", "a.lic", "b.dat"), names);
        assertEquals(0, LicenseUtil.getLicenseFilesFromPath(null).size());
    }

    @Test
    void locationsOfEachKind() {
        LicenseLocationFactory f = new LicenseLocationFactoryImpl();
        LicenseFileLocation machine = f.getMachineLicenseLocation("/opt/h/", "123", "456");
        assertEquals("/opt/h/licenses", machine.getLicenseLocation());
        assertEquals("license_123_456.lic", machine.getLicenseName());
        assertEquals("trial_E1_R1.lic", f.getStandaloneTSURLicenseLocation("/opt/h", "R1", "E1").getLicenseName());
        assertEquals("/opt/h/etc", f.getNetworkServerLicenseLocation("/opt/h").getLicenseLocation());
        assertEquals("", f.getUserLicenseLocation("/no/such/lib", "1", "2").getLicenseLocation(),
                "without the native library the user licence folder is unknown");
    }
}
