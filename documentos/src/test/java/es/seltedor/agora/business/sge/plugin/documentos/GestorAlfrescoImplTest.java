/*
 * Exercises GestorAlfrescoImpl against a repository kept in a temporary folder: documents are
 * saved, read back, checked, deleted, renamed and saved only when absent, and the bytes on disk
 * are compared with the bytes sent. Failures are checked by the numeric code in
 * TechnicalDocumentoException, through codigo and Operacion. The last test runs elranix.Main in a
 * separate JVM on the same repository and checks the file it leaves.
 */
package es.seltedor.agora.business.sge.plugin.documentos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.seltedor.agora.business.sge.plugin.documentos.exception.TechnicalDocumentoException;
import es.seltedor.agora.business.sge.plugin.documentos.vo.DocumentoGestor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test works on a new repository of the stand-in client, in a temporary folder. */
public class GestorAlfrescoImplTest {

	private static final byte[] CONTENIDO = "contenido del documento".getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File repositorio;

	private GestorAlfrescoImpl gestor = new GestorAlfrescoImpl();

	@Before
	public void nuevoRepositorio() throws Exception {
		// Runs before each test, so every test starts with an empty repository and no document
		// carries over from an earlier one.
		repositorio = tmp.newFolder("company_home");
		System.setProperty("alfresco.company_home", repositorio.getPath());
	}

	/** The document that Main fetches. */
	private DocumentoGestor documento(String nombre, byte[] contenido) {
		DocumentoGestor doc = new DocumentoGestor();
		doc.setFichero(contenido);
		doc.setNombreDocumento("PRUEBA");
		doc.setNombreFicheroCompleto(nombre);
		doc.setCarpetaRaiz("FLEXIA");
		doc.setNombreOrganizacion("ENTORNO DE PRUEBAS");
		doc.setNombreProcedimiento("NUEVO");
		doc.setNumeroExpediente("2010/NUEVO/000002");
		doc.setUrlGestor("http://localhost:8081/alfresco/api");
		doc.setUsuarioGestor("admin");
		doc.setPaswordGestor("admin");
		return doc;
	}

	/**
	 * Passes only if the operation throws TechnicalDocumentoException with the expected code; the
	 * AssertionError from fail is not caught here, so an operation that succeeds fails the test,
	 * and a wrong code shows the gestor's description as the message.
	 */
	private void codigo(int esperado, Operacion operacion) {
		try {
			operacion.run();
			fail("Se esperaba el código " + esperado);
		} catch (TechnicalDocumentoException e) {
			assertEquals(e.getDescripcionError(), esperado, e.getCodigo());
		}
	}

	/**
	 * A Runnable cannot throw the checked TechnicalDocumentoException, so the lambdas given to
	 * codigo need this interface.
	 */
	private interface Operacion {
		void run() throws TechnicalDocumentoException;
	}

	@Test
	public void guardaEnSusCarpetasYRecuperaLosMismosBytes() throws Exception {
		String url = gestor.setDocumento(documento("prueba.docx", CONTENIDO));
		// getListaCarpetas gives FLEXIA, ENTORNO DE PRUEBAS and NUEVO, then the expediente
		// 2010/NUEVO/000002 with each slash turned into a dash, so the file must be in
		// 2010-NUEVO-000002 and the returned URL must be its URI.
		File fichero = new File(repositorio, "FLEXIA/ENTORNO DE PRUEBAS/NUEVO/2010-NUEVO-000002/prueba.docx");
		assertEquals(fichero.toURI().toString(), url);
		assertArrayEquals(CONTENIDO, Files.readAllBytes(fichero.toPath()));
		assertArrayEquals(CONTENIDO, gestor.getDocumento(documento("prueba.docx", null)));
	}

	@Test
	public void unContenidoEXTSeLeePorUnFicheroTemporal() throws Exception {
		gestor.setDocumento(documento("EXT.docx", CONTENIDO));
		assertArrayEquals(CONTENIDO, gestor.getDocumento(documento("EXT.docx", null)));
	}

	@Test
	public void nombresConAmbasComillas() throws Exception {
		// One name holds both a double and a single quote, the other only a single one; both must
		// be found again unchanged.
		gestor.setDocumento(documento("a\"b'c.txt", CONTENIDO));
		gestor.setDocumento(documento("d'e.txt", CONTENIDO));
		assertArrayEquals(CONTENIDO, gestor.getDocumento(documento("a\"b'c.txt", null)));
		assertTrue(gestor.existeDocumento(documento("d'e.txt", null)));
	}

	@Test
	public void existeYEliminar() throws Exception {
		DocumentoGestor doc = documento("prueba.docx", CONTENIDO);
		assertFalse(gestor.existeDocumento(doc));
		gestor.setDocumento(doc);
		assertTrue(gestor.existeDocumento(doc));
		assertTrue(gestor.eliminarDocumento(doc));
		assertFalse(gestor.existeDocumento(doc));
		// Deleting the same document a second time fails with code 3, the same code as reading a
		// document that is not there.
		codigo(3, () -> gestor.eliminarDocumento(doc));
	}

	@Test
	public void unDocumentoQueNoExisteNoSeRecupera() {
		codigo(3, () -> gestor.getDocumento(documento("prueba.docx", null)));
	}

	@Test
	public void elMismoNombreDosVecesEsUnDuplicado() throws Exception {
		gestor.setDocumento(documento("prueba.docx", CONTENIDO));
		codigo(2, () -> gestor.setDocumento(documento("prueba.docx", CONTENIDO)));
	}

	@Test
	public void modificarLoGuardaConElNuevoNombre() throws Exception {
		gestor.setDocumento(documento("prueba.docx", CONTENIDO));
		DocumentoGestor doc = documento("prueba.docx", CONTENIDO);
		doc.setNuevoNombreFicheroCompleto("nuevo.docx");
		// The rename must leave nothing under the old name and keep the same bytes under the new
		// one.
		assertTrue(gestor.modificarDocumento(doc));
		assertFalse(gestor.existeDocumento(documento("prueba.docx", null)));
		assertArrayEquals(CONTENIDO, gestor.getDocumento(documento("nuevo.docx", null)));
	}

	@Test
	public void guardarSiNoExisteDejaElQueHay() throws Exception {
		assertTrue(gestor.setListaExpedientesRelacion(documento("prueba.docx", CONTENIDO)));
		// A second call with other bytes still returns true, but the read below must still return
		// the first content.
		assertTrue(gestor.setListaExpedientesRelacion(documento("prueba.docx", new byte[] { 1, 2 })));
		assertArrayEquals(CONTENIDO, gestor.getDocumento(documento("prueba.docx", null)));
	}

	@Test
	public void mainEscribeElDocumentoRecuperado() throws Exception {
		gestor.setDocumento(documento("prueba.docx", CONTENIDO));
		File trabajo = tmp.newFolder("trabajo");
		// The result is expected at C:/prueba.docx relative to the working folder, so that folder
		// is made first.
		new File(trabajo, "C:").mkdir();
		byte[] entrada = new byte[1000];
		// The 1000-byte input gets this exact name, backslashes included; its size must appear in
		// the output.
		Files.write(new File(trabajo, "C:\\ficheros_subida_alfresco\\9900105_TF_3_11_notificaciones_fin_plazo.doc").toPath(), entrada);
		// Same java binary and classpath as the tests, the repository passed as a system property,
		// and stderr merged into stdout so failure text reaches the assertion messages.
		Process proceso = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dalfresco.company_home=" + repositorio.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				"elranix.Main").directory(trabajo).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String salida = new String(proceso.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(salida, 0, proceso.waitFor());
		assertTrue(salida, salida.contains("es: 1000"));
		assertArrayEquals(salida, CONTENIDO, Files.readAllBytes(new File(trabajo, "C:/prueba.docx").toPath()));
	}
}
