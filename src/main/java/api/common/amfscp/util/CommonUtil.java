/*
 * Puts message keys on a portlet request for display after it, as success messages or as errors.
 * It also runs single SQL statements on the portal's database connection: execute binds the values
 * and hands each result row to a RowMapper.
 */
package api.common.amfscp.util;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletRequest;

public class CommonUtil {

	/**
	 * Called once for each row with the cursor already on it. It should only read columns, because
	 * execute advances the cursor itself and a call to next inside would skip rows.
	 */
	public interface RowMapper<T> {

		T map(ResultSet resultSet) throws SQLException;

	}

	/**
	 * Adds every key in array order; an empty array adds nothing.
	 */
	public static void successMessage(PortletRequest portletRequest, String[] keys) {
		for (String key : keys) {
			SessionMessages.add(portletRequest, key);
		}
	}

	public static void errorMessage(PortletRequest portletRequest, String[] keys) {
		for (String key : keys) {
			SessionErrors.add(portletRequest, key);
		}
	}

	/**
	 * Runs one statement of the portal database with its values as parameters: the mapped rows of a query, or
	 * an empty list after an update when rowMapper is null.
	 */
	public static <T> List<T> execute(String sql, RowMapper<T> rowMapper, Object... params) throws SQLException {
		List<T> list = new ArrayList<>();
		// The connection and the statement close on every path, and any SQLException passes on to
		// the caller.
		try (Connection connection = DataAccess.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(sql)) {

			// JDBC parameters count from 1, so params[0] fills the first question mark; the values
			// must match the placeholders in number and order.
			for (int i = 0; i < params.length; i++) {
				preparedStatement.setObject(i + 1, params[i]);
			}
			// A null mapper marks a write: the update count is dropped and the returned list is
			// empty.
			if (rowMapper == null) {
				preparedStatement.executeUpdate();
				return list;
			}
			try (ResultSet resultSet = preparedStatement.executeQuery()) {
				while (resultSet.next()) {
					list.add(rowMapper.map(resultSet));
				}
			}
		}
		return list;
	}

}
