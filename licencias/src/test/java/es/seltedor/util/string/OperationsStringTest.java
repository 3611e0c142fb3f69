package es.seltedor.util.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OperationsStringTest {

	@Test
	public void longitudes() {
		assertTrue(OperationsString.isLengthGreaterThan("abc", 2));
		assertFalse(OperationsString.isLengthGreaterThan("abc", 3));
		assertFalse(OperationsString.isLengthGreaterThan(null, -1));
		assertTrue(OperationsString.isLengthGreaterEqualThan("abc", 3));
		assertFalse(OperationsString.isLengthGreaterEqualThan(null, 0));
	}

	@Test
	public void igualdadSinEspacios() {
		assertTrue(OperationsString.isEqualTo(" max-users ", "max-users"));
		assertFalse(OperationsString.isEqualTo("", ""));
		assertFalse(OperationsString.isEqualTo("a", null));
		assertFalse(OperationsString.isEqualTo("a", "b"));
	}

	@Test
	public void quitaSoloLosCaracteresNulos() {
		assertEquals("a b", OperationsString.removeBlanks("a\u0000 b\u0000\u0000"));
	}
}
