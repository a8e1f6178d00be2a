/*
 * Holds one shared logger that prints a throwable's stack trace to standard error.
 */
package DB;

public class Util {

	public static final Logger logger = new Logger();

	public static class Logger {
		public void printStackTrace(Throwable ex) {
			ex.printStackTrace();
		}
	}
}
