/*
 * Tenant record nested in the lookup response. Its name becomes the cache key.
 */
package br.com.quabelix.seniorx.tenant;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.quarkus.runtime.annotations.RegisterForReflection;

import org.apache.camel.component.jackson.JacksonDataFormat;

/**
 * Classe representando um tenant (cliente Senior X).
 *
 */
@RegisterForReflection(serialization = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Tenant {

    /**
     * Jackson format bound to Tenant alone, rather than to the response wrapper.
     */
    public static final JacksonDataFormat TENANT_FORMAT = new JacksonDataFormat(Tenant.class);

    /**
     * Used as the cache key, while cache lookups use the selector header, so the two must match
     * for a hit.
     */
    @JsonProperty("name")
    public String name;

    /**
     * Omitted from JSON when null.
     */
    @JsonProperty("domain")
    public String domain;

}
