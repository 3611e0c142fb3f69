package es.seltedor.agora.observers;

import es.seltedor.agora.technical.xmldata.LicenseFactory;
import es.seltedor.configuration.ConfigurationParametersManager;
import es.seltedor.util.exceptions.InternalErrorException;
import es.seltedor.util.exceptions.ParseLicenseXMLException;

/**
 * Permite firmar las licencias.xml (el fichero con extensión
 * .lic)
 */
public class Observer implements IObserver {


	/**
	 * La ruta donde se encuentra la licencia y el fichero
	 * xsd que especifica el formato que debe tener 
	 */
	private final String DIR = "path_dir_license_sigp";
	
	/** Nombre del fichero con extensión .lic */
	private final String FILENAME_LICENSE = "filename_license";
	
	/** Nombre del fichero con extensión .xsd */
	private final String FILENAME_XSD = "filename_xsd";
	
	
	/**
	 * Iniciar el proceso de firma
	 * @throws Exception en caso de error
	 */
	public void execute() throws Exception {

		LicenseFactory factoria = LicenseFactory.getInstance();
		
		try {
		    // The directory value is concatenated directly with the file names, so it must end
		    // with a path separator.
		    String dir = ConfigurationParametersManager.getParameter (DIR);
		    String licenseFile = ConfigurationParametersManager.getParameter(FILENAME_LICENSE);
		    String xsdFile = ConfigurationParametersManager.getParameter(FILENAME_XSD);		    
		    
			// Licenses must be loaded before encrypt, which works on the loaded state of the
			// shared factory.
			factoria.loadLicenses(dir+licenseFile,dir+xsdFile);
			
			factoria.encrypt();

		} catch (InternalErrorException e) {
			System.out.println("Exception: " + e.getMessage());

		} catch (ParseLicenseXMLException e) {
			System.out.println("ParseLicenseXMLException: " + e.getMessage());
		} 
	}

	
}
