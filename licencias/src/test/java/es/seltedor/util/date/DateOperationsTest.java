/*
 * Checks DateOperations parsing and formatting: format 0 is ddMMyyyy, format 1 is yyyyMMdd, and
 * any other format gives null or an empty string.
 */
package es.seltedor.util.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class DateOperationsTest {

	@Test
	public void idaYVueltaEnAmbosFormatos() {
		Calendar fecha = DateOperations.getCalendar("05032020", 0);
		assertEquals(5, fecha.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MARCH, fecha.get(Calendar.MONTH));
		assertEquals(2020, fecha.get(Calendar.YEAR));
		assertEquals("05032020", DateOperations.toString(fecha, 0));
		assertEquals("20200305", DateOperations.toString(fecha, 1));
		// Calendar.equals compares the instant and the calendar settings, so both formats must
		// parse to the same time of day.
		assertEquals(fecha, DateOperations.getCalendar("20200305", 1));
		assertEquals("", DateOperations.toString(fecha, 2));
	}

	@Test
	public void fechasYMesesNoValidos() {
		assertNull(DateOperations.getCalendar("32012020", 0));
		assertNull(DateOperations.getCalendar("20201301", 1));
		assertNull(DateOperations.getCalendar("0A032020", 0));
		assertNull(DateOperations.getCalendar("05032020", 2));
		// Month 3 maps to Calendar's zero-based 2; a month out of range gives -1, or "-1" going
		// the other way.
		assertEquals(2, DateOperations.getMonthCalendar(3));
		assertEquals(-1, DateOperations.getMonthCalendar(13));
		assertEquals("09", DateOperations.getMonthNormal(Calendar.SEPTEMBER));
		assertEquals("-1", DateOperations.getMonthNormal(12));
	}
}
