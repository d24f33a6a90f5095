create table AMFS_ParameterMaintenanceGroup (parameterGroupId bigint not null primary key, groupId bigint, code varchar(75));
create table AMFS_ParameterMaintenance (parameterId bigint not null primary key, parameterGroupId bigint, groupId bigint, code varchar(75), paramName varchar(4000), paramValue varchar(255));
create table AMFSCP_Claim (userId bigint, policyNo varchar(75), claimNo varchar(75), appFlag varchar(75), status2 varchar(75), statusGeneral varchar(75), subDate timestamp, approvalDate timestamp);
create table AMFSCP_LoyaltyAccount (userId bigint not null primary key, screenName varchar(75));
create table AMFSCP_LoyaltyPolicy (userId bigint, policyNumber varchar(75));
