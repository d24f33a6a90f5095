/*
 * Serialises objects with one shared Gson that writes every Date with the pattern dd MMM yyyy: a
 * two-digit day, a short month name and a four-digit year.
 */
package api.common.amfscp.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

	private static final Gson _gson = new GsonBuilder().setDateFormat("dd MMM yyyy").create();

	public static String toJson(Object object) {
		return _gson.toJson(object);
	}

}
