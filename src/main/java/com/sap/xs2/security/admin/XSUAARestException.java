/*
 * Reports a failed call in one of two forms: the ResponseEntity that came back, or a wrapped
 * HttpClientErrorException cause. In the second form getResponseEntity gives null, and the status
 * is found only on the cause.
 */
package com.sap.xs2.security.admin;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Thrown by XSUAARestClient when the server does not answer with a 2xx status.
 */
public class XSUAARestException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ResponseEntity<?> responseEntity;

    public XSUAARestException(String message, ResponseEntity<?> responseEntity) {
        super(message);
        this.responseEntity = responseEntity;
    }

    public XSUAARestException(String message, HttpClientErrorException cause) {
        super(message, cause);
        this.responseEntity = null;
    }

    public ResponseEntity<?> getResponseEntity() {
        return responseEntity;
    }
}
