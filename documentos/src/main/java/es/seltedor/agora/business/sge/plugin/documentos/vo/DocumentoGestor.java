package es.seltedor.agora.business.sge.plugin.documentos.vo;

import java.util.ArrayList;

/**
 * Documento de un expediente tal como lo guarda GestorAlfrescoImpl: su contenido, su nombre,
 * las carpetas donde se guarda y los datos de acceso al gestor documental.
 */
public class DocumentoGestor implements Documento {

	private int codDocumento;
	private int codMunicipio;
	private String codProcedimiento;
	private int codTramite;
	private int codUsuario;
	private boolean docRelacion;
	private int ejercicio;
	private String extension;
	/**
	 * The setter keeps the caller's array itself, so later changes to that array show in the
	 * stored document.
	 */
	private byte[] fichero;
	private String nombreDocumento;
	private String nombreFicheroCompleto;
	/**
	 * modificarDocumento moves this into nombreFicheroCompleto before uploading again.
	 */
	private String nuevoNombreFicheroCompleto;
	private String carpetaRaiz;
	private String nombreOrganizacion;
	private String nombreProcedimiento;
	private String numeroDocumento;
	private String numeroExpediente;
	private int ocurrenciaTramite;
	/**
	 * This class has no setter for these two fields; while they are null, setDocumento falls back
	 * to application/octet-stream and UTF_8.
	 */
	private String tipoMimeContenido;
	private String codificacionContenido;
	private String urlGestor;
	private String usuarioGestor;
	private String paswordGestor;

	/**
	 * Carpetas donde se guarda el documento, desde la raíz del repositorio: la carpeta raíz, la
	 * organización, el procedimiento y el expediente. Un nombre de carpeta no puede llevar "/",
	 * así que en el número de expediente se cambia por "-".
	 */
	public ArrayList<String> getListaCarpetas() {
		// Always four names in this fixed order, one folder level each. A null numeroExpediente
		// throws NullPointerException here; other null names are added as they are.
		ArrayList<String> carpetas = new ArrayList<String>();
		carpetas.add(carpetaRaiz);
		carpetas.add(nombreOrganizacion);
		carpetas.add(nombreProcedimiento);
		// Every slash is replaced, not only the first: "2010/NUEVO/000002" becomes
		// "2010-NUEVO-000002".
		carpetas.add(numeroExpediente.replace("/", "-"));
		return carpetas;
	}

	public void setCodDocumento(int codDocumento) {
		this.codDocumento = codDocumento;
	}

	public void setCodMunicipio(int codMunicipio) {
		this.codMunicipio = codMunicipio;
	}

	public void setCodProcedimiento(String codProcedimiento) {
		this.codProcedimiento = codProcedimiento;
	}

	public void setCodTramite(int codTramite) {
		this.codTramite = codTramite;
	}

	public void setCodUsuario(int codUsuario) {
		this.codUsuario = codUsuario;
	}

	public void setDocRelacion(boolean docRelacion) {
		this.docRelacion = docRelacion;
	}

	public void setEjercicio(int ejercicio) {
		this.ejercicio = ejercicio;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public byte[] getFichero() {
		return fichero;
	}

	public void setFichero(byte[] fichero) {
		this.fichero = fichero;
	}

	public String getNombreDocumento() {
		return nombreDocumento;
	}

	public void setNombreDocumento(String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}

	public String getNombreFicheroCompleto() {
		return nombreFicheroCompleto;
	}

	/**
	 * This name is both the node name and the last step of every lookup path.
	 */
	public void setNombreFicheroCompleto(String nombreFicheroCompleto) {
		this.nombreFicheroCompleto = nombreFicheroCompleto;
	}

	public String getNuevoNombreFicheroCompleto() {
		return nuevoNombreFicheroCompleto;
	}

	public void setNuevoNombreFicheroCompleto(String nuevoNombreFicheroCompleto) {
		this.nuevoNombreFicheroCompleto = nuevoNombreFicheroCompleto;
	}

	public void setCarpetaRaiz(String carpetaRaiz) {
		this.carpetaRaiz = carpetaRaiz;
	}

	public void setNombreOrganizacion(String nombreOrganizacion) {
		this.nombreOrganizacion = nombreOrganizacion;
	}

	public void setNombreProcedimiento(String nombreProcedimiento) {
		this.nombreProcedimiento = nombreProcedimiento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public void setNumeroExpediente(String numeroExpediente) {
		this.numeroExpediente = numeroExpediente;
	}

	public void setOcurrenciaTramite(int ocurrenciaTramite) {
		this.ocurrenciaTramite = ocurrenciaTramite;
	}

	/** Tipo MIME del contenido; null si no se ha indicado. */
	public String getTipoMimeContenido() {
		return tipoMimeContenido;
	}

	/** Codificación del contenido; null si no se ha indicado. */
	public String getCodificacionContenido() {
		return codificacionContenido;
	}

	public String getUrlGestor() {
		return urlGestor;
	}

	public void setUrlGestor(String urlGestor) {
		this.urlGestor = urlGestor;
	}

	public String getUsuarioGestor() {
		return usuarioGestor;
	}

	public void setUsuarioGestor(String usuarioGestor) {
		this.usuarioGestor = usuarioGestor;
	}

	public String getPaswordGestor() {
		return paswordGestor;
	}

	public void setPaswordGestor(String paswordGestor) {
		this.paswordGestor = paswordGestor;
	}
}
