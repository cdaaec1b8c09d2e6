-- The rows a new database starts with.
INSERT INTO T_TableId (C_TableName, C_NextId) VALUES ('ProjectComponent', 100)
/
INSERT INTO T_TableId (C_TableName, C_NextId) VALUES ('InterDependency', 100)
/
INSERT INTO T_TableId (C_TableName, C_NextId) VALUES ('FileAttachment', 100)
/
INSERT INTO T_TableId (C_TableName, C_NextId) VALUES ('UserCapacity', 100)
/
INSERT INTO T_ResourceCalendar (C_CalendarId, C_WeekendDays, C_Name, C_AvailableHours) VALUES ('000000000001', '', '7-Day Week', '8')
/
INSERT INTO T_ResourceCalendar (C_CalendarId, C_WeekendDays, C_Name, C_AvailableHours) VALUES ('000000000002', '1,7', '5-Day Week', '8')
/
INSERT INTO T_LegaResource (C_LegaResourceId, C_Value) VALUES ('G_DEFAULT_LOCALE', 'en_US')
/
INSERT INTO T_LegaResource (C_LegaResourceId, C_Value) VALUES ('G_DEFAULT_CURRENCY_CODE', 'USD')
/
INSERT INTO T_LegaResource (C_LegaResourceId, C_Value) VALUES ('G_SYSTEM_DEFAULT_CALENDAR', '000000000002')
/
INSERT INTO T_LegaCoreData (C_LegaQuestionId, C_SummaryLabel) VALUES ('ManagerId', 'Manager')
/
INSERT INTO T_LegaCoreData (C_LegaQuestionId, C_SummaryLabel) VALUES ('OwnerId', 'Owner')
/
INSERT INTO T_LegaCoreData (C_LegaQuestionId, C_SummaryLabel) VALUES ('SponsorId', 'Sponsor')
/
INSERT INTO T_LegaCoreData (C_LegaQuestionId, C_SummaryLabel) VALUES ('Cost', 'Cost')
/
INSERT INTO T_LegaCoreData (C_LegaQuestionId, C_SummaryLabel) VALUES ('Benefit', 'R&amp;D Benefit')
/
INSERT INTO T_LegaIcon (C_IconId, C_ImageFile, C_Name) VALUES ('000000000001', 'task.gif', 'Task')
/
INSERT INTO T_LegaIcon (C_IconId, C_ImageFile, C_Name) VALUES ('000000000002', 'milestone.gif', 'Milestone')
/
INSERT INTO T_LegaIcon (C_IconId, C_ImageFile, C_Name) VALUES ('000000000003', 'defect.gif', 'Defect')
/
