/*
 * Verifies each maximum-users licence through LicenseFactory and logs whether its encryption is
 * correct. It builds the licence and schema paths from one configured directory plus fixed file
 * names, loads both into the factory from getInstance(), then fetches the LICENCIA_MAXIMO_USUARIOS
 * licences and checks each one. A failure while loading propagates to the caller. An
 * InternalErrorException while listing or verifying is only logged, and the end time is still
 * logged.
 */
package es.seltedor.agora.observers;

import es.seltedor.agora.technical.data.Licencia;
import es.seltedor.agora.technical.xmldata.LicenseFactory;
import es.seltedor.agora.util.Constantes;
import es.seltedor.configuration.ConfigurationParametersManager;
import es.seltedor.util.exceptions.InternalErrorException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Proceso para la validación de las licencias. Esta validación
 * comprueba la firma de cada licencia y registra el resultado
 * en el log.
 */
public class VerificationObserver implements IObserver {
	
	
	  private Logger logger = Logger.getLogger(VerificationObserver.class);
	
	/**
	 * Permite ejecutar el proceso para la verificaci&oacute;n de un licencia
	 * @throws Exception En caso de error
	 */
	public void execute() throws Exception {

		
		SimpleDateFormat sd =  new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
		logger.debug("Process begins at " + sd.format(Calendar.getInstance().getTime()));
		
		LicenseFactory factoria = LicenseFactory.getInstance();
								
		// The configured directory is concatenated directly, so its value must end with a path
		// separator for the fixed file names to resolve.
		String pathLicenses= ConfigurationParametersManager.getParameter(Constantes.RUTA_DIR_LICENSE)+"licenses.xml";		
		String pathXsd = ConfigurationParametersManager.getParameter(Constantes.RUTA_DIR_LICENSE)+"sigpLicense.xsd";		
		
		System.out.println("VerificationObserver.execute pathLicenses: " + pathLicenses);
		System.out.println("VerificationObserver.execute pathXsd: " + pathXsd);
		
		factoria.loadLicenses(pathLicenses,pathXsd);

					
		try {	
				ArrayList<Licencia> licencias=factoria.getLicenses(Constantes.LICENCIA_MAXIMO_USUARIOS);
				
				// A null or empty list skips the loop; i is the list position, logged as the
				// module number.
				if (licencias!=null && licencias.size()>0)
				for (int i=0; i<licencias.size(); i++){
					Licencia app= licencias.get(i);
						
					logger.debug("Descripción: " + app.getDescripcion() );
					logger.debug("Firma: " + app.getFirma());
		
					if (factoria.verifyEncryption(app)) {
						logger.debug("Encriptación correcta de modulo " + i);
						
					} else {
						logger.debug("Encriptación no correcta del módulo " + i);
					}
				}
	
			} catch (InternalErrorException e) {
				logger.debug("Exception: " + e.getMessage());
			} 
						
			logger.debug("Process ends at " + sd.format(Calendar.getInstance().getTime()));
			
						

	}
}
