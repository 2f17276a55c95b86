/*
 * Response body of the tenant lookup. The response route unmarshals the JSON reply into this type,
 * caches it by tenant name and passes it to the enrichment processor. Unknown JSON fields are
 * ignored.
 */
package br.com.quabelix.seniorx.tenant;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.quarkus.runtime.annotations.RegisterForReflection;

import org.apache.camel.component.jackson.JacksonDataFormat;

/**
 * Classe com dados dos tenants encontrados na pesquisa na plataforma.
 *
 */
@RegisterForReflection(serialization = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetTenantByNameOutput {

    /**
     * Used by the response route's unmarshal step to turn the reply into this type.
     */
    public static final JacksonDataFormat GET_TENANT_BY_NAME_OUTPUT_FORMAT =
            new JacksonDataFormat(GetTenantByNameOutput.class);

    /**
     * May be null when the reply has no tenant. addToCache then skips caching, but the message
     * still goes on to enrichment.
     */
    @JsonProperty("tenant")
    public Tenant tenant;

}
