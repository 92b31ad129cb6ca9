package com.mathworks.instwiz;

import com.mathworks.instutil.licensefiles.LicenseFileLocation;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.mlwebservices.Account;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Installs a licence file's text where the product reads it: a network server's or client's
 * licence file in the product's licences folder, else a licence of this machine named after its
 * user (or the user activated for) and the entitlement.
 */
public class LicenseUtility {

    private final LicenseFileWriter fWriter;
    private final String fLicenseText;
    private final String fEntitlementId;
    private final Account fAccountForOther;

    /**
     * A licence of no entitlement, such as the network licence file that the installer is given.
     */
    public LicenseUtility(LicenseFileWriter writer, String licenseText) {
        this(writer, licenseText, null);
    }

    public LicenseUtility(LicenseFileWriter writer, String licenseText, String entitlementId) {
        this(writer, licenseText, entitlementId, null);
    }

    public LicenseUtility(LicenseFileWriter writer, String licenseText, String entitlementId, Account accountForOther) {
        fWriter = writer;
        fLicenseText = licenseText;
        fEntitlementId = entitlementId;
        fAccountForOther = accountForOther;
    }

    /**
     * Writes the licence file; false when the parser finds no licence (neither a feature nor a
     * server line) in the text, and nothing is written then, or when it cannot be written.
     */
    public boolean installLicense(LicenseFileParser parser) {
        if (parser.getFeatureNames(fLicenseText).isEmpty() && !parser.containsServerLine(fLicenseText)) {
            return false;
        }
        LicenseFileLocation location = getLocation(parser);
        File folder = new File(location.getLicenseLocation());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        WritableByteChannel channel = fWriter.createWriteChannel(new File(folder, location.getLicenseName()).getPath());
        if (channel == null) {
            return false;
        }
        try {
            ByteBuffer text = ByteBuffer.wrap(fLicenseText.getBytes(StandardCharsets.UTF_8));
            while (text.hasRemaining()) {
                channel.write(text);
            }
            channel.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public List<String> getFeatureNames(LicenseFileParser parser) {
        return parser.getFeatureNames(fLicenseText);
    }

    private LicenseFileLocation getLocation(LicenseFileParser parser) {
        LicenseLocationFactory factory = fWriter.getLicenseLocationFactory();
        String root = fWriter.getRootDir();
        if (fWriter.isNetworkServer(parser)) {
            return factory.getNetworkServerLicenseLocation(root);
        }
        if (fWriter.isNetworkClient(parser)) {
            return factory.getNetworkClientLicenseLocation(root);
        }
        String user = fWriter.getUName();
        if (fAccountForOther != null && fAccountForOther.getUserName() != null
                && fAccountForOther.getUserName().length() > 0) {
            user = fAccountForOther.getUserName();
        }
        return factory.getMachineLicenseLocation(root, user, fEntitlementId);
    }
}
