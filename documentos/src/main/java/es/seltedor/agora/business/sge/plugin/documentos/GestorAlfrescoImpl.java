/*
 * Stores, reads, checks, replaces and deletes documents in an Alfresco repository through its
 * web-service API. Callers pass a DocumentoGestor that carries the server address, the
 * credentials, the folder list, the file name and the bytes. Each method that talks to the server
 * opens a session with those credentials and ends it in a finally block. It then locates the file
 * with an XPath built from /app:company_home, adding one name step per folder and a last step for
 * the file name. setDocumento creates any missing folder level through getPadre before it uploads,
 * and failures are rethrown as TechnicalDocumentoException with a numeric code.
 */
package es.seltedor.agora.business.sge.plugin.documentos;

import es.seltedor.agora.business.sge.plugin.documentos.exception.TechnicalDocumentoException;
import es.seltedor.agora.business.sge.plugin.documentos.vo.Documento;
import es.seltedor.agora.business.sge.plugin.documentos.vo.DocumentoGestor;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.alfresco.webservice.content.Content;
import org.alfresco.webservice.content.ContentFault;
import org.alfresco.webservice.content.ContentServiceSoapBindingStub;
import org.alfresco.webservice.repository.RepositoryFault;
import org.alfresco.webservice.repository.UpdateResult;
import org.alfresco.webservice.types.CML;
import org.alfresco.webservice.types.CMLAddAspect;
import org.alfresco.webservice.types.CMLCreate;
import org.alfresco.webservice.types.CMLDelete;
import org.alfresco.webservice.types.ContentFormat;
import org.alfresco.webservice.types.NamedValue;
import org.alfresco.webservice.types.ParentReference;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.types.Store;
import org.alfresco.webservice.util.AuthenticationUtils;
import org.alfresco.webservice.util.Constants;
import org.alfresco.webservice.util.ContentUtils;
import org.alfresco.webservice.util.Utils;
import org.alfresco.webservice.util.WebServiceFactory;
import org.apache.log4j.Logger;

/**
 * Holds no per-call state besides the logger and constants; the endpoint and timeout live in
 * WebServiceFactory's static configuration.
 */
public class GestorAlfrescoImpl implements GestorDocumental {
	
	private Logger log = Logger.getLogger(GestorAlfrescoImpl.class);
	
	/**
	 * The encoding name and MIME type below are passed as they are to ContentFormat when the
	 * document supplies none.
	 */
	private final String TIPO_CODIFICACION_ESTANDAR = "UTF_8";
	private final String TIPO_MIME_ESTANDAR = "application/octet-stream";
	private final String EXTENSION_DOC_WORD = "doc";
	
    /**
     * Returns the reference for the folder espacio at path, creating that folder inside abuelo
     * when the lookup fails. Any exception from the lookup counts as absence and leads to a
     * create. Failures of the create itself (RepositoryFault, RemoteException) propagate to the
     * caller.
     */
    private ParentReference getPadre(Store storeRef, String path, String espacio, ParentReference abuelo) 
    												throws RepositoryFault, RemoteException{
    	ParentReference parent = null;
    	
        try {
        	log.debug("Entramos a getPadre");
            // Comprobamos si el espacio ya existe en la ruta indicada
            WebServiceFactory.getRepositoryService().get(new Predicate(new Reference[] {new Reference(storeRef, null, path)}, storeRef, null));
            log.debug("El nodo " + espacio + " ya existe.");
            // Existing folder: it is referenced by path only, with no uuid, and its child name is
            // espacio as a QName in the content model namespace.
            parent = new ParentReference(storeRef, null, path, Constants.ASSOC_CONTAINS, 
                                         Constants.createQNameString("http://www.alfresco.org/model/content/1.0", espacio));        	
        } catch (Exception e){
        	log.debug("El nodo " + espacio + " no existe. Se procede a su creación.");
            // The only property given to the new cm:folder is its cm:name. The CMLCreate id "1" is
            // local to this one-statement CML.
            NamedValue[] properties = new NamedValue[] { Utils.createNamedValue(Constants.PROP_NAME, espacio)};
            
            // Se crea la carpeta dentro del espacio padre
            CMLCreate create = new CMLCreate("1", abuelo, null, null, null, Constants.TYPE_FOLDER, properties);
            CML cml = new CML();
            cml.setCreate(new CMLCreate[] {create});
            UpdateResult[] results = WebServiceFactory.getRepositoryService().update(cml);
            // The single create yields one result. Its destination supplies the new folder's uuid,
            // which goes into the reference alongside the path.
            Reference carpetaCreada = results[0].getDestination();
            parent = new ParentReference(storeRef, carpetaCreada.getUuid(), path, Constants.ASSOC_CONTAINS,
                    Constants.createQNameString("http://www.alfresco.org/model/content/1.0", espacio));
        	log.debug("El nodo " + espacio + " ya ha sido creado.");
        }
        return parent;
   }
    
    /**
     * Quotes a value as an XPath string literal so that names with quotes keep the query well
     * formed. Double quotes are used when the value has none, otherwise single quotes. When both
     * kinds occur the value is split at each double quote and rebuilt with concat, e.g. a"b'c
     * becomes concat("a", '"', "b'c"). A null value becomes the text null.
     */
    private String literalXPath(String valor) {
    	String texto = String.valueOf(valor);
    	if (texto.indexOf('"') == -1) {
    		return "\"" + texto + "\"";
    	}
    	if (texto.indexOf('\'') == -1) {
    		return "'" + texto + "'";
    	}
    	StringBuilder sb = new StringBuilder("concat(");
    	// The -1 limit keeps empty pieces, so a trailing quote still gets its separator: x'"
    	// splits into x' and "", giving concat("x'", '"', "").
    	String[] partes = texto.split("\"", -1);
    	for (int i = 0; i < partes.length; i++) {
    		if (i > 0) {
    			sb.append(", '\"', ");
    		}
    		sb.append("\"").append(partes[i]).append("\"");
    	}
    	sb.append(")");
    	return sb.toString();
    }
    
	/**
	 * Uploads only when existeDocumento reports the file absent. It returns true whenever no
	 * exception escapes, whether or not an upload happened.
	 */
	public boolean setListaExpedientesRelacion(Documento doc) throws TechnicalDocumentoException {
		boolean exito = false;
		try {			
			if (existeDocumento(doc)==false) {
				setDocumento(doc);
			}
		} catch (TechnicalDocumentoException e) {
			throw e;
		}		
		
		exito = true;		
		return exito;		
	}
	

	/**
	 * Uploads the bytes under the folder list, creating missing folders, and returns the content
	 * URL the repository reports. The folder list must hold at least one name because get(0) is
	 * read before the loop; an empty list throws there and is reported as code 1.
	 */
	public String setDocumento(Documento doc) throws TechnicalDocumentoException {
		String url = null;
		// The cast sits outside the try, so a Documento that is not a DocumentoGestor fails with
		// ClassCastException rather than a coded exception.
		DocumentoGestor docGestor = (DocumentoGestor)doc;
		byte[] contenido = docGestor.getFichero();
		log.debug(" ==================> setDocumentoPrueba");
		String nombreFicheroCompleto = docGestor.getNombreFicheroCompleto();
		log.debug(" ===========> setDocumentoPrueba nombrefichero: " + nombreFicheroCompleto);
				
		try {
			// Endpoint and the 2000 ms timeout are static WebServiceFactory settings, so they stay
			// in place for later calls made through the factory.
			WebServiceFactory.setEndpointAddress(docGestor.getUrlGestor());			
			WebServiceFactory.setTimeoutMilliseconds(2000);
			AuthenticationUtils.startSession(docGestor.getUsuarioGestor(), docGestor.getPaswordGestor());

		    // Define the store where the root folder is located
			Store storeRef = new Store("workspace", "SpacesStore");
			log.debug("Se obtiene la raíz del repositorio.");        
		    // Parent used to create the first level: company home, with the first folder name as
		    // its child name.
		    ParentReference companyHomeParent = new ParentReference(storeRef, null, "/app:company_home", 
		        									Constants.ASSOC_CONTAINS, docGestor.getListaCarpetas().get(0));
		    ParentReference parentReference = companyHomeParent;

		    ArrayList<String> carpetas = docGestor.getListaCarpetas();
		    ParentReference nodo = null;
			StringBuffer rutasCarpetas = new StringBuffer();
			rutasCarpetas.append("/app:company_home");
			
		    for (int i=0; i<carpetas.size(); i++) {
		    	String carpeta = carpetas.get(i);
				rutasCarpetas.append("/*[@cm:name=" + literalXPath(carpeta) + "]");
		        nodo = getPadre(storeRef, rutasCarpetas.toString(), carpeta, parentReference);
				parentReference = nodo;
		    } 
			
			// The deepest folder reference becomes the new file's parent, with the file name as
			// its association child name.
			nodo.setChildName("cm:" + nombreFicheroCompleto);
	        
	        // Define the new content object, to be uploaded into the last folder of the path
	        NamedValue[] contentProps = new NamedValue[1];
	        contentProps[0] = Utils.createNamedValue(Constants.PROP_NAME, nombreFicheroCompleto);
	        CMLCreate create = new CMLCreate("1", nodo, null, null, null, Constants.TYPE_CONTENT, contentProps);
	        
	        // Add the titled aspect to the document object
	        NamedValue[] titledProps = new NamedValue[2];
	        titledProps[0] = Utils.createNamedValue(Constants.PROP_TITLE, nombreFicheroCompleto);
	        titledProps[1] = Utils.createNamedValue(Constants.PROP_DESCRIPTION, nombreFicheroCompleto);
	        // The aspect's where-id "1" matches the create's id, so title and description (both
	        // the file name) land on the node created in the same CML call.
	        CMLAddAspect addAspect = new CMLAddAspect(Constants.ASPECT_TITLED, titledProps, null, "1");
	        
	        // create a CML block and execute the create
	        CML cml = new CML();
	        cml.setCreate(new CMLCreate[] {create});
	        cml.setAddAspect(new CMLAddAspect[] {addAspect});
	        
	        // The created document's reference is taken from the first result.
	        UpdateResult[] updateResult = WebServiceFactory.getRepositoryService().update(cml);
	        Reference content = updateResult[0].getDestination();
	        
	        // get the content service
	        ContentServiceSoapBindingStub contentService = WebServiceFactory.getContentService();
	        
	        // write the content to the Content object
	        String tipoMime = null;
	        String tipoCodificacion = null;
	        
	        if (docGestor.getTipoMimeContenido()==null) {
	        	tipoMime = TIPO_MIME_ESTANDAR;
	        } else {
	        	tipoMime = docGestor.getTipoMimeContenido();
	        }
	        
	        if (docGestor.getCodificacionContenido()==null) {
	        	tipoCodificacion = TIPO_CODIFICACION_ESTANDAR;
	        } else {
	        	tipoCodificacion = docGestor.getCodificacionContenido();
	        }
	        // si no se indican, el contenido se graba en formato MIME 'application/octet-stream' 
	        // y se codifica en UTF_8
	        ContentFormat contentFormat = new ContentFormat(tipoMime, tipoCodificacion);

			// Writes the bytes into cm:content of the new node; a null reply is turned into code
			// 1.
			Content contentRef = contentService.write(content, Constants.PROP_CONTENT, contenido, contentFormat);			
			
			if (contentRef == null) {
				throw new TechnicalDocumentoException(
						1, 
						"Error al grabar el documento " + docGestor.getNombreDocumento() + 
						"en el gestor documental ALFRESCO");
			}
			
			url = contentRef.getUrl();			
		} catch (RepositoryFault e){
			e.printStackTrace();
			// Any RepositoryFault, including one raised while getPadre creates a folder, is
			// reported as code 2 with a duplicate-document message.
			throw new TechnicalDocumentoException(
					2, 
					"No se puede grabar el documento " + docGestor.getNombreDocumento() + 
					" porque se encuentra duplicado");
		}		
		catch (Exception e) {
			e.printStackTrace();
			// Other failures become code 1 and carry the cause's message.
			throw new TechnicalDocumentoException(
					1, 
					"Error al guardar el documento " + docGestor.getNombreDocumento() + 
					" en el gestor documental ALFRESCO: " + e.getMessage());
		} catch (Throwable ee) {
			ee.printStackTrace();
			throw new TechnicalDocumentoException(
					1, 
					"Error al guardar el documento " + docGestor.getNombreDocumento() + 
					" en el gestor documental ALFRESCO: " + ee.getMessage());
		} finally {
			log.debug("Fin setDocumento");
			// The session is closed on every path, including thrown errors.
			AuthenticationUtils.endSession();
		}
		return url;		
	}
	

	/**
	 * Deletes the file stored under getNombreFicheroCompleto, then uploads the same bytes and
	 * folders under getNuevoNombreFicheroCompleto. Nothing is uploaded when the delete returns
	 * false or throws. The method returns true only when the upload yields a non-empty URL.
	 */
	public boolean modificarDocumento(Documento doc) throws TechnicalDocumentoException {
		boolean exito = false;
		DocumentoGestor docGestor = (DocumentoGestor)doc;
		boolean eliminado = eliminarDocumento(docGestor);
		if (eliminado) {
			// The rename must come after the delete, because eliminarDocumento finds the old file
			// by the current name.
			docGestor.setNombreFicheroCompleto(docGestor.getNuevoNombreFicheroCompleto());
			String url = setDocumento(docGestor);
			System.out.println("url: " + url);
			if (url!=null && url.length()>0) {
				exito = true;
			}
		}
		return exito;
	}
	

	/**
	 * Deletes the node at the folder path plus file name and returns true when update returns
	 * exactly one result. A RepositoryFault becomes code 3 (not found) and other errors become
	 * code 5.
	 */
	public boolean eliminarDocumento(Documento doc) throws TechnicalDocumentoException {
		boolean exito = false;
		DocumentoGestor docGestor = (DocumentoGestor)doc;
		
        Store store = new Store("workspace", "SpacesStore");
        Predicate pred = null;
        CMLDelete delete = null;
		CML cml = null;
		UpdateResult[] resultado = null;
		try {			
			WebServiceFactory.setEndpointAddress(docGestor.getUrlGestor());
			AuthenticationUtils.startSession(docGestor.getUsuarioGestor(), docGestor.getPaswordGestor());
			
			// indicamos el directorio y la ruta del fichero al que se hace referencia
			Store storeRef = new Store("workspace", "SpacesStore");
			log.debug("Se obtiene la raíz del repositorio.");
			ArrayList<String> carpetas = docGestor.getListaCarpetas();
			
			StringBuffer rutasCarpetas = new StringBuffer();
			rutasCarpetas.append("/app:company_home");
			
		    for (int i=0; i<carpetas.size(); i++) {
		    	String carpeta = carpetas.get(i);
				rutasCarpetas.append("/*[@cm:name=" + literalXPath(carpeta) + "]");
		    }
		    
			String rutaFicheroOriginal = rutasCarpetas.toString() + "/*[@cm:name=" + literalXPath(docGestor.getNombreFicheroCompleto()) + "]";		    
			
			// obtenemos la referencia
			Reference reference = new Reference();
	        reference.setPath(rutaFicheroOriginal);
	        reference.setStore(storeRef);
			Reference[] lReference = new Reference[1];
			lReference[0] = reference;
			
			pred = new Predicate(lReference, store, null);
	        delete = new CMLDelete(pred);
	        cml = new CML();
	        cml.setDelete(new CMLDelete[] {delete});
	        resultado = WebServiceFactory.getRepositoryService().update(cml);		
	        
			if (resultado!=null && resultado.length==1) {
				exito = true;
			}
		} catch (RepositoryFault e) {
			throw new TechnicalDocumentoException(
					3, 
					"No existe el documento  " + docGestor.getNombreDocumento() + " en el gestor documental ALFRESCO");
		} catch (Exception e) {
			e.printStackTrace();
			throw new TechnicalDocumentoException(
					5, 
					"Error al eliminar el documento  " + docGestor.getNombreDocumento() + 
					" del gestor documental ALFRESCO: " + e.getMessage());
		} catch (Throwable ee) {
			ee.printStackTrace();
			throw new TechnicalDocumentoException(
					5, 
					"Error al eliminar el documento  " + docGestor.getNombreDocumento() + 
					" del gestor documental ALFRESCO: " + ee.getMessage());
		} finally {
			log.debug("Fin eliminarDocumento");
			AuthenticationUtils.endSession();
		}
		
		// Reached only when no exception was thrown. A null result array counts as not found (code
		// 3), while a non-null array of another length returns false.
		if (exito==false && resultado==null) {
			throw new TechnicalDocumentoException(
					3, 
					"No existe el documento  " + docGestor.getNombreDocumento() + " en el gestor documental ALFRESCO");			
		}
		
		return exito;
	}
	

	/**
	 * Reports whether the path resolves to a node with content. A ContentFault from the read
	 * yields false instead of an exception, and other errors become code 4.
	 */
	public boolean existeDocumento(Documento doc) throws TechnicalDocumentoException {
		boolean exito = false;
		
		DocumentoGestor docGestor = (DocumentoGestor)doc;
        Store store = new Store("workspace", "SpacesStore");
		
		try{	
			WebServiceFactory.setEndpointAddress(docGestor.getUrlGestor());
			AuthenticationUtils.startSession(docGestor.getUsuarioGestor(), docGestor.getPaswordGestor());
	
	        // get the content service
	        ContentServiceSoapBindingStub contentService = WebServiceFactory.getContentService();
			
			Reference ref = new Reference();
			
			ArrayList<String> carpetas = docGestor.getListaCarpetas();
			StringBuffer rutasCarpetas = new StringBuffer();
			rutasCarpetas.append("/app:company_home");
			
		    for (int i=0; i<carpetas.size(); i++) {
		    	String carpeta = carpetas.get(i);
				rutasCarpetas.append("/*[@cm:name=" + literalXPath(carpeta) + "]");
		    }
			
			String rutaFicheroOriginal = rutasCarpetas.toString() + "/*[@cm:name=" + literalXPath(docGestor.getNombreFicheroCompleto()) + "]";
			ref.setPath(rutaFicheroOriginal);
			ref.setStore(store);		
	
			Content[] readResult = contentService.read(new Predicate(new Reference[] { ref }, store, null), Constants.PROP_CONTENT);
			// Only one reference is queried, so the first entry is the file's content.
			Content content = readResult[0];			
	
			if (content != null) {
				exito = true;	
			}
		} catch (ContentFault e){
			exito = false;
			e.printStackTrace();
		} catch (Exception e) {
			exito = false;
			e.printStackTrace();
			throw new TechnicalDocumentoException(
					4, 
					"Error al verificar la existencia del documento  " + docGestor.getNombreDocumento() + 
					" del gestor documental ALFRESCO: " + e.getMessage());
		} catch (Throwable ee) {
			exito = false;
			ee.printStackTrace();
			throw new TechnicalDocumentoException(
					4, 
					"Error al verificar la existencia del documento  " + docGestor.getNombreDocumento() + 
					" del gestor documental ALFRESCO: " + ee.getMessage());
		} finally {
			
			log.debug(" *********************> Fin existeDocumento");			
			AuthenticationUtils.endSession();	
		}
		return exito;
	}
	

	/**
	 * Returns the file's bytes, read either directly or through a temporary file. A ContentFault
	 * becomes code 3 (not found) and other failures become code 4.
	 */
	public byte[] getDocumento(Documento doc) throws TechnicalDocumentoException {
		byte[] contenido = null;
		DocumentoGestor docGestor = (DocumentoGestor)doc;
        Store store = new Store("workspace", "SpacesStore");
        
		try {			
			WebServiceFactory.setEndpointAddress(docGestor.getUrlGestor());
			AuthenticationUtils.startSession(docGestor.getUsuarioGestor(), docGestor.getPaswordGestor());
			
	        // get the content service
	        ContentServiceSoapBindingStub contentService = WebServiceFactory.getContentService();
			
			Reference ref = new Reference();
			
			ArrayList<String> carpetas = docGestor.getListaCarpetas();
			StringBuffer rutasCarpetas = new StringBuffer();
			rutasCarpetas.append("/app:company_home");
			
		    for (int i=0; i<carpetas.size(); i++) {
		    	String carpeta = carpetas.get(i);
				rutasCarpetas.append("/*[@cm:name=" + literalXPath(carpeta) + "]");
		    }
		    
			String rutaFicheroOriginal = rutasCarpetas.toString() + "/*[@cm:name=" + literalXPath(docGestor.getNombreFicheroCompleto()) + "]";
			ref.setPath(rutaFicheroOriginal);
			ref.setStore(store);		
	
			Content[] readResult = contentService.read(new Predicate(new Reference[] { ref }, store, null), Constants.PROP_CONTENT);
			Content content = readResult[0];			
	
		    //Si el contenido es de tipo EXT, o su lectura directa no devuelve la longitud esperada, 
		    //se copia a un fichero temporal y se lee de ese fichero como un array de bytes.
			if (content.getUrl().indexOf("EXT") != -1) {//Comprobamos si el documento es de tipo EXT
			    			    
			    Calendar c = Calendar.getInstance();
			    SimpleDateFormat sf = new SimpleDateFormat("ddMMyyyyHHmmss");
			    
			    String fecha = sf.format(c.getTime());
			    // The timestamp only shapes the prefix, since createTempFile adds its own unique
			    // part. The file is deleted in the finally block even when copying fails.
			    File temporal = File.createTempFile("temporal" + fecha, ".tmp");
			    try {
				    ContentUtils.copyContentToFile(content, temporal);			    			  
				    
				    FileInputStream fis = new FileInputStream(temporal);
				    try {
					    // The buffer is sized from the temporary file's length after the copy.
					    contenido = new byte[(int) temporal.length()];
					    fis.read(contenido);			    
				    } finally {
					    fis.close();
				    }
			    } finally {
				    temporal.delete();
			    }
			} else {
				
				// Direct read, used when the URL does not contain EXT.
				contenido = ContentUtils.convertToByteArray(ContentUtils.getContentAsInputStream(content));																																		    										
				
			    // A null array skips the fallback and is returned as is.
			    if(contenido!=null && contenido.length!=content.getLength()){
			    	
			    	
				    Calendar c = Calendar.getInstance();
				    SimpleDateFormat sf = new SimpleDateFormat("ddMMyyyyHHmmss");
				    
				    String fecha = sf.format(c.getTime());
				    File temporal = File.createTempFile("temporal" + fecha, ".tmp");
				    try {
					    ContentUtils.copyContentToFile(content, temporal);			    			  
					    
					    FileInputStream fis = new FileInputStream(temporal);
					    try {
						    contenido = new byte[(int) temporal.length()];
						    fis.read(contenido);			    
					    } finally {
						    fis.close();
					    }
				    } finally {
					    temporal.delete();
				    }
			    }
			}
		} catch (ContentFault e) {
			e.printStackTrace();
			throw new TechnicalDocumentoException(
					3, 
					"No existe el documento " + docGestor.getNombreDocumento() + " en el gestor documental ALFRESCO");
		} catch (Exception e) {
			e.printStackTrace();
			throw new TechnicalDocumentoException(
					4, 
					"Error al recuperar el documento  " + docGestor.getNombreDocumento() + 
					" del gestor documental ALFRESCO: " + e.getMessage());
		} catch (Throwable ee) {
			ee.printStackTrace();
			throw new TechnicalDocumentoException(
					4, 
					"Error al recuperar el documento  " + docGestor.getNombreDocumento() + 
					" del gestor documental ALFRESCO: " + ee.getMessage());
		} finally {						
			log.debug(" *********************> Fin getDocumento");
			AuthenticationUtils.endSession();
		}
		return contenido;						
	}


	
}
