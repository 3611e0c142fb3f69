package es.seltedor.configuration;

import es.seltedor.util.exceptions.MissingConfigurationParameterException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Da acceso a los parámetros del fichero de configuración
 * ConfigurationParameters.properties, que se lee del classpath.
 */
public class ConfigurationParametersManager {

	/** Nombre del fichero de configuración en el classpath */
	private static final String CONFIGURATION_FILE = "ConfigurationParameters.properties";

	/** Parámetros leídos del fichero de configuración */
	private static Properties parametros = null;

	/**
	 * Devuelve el valor de un parámetro de configuración
	 * @param name Nombre del parámetro
	 * @return Valor del parámetro
	 * @throws MissingConfigurationParameterException si el parámetro no existe
	 */
	public static synchronized String getParameter(String name) throws MissingConfigurationParameterException {
		// Loading happens once, on the first call, and the synchronized method keeps two threads
		// from loading at once. A missing or unreadable file is not retried, so every later lookup
		// throws.
		if (parametros == null) {
			parametros = new Properties();
			// Sin fichero legible no existe ningún parámetro
			try (InputStream in = ConfigurationParametersManager.class.getClassLoader().getResourceAsStream(CONFIGURATION_FILE)) {
				if (in != null)
					parametros.load(in);
			} catch (IOException e) {
				// Drops whatever was read before the failure, so a partly read file counts as no
				// file.
				parametros.clear();
			}
		}
		String valor = parametros.getProperty(name);
		if (valor == null)
			throw new MissingConfigurationParameterException(name);
		return valor;
	}
}
