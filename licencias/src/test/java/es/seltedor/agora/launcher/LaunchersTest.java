/*
 * Runs FirmaLauncher and VerificacionLauncher as separate java processes in a temporary folder
 * holding a copy of the sample licences, then checks the signed XML, the public key file and the
 * printed results. Signing must give each of the six licences a base64 signature, and a max-users
 * value changed after signing must fail verification. The last test reads
 * ConfigurationParametersManager in the test JVM itself.
 */
package es.seltedor.agora.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.seltedor.configuration.ConfigurationParametersManager;
import es.seltedor.util.exceptions.MissingConfigurationParameterException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each launcher runs in a JVM of its own, as its users start it, on a copy of the sample licence
 * folder: LicenseFactory keeps what it loads for the whole process.
 */
public class LaunchersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File licencias;

	@Before
	public void copiarMuestra() throws IOException {
		// The sample is copied from the license folder under the test's working directory, so the
		// launchers rewrite the copy and never the sample.
		File carpeta = tmp.newFolder("license");
		for (String nombre : new String[] { "licenses.xml", "sigpLicense.xsd" })
			Files.copy(new File("license", nombre).toPath(), new File(carpeta, nombre).toPath());
		licencias = new File(carpeta, "licenses.xml");
	}

	/**
	 * The child runs in the temporary root with this JVM's classpath plus classpathExtra; a
	 * non-zero exit fails the test with the merged output as message.
	 */
	private String ejecutar(Class<?> launcher, String classpathExtra) throws Exception {
		String classpath = System.getProperty("java.class.path") + classpathExtra;
		Process proceso = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", classpath, launcher.getName()).directory(tmp.getRoot()).redirectErrorStream(true).start();
		String salida = new String(proceso.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(salida, 0, proceso.waitFor());
		return salida;
	}

	private String verificar() throws Exception {
		// Adds the copied license folder to the verifier's classpath, so the signed copy is what
		// it can load from there.
		return ejecutar(VerificacionLauncher.class, File.pathSeparator + new File(tmp.getRoot(), "license"));
	}

	/**
	 * buscado is a regular expression; the -1 limit keeps trailing empty strings so a match at the
	 * very end still counts: contar("a,b,", ",") splits into a, b and an empty string, giving 3 -
	 * 1 = 2.
	 */
	private static int contar(String texto, String buscado) {
		return texto.split(buscado, -1).length - 1;
	}

	@Test
	public void firmaCadaLicenciaYGuardaLaClavePublica() throws Exception {
		String salida = ejecutar(FirmaLauncher.class, "");
		String firmado = new String(Files.readAllBytes(licencias.toPath()), StandardCharsets.UTF_8);
		assertEquals(6, contar(firmado, "<sigp-license "));
		assertEquals(6, contar(firmado, "<signature>[A-Za-z0-9+/=\\s]+</signature>"));
		assertTrue(new File(licencias.getParentFile(), "public.rsa").isFile());
		assertTrue(salida.contains("clavePublica base64"));
	}

	@Test
	public void verificaCadaLicenciaDeMaximoUsuariosFirmada() throws Exception {
		ejecutar(FirmaLauncher.class, "");
		String salida = verificar();
		// Two licences reach a verification line, and none of them fails.
		assertEquals(salida, 2, contar(salida, "correcta de modulo"));
		assertEquals(salida, 0, contar(salida, "no correcta"));
	}

	@Test
	public void unaLicenciaAlteradaNoVerifica() throws Exception {
		ejecutar(FirmaLauncher.class, "");
		String firmado = new String(Files.readAllBytes(licencias.toPath()), StandardCharsets.UTF_8);
		// Raising max-users from 25 to 250 after signing must break exactly one signature and
		// leave the other correct.
		Files.write(licencias.toPath(), firmado.replace("<max-users>25<", "<max-users>250<").getBytes(StandardCharsets.UTF_8));
		String salida = verificar();
		assertEquals(salida, 1, contar(salida, "no correcta"));
		assertEquals(salida, 1, contar(salida, "correcta de modulo"));
	}

	@Test
	public void sinFicheroDeLicenciasLaFirmaFalla() throws Exception {
		licencias.delete();
		// The launcher still exits with 0, so the failure shows only as LoadLicenseException in
		// its output, and neither a key nor a licence file may be written.
		String salida = ejecutar(FirmaLauncher.class, "");
		assertTrue(salida, salida.contains("LoadLicenseException"));
		assertFalse(new File(licencias.getParentFile(), "public.rsa").exists());
		assertFalse(licencias.exists());
	}

	@Test
	public void unParametroQueFaltaSeNombra() throws Exception {
		// ConfigurationParameters.properties on the test classpath maps filename_license to
		// licenses.xml; a name that is absent must appear in the exception message.
		assertEquals("licenses.xml", ConfigurationParametersManager.getParameter("filename_license"));
		try {
			ConfigurationParametersManager.getParameter("no_existe");
			fail();
		} catch (MissingConfigurationParameterException e) {
			assertTrue(e.getMessage().contains("no_existe"));
		}
	}
}
