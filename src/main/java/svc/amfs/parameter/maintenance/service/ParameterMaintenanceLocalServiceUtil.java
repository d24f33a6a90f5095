/*
 * Fetches one parameter of a group by both group ids and its code, such as the ids from
 * ParameterMaintenanceGroupLocalServiceUtil.findByCode, and builds it from paramName then
 * paramValue.
 */
package svc.amfs.parameter.maintenance.service;

import api.common.amfscp.util.CommonUtil;

import java.sql.SQLException;
import java.util.List;

import svc.amfs.parameter.maintenance.model.ParameterMaintenance;

public class ParameterMaintenanceLocalServiceUtil {

	public static ParameterMaintenance findByCode(long parameterGroupId, long groupId, String code) throws SQLException {
		List<ParameterMaintenance> list = CommonUtil.execute(
			"select paramName, paramValue from AMFS_ParameterMaintenance where parameterGroupId = ? and groupId = ? and code = ?",
			resultSet -> new ParameterMaintenance(resultSet.getString(1), resultSet.getString(2)), parameterGroupId,
			groupId, code);
		// Gives null when nothing matches; when there are duplicates, the first row returned is
		// used.
		return list.isEmpty() ? null : list.get(0);
	}

}
