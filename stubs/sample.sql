create table User_ (userId bigint not null primary key, screenName varchar(75));
insert into User_ values (101, 'jdoe');
insert into User_ values (102, 'rina');
insert into User_ values (103, 'guest');
insert into AMFSCP_LoyaltyAccount values (101, 'jdoe');
insert into AMFSCP_LoyaltyAccount values (102, 'rina');
insert into AMFSCP_LoyaltyPolicy values (101, 'P1001');
insert into AMFSCP_LoyaltyPolicy values (101, 'P1002');
insert into AMFSCP_LoyaltyPolicy values (102, 'P2001');
