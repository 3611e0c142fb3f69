package es.seltedor.util.date;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class DateOperations {

	private static Logger logger = Logger.getLogger(DateOperations.class);

	/**
	 * Transforma unaa fecha indicada en formato DDMMYYYY o YYYYMMDD en un objeto
	 * Calendar (permite gestionar y opera con fechas)
	 * 
	 * @param date Fecha
	 * @param format Formato DDMMYYYY o YYYYMMDD
	 * @return Objeto Calendar 
	 */
	public static Calendar getCalendar(String date, int format) {
		// Returns null when the day or month is out of range, the day is not in its month, or the
		// text is not numeric.
		Calendar calendar = null;
		// Obtenemos por separado
		int dia = 0; 
		int mes = 0;
		int year = 0;
		
		try {

			// Any format other than 0 or 1 leaves the day at 0, so the range check yields null.
			switch (format) {
			case 0: // DDMMYYYY
				// Needs at least 8 characters; a shorter or null string throws an exception that
				// the NumberFormatException handler does not catch.
				dia = Integer.parseInt(date.substring(0, 2));
				mes = Integer.parseInt(date.substring(2, 4));
				year = Integer.parseInt(date.substring(4, 8));

				break;

			case 1: // YYYYMMDD
				year = Integer.parseInt(date.substring(0, 4));
				mes = Integer.parseInt(date.substring(4, 6));
				dia = Integer.parseInt(date.substring(6, 8));

				break;

			default:
				break;
			}// Fin switch
			
			// A day that its month does not have, such as 31022020, rolls over into the next
			// month, so it is rejected below.
			if (dia >= 1 && dia <= 31 && mes >= 1 && mes <= 12) {
				calendar = Calendar.getInstance();
				// Clearing resets the time fields, so the result is midnight of that date.
				calendar.clear(); // Para que no siga con los dato que
									// traia antes
	
				calendar.set(Calendar.DATE, dia);
				calendar.set(Calendar.MONTH, getMonthCalendar(mes));
				calendar.set(Calendar.YEAR, year);
				if (calendar.get(Calendar.DATE) != dia) {
					calendar = null;
				}
			}
			
		} catch (NumberFormatException e) {
			logger.error(e.getMessage());
		}

		return calendar;
	}// getCalendar

	/**
	 * Transforma un objeto Calendar en una fecha en el formato indicado.
	 * 
	 * @param calendar Fecha
	 * @param format	Formato
	 * @return "" cuando no tiene formato
	 */
	public static String toString(Calendar calendar, int format) {

		StringBuffer salida = new StringBuffer();

		switch (format) {
		case 0: // DDMMYYYY

			salida.append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))); // day of
																// month
			salida.append(getMonthNormal(calendar.get(Calendar.MONTH))); // Month
			salida.append(calendar.get(Calendar.YEAR)); // Year
			break;

		case 1: // YYYYMMDD
			salida.append(calendar.get(Calendar.YEAR)); // Year
			salida.append(getMonthNormal(calendar.get(Calendar.MONTH))); // Month
			salida.append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))); // day of
																// month
			break;

		// An unknown format returns an empty string.
		default:

			break;
		}// fin switch

		return salida.toString();

	}// toString

	/**
	 * Devuelve el mes que ha de utilizar el objeto de fecha calendar.
	 * 
	 * @param month
	 *            Mes (1-12)
	 * @return Mes de Calendar (0-11), o -1 si no es v&aacute;lido
	 */
	public static int getMonthCalendar(int month) {
		int resultado = -1;

		switch (month) {

		// Octal literals 01 to 07 equal decimal 1 to 7; 08 and 09 would not compile, which is why
		// plain decimals follow.
		case 01:
			resultado = 0;
			break;

		case 02:
			resultado = 1;
			break;

		case 03:
			resultado = 2;
			break;

		case 04:
			resultado = 3;
			break;

		case 05:
			resultado = 4;
			break;

		case 06:
			resultado = 5;
			break;

		case 07:
			resultado = 6;
			break;

		case 8:
			resultado = 7;
			break;

		case 9:
			resultado = 8;
			break;

		case 10:
			resultado = 9;
			break;

		case 11:
			resultado = 10;
			break;

		case 12:
			resultado = 11;
			break;

		default:
			break;
		}// fin switch

		// Gives month minus one; for example, 3 gives 2, and anything outside 1 to 12 gives -1.
		return resultado;
	}// getMonthCalendar

	/**
	 * Devuelve el mes (dos digitos) en curso teniendo en cuancia que el objeto
	 * fecha calendar empieza los meses por cero siendo enero cero.
	 * 
	 * @param month Mes de Calendar (0-11)
	 * @return Mes en dos d&iacute;gitos, o "-1" si no es v&aacute;lido
	 */

	public static String getMonthNormal(int month) {

		String resultado = "-1";

		// The bounds are 0 to 11, so the default case below is never reached.
		if (month >= Calendar.JANUARY && month <= Calendar.DECEMBER) {

			switch (month) {
			case Calendar.JANUARY:
				resultado = "01";
				break;

			case Calendar.FEBRUARY:
				resultado = "02";
				break;

			case Calendar.MARCH:
				resultado = "03";
				break;

			case Calendar.APRIL:
				resultado = "04";
				break;

			case Calendar.MAY:
				resultado = "05";
				break;

			case Calendar.JUNE:
				resultado = "06";
				break;

			case Calendar.JULY:
				resultado = "07";
				break;

			case Calendar.AUGUST:
				resultado = "08";
				break;

			case Calendar.SEPTEMBER:
				resultado = "09";
				break;

			case Calendar.OCTOBER:
				resultado = "10";
				break;

			case Calendar.NOVEMBER:
				resultado = "11";
				break;

			case Calendar.DECEMBER:
				resultado = "12";
				break;

			default:
				break;
			}// fin switch
		}
		return resultado;
	}// getMonthNormal

}// class
