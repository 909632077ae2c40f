/*
 * Round-trips JsonTenant through a plain Jackson ObjectMapper. It checks that writing emits only
 * the fields that were set, and that reading fills the getters from matching JSON names while
 * absent fields stay null.
 */
package com.sap.xs2.security.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

class JsonTenantTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void writesOnlySetFieldsAndReadsThemBack() throws Exception {
        JsonTenant tenant = new JsonTenant();
        tenant.setId("t1");
        tenant.setType(JsonTenant.SAAS_TENANT);
        tenant.setSubdomain("acme");

        JsonNode json = mapper.readTree(mapper.writeValueAsString(tenant));
        // Three keys means the unset fields were left out rather than written as null.
        // XSUAARestClientTest's patch case relies on this, since a partial body must not clear
        // stored fields.
        assertEquals(3, json.size());
        assertEquals("t1", json.get("id").asText());
        assertEquals("SAAS", json.get("type").asText());
        assertEquals("acme", json.get("subdomain").asText());

        JsonTenant read = mapper.readValue(
                "{\"id\":\"t2\",\"licenseType\":\"TRIAL\",\"sapIdServiceTenantAdminUserId\":\"u1\"}",
                JsonTenant.class);
        assertEquals("t2", read.getId());
        assertEquals("TRIAL", read.getLicenseType());
        assertEquals("u1", read.getSapIdServiceTenantAdminUserId());
        assertNull(read.getType());
    }
}
