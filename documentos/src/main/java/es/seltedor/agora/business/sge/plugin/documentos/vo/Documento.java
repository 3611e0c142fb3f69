package es.seltedor.agora.business.sge.plugin.documentos.vo;

/**
 * Documento que se guarda en un gestor documental. Cada implementación de GestorDocumental
 * trabaja con su propio tipo de documento.
 */
public interface Documento {

}
