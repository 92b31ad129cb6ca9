/*
 * Converts web licence credentials between Java and protobuf. The message carries the web user
 * name, the credential token, the licence ID and the licence number. The UserIdentity is not
 * encoded, so the caller must pass it to convertFromProto separately.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.proto.Security;

public final class WebLicenseCredentialsConverter
{
    private WebLicenseCredentialsConverter() {

    }

    public static WebLicenseCredentials convertFromProto(final Security.WebLicenseCredentials webLicenseCredentials, final UserIdentity user) {
        return new WebLicenseCredentials(user, webLicenseCredentials.getWebUserName(), webLicenseCredentials.getWebUserCredentials(), webLicenseCredentials.getLicenseID(), webLicenseCredentials.getLicenseNumber());
    }

    public static Security.WebLicenseCredentials convertToProto(final WebLicenseCredentials webLicenseCredentials) {
        // Null gives the default instance instead of throwing.
        if (webLicenseCredentials == null) {
            return Security.WebLicenseCredentials.getDefaultInstance();
        }

        return Security.WebLicenseCredentials.newBuilder()
                .setWebUserName(webLicenseCredentials.getWebUserName())
                .setWebUserCredentials(webLicenseCredentials.getWebLicenseToken())
                .setLicenseID(webLicenseCredentials.getLicenseID())
                .setLicenseNumber(webLicenseCredentials.getLicenseNumber())
                .build();
    }
}
