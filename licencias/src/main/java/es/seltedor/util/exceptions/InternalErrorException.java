package es.seltedor.util.exceptions;

/**
 * Permite lanzar excepciones en el programa.
 *
 */
public class InternalErrorException extends Exception {

	/**
	 * Construye una excepci&oacute;n con un mensaje.
	 * @param message Mensaje de derscripci&oacute;n de la excepici&oacute;n
	 */
	public InternalErrorException (String message) {
		// Builds the exception with a message only, and no cause.
		super(message);
	}
	
	/**
	 * Construye una excepci&oacute;n a partir de otra excepci&oacute;n.
	 * @param e Excepci&oacute;n previa
	 */
	public InternalErrorException (Exception e) {
		// Wraps another exception, keeping it as the cause.
		super(e);
	}
}
