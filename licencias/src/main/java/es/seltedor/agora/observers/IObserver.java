package es.seltedor.agora.observers;

/**
 * Interface donde se especifica el comportamiento 
 * de un observador
 */
public interface IObserver  {
	 /**
	  * Runs the whole process; implementations may propagate any exception to the launcher.
	  */
	 public void execute() throws Exception;
}
