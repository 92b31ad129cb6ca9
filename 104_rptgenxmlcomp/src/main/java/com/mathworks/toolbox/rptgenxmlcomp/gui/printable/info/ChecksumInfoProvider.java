/*
 * Reports each source's file checksum as hex. It reads the absolute-name property as a file path,
 * hashes that file with LocalIOUtils.getFileChecksum and renders the bytes two hex digits each.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.util.LocalIOUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;

import java.io.IOException;
import java.util.Collection;

public class ChecksumInfoProvider extends CSPropertyInfoProvider {

    public ChecksumInfoProvider(final Collection<ComparisonSource> sources) {
        super(sources, CSPropertyAbsoluteName.getInstance());
    }

    @Override
    public String getName() {
        return ResourceManager.getString("report.info.checksum");
    }

    @Override
    protected String convertPropertyValueToString(final Object value) {
        // The cast expects the absolute-name property to hold a String path.
        return getMD5((String) value);
    }

    /*
    * Returns the file checksum as a lowercase hex string
    */
    private static String getMD5(String filepath) {
        try {
            byte[] checksum = LocalIOUtils.getFileChecksum(filepath);
            StringBuilder md5 = new StringBuilder(0);
            for (byte b : checksum) {
                // Masking with 0xFF maps the signed byte to 0–255 before conversion. For example,
                // byte -1 gives "ff" rather than "ffffffff", and byte 10 gives "a", which is
                // padded to "0a" below.
                StringBuilder sb = new StringBuilder(Integer.toHexString(b & 0xFF));
                if (sb.length() == 1) {
                    sb.insert(0, '0');
                }
                md5.append(sb);
            }
            return md5.toString();
        } catch (IOException e) {
            // Rethrowing the IOException unchecked means one unreadable file aborts getInformation
            // for every source.
            throw new RuntimeException(e);
        }
    }


}
