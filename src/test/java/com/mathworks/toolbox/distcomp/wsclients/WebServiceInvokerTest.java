package com.mathworks.toolbox.distcomp.wsclients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.client.core.MathWorksServiceRequest;
import com.mathworks.webservices.clients.cloudcenter.NotAuthorizedException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import org.junit.jupiter.api.Test;

/** A web-service call's failure reaches the caller as the cluster's own exception for its kind. */
class WebServiceInvokerTest {

    private static final ResourceCatalogMessage MSG =
            new ResourceCatalogMessage(new webservices.AuthenticationServiceName());

    private static WebServiceException failWith(final RuntimeException failure) {
        final Callable<String> call = () -> {
            throw failure;
        };
        return assertThrows(WebServiceException.class,
                () -> WebServiceInvoker.makeCallToWebService(new MathWorksServiceRequest(), call, MSG));
    }

    @Test
    void eachFailureBecomesItsOwnException() throws Exception {
        final MathWorksServiceRequest request = new MathWorksServiceRequest();
        assertEquals("token", WebServiceInvoker.makeCallToWebService(request, () -> "token", MSG));
        assertEquals(java.util.Locale.getDefault().toString(), request.getLocale());

        final MathWorksServiceException refused = new MathWorksServiceException("refused", 401, "AUTH");
        final WebServiceException signIn = failWith(refused);
        assertEquals(WSAuthenticationFailureException.class, signIn.getClass());
        assertSame(refused, signIn.getCause());

        assertEquals(ServiceErrorPassThroughException.class,
                failWith(new MathWorksServiceException("down", 500, "SERVER")).getClass());
        assertEquals(WSNotAuthorizedException.class, failWith(new NotAuthorizedException("no")).getClass());
        assertEquals(WSUnknownHostException.class,
                failWith(new MathWorksClientException("dns", new UnknownHostException("nowhere"))).getClass());
        assertEquals(ClientErrorException.class,
                failWith(new MathWorksClientException("io", new java.io.IOException("reset"))).getClass());
        assertEquals("WSUnexpectedException", failWith(new IllegalStateException("odd")).getClass().getSimpleName());
    }
}
