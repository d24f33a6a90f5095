/*
 * Holds one parameter row: a plain value, and a name kept per language as JSON text that is parsed
 * again on each getParamName call.
 */
package svc.amfs.parameter.maintenance.model;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;

import java.util.Locale;

public class ParameterMaintenance {

	private static final String _DEFAULT_LANGUAGE_ID = "en_US";

	private final String _paramName;
	private final String _paramValue;

	/**
	 * @param paramName the name in each language, as a JSON object keyed by language id
	 */
	public ParameterMaintenance(String paramName, String paramValue) {
		_paramName = paramName;
		_paramValue = paramValue;
	}

	public String getParamName(Locale locale) throws Exception {
		JSONObject names = JSONFactoryUtil.createJSONObject(_paramName);
		// Looks up the locale's id, such as en_US for Locale.US or in_ID for an Indonesian locale,
		// and falls back to the en_US entry when that key is missing. Malformed JSON throws.
		return names.getString(locale.toString(), names.getString(_DEFAULT_LANGUAGE_ID));
	}

	public String getParamValue() {
		return _paramValue;
	}

}
