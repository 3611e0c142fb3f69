/*
 * Runs VerificationObserver once from the command line.
 */
package es.seltedor.agora.launcher;

import es.seltedor.agora.observers.VerificationObserver;

public class VerificacionLauncher {

	public  static void main (String []args) {
		try {
			VerificationObserver observer =   new VerificationObserver();
			observer.execute();
		} catch (Exception ex) {
			// Only the message is printed; the stack trace is dropped.
			System.out.println(ex.getMessage());
		}
	}
}
