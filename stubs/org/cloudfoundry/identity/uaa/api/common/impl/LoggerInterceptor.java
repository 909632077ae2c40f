// Stand-in for the UAA Java client library's LoggerInterceptor, which no registry serves here.
// Only the static method XSUAARestClient calls: an interceptor that logs each request and response.
package org.cloudfoundry.identity.uaa.api.common.impl;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggerInterceptor {

    public static List<ClientHttpRequestInterceptor> getInterceptor(Log log) {
        return Collections.singletonList((request, body, execution) -> {
            log.info(request.getMethod() + " " + request.getURI());
            if (log.isDebugEnabled()) {
                log.debug(new String(body, StandardCharsets.UTF_8));
            }
            ClientHttpResponse response = execution.execute(request, body);
            log.info("Response status: " + response.getRawStatusCode());
            return response;
        });
    }
}
