/*
 * Operations of a document store for Documento values: upload returning a URL, download as bytes,
 * delete, replace and existence check. Each reports failures as TechnicalDocumentoException.
 */
package es.seltedor.agora.business.sge.plugin.documentos;

import es.seltedor.agora.business.sge.plugin.documentos.exception.TechnicalDocumentoException;
import es.seltedor.agora.business.sge.plugin.documentos.vo.Documento;

public interface GestorDocumental {
	
	public String setDocumento(Documento doc) throws TechnicalDocumentoException;
	public byte[] getDocumento(Documento doc) throws TechnicalDocumentoException;
	public boolean eliminarDocumento(Documento doc) throws TechnicalDocumentoException;
	public boolean modificarDocumento(Documento doc) throws TechnicalDocumentoException;
	/**
	 * In GestorAlfrescoImpl this stores the document only when it is not already present.
	 */
	public boolean setListaExpedientesRelacion(Documento docGestor) throws TechnicalDocumentoException;
	public boolean existeDocumento(Documento doc) throws TechnicalDocumentoException;
	
}
