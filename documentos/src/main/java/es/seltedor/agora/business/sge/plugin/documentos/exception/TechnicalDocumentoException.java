package es.seltedor.agora.business.sge.plugin.documentos.exception;

/**
 * Error de un gestor documental, con su código y su descripción.
 */
public class TechnicalDocumentoException extends Exception {

	private int codigo;
	private String descripcionError;

	/**
	 * The description is also the exception message, so getMessage and getDescripcionError return
	 * the same text.
	 */
	public TechnicalDocumentoException(int codigo, String descripcionError) {
		super(descripcionError);
		this.codigo = codigo;
		this.descripcionError = descripcionError;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescripcionError() {
		return descripcionError;
	}
}
