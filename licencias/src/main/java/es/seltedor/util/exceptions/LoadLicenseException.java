package es.seltedor.util.exceptions;

/**
 * Se lanza cuando el fichero de licencias no se puede cargar.
 */
public class LoadLicenseException extends Exception {

	/**
	 * Construye una excepci&oacute;n con un mensaje.
	 * @param message Mensaje de descripci&oacute;n de la excepci&oacute;n
	 */
	public LoadLicenseException (String message) {
		super(message);
	}

	/**
	 * Construye una excepci&oacute;n a partir de otra excepci&oacute;n.
	 * @param e Excepci&oacute;n previa
	 */
	public LoadLicenseException (Exception e) {
		// The cause is kept, and the message becomes the cause's toString.
		super(e);
	}
}
