package DB;

public class DBUtil {

	/**
	 * Closes a Connection or a statement; null is ignored.
	 */
	public static void closeObject(AutoCloseable object) {
		if (object != null) {
			try {
				object.close();
			} catch (Exception ex) {
				Util.logger.printStackTrace(ex);
			}
		}
	}
}
