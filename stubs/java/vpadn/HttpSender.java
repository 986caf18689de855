// Stands in for the Vpon ad SDK's vpadn.HttpSender (a vendor jar, not served): the ad-tracking service is not
// rebuilt, so post() sends nothing and always fails with ServiceUnavailableException (VponAts then reports
// onVponAtsFail). It declares the exceptions the vendor's signed upload could throw, which VponAts catches one by
// one.
package vpadn;

import com.evrerio.ats.ServiceUnavailableException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;

public final class HttpSender {
    private static final HttpSender INSTANCE = new HttpSender();

    public static HttpSender getInstance() {
        return INSTANCE;
    }

    public HttpResponse post(String json, String url, String sdkVersion)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException,
            IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, IOException,
            ServiceUnavailableException, URISyntaxException {
        throw new ServiceUnavailableException("The Vpon tracking service is not available in this build.");
    }
}
