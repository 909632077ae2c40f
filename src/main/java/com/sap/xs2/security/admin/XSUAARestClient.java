/*
 * Wraps a Spring RestTemplate to send JSON requests to one base URL, with REQ_T as the body type
 * sent and RESP_T as the type read back. Each constructor fills defaultHeaders once, choosing
 * between a caller-supplied RestTemplate, an optional identity-zone header or HTTP Basic
 * credentials, and installs a shared logging interceptor. Every request method then builds an
 * HttpEntity from those headers, appends relativeUrl to baseUrl, expands the URI template from a
 * params map and calls exchange. A 2xx response yields its body; any other status goes through
 * raiseException, which logs and throws XSUAARestException.
 */
package com.sap.xs2.security.admin;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cloudfoundry.identity.uaa.api.common.impl.LoggerInterceptor;
import org.cloudfoundry.identity.uaa.zone.IdentityZone;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * The client keeps state of its own (the header map and the lazily created request factory) and
 * changes settings on rt, so instances sharing one RestTemplate affect each other.
 */
public class XSUAARestClient<REQ_T, RESP_T> {

    private RestTemplate rt;
    private String baseUrl;
    private HttpComponentsClientHttpRequestFactory requestFactory;

    /**
     * Array class handed to exchange by getList so a JSON array body is read as RESP_T[]; the
     * single-entity methods take their own class argument, which shadows this field.
     */
    final Class<RESP_T[]> paramClassType;

    private static final Log logger = LogFactory.getLog(XSUAARestClient.class);

    /**
     * Filled by the constructors and read by every request method as the starting set of headers.
     */
    MultiValueMap<String, String> defaultHeaders = new LinkedMultiValueMap<String, String>();
    /**
     * Passed by the overloads without params, so their relativeUrl must contain no {name} URI
     * variables, since RestTemplate cannot resolve a variable missing from the map.
     */
    Map<String, String> emptyMap = new LinkedHashMap<String, String>();

    /**
     * Static, so every client instance installs the same interceptor list.
     */
    private static List<ClientHttpRequestInterceptor> LOGGING_INTERCEPTOR = LoggerInterceptor
            .getInterceptor(logger);

    public XSUAARestClient(Class<RESP_T[]> paramClassType, RestTemplate rt,
            String baseUrl) {
        this.rt = rt;
        this.baseUrl = baseUrl;
        this.paramClassType = paramClassType;

        defaultHeaders.add("Accept", "application/json");
        defaultHeaders.add("Content-Type", "application/json");
        // setInterceptors replaces whatever interceptors the caller's RestTemplate already had.
        rt.setInterceptors(LOGGING_INTERCEPTOR);
    }

    public XSUAARestClient(Class<RESP_T[]> paramClassType, RestTemplate rt,
            String baseUrl, String identityZoneId) {
        this.rt = rt;
        this.baseUrl = baseUrl;
        this.paramClassType = paramClassType;

        defaultHeaders.add("Accept", "application/json");
        defaultHeaders.add("Content-Type", "application/json");
        // The zone header is sent only when the id differs from the default UAA zone's id; passing
        // that default id yields the same headers as the three-argument constructor.
        if (!IdentityZone.getUaa().getId().equals(identityZoneId)) {
            // we need to set the zoneId header only if it is not the default
            // zone
            defaultHeaders.add("X-Identity-Zone-Id", identityZoneId);
        }
        rt.setInterceptors(LOGGING_INTERCEPTOR);
    }

    /**
     * Creates its own RestTemplate and authenticates each request with HTTP Basic credentials
     * built from username and password.
     */
    public XSUAARestClient(Class<RESP_T[]> paramClassType, String baseUrl,
            String username, String password)
                    throws UnsupportedEncodingException {
        this.rt = new RestTemplate();
        this.baseUrl = baseUrl;
        this.paramClassType = paramClassType;

        // The credentials are joined as username:password, UTF-8 encoded and then Base64 encoded;
        // for example user u and password p become the string u:p before encoding. getBytes with a
        // charset name is why this constructor declares UnsupportedEncodingException.
        defaultHeaders.add("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(
                        (username + ":" + password).getBytes("UTF-8")));
        defaultHeaders.add("Accept", "application/json");
        defaultHeaders.add("Content-Type", "application/json");
        rt.setInterceptors(LOGGING_INTERCEPTOR);
    }

    public List<RESP_T> getList(String relativeUrl,
            Map<String, String> params) throws RestClientException,
                    UnsupportedEncodingException, MalformedURLException,
                    XSUAARestException {
        // Headers start from defaultHeaders on every call; the GET carries no body, only these
        // headers.
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>(
                defaultHeaders);
        HttpEntity<RESP_T> getEntityData = new HttpEntity<RESP_T>(headers);
        // params fills the {name} variables of the concatenated URL; for example baseUrl B,
        // relativeUrl /Users/{id} and id mapped to 42 request B/Users/42.
        ResponseEntity<RESP_T[]> result = rt.exchange(baseUrl + relativeUrl,
                HttpMethod.GET, getEntityData, paramClassType, params);
        // With RestTemplate's default error handler, 4xx and 5xx responses throw before this
        // check, so the else branch matters for other statuses or for a handler that lets errors
        // through.
        if (result.getStatusCode().is2xxSuccessful()) {
            // Arrays.asList returns a fixed-size list backed by the body array, so callers cannot
            // add or remove elements.
            return Arrays.asList(result.getBody());
        } else {
            raiseException(baseUrl + relativeUrl, result);
            // raiseException always throws, so this return is never reached; it only satisfies the
            // compiler.
            return null;
        }
    }

    public List<RESP_T> getList(String relativeUrl) throws RestClientException,
            UnsupportedEncodingException, MalformedURLException,
            XSUAARestException {
        return getList(relativeUrl, emptyMap);
    }

    /**
     * Reads a single object of the given class rather than an array, otherwise following the same
     * steps as getList.
     */
    public RESP_T getEntity(Class<RESP_T> paramClassType, String relativeUrl,
            Map<String, String> params) throws RestClientException,
                    UnsupportedEncodingException, MalformedURLException,
                    XSUAARestException {
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>(
                defaultHeaders);
        HttpEntity<RESP_T> getEntityData = new HttpEntity<RESP_T>(headers);
        ResponseEntity<RESP_T> result = rt.exchange(baseUrl + relativeUrl,
                HttpMethod.GET, getEntityData, paramClassType, params);
        if (result.getStatusCode().is2xxSuccessful()) {
            return result.getBody();
        } else {
            raiseException(baseUrl + relativeUrl, result);
            return null;
        }
    }

    public RESP_T getEntity(Class<RESP_T> paramClassType, String relativeUrl)
            throws RestClientException, UnsupportedEncodingException,
            MalformedURLException, XSUAARestException {
        return getEntity(paramClassType, relativeUrl, emptyMap);
    }

    /**
     * Sends entity as the JSON body of a PUT and returns the decoded response body of the given
     * class.
     */
    public RESP_T putEntity(Class<RESP_T> paramClassType, REQ_T entity,
            String relativeUrl, Map<String, String> params) throws XSUAARestException {
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>(
                defaultHeaders);
        HttpEntity<REQ_T> putEntityData = new HttpEntity<REQ_T>(entity,
                headers);
        ResponseEntity<RESP_T> result = rt.exchange(baseUrl + relativeUrl,
                HttpMethod.PUT, putEntityData, paramClassType, params);
        if (result.getStatusCode().is2xxSuccessful()) {
            return result.getBody();
        } else {
            raiseException(baseUrl + relativeUrl, result);
            return null;
        }
    }

    /**
     * Same request flow as putEntity, but with HTTP PATCH.
     */
    public RESP_T patchEntity(Class<RESP_T> paramClassType, REQ_T entity,
                              String relativeUrl, Map<String, String> params) throws XSUAARestException {
        // PATCH needs the Apache HttpComponents factory because the JDK HttpURLConnection default
        // does not support that method. The factory is set on rt itself, so it stays in effect for
        // every later call through the same RestTemplate. One factory is kept per client, so
        // repeated calls reuse its connection pool.
        if (requestFactory == null) {
            requestFactory = new HttpComponentsClientHttpRequestFactory();
        }
        rt.setRequestFactory(requestFactory);
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>(defaultHeaders);
        HttpEntity<REQ_T> patchEntityData = new HttpEntity<REQ_T>(entity,headers);
        ResponseEntity<RESP_T> result = rt.exchange(baseUrl + relativeUrl,HttpMethod.PATCH, patchEntityData, paramClassType, params);
        if (result.getStatusCode().is2xxSuccessful()) {
            return result.getBody();
        } else {
            raiseException(baseUrl + relativeUrl, result);
            return null;
        }
    }

    public RESP_T putEntity(Class<RESP_T> paramClassType, REQ_T entity,
            String relativeUrl) throws XSUAARestException {
        return putEntity(paramClassType, entity, relativeUrl, emptyMap);
    }

    public RESP_T postEntity(Class<RESP_T> paramClassType, REQ_T entity,
            String relativeUrl, Map<String, String> params) throws XSUAARestException {
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>(
                defaultHeaders);
        HttpEntity<REQ_T> postEntityData = new HttpEntity<REQ_T>(entity,
                headers);
        // Unlike the other methods, POST turns client errors into XSUAARestException; an
        // HttpClientErrorException thrown by exchange is caught here, while other
        // RestClientExceptions still propagate unchanged.
        try {
            ResponseEntity<RESP_T> result = rt.exchange(baseUrl + relativeUrl,
                    HttpMethod.POST, postEntityData, paramClassType, params);
            if (result.getStatusCode().is2xxSuccessful()) {
                return result.getBody();
            } else {
                raiseException(baseUrl + relativeUrl, result);
            }
        } catch (HttpClientErrorException rce) {
            raiseException(baseUrl + relativeUrl, rce);
        }
        // Reached only after raiseException, which always throws.
        return null;
    }

    public RESP_T postEntity(Class<RESP_T> paramClassType, REQ_T entity,
            String relativeUrl) throws XSUAARestException {
        return postEntity(paramClassType, entity, relativeUrl, emptyMap);
    }

    /**
     * The DELETE carries no body; a response body, if any, is decoded as the given class.
     */
    public RESP_T deleteEntity(Class<RESP_T> paramClassType,
            String relativeUrl, Map<String, String> params) throws XSUAARestException {
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>(
                defaultHeaders);
        HttpEntity<RESP_T> deleteEntityData = new HttpEntity<RESP_T>(headers);
        ResponseEntity<RESP_T> result = rt.exchange(baseUrl + relativeUrl,
                HttpMethod.DELETE, deleteEntityData, paramClassType, params);
        if (result.getStatusCode().is2xxSuccessful()) {
            return result.getBody();
        } else {
            raiseException(baseUrl + relativeUrl, result);
            return null;
        }
    }

    public RESP_T deleteEntity(Class<RESP_T> paramClassType, String relativeUrl)
            throws XSUAARestException {
        return deleteEntity(paramClassType, relativeUrl, emptyMap);
    }

    /**
     * Builds one message from the URL and status code, logs it at warn level and throws it with
     * the response attached, so callers can inspect the failed ResponseEntity.
     */
    private void raiseException(String url, ResponseEntity<?> result) throws XSUAARestException {
        logger.warn(String.format(
                "Communication to %s failed with status status %s", url,
                result.getStatusCode().toString()));
        throw new XSUAARestException(String.format(
                "Communication to %s failed with status status %s", url,
                result.getStatusCode().toString()),result
        );
    }

    /**
     * The thrown message also includes the error response body text, while the logged line carries
     * only the URL and status.
     */
    private void raiseException(String url, HttpClientErrorException rce) throws XSUAARestException {
        logger.warn(String.format(
                "Communication to %s failed with status status %s", url,
                rce.getStatusCode().toString()));
        throw new XSUAARestException(String.format(
                "Communication to %s failed with status status %s (response was %s)", url,
                rce.getStatusCode().toString(),
                rce.getResponseBodyAsString()), rce
        );
    }

}
