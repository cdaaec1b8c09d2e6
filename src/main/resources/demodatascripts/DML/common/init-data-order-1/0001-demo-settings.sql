-- Demo settings: exchange rates, a profile, skill classes and a task template.
INSERT INTO T_CurrencyConversion (C_CurrencyId, C_ToCurrencyId, C_ToCurrencyRate) VALUES ('EUR', 'USD', '1.25')
/
INSERT INTO T_CurrencyConversion (C_CurrencyId, C_ToCurrencyId, C_ToCurrencyRate) VALUES ('USD', 'GBP', '0.5')
/
INSERT INTO T_Profile (C_UserId, C_CurrencyCode, C_CurrencyMode, C_CurrencyLR) VALUES ('000000000001', 'USD', 'NATIVE', 'USD')
/
INSERT INTO T_CustomCategory (C_FullId, C_CategoryId, C_Value, C_CurrencyV, C_ValueBC) VALUES ('SkillClass|000000000001', '000000000001', '80', 'USD', 80)
/
INSERT INTO T_CustomCategory (C_FullId, C_CategoryId, C_Value, C_CurrencyV, C_ValueBC) VALUES ('SkillClass|000000000002', '000000000002', '120', 'USD', 120)
/
INSERT INTO T_TaskTemplate (C_TemplateId, C_Name) VALUES ('000000000001', 'Standard task')
/
INSERT INTO T_ResourceCalendarBlackoutDate (C_CalendarId, C_BlackoutDate) VALUES ('000000000002', '2026-12-25')
/
