package com.mathworks.instwiz;

import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;

import java.nio.channels.WritableByteChannel;

/**
 * What installs a licence file: where the product is, where its licences go, this machine and
 * user, and a channel to write the file.
 */
public interface LicenseFileWriter {

    String getRootDir();

    LicenseLocationFactory getLicenseLocationFactory();

    boolean isNetworkClient(LicenseFileParser parser);

    boolean isNetworkServer(LicenseFileParser parser);

    String getUName();

    String getHostName();

    String getEthernetAddress();

    String getIpAddress();

    /** A channel to a new file at the path, or null when it cannot be written. */
    WritableByteChannel createWriteChannel(String filePath);
}
