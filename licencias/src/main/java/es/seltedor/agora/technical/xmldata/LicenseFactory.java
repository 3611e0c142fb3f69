/*
 * Loads a schema-validated XML licence file into an in-memory table grouped by licence kind, and
 * rebuilds each licence as canonical XML text. That text is either signed with a key from a PKCS12
 * keystore or encrypted with a freshly generated RSA key pair, and the licence file is then
 * rewritten through an auxiliary file. loadLicenses must run first with real paths, because it
 * stores the licence and schema paths that every later lazy reload reuses.
 * readLicenseWithoutSignature yields the exact text that is signed, encrypted and later checked,
 * while getLicenseXML yields the formatted element written to disk. verifySignature and
 * verifyEncryption both compare against that same canonical text, and all state lives in one
 * lazily created shared instance.
 */
package es.seltedor.agora.technical.xmldata;

import es.seltedor.agora.technical.data.Licencia;
import es.seltedor.agora.technical.data.LicenciaAplicacion;
import es.seltedor.agora.technical.data.LicenciaGlobal;
import es.seltedor.agora.technical.data.LicenciaMaximoUsuarios;
import es.seltedor.agora.technical.data.LicenciaParametro;
import es.seltedor.agora.util.MyErrorHandler;
import es.seltedor.configuration.ConfigurationParametersManager;
import es.seltedor.util.exceptions.InternalErrorException;
import es.seltedor.util.exceptions.LoadLicenseException;
import es.seltedor.util.exceptions.MissingConfigurationParameterException;
import es.seltedor.util.exceptions.ParseLicenseXMLException;
import es.seltedor.util.file.FileOperations;
import es.seltedor.util.string.OperationsString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

import java.util.Base64;

/**
 * Fichero: LicenseFactory.java
 */
public class LicenseFactory {

	/**
	 * Contiene la instancia a este objeto LicenseFactory
	 */
	private static LicenseFactory factory = null;
	
	/**
	 * Class-wide logger; failures are logged here before each method wraps them in the checked
	 * exception it declares.
	 */
	private static Logger log = Logger.getLogger(LicenseFactory.class);
	
	/**
	 * Loaded licences grouped under the fixed kind keys LICENCIA, LICENCIA_PARAMETRO,
	 * LICENCIA_MODULO, LICENCIA_MAXIMO_USUARIOS and LICENCIA_GLOBAL chosen in loadLicenses.
	 * getLicenses looks up by these same keys, and isLicensesLoaded treats an empty table as not
	 * loaded. Entries are only ever added, never cleared, so loading the same file twice leaves
	 * each licence in its list twice.
	 */
	private Hashtable<String, ArrayList<Licencia>> hLicencias = new Hashtable<String, ArrayList<Licencia>>();
	
	/**
	 * Each of these constants is a key looked up in ConfigurationParametersManager, so the real
	 * tag text, paths, passwords and algorithm name come from configuration, not from these
	 * strings.
	 */
	private final String PASSWORD_CERTIFICATE_SIGN = "password_certificate_sign";
	private final String PATH_CERTIFICATE_SIGN_COMPLETE = "path_certificate_sig_complete";
	private final String TAG_XML_END_ROOT_LICENSES = "tag_xml_end_root_licenses";
	private final String TAG_XML_BEGIN_ROOT_LICENSE = "tag_xml_begin_root_license";
	private final String TAG_XML_END_ROOT_LICENSE = "tag_xml_end_root_license";
	private final String TAG_XML_INIT_MAX_USERS = "tag_xml_init_numeroMaximoUsuarios";
	private final String TAG_XML_END_MAX_USERS = "tag_xml_end_numeroMaximoUsuarios";
	private final String TAG_XML_INIT_DESCRIPTION = "tag_xml_init_descripcion";
	private final String TAG_XML_END_DESCRIPTION = "tag_xml_end_descripcion";
	private final String TAG_XML_INIT_MODULE_ID = "tag_xml_init_codAplicacion";
	private final String TAG_XML_END_MODULE_ID = "tag_xml_end_codAplicacion";
	private final String TAG_XML_INIT_EXPIRATION_DATE = "tag_xml_init_fechaExpiracion";
	private final String TAG_XML_END_EXPIRATION_DATE = "tag_xml_end_fechaExpiracion";
	private final String TAG_XML_INIT_PARAM_ID = "tag_xml_init_idParametros";
	private final String TAG_XML_END_PARAM_ID = "tag_xml_end_idParametros";
	private final String TAG_XML_INIT_SIGNATURE = "tag_xml_init_signature";
	private final String TAG_XML_END_SIGNATURE = "tag_xml_end_signature";
	private final String TAG_XML_INIT_IPDIR = "tag_xml_init_direccionIp";
	private final String TAG_XML_END_IPDIR = "tag_xml_end_direccionIp";
	private final String TAG_XML_ATTRIBUTE_TYPE = "tag_xml_attribute_type";
	private final String TAG_XML_ATTRIBUTE_LICENSE = "tag_xml_attribute_license";
	private final String TAG_XML_ATTRIBUTE_PARAMLICENSE = "tag_xml_attribute_paramLicense";
	private final String TAG_XML_ATTRIBUTE_MODULELICENSE = "tag_xml_attribute_moduleLicense";
	private final String TAG_XML_ATTRIBUTE_MAXUSERSLICENSE = "tag_xml_attribute_maxUsersLicense";
	private final String TAG_XML_ATTRIBUTE_GLOBAL_LICENSE = "tag_xml_attribute_globalLicense";
	private final String TAG_XML_ATTRIBUTE_NS_LICENSE = "tag_xml_attribute_ns_license";
	private final String TAG_XML_ATTRIBUTE_NS_PARAM_LICENSE = "tag_xml_attribute_ns_param_license";
	private final String TAG_XML_ATTRIBUTE_NS_MODULE_LICENSE = "tag_xml_attribute_ns_module_license";
	private final String TAG_XML_ATTRIBUTE_NS_MAX_USERS_LICENSE = "tag_xml_attribute_ns_max_users_license";
	private final String TAG_XML_ATTRIBUTE_NS_GLOBAL_LICENSE = "tag_xml_attribute_ns_global_license";
	private final String PATH_DIR_LICENSE_SIGP="path_dir_license_sigp";	
	/**
	 * Literal CRLF placed between elements in the written file by getLicenseXML; the canonical
	 * text that is signed contains no line breaks.
	 */
	private final String SALTO_LINEA = "\r\n";
	private final String HEADER_XML_LICENSES_1 = "header_xml_licenses_1";
	private final String HEADER_XML_LICENSES_2 = "header_xml_licenses_2";
	private final String PATH_FILENAME_LICENSE_XML = "path_dir_license_sigp_filename";
	private final String PATH_FILENAME_AUX_LICENSE_XML =  "path_dir_license_sigp_filename_aux";
	private final String ALGORITHM_SIGN = "algorithm_sign";
	private final String FILENAME_AUX_LICENSE = "filename_aux_license"; 
	private final String FILENAME_LICENSE = "filename_license";
	/**
	 * Closes the opening root tag after the type attribute text in both XML builders.
	 */
	private final String GREATER_THAN = ">";
	
	/**
	 * Ruta al directorio del fichero de licencias
	 */
	private String RUTA_FICHERO_LICENCIAS = null;
		
	/**
	 * Ruta al directorio del fichero que contiene el esquema de validacion de las licencias
	 */
	private String RUTA_FICHERO_ESQUEMA = null;
	
	/**
	 * Constructor de la clase <b>LicenseFactory</b>
	 */
	private LicenseFactory() {
		
	}
	
	/**
	 * Devuelve la instancia a este objeto LicenseFactory
	 * @return LicenseFactory
	 */
	public static LicenseFactory getInstance() {
		// Creates the single instance on first call; every caller then shares hLicencias and the
		// stored file paths.
		if(factory == null)
			factory = new LicenseFactory();
		return factory;
	}
	
   /**
    * Parsea el contenido del fichero XML
    * @return true/false
    * @throws ParseLicenseXMLException
    */
    private boolean parser() throws ParseLicenseXMLException {
    	// Returns true or throws: exito becomes true only after parse completes, and every
    	// exception is rethrown as ParseLicenseXMLException. The parsed DOM is discarded, so the
    	// call only validates RUTA_FICHERO_LICENCIAS against the schema in RUTA_FICHERO_ESQUEMA,
    	// and both fields must already be set.
    	boolean exito = false;
    	String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
        String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
        String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
		try {
	        // Get an instance of the parser
	        // Create the builder and parse the file
		   DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		   documentBuilderFactory.setNamespaceAware(true);
		   // Validation together with the two schema attributes below makes the parse check the
		   // file against a W3C XML Schema rather than a DTD.
		   documentBuilderFactory.setValidating(true);
		   documentBuilderFactory.setNamespaceAware(true);		    
		   // No se resuelven entidades externas
		   documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   documentBuilderFactory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
		   // The schema is given as a File, so RUTA_FICHERO_ESQUEMA must be a filesystem path, not
		   // a classpath resource.
		   documentBuilderFactory.setAttribute(JAXP_SCHEMA_SOURCE,new File(RUTA_FICHERO_ESQUEMA));	    
		   DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		   // Validation problems are reported to MyErrorHandler; only exceptions that escape it
		   // reach the catch blocks below.
		   documentBuilder.setErrorHandler(new MyErrorHandler());
		   // A missing or unreadable licence file fails here as an IOException, which the generic
		   // catch wraps. loadLicenses therefore reports it as a parse error before its own
		   // existence check runs.
		   documentBuilder.parse(new File(RUTA_FICHERO_LICENCIAS));
		   exito = true;
		} catch (SAXException saxEx) {
			// SAXException is caught separately only to log a distinct prefix; both branches keep
			// just the message and drop the original cause.
			log.error("SaxException: " + saxEx.getMessage());
			throw new ParseLicenseXMLException(saxEx.getMessage());
		} catch (Exception ex) {
			log.error("Exception: " + ex.getMessage());
			throw new ParseLicenseXMLException(ex.getMessage());
	    }
	return exito;
    }
		
	/**
	 * Añade la licencia a la lista de licencias de su tipo
	 */
	private void addLicense(String tipo, Licencia licencia) {
		
		// A fresh list is used only when tipo has no entry yet. Otherwise the stored list is
		// changed in place and put back, so the put is harmless, and duplicate licences are not
		// detected.
		ArrayList<Licencia> lista = new ArrayList<Licencia>();
		if(hLicencias.containsKey(tipo))
			lista = (ArrayList<Licencia>)hLicencias.get(tipo);
		lista.add(licencia);
		hLicencias.put(tipo, lista);
	}
    
    /**
     * Carga el fichero de licencias en memoria
     * @param pathLicenses - ruta al fichero de licencias
     * @param pathXsd - ruta al fichero con el esquema del XML de las licencias
     * @throws LoadLicenseException
     */
    public void loadLicenses(String pathLicenses,String pathXsd) throws LoadLicenseException {
    	try {
    		// Every configuration value is resolved before the paths are stored, so a missing
    		// parameter aborts the load and leaves the previous paths unchanged.
    		log.debug("Cargando licencia del fichero de licencias ....");
    		/** Creamos el formato para las fechas */
    	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");   
    	    
    	    /** Obtenemos los parámetros de configuración */
	    	String tag_xml_attribute_type = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_TYPE);	    	
	    	// The namespace values are compared with each licence element's type attribute to
	    	// decide which Licencia subclass is built.
	    	String ns_license = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_NS_LICENSE);
	    	String ns_max_users_license = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_NS_MAX_USERS_LICENSE);
	    	String ns_module_license = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_NS_MODULE_LICENSE);
	    	String ns_global_license = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_NS_GLOBAL_LICENSE);
	    	String ns_param_license = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_NS_PARAM_LICENSE);
	    	    	    	    	
    	    /**
    	     * Obtenemos la ruta de los ficheros que contienen las licencias
    	     * y el esquema para poder parsear el XML de licencias
    	     */	    	    		
    		RUTA_FICHERO_LICENCIAS = pathLicenses;
            RUTA_FICHERO_ESQUEMA = pathXsd;
            
            // parser reads the two path fields just assigned, so they must be set before this
            // call.
            if(!parser())
            	throw new LoadLicenseException("Parseo de fichero de licencias incorrecto");
            
            File file = new File(RUTA_FICHERO_LICENCIAS);
            // Separate guard before the JDOM read; a path that is not a regular file is rejected
            // with its own message.
            if(!file.exists() || !file.isFile()) {
            	log.debug("No existe el fichero de licencias");
            	throw new LoadLicenseException("No existe el fichero de licencias");
            }
            //Implementacion todo en memoria 
            SAXBuilder builder = new SAXBuilder();
            // No se resuelven entidades externas
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The file is read a second time, now into a JDOM tree, because the validating DOM
            // parse keeps no result.
            Document documento = builder.build(file);
            /** Obtenemos el elemento raiz 'licenses' */
            Element root = documento.getRootElement();
            /** Obtenemos los hijos del elemento 'licenses' */
        	List hijosRaiz = root.getChildren();                                  
            // Each direct child of the root is treated as one licence, whatever its element name.
            Iterator<Element> it = hijosRaiz.iterator();
            /** Iteramos cada una de las licencias */
            while(it.hasNext()) {
            	Element eLicencia = it.next();                 	
            	List lista = eLicencia.getChildren(); //lista de los hijos de la licencia (por ejemplo si es maxuser contendra <description> y numerosMaximoUsuarios">)
            	String tipoHijo = null;            	
        		List listaAtr = eLicencia.getAttributes();
            	// These values are reset per licence, so a field missing from one element is never
            	// inherited from the previous one.
            	String nombreHijo = null, valorHijo = null, description = null, signature = null, paramId = null, moduleId = null, expirationDate = null, maxUsers = null, direccionIp = null;  	            	
            	int i = 0;
            	if(listaAtr != null && listaAtr.size() > 0) {
            		// The licence kind is the trimmed value of the element's first attribute,
            		// whatever that attribute is called.
            		tipoHijo = ((Attribute)listaAtr.get(0)).getValue().trim(); 
            	}            	
            	// If a child name repeats, the last occurrence wins, because each match overwrites
            	// the variable.
            	for(i = 0; i < lista.size();i++) {
                	/**
                	 * Puede contener los elementos que sean. Solo se leen los campos conocidos
                	 * de la licencia y se ignora el resto.
                	 */
                	Element hijo = (Element)lista.get(i);
                	nombreHijo = hijo.getName();
                	// JDOM's getValue returns the concatenated, untrimmed text of the child and
                	// all its descendants.
                	valorHijo = hijo.getValue();
                	if(OperationsString.isEqualTo(nombreHijo, "description"))
                		description = valorHijo;
                	if(OperationsString.isEqualTo(nombreHijo, "signature") )
                		signature = valorHijo;
                	if(OperationsString.isEqualTo(nombreHijo, "param-id"))
                		paramId = valorHijo;
                	if(OperationsString.isEqualTo(nombreHijo, "module-id"))
                		moduleId = valorHijo;
                	if(OperationsString.isEqualTo(nombreHijo, "expiration-date"))
                		expirationDate = valorHijo;
                	if(OperationsString.isEqualTo(nombreHijo, "max-users"))
                		maxUsers = valorHijo;    
                	if(OperationsString.isEqualTo(nombreHijo, "ip-dir"))
                		direccionIp = valorHijo;
                }                
            	boolean guardado = false; 
            	// Each kind is tested with its own if rather than else-if, so if two namespace
            	// parameters had the same value, one element would be stored under both keys.
            	if(tipoHijo.equals(ns_param_license)) {
            		LicenciaParametro licencia = new LicenciaParametro();
    	            licencia.setDescripcion(description);
    	            licencia.setFirma(signature);
    	            // Integer.parseInt throws NumberFormatException for a missing or non-numeric
    	            // param-id. That runtime exception is not among the caught types, so it
    	            // escapes unwrapped, and licences added earlier from this file stay in the
    	            // table.
    	            licencia.setIdParametros(Integer.parseInt(paramId));
    	            addLicense("LICENCIA_PARAMETRO", licencia);
    	            guardado = true;
                }
            	
            	if(tipoHijo.equals(ns_module_license)) {
            		LicenciaAplicacion licencia = new LicenciaAplicacion();
                    licencia.setDescripcion(description);
                    licencia.setFirma(signature);
                    licencia.setCodAplicacion(moduleId);
                    // The expiration date is stored as the raw string read from the file; it is
                    // not parsed here.
                    licencia.setFechaExpiracion(expirationDate);
                    addLicense("LICENCIA_MODULO", licencia);
                    guardado = true;
            	}    
            	
            	if(tipoHijo.equals(ns_max_users_license)){
                	LicenciaMaximoUsuarios licencia = new LicenciaMaximoUsuarios();
                    licencia.setDescripcion(description);
                    licencia.setFirma(signature);
                    licencia.setIdParametros(Integer.parseInt(paramId));
                    // The user limit is stored as text exactly as read, while the parameter id
                    // above must be numeric.
                    licencia.setNumeroMaximoUsuarios(maxUsers);
                    addLicense("LICENCIA_MAXIMO_USUARIOS", licencia);
                    guardado = true;
                }
            	
            	if(tipoHijo.equals(ns_global_license)){  
                		LicenciaGlobal licencia = new LicenciaGlobal();
                		licencia.setDescripcion(description);
                	    licencia.setFirma(signature);
                	    licencia.setDireccionIp(direccionIp);
                	    addLicense("LICENCIA_GLOBAL", licencia);
                	    guardado = true;
                }
            	
            	// Plain licences carry only a description and a signature.
            	if(tipoHijo.equals(ns_license)) {
            		Licencia licencia = new Licencia();
                	licencia.setDescripcion(description);
            	    licencia.setFirma(signature);
            	    addLicense("LICENCIA", licencia);
            	}
            }
        log.debug("El fichero de licencias ha sido cargado correctamente ....");
        } catch(JDOMException e) {
        	log.error("JDOMException: " + e.getMessage());
        	throw new LoadLicenseException(e);
        } catch (MissingConfigurationParameterException e) {
        	log.error("MissingConfigurationParameterException: " + e.getMessage());
        	throw new LoadLicenseException(e);
		} catch (ParseLicenseXMLException e) {
			log.error("ParseLicenseXMLException: " + e.getMessage());
			throw new LoadLicenseException(e);			
		} catch (IOException e) {
			log.error("IOException: " + e.getMessage());
			throw new LoadLicenseException(e);
		}
    }
    
    /**
     * Construye el XML de la licencia que entra como parametro sin incluir su firma.
     * @param licencia Licencia - contiene la licencia
     * @return contenido de la licencia
     * @throws LoadLicenseException
     */
    private String readLicenseWithoutSignature(Licencia licencia) throws LoadLicenseException, InternalErrorException {
    	// Builds the canonical text used for signing, encryption and both checks: inner elements
    	// in a fixed order with no line breaks and no signature, then the closing root tag, then
    	// the opening root tag with the type attribute inserted at the front. Because the text is
    	// rebuilt from the loaded field values, spacing or layout in the file does not affect what
    	// is signed or verified. Returns an empty string for a null licencia.
    	StringBuffer salida = new StringBuffer();
    	try {    
    		// Lazy load with the stored paths. Before any explicit loadLicenses call those paths
    		// are null, and the reload fails with LoadLicenseException.
    		if(hLicencias == null || hLicencias.size() == 0)
    			loadLicenses(RUTA_FICHERO_LICENCIAS,RUTA_FICHERO_ESQUEMA);
    			
    		if(licencia != null) {
    			boolean createLicencia = true;
	    		String tipoLicencia = null;   			    	    		
	    		
	    		// Max-users is tested first and Parametro only in the else branch, so an object
	    		// that is an instance of both is rendered only in the max-users form.
	    		if(licencia instanceof LicenciaMaximoUsuarios) {
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
	    			salida.append(licencia.getDescripcion());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_PARAM_ID));
	    			// For example, a max-users licence with description D, parameter id 7 and
	    			// limit 50 gives initDesc D endDesc initParam 7 endParam initMax 50 endMax
	    			// before the header is prepended, each tag text coming from configuration.
	    			salida.append(((LicenciaMaximoUsuarios)licencia).getIdParametros());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_PARAM_ID));  	    			    			
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_MAX_USERS));
	    			salida.append(((LicenciaMaximoUsuarios)licencia).getNumeroMaximoUsuarios());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_MAX_USERS));	    			
	    			tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_MAXUSERSLICENSE);
	    			createLicencia = false;
	    		} else if(licencia instanceof LicenciaParametro) {	    			
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
	    			salida.append(licencia.getDescripcion());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_PARAM_ID));
	    			salida.append(((LicenciaParametro)licencia).getIdParametros());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_PARAM_ID));
	    			tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_PARAMLICENSE);
	    			createLicencia = false;
	    		}
	    		// Module licences are tested with a separate if, not an else-if chained to the
	    		// branches above.
	    		if(licencia instanceof LicenciaAplicacion) {
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
	    			salida.append(licencia.getDescripcion());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_MODULE_ID));
	    			salida.append(((LicenciaAplicacion)licencia).getCodAplicacion());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_MODULE_ID));	    			
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_EXPIRATION_DATE));
	    			salida.append(((LicenciaAplicacion)licencia).getFechaExpiracion());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_EXPIRATION_DATE));	    			
	    			tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_MODULELICENSE);
	    			createLicencia = false;
	    		} 
	    		if (licencia instanceof LicenciaGlobal){
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
	    			salida.append(licencia.getDescripcion());
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_IPDIR));
					salida.append(((LicenciaGlobal)licencia).getDireccionIp());
					salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_IPDIR));
				} 
					// createLicencia is still true only when no branch above cleared it; this form
					// contributes just the description and the generic license type attribute.
					if(createLicencia) {
						salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
	    				salida.append(licencia.getDescripcion());
						salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
						tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_LICENSE); 
	    			}	    							
	    			// The closing tag is appended before the header is built, because the header
	    			// needs tipoLicencia, which is known only after the branches have run.
	    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_ROOT_LICENSE));
	    			StringBuffer cab = new StringBuffer();
	    			cab.append(ConfigurationParametersManager.getParameter(TAG_XML_BEGIN_ROOT_LICENSE));
	    			cab.append(" "); 
	    			cab.append(tipoLicencia); 
	    			cab.append(GREATER_THAN);   			
	    			// insert at 0 places the opening tag, a space, the type attribute text and '>'
	    			// ahead of everything built so far.
	    			salida.insert(0, cab.toString());
	    		}
    	} catch (MissingConfigurationParameterException e) {
    		// A missing tag parameter becomes InternalErrorException, while a LoadLicenseException
    		// from the lazy load propagates as declared.
    		e.printStackTrace();
    		log.error(e.getMessage());
    		throw new InternalErrorException(e);
    	}
    	return salida.toString();
    }

   /**
    * Obtiene una licencia del listado de licencias leidas del fichero de licencias y le
    * inserta la firma pasada como parametro del metodo para despues generar el XML
    * de la licencia
    * @param licencia Licencia - licencia a construir
    * @param firma String - firma de la Licencia
    * @return XML de la licencia
    * @throws LoadLicenseException
    */
    private String getLicenseXML(Licencia licencia, String firma) throws LoadLicenseException, InternalErrorException {
    	// Builds the licence element as it is written back to disk. It follows
    	// readLicenseWithoutSignature's field order, but puts the signature element right after
    	// the description and adds CRLF after every element and after both root tags. Returns an
    	// empty string when licencia is null or firma is null or empty, and callers append that
    	// without complaint.
    	StringBuffer salida = new StringBuffer();
    	 
	    try {    
		    	// Reloads from the stored paths when the table is empty, as
		    	// readLicenseWithoutSignature does with its own size test.
		    	if (!isLicensesLoaded())
		    			loadLicenses(RUTA_FICHERO_LICENCIAS,RUTA_FICHERO_ESQUEMA);
		    	
	    		if(licencia != null && firma != null && firma.length() >= 1)  {
	    			boolean createLicencia = true;
		    		String tipoLicencia = null;   			    	    		
		    		if(licencia instanceof LicenciaMaximoUsuarios) {
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
		    			salida.append(licencia.getDescripcion());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
		    			salida.append(SALTO_LINEA);		    			
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_SIGNATURE));
		    			// firma is inserted verbatim. MIME Base64 from sign or encrypt carries
		    			// CRLF every 76 characters, so long values span several lines inside the
		    			// tag.
		    			salida.append(firma);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_SIGNATURE));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_PARAM_ID));
		    			salida.append(((LicenciaMaximoUsuarios)licencia).getIdParametros());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_PARAM_ID));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_MAX_USERS));
		    			salida.append(((LicenciaMaximoUsuarios)licencia).getNumeroMaximoUsuarios());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_MAX_USERS));
		    			salida.append(SALTO_LINEA);
			    		tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_MAXUSERSLICENSE);
			    		createLicencia = false;
		    		} else if(licencia instanceof LicenciaParametro) {		    			
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
		    			salida.append(licencia.getDescripcion());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_SIGNATURE));
		    			salida.append(firma);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_SIGNATURE));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_PARAM_ID));
		    			salida.append(((LicenciaParametro)licencia).getIdParametros());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_PARAM_ID));
		    			salida.append(SALTO_LINEA);
			    		tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_PARAMLICENSE);
			    		createLicencia = false;
			    	}
		    		if(licencia instanceof LicenciaAplicacion) {
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
		    			salida.append(licencia.getDescripcion());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_SIGNATURE));
		    			salida.append(firma);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_SIGNATURE));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_MODULE_ID));
		    			salida.append(((LicenciaAplicacion)licencia).getCodAplicacion());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_MODULE_ID));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_EXPIRATION_DATE));
		    			salida.append(((LicenciaAplicacion)licencia).getFechaExpiracion());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_EXPIRATION_DATE));
		    			salida.append(SALTO_LINEA);
		    			tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_MODULELICENSE);
		    			createLicencia = false;
		    		}
		    		if(licencia instanceof LicenciaGlobal) {
		    			log.debug("Hay licencia global");
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
		    			salida.append(licencia.getDescripcion());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_SIGNATURE));
		    			salida.append(firma);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_SIGNATURE));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_IPDIR));
		    			salida.append(((LicenciaGlobal)licencia).getDireccionIp());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_IPDIR));
		    			salida.append(SALTO_LINEA);		    			
		    			// Global licences take the global type attribute and clear createLicencia,
		    			// so the generic block below is skipped for them.
		    			tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_GLOBAL_LICENSE);
		    			createLicencia = false;
		    		}
					if(createLicencia) {
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_DESCRIPTION));
		    			salida.append(licencia.getDescripcion());
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_DESCRIPTION));
		    			salida.append(SALTO_LINEA);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_INIT_SIGNATURE));
		    			salida.append(firma);
		    			salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_SIGNATURE));
		    			salida.append(SALTO_LINEA);
			    		tipoLicencia = ConfigurationParametersManager.getParameter(TAG_XML_ATTRIBUTE_LICENSE); 
			    		
		    		}		
		    		// The closing tag and its CRLF come first, then the header with its own CRLF
		    		// is prepended, so each licence element starts and ends on its own line.
		    		salida.append(ConfigurationParametersManager.getParameter(TAG_XML_END_ROOT_LICENSE));
		    		salida.append(SALTO_LINEA);
		    		StringBuffer cab = new StringBuffer();
		    		cab.append(ConfigurationParametersManager.getParameter(TAG_XML_BEGIN_ROOT_LICENSE));
		    		cab.append(" "); 
		    		cab.append(tipoLicencia); 
		    		cab.append(GREATER_THAN);
		    		cab.append(SALTO_LINEA);
		    		salida.insert(0, cab.toString());		    		
	    		}
    	} catch (MissingConfigurationParameterException e) {
    		log.error(e.getMessage());
    		throw new InternalErrorException(e);
    	}
    return salida.toString();
    }
    
   /**
    * Devuelve si se ha cargado todo el fichero de licencias en memoria
    * @return boolean - true/false
    */
    public boolean isLicensesLoaded() {
    	// Reports false only when the table exists and is empty; a single loaded licence of any
    	// kind counts as loaded.
    	boolean exito = true;
    	if(hLicencias != null && hLicencias.size() == 0)
    		exito = false;
    	return exito;
    }    
    
   /**
    * Firma el contenido del fichero de licencias con el algoritmo especificado
    * en el fichero de propiedades.
    * Luego guarda en un fichero auxiliar cada licencia complementada con
    * la firma asociada a ella correspondiente.
    * Por último copia el fichero auxiliar al fichero de licencias y elimina el auxiliar.
    * @throws ParseLicenseXMLException
    * @throws InternalErrorException
    */
    private void sign() throws ParseLicenseXMLException, InternalErrorException {
 	   // Signs the canonical text of each loaded licence with every private key in the PKCS12
 	   // keystore named by configuration. Each signature is checked at once against the
 	   // certificate's public key, and the licence file is then rewritten with the signatures
 	   // embedded.
 	   StringBuffer contenido = new StringBuffer();
 	   String ficheroAuxiliar = null;
 	   String ficheroDestino = null;
 	   try {    		
 	    	  // parser returns true or throws, so this body runs only for a schema-valid file.
 	    	  if(parser()) {
 	    		  ficheroAuxiliar = ConfigurationParametersManager.getParameter(PATH_FILENAME_AUX_LICENSE_XML);
 	    		  ficheroDestino = ConfigurationParametersManager.getParameter(PATH_FILENAME_LICENSE_XML);
 	    		  if(!isLicensesLoaded())
 	    	  		  loadLicenses(RUTA_FICHERO_LICENCIAS,RUTA_FICHERO_ESQUEMA);	
 	    	  		  
	 	    	  // One configured password unlocks both the keystore and each key entry in it.
	 	    	  FileInputStream is = new FileInputStream(ConfigurationParametersManager.getParameter(PATH_CERTIFICATE_SIGN_COMPLETE));     	      
	 	    	  KeyStore keystore = KeyStore.getInstance("PKCS12");
	 	    	  keystore.load(is,  ConfigurationParametersManager.getParameter(PASSWORD_CERTIFICATE_SIGN).toCharArray());
	 	    	  Enumeration<String> aliases = keystore.aliases();
	 	    	  while (aliases.hasMoreElements()){ //iteracion de los certificados
	 	    		String alias = aliases.nextElement();
	 	    		Certificate certCifrado = keystore.getCertificate(alias);
	 	    		if(certCifrado != null) {
		 	    		PublicKey publicKey = certCifrado.getPublicKey();
		 	    		Key privateKey = keystore.getKey(alias,ConfigurationParametersManager.getParameter(PASSWORD_CERTIFICATE_SIGN).toCharArray());
		 	    		// Aliases without a private key, such as trusted-certificate entries whose
		 	    		// getKey returns null, are skipped. The header and every licence are
		 	    		// appended once per alias that yields a private key, so two key entries
		 	    		// would produce two full sets.
		 	    		if (privateKey != null && publicKey != null && privateKey instanceof PrivateKey) {
		 	    			String header1 = ConfigurationParametersManager.getParameter(HEADER_XML_LICENSES_1);
			 	    	   	contenido.append(header1);
				    		contenido.append(SALTO_LINEA);		    		
				    		contenido.append(ConfigurationParametersManager.getParameter(HEADER_XML_LICENSES_2));
				    		contenido.append(SALTO_LINEA);
		 	    			// The Hashtable's key iteration order decides the order in which
		 	    			// licence kinds appear in the rewritten file.
		 	    			Iterator<String> it = hLicencias.keySet().iterator();		 	    			 	    			 	    		
		 	    		    while (it.hasNext()) {
			 	    		     String key = (String)it.next();
			 	    			 ArrayList<Licencia> lista = hLicencias.get(key);
			 	    			 for(int i = 0; i < lista.size();i++) {
			 	 	    				Licencia licencia = (Licencia)lista.get(i);			 	 	    					 	    			 	    			 	    				
			 	 	    				// The trim matters because verifySignature trims its
			 	 	    				// rebuilt text too, so both sides process the same bytes.
			 	 	    				String plainText = readLicenseWithoutSignature(licencia).trim();
						 	    		// A new Signature is created per licence with the
						 	    		// configured algorithm; getBytes uses the platform default
						 	    		// charset, as verifySignature does.
						 	    		Signature sig = Signature.getInstance(ConfigurationParametersManager.getParameter(ALGORITHM_SIGN));
						 	    		sig.initSign((PrivateKey)privateKey);
										sig.update(plainText.getBytes());
										//Se genera una nueva firma para cada licencia
										byte[] signature = sig.sign();
										// The MIME encoder inserts CRLF every 76 characters;
										// verifySignature decodes with the MIME decoder, which
										// skips those separators.
										Base64.Encoder encoder = Base64.getMimeEncoder();
									    String firma64 = encoder.encodeToString(signature);
									    //Verificación de la firma.
									    sig.initVerify(publicKey);
									    sig.update(plainText.getBytes());
									    Base64.Decoder decoder = Base64.getMimeDecoder();
									    boolean result = sig.verify(signature);
									    if (result) {	    	
									    } else {
											// A failed self-check aborts the whole run through the
											// outer catch as InternalErrorException, before any
											// file is touched.
											throw new Exception("la firma no ha sido verificada correctamente");
									    }
									    // The written element embeds the Base64 signature, which
									    // the signed canonical text omits.
									    String newXML = getLicenseXML(licencia, firma64);
									    contenido.append(newXML);
								}
				    		}
		 	    		}
	 	    		}    	    		
	 	    	// Appended unconditionally, so contenido is never empty when the length check
	 	    	// below runs.
	 	    	contenido.append(ConfigurationParametersManager.getParameter(TAG_XML_END_ROOT_LICENSES));	 	    	  
	 	    	if(contenido != null && contenido.length() >= 1) {			    		
	 	    		// Nothing is written unless the configured licence directory already exists;
	 	    		// otherwise only an error is logged and the method returns normally.
	 	    		File dir = new File(ConfigurationParametersManager.getParameter(PATH_DIR_LICENSE_SIGP));
		    		if(dir != null && dir.exists())
		    		{ 		    			
			    		File nuevoAux = new File(ficheroAuxiliar);
			    		if(!nuevoAux.exists())
			    			nuevoAux.createNewFile();
			    		if(nuevoAux != null && nuevoAux.isFile() && nuevoAux.exists()) {			    			
			    		    try {
			    		    	// FileWriter opens in append mode, so any content already in an
			    		    	// auxiliary file would precede the new text.
			    		    	FileWriter fw = new FileWriter(nuevoAux,true);
			    		    	BufferedWriter writer = new BufferedWriter(fw);
			    		    	FileOperations.write(writer,contenido.toString());
			    		    	FileOperations.flush(writer);
			    		    } catch (Exception e) {
			    		    	log.error(e.getMessage());
			    		    } finally {
			    		    	// The copy and delete sit in finally, so they run even when the
			    		    	// write above failed and only logged its error.
			    		    	try {
				    		    	log.info("-----> Copiar contenido fichero de " + ficheroAuxiliar + " a " + ficheroDestino);
				    		    	// The auxiliary file is copied to the configured destination
				    		    	// path and then deleted; a failure in either step is only
				    		    	// logged.
				    		    	FileOperations.copy(ficheroAuxiliar, ficheroDestino);
					    		    log.info("-----> Eliminando fichero auxiliar " + ficheroAuxiliar);
							 	    FileOperations.delete(new File(ficheroAuxiliar));
							 	    log.info("-----> Fichero auxiliar eliminado");
			    		    	} catch (IOException ex) {
			    		    		log.error("No se puede copiar el fichero " + ficheroAuxiliar + " a fichero " + ficheroDestino + ":" + ex.getMessage());
			    		    	}
	    				    }
			    		}
		    		} else
		    			log.error("No existe el directorio de backup de las licencias: " + dir);		    		
			    }
	 	    	}
 	      }		
		} catch (MissingConfigurationParameterException e) {
			log.error(e.getMessage());
			throw new InternalErrorException(e);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new InternalErrorException(e);
		}
    }
    
    /**
     * Obtiene el listado de licencias leidas del fichero de licencias
     * @return ArrayList<Licencia>
     * @throws LoadLicenseException
     */
    public ArrayList<Licencia> getLicenses(String tipo) throws LoadLicenseException, InternalErrorException {
    	// tipo must be one of the fixed kind keys used in loadLicenses; a null, empty or unknown
    	// key yields an empty list. For a known key the stored list itself is returned, so changes
    	// made by the caller alter the loaded table.
    	ArrayList<Licencia> lista = new ArrayList<Licencia>();  
    	if(!isLicensesLoaded())
    		loadLicenses(RUTA_FICHERO_LICENCIAS,RUTA_FICHERO_ESQUEMA);
    	if((tipo != null) && (tipo.length() > 0)) {
    		if(hLicencias.containsKey(tipo))
    			lista = (ArrayList<Licencia>)hLicencias.get(tipo);
    	}	    			
    	return lista;
    }
        
    /**
     * Verificacion de la firma. Lee el certificado con el password del certificado y obtiene su clave publica. 
     * A continuación verifica la firma de la licencia comparandola con el texto en claro
     * obtenido tras la llamada a readLicenseWithoutSignature
     * @param licencia - licencia cuya firma se va a comprobar
     * @return true si la firma es correcta
     */
    private boolean verifySignature(Licencia licencia){
 	   // Returns true if the signature verifies against the public key of at least one certificate
 	   // in the keystore, and once true it stays true for later aliases. Any failure yields false
 	   // after logging, including a missing parameter, an unreadable keystore, or a null or
 	   // malformed firma.
 	   boolean exito = false;
 	   try {
 		   FileInputStream is = new FileInputStream(ConfigurationParametersManager.getParameter(PATH_CERTIFICATE_SIGN_COMPLETE));
         	
         	  //Inicializamos el certificado correctamente
         	  KeyStore keystore = KeyStore.getInstance("PKCS12");
         	  keystore.load(is,  ConfigurationParametersManager.getParameter(PASSWORD_CERTIFICATE_SIGN).toCharArray());
         	  Enumeration<String> aliases = keystore.aliases();
         	  while (aliases.hasMoreElements()){
         		String alias = aliases.nextElement();
         		Certificate certCifrado = keystore.getCertificate(alias);
         		if(certCifrado != null) {
	         		PublicKey publicKey = certCifrado.getPublicKey();
	         	
	         		/* Verificando la firma */
	         		Signature sig = Signature.getInstance(ConfigurationParametersManager.getParameter(ALGORITHM_SIGN));
	         		// The expected text is rebuilt from the licence's loaded fields, not read from
	         		// the file.
	         		String xmlSinFirma = readLicenseWithoutSignature(licencia).trim();
	         		sig.initVerify(publicKey);
	         		sig.update(xmlSinFirma.getBytes());
	         		Base64.Decoder decoder = Base64.getMimeDecoder();
	         		// MIME decoding tolerates the CRLFs that sign's encoder placed in the stored
	         		// signature.
	         		if(sig.verify(decoder.decode(licencia.getFirma())))
	         				exito = true;
         		}
         		} 
         	  } catch (MissingConfigurationParameterException e) { 
         		  e.printStackTrace();
                  log.error(e.getMessage()); 
           	  } catch (Exception e) { 
           		  e.printStackTrace();
                  log.error(e.getMessage()); 
           }           
           return exito;
    }
    
    /**
     * Almacenar la clave publica
     * @param publicKey - clave a almacenar
     * @throws InternalErrorException
     */
    private void storePublicKey(PublicKey publicKey ) throws InternalErrorException {   		
    	// Writes the MIME Base64 X.509 encoding of the key, passed through
    	// OperationsString.removeBlanks, to the licence directory joined directly with the
    	// configured file name. The directory value therefore needs its trailing separator.
    	try {    		
    		String $LICENSE_HOME = ConfigurationParametersManager.getParameter(PATH_DIR_LICENSE_SIGP);
    		String $KEY_NAME = ConfigurationParametersManager.getParameter("filename_public_key"); 
    		if($LICENSE_HOME == null || $LICENSE_HOME.length() == 0 && $KEY_NAME == null && $KEY_NAME.length() == 0)
    			throw new InternalErrorException("No se puede almacenar la clave pública");
    		File dir = new File($LICENSE_HOME); 
    		// mkdir creates only the last directory level; with a missing parent, the
    		// FileOutputStream below fails with FileNotFoundException.
    		if (!dir.exists()){
    			dir.mkdir();    			
    		} 
    		Base64.Encoder encoder = Base64.getMimeEncoder();
    		String clavePublicaBase64 = encoder.encodeToString(publicKey.getEncoded());
            // Plain string concatenation, with no separator added between directory and file name.
            FileOutputStream out = new FileOutputStream($LICENSE_HOME + $KEY_NAME);
            OutputStreamWriter swriter = new OutputStreamWriter(out);
            swriter.write(OperationsString.removeBlanks(clavePublicaBase64));
            swriter.close();
            out.close();
    	} catch (MissingConfigurationParameterException e) {
    		throw new InternalErrorException(e);
    	} catch (FileNotFoundException e) {
    		throw new InternalErrorException(e);
		} catch (IOException e) {
			throw new InternalErrorException(e);
		}
    }    
    
    /**
     * Cifrar todas las licencias y almacenarlas en el fichero de licencias
     * @throws ParseLicenseXMLException
     * @throws InternalErrorException
     */
    public void encrypt() throws ParseLicenseXMLException, InternalErrorException {
  	   // Generates a new 2048-bit RSA key pair on every call, saves its public half via
  	   // storePublicKey and encrypts each licence's canonical text with the private half. The
  	   // licence file is then rewritten with the Base64 ciphertext in the signature element.
  	   // Because the pair is new each time, verifyEncryption accepts only licences from the run
  	   // whose public key is deployed as public.rsa on the classpath.
  	   StringBuffer contenido = new StringBuffer();
  	   String ficheroAuxiliar = null;
  	   String ficheroDestino = null;
  	   String fileNameAuxiliar = null;
  	   String fileNameLicense = null;
  	   String directorio = null;
  	   Base64.Encoder encoder = Base64.getMimeEncoder();
  	   
  	   try {    		
  		   	
  		    if(!parser())
  		    	throw new ParseLicenseXMLException("Parseo del fichero de licencias incorrecto");
  			fileNameAuxiliar = ConfigurationParametersManager.getParameter(FILENAME_AUX_LICENSE); 
  	    	fileNameLicense = ConfigurationParametersManager.getParameter(FILENAME_LICENSE);
  	    	directorio =  ConfigurationParametersManager.getParameter(PATH_DIR_LICENSE_SIGP);  	    		  	    	  
  		    if(!isLicensesLoaded())
  		    	loadLicenses(RUTA_FICHERO_LICENCIAS,RUTA_FICHERO_ESQUEMA);	
  		    	  		  
  		    // Registers Bouncy Castle so that the BC provider name used for key generation, the
  		    // key factory and the cipher resolves.
  		    Security.addProvider(new BouncyCastleProvider());
  		    KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA", "BC"); // Generacion de un bloque de claves
 	    	int keySize = 2048;
 	    	keyPairGen.initialize(keySize); // Tamaño maximo de cifrado es de (keysize / 8) - 11 bytes
	    	KeyPair clavesRSA = keyPairGen.generateKeyPair(); // Generar el bloque de claves
	    	PrivateKey clavePrivada = clavesRSA.getPrivate(); // Clave privada
	    	PublicKey clavePublica = clavesRSA.getPublic(); // Clave publica  	    	  	    	
	    	KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
	    	PKCS8EncodedKeySpec publicKeySpec = new PKCS8EncodedKeySpec(clavePrivada.getEncoded());
	    	// Stored before any licence is encrypted, so a failure here aborts the run without
	    	// touching the licence file.
	    	storePublicKey(clavePublica); //Almacenar la public key de este par de claves (privada/publica)	    	

	    	//clave pública(desde memoria)
	    	System.out.println("clavePublica base64 getEncoded: " + encoder.encodeToString(clavePublica.getEncoded()));
	    	String header1 = ConfigurationParametersManager.getParameter(HEADER_XML_LICENSES_1);
  	    	contenido.append(header1);
  					contenido.append(SALTO_LINEA);		    		
  					contenido.append(ConfigurationParametersManager.getParameter(HEADER_XML_LICENSES_2));
  					contenido.append(SALTO_LINEA);
  					// Licence kinds are written in the Hashtable's key iteration order, as in
  					// sign.
  					Iterator<String> it = hLicencias.keySet().iterator();		 	    			 	    			 	    		
 		    		while (it.hasNext()) {
  	    		     String key = (String)it.next();
  	    			 ArrayList<Licencia> lista = hLicencias.get(key);
  	    			/**
  	    			 * Los datos que se cifran no pueden sobrepasar un tamaño máximo en función de la longitud
  	    			 * de la clave.
  	    			 */
  	    			Cipher c = Cipher.getInstance("RSA", "BC");
				    for(int i = 0; i < lista.size();i++) {
  	 	    			Licencia licencia = (Licencia)lista.get(i);  	 	    					 	    			 	    			 	    				
  	 	    			String plainText = readLicenseWithoutSignature(licencia).trim();
  	    			    byte[] plain = plainText.getBytes();
  	    			    // The cipher is re-initialised per licence with the private key, so
  	    			    // verifyEncryption decrypts with the matching public key.
  	    			    c.init(Cipher.ENCRYPT_MODE, clavePrivada);  	    			    
  	    			    // With keySize 2048, each plaintext chunk is at most 256 - 11 = 245 bytes
  	    			    // and each encrypted chunk is exactly 256 bytes.
  	    			    int bloquePlano = keySize / 8 - 11;
  	    			    int bloqueCifrado = keySize / 8;
  	    			    // Output is sized as the chunk count times 256. A 600-byte text gives 599
  	    			    // / 245 + 1 = 3 chunks, so 768 bytes, and an empty text still gives 1
  	    			    // chunk, because -1 / 245 truncates to 0.
  	    			    byte[] code = new byte[((plain.length-1) / bloquePlano + 1) * bloqueCifrado];
  	    			    // Cifrado de bloques de tamaño máximo de (keysize / 8) - 11 bytes
  	    			    int ixplain = 0, ixcode = 0;
  	    			    // Encrypts full 245-byte chunks while more than 245 bytes remain. For 600
  	    			    // bytes this covers offsets 0 and 245 and leaves 110 bytes at offset 490
  	    			    // for the final call; ixcode advances by the bytes each doFinal wrote.
  	    			    for (ixplain = 0; plain.length - ixplain > bloquePlano; ixplain += bloquePlano){
  	    			    	ixcode += c.doFinal(plain, ixplain, bloquePlano, code, ixcode);
  	    			    }
  	    			    // The last call encrypts the remainder, between 0 and 245 bytes, so every
  	    			    // licence yields at least one encrypted chunk.
  	    			    ixcode += c.doFinal(plain, ixplain, plain.length - ixplain, code, ixcode);
  	    			    String cifrado64 = encoder.encodeToString(code);
  	    			    // XML de la licencia con el texto cifrado como firma
  	    			    String newXML = getLicenseXML(licencia, cifrado64);
  	    			    contenido.append(newXML);  	    			  
  					}
  	    		}
 		    	contenido.append(ConfigurationParametersManager.getParameter(TAG_XML_END_ROOT_LICENSES));	 	    	  
 		    	if(contenido != null && contenido.length() >= 1) {	    		
	  	    		File dir = new File(directorio);
		    		if(dir != null && dir.exists())
		    		{   
		    			// Paths here are the directory and file name concatenated, whereas sign
		    			// reads complete paths from configuration.
		    			ficheroAuxiliar = (directorio + fileNameAuxiliar);
		    			File nuevoAux = new File(ficheroAuxiliar);
			    		if(!nuevoAux.exists())
			    			nuevoAux.createNewFile();
			    		if(nuevoAux != null && nuevoAux.isFile() && nuevoAux.exists()) {			    			
			    		    try {
			    		    	// Append mode again, so any content already in the auxiliary file
			    		    	// would precede the new text.
			    		    	FileWriter fw = new FileWriter(nuevoAux,true);
			    		    	BufferedWriter writer = new BufferedWriter(fw);
			    		    	FileOperations.write(writer,contenido.toString());
			    		    	FileOperations.flush(writer);
			    		    } catch (Exception e) {
			    		    	e.printStackTrace();
			    		    	log.error(e.getMessage());
			    		    } finally {
			    		    	// In finally, so the copy and delete run even when the write
			    		    	// failed and only logged its error.
			    		    	try {
			    		    		ficheroDestino = (directorio + fileNameLicense);
			    		    		log.info("-----> Copiar contenido fichero de " + ficheroAuxiliar + " a " + ficheroDestino);
				    		    	FileOperations.copy(ficheroAuxiliar, ficheroDestino);
					    		    log.info("-----> Eliminando fichero auxiliar " + ficheroAuxiliar);
							 	    FileOperations.delete(new File(ficheroAuxiliar));
							 	    log.info("-----> Fichero auxiliar eliminado");
			    		    	} catch (IOException ex) {
			    		    		log.error("No se puede copiar el fichero " + ficheroAuxiliar + " a fichero " + ficheroDestino + ":" + ex.getMessage());
			    		    	}
	    				    }
			    		}
		    		} else
		    			log.error("No existe el directorio de backup de las licencias: " + dir);		    		
			    }	  		  
		} catch (MissingConfigurationParameterException e) {
			log.error(e.getMessage());
			throw new InternalErrorException(e);
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new InternalErrorException(e);
		}
    }	

    /**
     * Devuelve los bytes como enteros sin signo separados por '-'
     */
    private String getString(byte[] bytes) {
		   // Masks each byte with 0xFF to print it as 0 to 255, joined by '-' with no trailing
		   // separator. For bytes {1, -1} the result is 1-255, and an empty array gives an empty
		   // string.
		   StringBuffer sb = new StringBuffer();
		   for (int i = 0; i < bytes.length; i++) {
		     byte b = bytes[i];
		     sb.append((int)( 0x00FF & b ));
		     if (i+1 < bytes.length) {
		       sb.append("-");
		     }
		   }
		   return sb.toString();
	}


    /**
     * Descifra la firma de la licencia con la clave publica del recurso public.rsa
     * y la compara con el XML de la licencia sin firma
     * @param licencia - licencia a comprobar
     * @return true si coinciden
     */
    public boolean verifyEncryption(Licencia licencia) {
    	// Returns false when public.rsa is not on the classpath or when any exception occurs, such
    	// as a null signature or failed decryption. Returns true only when the decrypted text,
    	// after removeBlanks, equals the rebuilt canonical text ignoring case.
    	boolean exito = false;
    	try {    		
    		ClassLoader classLoader = LicenseFactory.class.getClassLoader();
    		URL url = classLoader.getResource("public.rsa");
    		if(url != null) {
	    		//clave pública desde fichero
	      	    InputStream in = url.openStream();  
			   	Base64.Decoder decoder = Base64.getMimeDecoder();    			   		
			   	// The resource holds the MIME Base64 X.509 key as storePublicKey writes it; the
			   	// MIME decoder ignores line separators.
			   	byte[] bufferPub = decoder.decode(in.readAllBytes());
			   	Security.addProvider(new BouncyCastleProvider());
			   	byte[] code = decoder.decode(licencia.getFirma().trim());
		   		KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
		   		X509EncodedKeySpec clavePublicaSpec = new X509EncodedKeySpec(bufferPub);
		   		PublicKey clavePublica = keyFactory.generatePublic(clavePublicaSpec);
		   		// Chunk size follows the actual modulus: (2048 + 7) / 8 = 256 bytes for keys
		   		// created by encrypt, matching its 256-byte encrypted chunks.
		   		int bloqueCifrado = (((RSAPublicKey) clavePublica).getModulus().bitLength() + 7) / 8;
		   
		   		//Desencriptación
		   		Cipher c = Cipher.getInstance("RSA", "BC");
		   		c.init(Cipher.DECRYPT_MODE, clavePublica);  	    			    
		   		// Decryption never yields more bytes than it consumes, so code.length is enough
		   		// room; bytes past ixplain2 stay zero.
		   		byte[] plain2 = new byte[code.length];
		   		int ixplain2 = 0, ixcode2=0;  	    			    
		   		// Decrypts full chunks while more than one chunk's worth remains, then the final
		   		// call handles the last chunk. For 768 bytes the loop covers offsets 0 and 256,
		   		// and the final call covers offset 512.
		   		for (ixcode2 = 0; code.length - ixcode2 > bloqueCifrado; ixcode2 += bloqueCifrado){
		   			ixplain2 += c.doFinal(code, ixcode2, bloqueCifrado, plain2, ixplain2);
		   		}
		   		String s2;   	
		   		ixplain2 += c.doFinal(code, ixcode2, code.length - ixcode2, plain2, ixplain2);
		   		// new String uses the platform default charset, as does the getBytes call used
		   		// when encrypting.
		   		s2 = new String(plain2);
		   		s2 = OperationsString.removeBlanks(s2);
		   		// Only the decrypted side goes through removeBlanks; the rebuilt canonical text is
		   		// only trimmed before the comparison.
		   		String xmlSinFirma = readLicenseWithoutSignature(licencia).trim();
		   		if(s2.equalsIgnoreCase(xmlSinFirma))
		   			exito = true;
    		}
		   	return exito;
		} catch (Exception e) {							
		    e.printStackTrace();
		    log.error(e.getMessage()); 
		    return false;
		}  	    					 
    }

}
