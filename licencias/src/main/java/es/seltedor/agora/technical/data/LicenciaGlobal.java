package es.seltedor.agora.technical.data;

/**
 * Datos específicos de una licencia global
 *
 */
public class LicenciaGlobal extends Licencia {

	/** dirección ip en la que se puede ejecutar la aplicación */
	private String direccionIp;
	
	
	/** 
	 * Devuelve la dirección ip en la que se puede ejecutar
	 * la aplicación
	 * @return La dirección ip en la que se puede ejecutar 
	 * la aplicación
	 */
	public String getDireccionIp() {
		// Returns the IP address this global license is bound to.
		return direccionIp;
	}
	
	/** 
	 * Establece la dirección ip en la que se puede ejecutar
	 * @param direccionIp La dirección ip en la que se puede 
	 * ejecutar
	 */
	public void setDireccionIp(String direccionIp) {
		this.direccionIp = direccionIp;
	}
}
