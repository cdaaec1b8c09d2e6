-- Foreign keys, on every vendor; run after create_pk_constraints.sql.
ALTER TABLE T_FileVersion ADD CONSTRAINT FK_FileVersion_FileAttachment FOREIGN KEY (C_ProjectId, C_FileId) REFERENCES T_FileAttachment (C_ProjectId, C_FileId)
/
ALTER TABLE T_ResourceCalendarBlackoutDate ADD CONSTRAINT FK_BlackoutDate_Calendar FOREIGN KEY (C_CalendarId) REFERENCES T_ResourceCalendar (C_CalendarId)
/
