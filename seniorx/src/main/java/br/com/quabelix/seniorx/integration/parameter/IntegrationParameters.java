package br.com.quabelix.seniorx.integration.parameter;

/**
 * Provides access to parameters related to integration.
 */
public interface IntegrationParameters {

	/**
	 * Returns the value of a parameter whose type is boolean.
	 * 
	 * @param name
	 *            the identifier of the parameter.
	 * @return the value of the parameter.
	 */
	public boolean getBoolean(String name);

	/**
	 * Returns the value of a parameter whose type is string.
	 * 
	 * @param name
	 *            the identifier of the parameter.
	 * @return the value of the parameter.
	 */
	public String getString(String name);
}
