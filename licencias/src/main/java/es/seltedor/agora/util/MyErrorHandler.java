package es.seltedor.agora.util;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * @see org.xml.sax.ErrorHandler
 * Es un manejador de errores sencillo. 
 */
public class MyErrorHandler implements ErrorHandler {

	/** Logger */
	private Logger log = Logger.getLogger(MyErrorHandler.class);
	
	/**
	 * Gestionar warnings
	 * @param arg0 Mensaje de error
	 * @see org.xml.sax.ErrorHandler
	 */
	public void warning(SAXParseException arg0) throws SAXException {
		// Warnings are logged at error level and never rethrown, so parsing continues.
		log.error("Warning: " + arg0.getMessage());
	}

	/**
	 * Gestionar errores
	 * @param arg0 Mensaje de error
	 * @see org.xml.sax.ErrorHandler
	 */
	public void error(SAXParseException arg0) throws SAXException {
		// Validation errors are only logged, so invalid documents are still accepted by the
		// parser.
		log.error("Error: " + arg0.getMessage());
	}

	/**
	 * Gestionar errores fatales
	 * @param arg0 Mensaje de error
	 * @see org.xml.sax.ErrorHandler
	 */
	public void fatalError(SAXParseException arg0) throws SAXException {
		// Does not rethrow; whether parsing stops afterwards depends on the parser.
		log.error("Fatal error: " + arg0.getMessage());
	}
}
