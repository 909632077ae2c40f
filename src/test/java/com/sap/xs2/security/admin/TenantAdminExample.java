/*
 * Drives one tenant through create, list, read, replace, partial change and delete against the
 * server at the given URL. It then shows that a conflicting create surfaces as XSUAARestException,
 * and that a client bound to zone1 sees a separate tenant set. Each step feeds the next: the first
 * created tenant's id is the path variable for read, PUT and PATCH, and returned objects are
 * reused as request bodies.
 */
package com.sap.xs2.security.admin;

import java.util.Collections;
import java.util.Map;

import org.springframework.http.client.support.BasicAuthenticationInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Administers tenants as a caller does. Arguments: base URL, user, password.
 */
public class TenantAdminExample {

    public static void main(String[] args) throws Exception {
        String baseUrl = args[0];
        XSUAARestClient<JsonTenant, JsonTenant> client = new XSUAARestClient<>(JsonTenant[].class,
                baseUrl, args[1], args[2]);

        JsonTenant paas = client.postEntity(JsonTenant.class, tenant(JsonTenant.PAAS_TENANT, "paas"), "/tenants");
        JsonTenant saas = client.postEntity(JsonTenant.class, tenant(JsonTenant.SAAS_TENANT, "saas"), "/tenants");
        System.out.println("Created " + paas.getId() + " (" + paas.getType() + ") and " + saas.getId()
                + " (" + saas.getType() + ")");
        for (JsonTenant listed : client.getList("/tenants")) {
            System.out.println("Listed " + listed.getId() + " (" + listed.getType() + ")");
        }

        // The key id fills the {id} placeholder in the path templates below.
        Map<String, String> id = Collections.singletonMap("id", paas.getId());
        JsonTenant read = client.getEntity(JsonTenant.class, "/tenants/{id}", id);
        System.out.println("Read " + read.getId() + ", subdomain " + read.getSubdomain());

        read.setDescription("Replaced description");
        JsonTenant replaced = client.putEntity(JsonTenant.class, read, "/tenants/{id}", id);
        System.out.println("Replaced " + replaced.getId() + ", description " + replaced.getDescription());

        // A fresh tenant with only cfOrg set serializes to that single field, so a merging PATCH
        // keeps the description set by the PUT.
        JsonTenant change = new JsonTenant();
        change.setCfOrg("org-1");
        JsonTenant patched = client.patchEntity(JsonTenant.class, change, "/tenants/{id}", id);
        System.out.println("Patched " + patched.getId() + ", cfOrg " + patched.getCfOrg() + ", description "
                + patched.getDescription());

        JsonTenant deleted = client.deleteEntity(JsonTenant.class, "/tenants/{id}",
                Collections.singletonMap("id", saas.getId()));
        System.out.println("Deleted " + deleted.getId());

        // patched still carries the first tenant's id, so this create collides with an existing
        // object.
        try {
            client.postEntity(JsonTenant.class, patched, "/tenants");
        } catch (XSUAARestException e) {
            System.out.println("Creating " + patched.getId() + " again failed: " + e.getMessage());
        }

        RestTemplate restTemplate = new RestTemplate();
        XSUAARestClient<JsonTenant, JsonTenant> zoneClient = new XSUAARestClient<>(JsonTenant[].class,
                restTemplate, baseUrl, "zone1");
        // The zone client is built on restTemplate before this interceptor is added. Its
        // constructor takes no credentials, so its requests carry Basic credentials only through
        // this interceptor on the same instance.
        restTemplate.getInterceptors().add(new BasicAuthenticationInterceptor(args[1], args[2]));
        JsonTenant zoneTenant = zoneClient.postEntity(JsonTenant.class, tenant(JsonTenant.SAAS_TENANT, "zoned"),
                "/tenants");
        System.out.println("Created " + zoneTenant.getId() + " in zone1");
        System.out.println("zone1 has " + zoneClient.getList("/tenants").size() + " tenant(s), the default zone "
                + client.getList("/tenants").size());
    }

    /**
     * Leaves id unset, so the id printed after creation is the one the server assigned.
     */
    private static JsonTenant tenant(String type, String subdomain) {
        JsonTenant tenant = new JsonTenant();
        tenant.setType(type);
        tenant.setSubdomain(subdomain);
        return tenant;
    }
}
