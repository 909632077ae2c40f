/*
 * Exercises XSUAARestClient end to end against the in-memory stub.UaaServer, with a fresh server
 * and client for each test, so no tenant leaks between tests. The tests cover each REST verb, zone
 * isolation through the X-Identity-Zone-Id header and refused credentials. They also cover the two
 * ways a failure reaches the caller: an XSUAARestException with an HttpClientErrorException cause,
 * or one carrying the ResponseEntity when the RestTemplate's error handler lets the error status
 * through.
 */
package com.sap.xs2.security.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.BasicAuthenticationInterceptor;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import stub.UaaServer;

class XSUAARestClientTest {

    private static final String TENANTS = "/tenants";
    private static final String TENANT = "/tenants/{id}";

    private UaaServer server;
    private String baseUrl;
    private XSUAARestClient<JsonTenant, JsonTenant> client;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which getPort then reports for baseUrl.
        server = new UaaServer(0, "admin", "secret");
        server.start();
        baseUrl = "http://localhost:" + server.getPort();
        client = new XSUAARestClient<>(JsonTenant[].class, baseUrl, "admin", "secret");
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    @Test
    void createReturnsStoredTenantAndRefusesExistingId() throws Exception {
        JsonTenant created = client.postEntity(JsonTenant.class, tenant("t1", JsonTenant.PAAS_TENANT), TENANTS);
        assertEquals("t1", created.getId());
        assertEquals("PAAS", created.getType());

        // The stub answers a second POST with the same id with 409 and an error body. The test
        // expects this to be wrapped in an XSUAARestException whose message includes that body
        // text.
        XSUAARestException e = assertThrows(XSUAARestException.class,
                () -> client.postEntity(JsonTenant.class, tenant("t1", JsonTenant.SAAS_TENANT), TENANTS));
        assertTrue(e.getMessage().contains("Object with id t1 already exists"), e.getMessage());
        assertInstanceOf(HttpClientErrorException.class, e.getCause());
    }

    @Test
    void listReturnsEveryTenant() throws Exception {
        client.postEntity(JsonTenant.class, tenant("t1", JsonTenant.PAAS_TENANT), TENANTS);
        client.postEntity(JsonTenant.class, tenant("t2", JsonTenant.SAAS_TENANT), TENANTS);
        // The order t1, t2 holds because the stub keeps each collection in insertion order.
        assertEquals(List.of("t1", "t2"), ids(client.getList(TENANTS)));
    }

    @Test
    void readExpandsUriVariables() throws Exception {
        client.postEntity(JsonTenant.class, tenant("t1", JsonTenant.PAAS_TENANT), TENANTS);
        assertEquals("PAAS", client.getEntity(JsonTenant.class, TENANT, id("t1")).getType());
    }

    @Test
    void putReplacesTenant() throws Exception {
        JsonTenant stored = tenant("t1", JsonTenant.PAAS_TENANT);
        stored.setDescription("old");
        client.postEntity(JsonTenant.class, stored, TENANTS);

        JsonTenant replaced = client.putEntity(JsonTenant.class, tenant("t1", JsonTenant.SAAS_TENANT), TENANT,
                id("t1"));
        assertEquals("SAAS", replaced.getType());
        // PUT replaces the whole object, so the description stored earlier is gone rather than
        // merged.
        assertNull(replaced.getDescription());
    }

    @Test
    void patchChangesOnlyTheFieldSent() throws Exception {
        client.postEntity(JsonTenant.class, tenant("t1", JsonTenant.PAAS_TENANT), TENANTS);
        JsonTenant change = new JsonTenant();
        change.setCfOrg("org-1");

        // The body holds only cfOrg because unset fields aren't serialized. The stub merges it
        // into the stored object, so type stays PAAS.
        JsonTenant patched = client.patchEntity(JsonTenant.class, change, TENANT, id("t1"));
        assertEquals("org-1", patched.getCfOrg());
        assertEquals("PAAS", patched.getType());
    }

    @Test
    void deleteReturnsRemovedTenant() throws Exception {
        client.postEntity(JsonTenant.class, tenant("t1", JsonTenant.PAAS_TENANT), TENANTS);
        assertEquals("t1", client.deleteEntity(JsonTenant.class, TENANT, id("t1")).getId());

        // Here the 404 is expected as a bare HttpClientErrorException from getEntity, not wrapped.
        HttpClientErrorException e = assertThrows(HttpClientErrorException.class,
                () -> client.getEntity(JsonTenant.class, TENANT, id("t1")));
        assertEquals(HttpStatus.NOT_FOUND, e.getStatusCode());
    }

    @Test
    void zoneClientsSeeOnlyTheirZone() throws Exception {
        // This client sends no zone header, so the stub files the tenant under its default zone,
        // uaa.
        client.postEntity(JsonTenant.class, tenant("default", JsonTenant.PAAS_TENANT), TENANTS);
        List<HttpHeaders> zoneHeaders = new ArrayList<>();
        XSUAARestClient<JsonTenant, JsonTenant> zone1 = zoneClient("zone1", zoneHeaders);
        zone1.postEntity(JsonTenant.class, tenant("zoned", JsonTenant.SAAS_TENANT), TENANTS);
        assertEquals(List.of("zoned"), ids(zone1.getList(TENANTS)));
        assertEquals("zone1", zoneHeaders.get(0).getFirst("X-Identity-Zone-Id"));

        List<HttpHeaders> uaaHeaders = new ArrayList<>();
        // A client for zone uaa is expected to send no zone header at all. The stub maps that to
        // the same default zone, so this client sees only default and not zoned.
        assertEquals(List.of("default"), ids(zoneClient("uaa", uaaHeaders).getList(TENANTS)));
        assertFalse(uaaHeaders.get(0).containsKey("X-Identity-Zone-Id"));
        assertEquals("application/json", uaaHeaders.get(0).getFirst("Accept"));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        XSUAARestClient<JsonTenant, JsonTenant> intruder = new XSUAARestClient<>(JsonTenant[].class, baseUrl,
                "admin", "wrong");
        // The stub compares the whole Authorization header, so a wrong password gives 401, which
        // is expected to surface unwrapped.
        HttpClientErrorException e = assertThrows(HttpClientErrorException.class, () -> intruder.getList(TENANTS));
        assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
    }

    @Test
    void errorLetThroughBecomesExceptionWithResponse() throws Exception {
        RestTemplate rt = new RestTemplate();
        // Reporting no error makes RestTemplate hand back the 404 response instead of throwing.
        // The test therefore expects the client itself to turn the non-2xx status into an
        // XSUAARestException carrying that response.
        rt.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
        XSUAARestClient<JsonTenant, JsonTenant> lenient = new XSUAARestClient<>(JsonTenant[].class, rt, baseUrl);
        // This interceptor is added after the client is built, so the request is authenticated
        // only if the client sends through this same rt.
        rt.getInterceptors().add(new BasicAuthenticationInterceptor("admin", "secret"));

        XSUAARestException e = assertThrows(XSUAARestException.class,
                () -> lenient.getEntity(JsonTenant.class, TENANT, id("missing")));
        assertEquals(HttpStatus.NOT_FOUND, e.getResponseEntity().getStatusCode());
    }

    /**
     * Builds a zone client on its own RestTemplate and records, in order, the headers of each
     * request it sends into sent.
     */
    private XSUAARestClient<JsonTenant, JsonTenant> zoneClient(String zoneId, List<HttpHeaders> sent) {
        RestTemplate rt = new RestTemplate();
        XSUAARestClient<JsonTenant, JsonTenant> zoneClient = new XSUAARestClient<>(JsonTenant[].class, rt, baseUrl,
                zoneId);
        rt.getInterceptors().add(new BasicAuthenticationInterceptor("admin", "secret"));
        // Runs after the Basic interceptor, so the recorded headers already include Authorization
        // along with the zone and Accept headers the test checks.
        rt.getInterceptors().add((request, body, execution) -> {
            sent.add(request.getHeaders());
            return execution.execute(request, body);
        });
        return zoneClient;
    }

    /**
     * The id is given explicitly so the tests can address the tenant by it; the stub would
     * otherwise assign a random UUID.
     */
    private static JsonTenant tenant(String id, String type) {
        JsonTenant tenant = new JsonTenant();
        tenant.setId(id);
        tenant.setType(type);
        return tenant;
    }

    private static Map<String, String> id(String id) {
        return Collections.singletonMap("id", id);
    }

    private static List<String> ids(List<JsonTenant> tenants) {
        return tenants.stream().map(JsonTenant::getId).collect(Collectors.toList());
    }
}
