/*
 * Holds a parameter group's own id, given as its primary key, together with its site group id;
 * both select the group's parameters.
 */
package svc.amfs.parameter.maintenance.model;

public class ParameterMaintenanceGroup {

	private final long _parameterGroupId;
	private final long _groupId;

	public ParameterMaintenanceGroup(long parameterGroupId, long groupId) {
		_parameterGroupId = parameterGroupId;
		_groupId = groupId;
	}

	public long getPrimaryKey() {
		return _parameterGroupId;
	}

	public long getGroupId() {
		return _groupId;
	}

}
