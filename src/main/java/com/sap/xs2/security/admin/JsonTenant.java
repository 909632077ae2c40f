/*
 * Holds one tenant record as a Jackson-mapped bean: each private String field is bound to the JSON
 * key named in its @JsonProperty, and the public getters and setters give other code plain access
 * to the same values. Every field is marked NON_NULL, so serializing an instance writes only the
 * keys whose fields have been set, and a partly filled tenant produces a correspondingly short
 * JSON object. No field is validated or derived from another; the class only stores what callers
 * or the JSON reader put in.
 */
package com.sap.xs2.security.admin;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class JsonTenant {
    private static final long serialVersionUID = 1L;

    /**
     * Public tenant type names; nothing in this class compares type with them, so setType stores
     * whatever string it is given.
     */
    public static final String PAAS_TENANT = "PAAS";
    public static final String SAAS_TENANT = "SAAS";

    /**
     * NON_NULL drops this key from serialized output while id is null; each field below repeats
     * the same rule, so a tenant with only id and subdomain set serializes to an object with just
     * those two keys.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    private String id;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("type")
    private String type;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("licenseType")
    private String licenseType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("subdomain")
    private String subdomain;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("saml2Metadata")
    private String saml2Metadata;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("saml2TenantadminGroup")
    private String saml2TenantadminGroup;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("cfOrg")
    private String cfOrg;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("description")
    private String description;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("metadataUrl")
    private String metadataUrl;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("identityZoneUrl")
    private String identityZoneUrl;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("sapIdServiceTenantAdminUserId")
    private String sapIdServiceTenantAdminUserId;

    public String getSapIdServiceTenantAdminUserId() {
        return sapIdServiceTenantAdminUserId;
    }

    public void setSapIdServiceTenantAdminUserId(String sapIdServiceTenantAdminUserId) {
        this.sapIdServiceTenantAdminUserId = sapIdServiceTenantAdminUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * type and licenseType are separate keys; setting one leaves the other null and therefore
     * omitted from the JSON.
     */
    public String getType() {
        return type;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getSaml2Metadata() {
        return saml2Metadata;
    }

    public void setSaml2Metadata(String saml2Metadata) {
        this.saml2Metadata = saml2Metadata;
    }

    public String getSaml2TenantadminGroup() {
        return saml2TenantadminGroup;
    }

    public void setSaml2TenantadminGroup(String saml2TenantadminGroup) {
        this.saml2TenantadminGroup = saml2TenantadminGroup;
    }

    public String getCfOrg() {
        return cfOrg;
    }

    public void setCfOrg(String cfOrg) {
        this.cfOrg = cfOrg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    public void setMetadataUrl(String metadataUrl) {
        this.metadataUrl = metadataUrl;
    }

    public String getIdentityZoneUrl() {
        return identityZoneUrl;
    }

    public void setIdentityZoneUrl(String identityZoneUrl) {
        this.identityZoneUrl = identityZoneUrl;
    }
}
