package es.seltedor.agora.technical.data;

/**
 * Se encarga de obtener los datos de una licencia con el número máximo
 * de usuarios
 * 
 */
public class LicenciaMaximoUsuarios extends LicenciaParametro {
	
	/** Número máximo de usuarios */
	private String numeroMaximoUsuarios;
	
	/** 
	 * Devuelve el número máximo de usuarios
	 * @return El número máximo de usuarios
	 */
	public String getNumeroMaximoUsuarios() {
		// The limit is stored as a String, so callers must parse and validate it themselves.
		return numeroMaximoUsuarios;
	}
	
	/**
	 * Establece el número máximo de usuarios
	 * @param numeroMaximoUsuarios El número máximo de usuarios
	 */
	public void setNumeroMaximoUsuarios(String numeroMaximoUsuarios) {
		this.numeroMaximoUsuarios = numeroMaximoUsuarios;
	}
}
