package es.seltedor.agora.technical.data;

/**
 * Datos comunes a todas las licencias: su descripción y su firma
 */
public class Licencia {

	/** Descripción de la licencia */
	private String descripcion;

	/** Firma de la licencia (texto cifrado en base 64) */
	private String firma;

	/**
	 * Devuelve la descripción de la licencia
	 * @return La descripción de la licencia
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * Establece la descripción de la licencia
	 * @param descripcion La descripción de la licencia
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * Devuelve la firma de la licencia
	 * @return La firma de la licencia
	 */
	public String getFirma() {
		// Both verification methods in LicenseFactory decode this value with the MIME Base64
		// decoder, so line breaks inside it are accepted.
		return firma;
	}

	/**
	 * Establece la firma de la licencia
	 * @param firma La firma de la licencia
	 */
	public void setFirma(String firma) {
		this.firma = firma;
	}
}
