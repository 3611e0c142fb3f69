/*
 * Command-line entry point that runs Observer once, printing the stack trace of any exception.
 */
package es.seltedor.agora.launcher;

import es.seltedor.agora.observers.Observer;

public class FirmaLauncher {

	public static void main(String[] args) {
		try {
			Observer observer =   new Observer();
			observer.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
