package es.seltedor.agora.technical.data;

/**
 * Permite tener los datos necesarios para irdentificar los parámetros
 * sobre la que se va a aplicar.
 * 
 */
public class LicenciaParametro extends Licencia {

	/** Identificador del tipo de parámetro */
	private int idParametros;
	
	/** 
	 * Devuelve el identificador del parámetro
	 * @return El identificador del parámetro
	 */
	public int getIdParametros() {
		// Returns the parameter identifier; it is 0 until set.
		return idParametros;
	}
	
	/**
	 * Establece el identificador del parámetro
	 * @param idParametros El identificador del parámetro
	 */
	public void setIdParametros(int idParametros) {
		this.idParametros = idParametros;
	}
}
