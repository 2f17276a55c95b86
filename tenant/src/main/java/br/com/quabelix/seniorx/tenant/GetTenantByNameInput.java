/*
 * Request body for the tenant lookup. TenantAPI's prepareSearchTenant fills tenantName from the
 * selector header, and the route then marshals it to JSON with the format below.
 */
package br.com.quabelix.seniorx.tenant;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.quarkus.runtime.annotations.RegisterForReflection;

import org.apache.camel.component.jackson.JacksonDataFormat;

/**
 * Classe com dados para pesquisa de tenants.
 *
 */
@RegisterForReflection(serialization = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetTenantByNameInput {

    /**
     * Camel Jackson format used by the lookup route's marshal step to write this type as JSON.
     */
    public static final JacksonDataFormat GET_TENANT_BY_NAME_INPUT_FORMAT =
            new JacksonDataFormat(GetTenantByNameInput.class);

    /**
     * Written under the JSON key tenantName. It is left out when null because of NON_NULL.
     */
    @JsonProperty("tenantName")
    public String tenantName;

}
