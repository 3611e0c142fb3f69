package es.seltedor.util.string;

/**
 * Clase donde se implementa la lógica de operaciones sobre cadenas
 * de texto.
 */
public class OperationsString {
	
	/**
	 * Devuelve {@code true} si la {@code cadena} tiene una longitud
	 * mayor que {@code longitud}.
	 * 
	 * @param cadena
	 *            La {@code cadena}.
	 * @param longitud
	 *            La {@code longitud} con la que comparar.
	 * @return El valor boolean, {@code true} si {@code cadena} tiene una
	 *         longitud mayor que {@code longitud}.
	 */
	public static boolean isLengthGreaterThan(String cadena, int longitud) {
		boolean exito = false;

		// A null string always returns false.
		if (null != cadena  && cadena.length() > longitud)
			exito = true;

		return exito;
	}// isLengthGreaterThan

	/**
	 * Devuelve {@code true} si la {@code cadena} tiene una longitud
	 * mayor o igual (&gt=) que {@code longitud}.
	 * 
	 * @param cadena
	 *            La {@code cadena}.
	 * @param longitud
	 *            La {@code longitud} con la que comparar.
	 * @return El valor booleano, {@code true} si {@code cadena} tiene una
	 *         longitud mayor o igual (&gt=) que {@code longitud}.
	 */
	public static boolean isLengthGreaterEqualThan(String cadena, int longitud) {
		boolean exito = false;

		if (null != cadena && cadena.length() >= longitud)
			exito = true;

		return exito;
	}// isLengthGreaterEqualThan

	/**
	 * Devuelve {@code true} si las dos cadenas no son vac&iacute;as
	 * y son iguales sin tener en cuenta los espacios iniciales y finales.
	 * 
	 * @param cadena
	 *            La primera cadena.
	 * @param comp
	 *            La cadena con la que comparar.
	 * @return El valor boolean, {@code true} si las dos cadenas, ambas,
	 *         tienen una longitud no vacia y coinciden.
	 */
	public static boolean isEqualTo(String cadena, String comp) {
		boolean exito = false;

		// Empty strings never match, but whitespace-only strings of equal length count as equal
		// after trim, for example "  " and "  ".
		if (null != cadena && null != comp
				&& isLengthGreaterThan(cadena, 0)
				&& isLengthGreaterThan(comp, 0)
				&& cadena.trim().equals(comp.trim()))
			exito = true;

		return exito;
	}// isEqualTo

	/**
	 * Elimina los caracteres nulos de una cadena.
	 * 
	 * @param s
	 *            La cadena.
	 * @return Cadena resultante
	 */
	public static String removeBlanks(String s) {
		StringBuffer sCadenaSinBlancos = new StringBuffer();
		// A null argument throws NullPointerException.
		for(int i = 0 ; i < s.length() ; i++ ) {
			// Only NUL characters are removed; spaces are kept.
			if (s.charAt(i)!=0x00)
			sCadenaSinBlancos.append(s.charAt(i));
		}
		return sCadenaSinBlancos.toString();
	}// removeBlanks
}// OperationsString
