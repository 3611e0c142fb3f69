package es.seltedor.agora.util;

/**
 * Son las constantes que se utilizan en el programa
 * para el tratamiento de las licencias y parametorización 
 * del mismo 
 */
public class Constantes {
	

	/** Ruta hasta el fichero de configuración 
	 * path_dir_license_sigp */
	public static final String RUTA_DIR_LICENSE = "path_dir_license_sigp";
	
	/** Identificador en el fichero de configuración del nombre del 
	 * el nombre del fichero que contiene la licencia y la firma 
	 * (path_dir_license_sigp_filename) */
	public static final String RUTA_FILENAME_LICENSE = "path_dir_license_sigp_filename";
	
	/** Identificador que una licencia del aplicación 
 	 * IP_DIR */	
	public static final String IP_DIR = "ip-dir";
	
	/**
	 * Identificador de los parámetros
	 */
	public static final String PARAM_ID = "param-id";
	
	/** Identificador del fichero de configuración que identifica
	 * la licencia de máximos usuarios
	 */
	public static final String MAX_USERS = "max-users";
	
	/** Identificador del módulo dentro del fichero de configuración
	 * 
	 */
	public static final String MODULO_ID = "module-id";
	
	/** Identificador de la etiqueta que especifica la fecha de 
	 * expiración
	 */
	public static final String EXPIRATION_DATE = "expiration-date";
	
	/**
	 * Identificador del ficher de configuración que nos permite
	 * determinar la firma/encriptación
	 */
	public static final String SIGNATURE_DESCRIPTION = "signature";
	
	/**
	 * Permite determinar la descripción
	 */
	public static final String DESCRIPTION = "description";
	
	/**
	 * Identificador de la sección a la que se accede
	 */
	public static final String SIGP_LICENSE="sigp-license";
	
	/**
	 * Identificador de las licencias
	 */
	public static final String SIGP_LICENSES="sigp-licenses";
	
	
	/**
	 * Identificador del contenido/atributo de la licencia
	 */
	public static final String LICENCIA = "LICENCIA";
	
	/**
	 * Identificador del contenido/atributo del parámetro dentro de
	 * una licencia
	 */
	public static final String LICENCIA_PARAMETRO = "LICENCIA_PARAMETRO";
	
	/**
	 * Identificador del contenido/atributo del módulo
	 */
	public static final String LICENCIA_MODULO = "LICENCIA_MODULO";
	
	/**
	 * Identificador del contenido/atributo de los máximos usuarios
	 */
	public static final String LICENCIA_MAXIMO_USUARIOS = "LICENCIA_MAXIMO_USUARIOS";
	
	/**
	 * Identificador del contenido/atributo global
	 */
	public static final String LICENCIA_GLOBAL = "LICENCIA_GLOBAL";
	

}
