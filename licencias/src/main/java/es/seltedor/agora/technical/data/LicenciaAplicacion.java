package es.seltedor.agora.technical.data;

/**
 * Tiene todos los datos específicos de uan licencia sobre una 
 * apliación
 *
 */
public class LicenciaAplicacion extends Licencia {
	
	/** Código que identifica la aplicación a la que hace
	 * referencia la licencia
	 */
	private String codAplicacion;
	
	/** Fecha en la que expira la licencias */
	private String fechaExpiracion;
	
	
	/**
	 * Devuelece el c&oacute;digo de la aplicaci&oacute;n a la
	 *  que hace referencia la licencia
	 * @return El c&oacute;digo de la aplicaci&oacute;n a 
	 * la que hace referencia la licencia
	 */
	public String getCodAplicacion() {
		// Returns the code of the application this license refers to; it may be null if never set.
		return codAplicacion;
	}
	
	/** 
	 * Establece el c&oacute;digo de la aplicaci&oacute;n a la
	 *  que hace referencia la licencia
	 * @param codAplicacion C&oacute;digo de la aplicaci&oacute;n a
	 * la que hace referencia la licencia
	 */
	public void setCodAplicacion(String codAplicacion) {
		this.codAplicacion = codAplicacion;
	}
	
	
	/** 
	 * Obtiene la fecha en la que expira la licencia
	 * @return La fecha de caducidad de la licencia
	 */
	public String getFechaExpiracion() {
		// The expiration date is kept as an unparsed String; callers must parse it themselves.
		return fechaExpiracion;
	}
	
	/** 
	 * Establece la fecha en la ue expira la licencia
	 * @param fechaExpiracion La fecha de caducidad de la licencia
	 */
	public void setFechaExpiracion(String fechaExpiracion) {
		this.fechaExpiracion = fechaExpiracion;
	}
}
