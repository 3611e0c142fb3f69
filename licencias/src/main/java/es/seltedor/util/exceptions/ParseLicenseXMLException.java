package es.seltedor.util.exceptions;

/**
 * Se lanza cuando el fichero de licencias no se puede parsear.
 */
public class ParseLicenseXMLException extends Exception {

	/**
	 * Construye una excepci&oacute;n con un mensaje.
	 * @param message Mensaje de descripci&oacute;n de la excepci&oacute;n
	 */
	public ParseLicenseXMLException (String message) {
		super(message);
	}
}
