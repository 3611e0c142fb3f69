package es.seltedor.util.exceptions;

/**
 * Se lanza cuando falta un parámetro en el fichero de configuración.
 */
public class MissingConfigurationParameterException extends Exception {

	/**
	 * Construye una excepci&oacute;n para el par&aacute;metro que falta.
	 * @param name Nombre del par&aacute;metro
	 */
	public MissingConfigurationParameterException (String name) {
		// Callers and tests find the parameter by looking for its name in this message.
		super("Falta el parámetro de configuración: " + name);
	}
}
