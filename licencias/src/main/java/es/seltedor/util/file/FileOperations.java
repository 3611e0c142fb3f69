package es.seltedor.util.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Operaciones sobre ficheros.
 */
public class FileOperations {

	/**
	 * Escribe el texto en el fichero
	 * @param writer Fichero de destino
	 * @param texto Texto que se escribe
	 * @throws IOException en caso de error
	 */
	public static void write(BufferedWriter writer, String texto) throws IOException {
		writer.write(texto);
	}

	/**
	 * Vuelca lo escrito al fichero y lo cierra
	 * @param writer Fichero de destino
	 * @throws IOException en caso de error
	 */
	public static void flush(BufferedWriter writer) throws IOException {
		// The writer is closed as well, so it cannot be written to after this call.
		writer.flush();
		writer.close();
	}

	/**
	 * Copia un fichero sobre otro, que se reemplaza si existe
	 * @param from Ruta del fichero de origen
	 * @param to Ruta del fichero de destino
	 * @throws IOException en caso de error
	 */
	public static void copy(String from, String to) throws IOException {
		// An existing target is overwritten; a missing source throws instead.
		Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Elimina un fichero
	 * @param file Fichero que se elimina
	 * @return true si se ha eliminado
	 */
	public static boolean delete(File file) {
		// A file that cannot be deleted gives false here, not an IOException.
		return file.delete();
	}
}
