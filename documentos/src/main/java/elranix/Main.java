/*
 * Reads one fixed local file into memory, builds a DocumentoGestor from hard-coded record and
 * connection values plus the file's bytes, and passes it to GestorAlfrescoImpl.getDocumento. Any
 * non-empty byte array that call returns is written to a file on the C: drive. Errors are only
 * printed: TechnicalDocumentoException shows its code and description, and anything else prints a
 * stack trace.
 */
package elranix;

import es.seltedor.agora.business.sge.plugin.documentos.GestorAlfrescoImpl;
import es.seltedor.agora.business.sge.plugin.documentos.exception.TechnicalDocumentoException;
import es.seltedor.agora.business.sge.plugin.documentos.vo.DocumentoGestor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Main {

    private String urlGestor = "http://localhost:8081/alfresco/api";
    private String userGestor = "admin";
    private String passwordGestor = "<PASSWORD>";

    public static void main(String args[]) {
        try {
            String nameFile = "C:\\ficheros_subida_alfresco\\9900105_TF_3_11_notificaciones_fin_plazo.doc";
            File fOrigen = new File(nameFile);
            // If the source file is missing, nothing else runs and main ends without output.
            if (fOrigen != null && fOrigen.exists()) {
                FileInputStream fis = new FileInputStream(fOrigen);
                // The buffer is sized from the file length cast to int, so the whole file is meant
                // to go into this one array.
                byte[] contenido = new byte[(int) fOrigen.length()];

                fis.read(contenido);
                fis.close();
                String nombreFichero = fOrigen.getName();
                String extension = "";
                // The split uses a literal dot. For example, "informe.doc" gives ["informe",
                // "doc"] and continues, while "a.b.doc" gives three parts and the whole block is
                // skipped without any message.
                String[] datos = nombreFichero.split("[.]");
                if (datos != null && datos.length == 2) {
                    nombreFichero = datos[0];
                    extension = datos[1];
                    
                    System.out.println("Nombre fichero: " + fOrigen.getName());
                    System.out.println(" Extensión fichero: " + datos[1]);                    
                    
                    System.out.println("La longitud del fichero leído es: " + contenido.length);

                    // Apart from the file bytes, every field is a fixed value and none of them
                    // comes from the source file's name or extension.
                    DocumentoGestor doc = new DocumentoGestor();

                    doc.setCodDocumento(1);
                    doc.setCodMunicipio(0);
                    doc.setCodProcedimiento("NUEVO");
                    doc.setCodTramite(2);
                    doc.setCodUsuario(5);
                    doc.setDocRelacion(false);
                    doc.setEjercicio(2010);

                    doc.setExtension("pdf");
                    doc.setFichero(contenido);
                    doc.setNombreDocumento("PRUEBA");
                    doc.setNombreFicheroCompleto("prueba.docx");

                    doc.setCarpetaRaiz("FLEXIA");
                    doc.setNombreOrganizacion("ENTORNO DE PRUEBAS");
                    doc.setNombreProcedimiento("NUEVO");
                    doc.setNumeroDocumento("1");
                    doc.setNumeroExpediente("2010/NUEVO/000002");
                    doc.setOcurrenciaTramite(1);

                    doc.setPaswordGestor("<PASSWORD>");
                    doc.setUrlGestor("http://localhost:8081/alfresco/api");
                    doc.setUsuarioGestor("admin");

                    doc.setDocRelacion(false);

                    GestorAlfrescoImpl gestor = new GestorAlfrescoImpl();
                    // A null result prints nothing, and only a result of at least one byte is
                    // saved.
                    byte[] salida = gestor.getDocumento(doc);
                    if (salida != null)
                        System.out.println("salida: leng  " + salida.length);
                   
                    if(salida != null && salida.length >= 1) {
                        System.out.println(" ====> Guardando el fichero en destino");
                        // The output path is "C:/" plus nombreFicheroCompleto, so "prueba.docx"
                        // becomes C:/prueba.docx. The FileOutputStream overwrites any earlier
                        // content.
                        File destino = new File("C:/" + doc.getNombreFicheroCompleto());                        
                        if (!destino.exists())
                            destino.createNewFile();
                        
                        FileOutputStream fos = new FileOutputStream(destino);
                        fos.write(salida);
                        fos.flush();
                        fos.close();
                    }
                }
            }
        } catch (TechnicalDocumentoException e) {
            // These getters come from the exception thrown by the gestor call.
            System.out.println(" =========> COD_ERROR : " + e.getCodigo());
            System.out.println(" =========> DESC_ERROR : " + e.getDescripcionError());
        } catch (Exception e) {
            // I/O failures from reading or writing the files end up here.
            e.printStackTrace();
        }

    }
}
