/*
 * Looks up a parameter group by code through CommonUtil.execute, mapping select columns 1 and 2 to
 * the group id and the site group id.
 */
package svc.amfs.parameter.maintenance.service;

import api.common.amfscp.util.CommonUtil;

import java.sql.SQLException;
import java.util.List;

import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;

public class ParameterMaintenanceGroupLocalServiceUtil {

	public static ParameterMaintenanceGroup findByCode(String code) throws SQLException {
		List<ParameterMaintenanceGroup> list = CommonUtil.execute(
			"select parameterGroupId, groupId from AMFS_ParameterMaintenanceGroup where code = ?",
			resultSet -> new ParameterMaintenanceGroup(resultSet.getLong(1), resultSet.getLong(2)), code);
		// Gives null when no row matches; when several match, the first row the database returns
		// is used.
		return list.isEmpty() ? null : list.get(0);
	}

}
