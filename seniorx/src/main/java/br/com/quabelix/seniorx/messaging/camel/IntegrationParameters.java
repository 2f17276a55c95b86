/*
 * Declares keyed lookup of integration settings, returning values as boolean or string.
 */
package br.com.quabelix.seniorx.messaging.camel;

public interface IntegrationParameters {
    boolean getBoolean(String key);

    String getString(String key);
}
