-- Demo rows in the shape of an older database, for MySQL; the migrations convert them.
INSERT INTO T_CurrencyConversion (C_CurrencyId, C_ToCurrencyId, C_ToCurrencyRate) VALUES ('EUR', 'USD', '1.25')
/
INSERT INTO T_Project (C_Id, C_Name, C_Type, C_ProcessId, C_Currency, C_SpentCost, C_PlannedCost, C_BaseLinePlannedCost, C_CurrencySC, C_CurrencyPC, C_CurrencyBLPC)
VALUES ('000000000001', 'Office Upgrade', '000000000001', 'ALMProcess|000000000001|000000000001', 'EUR', '100', '400', '400', 'EUR', 'EUR', 'EUR')
/
INSERT INTO T_Project (C_Id, C_Name, C_Type, C_ProcessId, C_Currency) VALUES ('000000000002', 'Default Release', '900000000003', 'ALMProcess|000000000001|000000000001', 'EUR')
/
INSERT INTO T_ProjectRelease (C_ProjectId, C_ReleaseId) VALUES ('000000000001', '000000000002')
/
INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId, C_TaskNumber, C_StartDate, C_TargetDate, C_ComponentName, C_DurationModel, C_TargetDateDependency, C_TargetDateDependencyAdjustme, C_AdvancedIds)
VALUES ('000000000001', '000000000001', '1', '2026-01-09', '2026-01-12', 'Order hardware', '000000000002', '000000000000000000000000_START', '4', '000000000001000000000002,000000000003XXXXXXXXXXXX')
/
INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId, C_TaskNumber, C_StartDate, C_TargetDate, C_ComponentName) VALUES ('000000000001', '000000000002', '2', '2026-01-12', '2026-01-16', 'Install')
/
INSERT INTO T_LegaComputation (C_LegaComputationId, C_ComputationTypeId, C_LeftIdList) VALUES ('000000000001', '000000000001', 'COREDATA_Cost,COMPUTATION_2')
/
INSERT INTO T_FileAttachment (C_ProjectId, C_ComponentId, C_FileId, C_VersionId, C_FileName, C_FilePath) VALUES ('000000000001', '000000000001', '000000000007', '000000000001', 'quote.pdf', '/quote.pdf')
/
INSERT INTO T_FileVersion (C_ProjectId, C_ComponentId, C_FileId, C_VersionId, C_FileName, C_FilePath) VALUES ('000000000001', '000000000001', '000000000007', '000000000001', 'quote.pdf', '/quote.pdf')
/
INSERT INTO T_Sprint (C_SprintId, C_Name, C_StartDate, C_EndDate) VALUES ('000000000001', 'Sprint 1', '2026-01-05', '2026-01-16')
/
INSERT INTO T_ReleaseSprint (C_ReleaseId, C_SprintId) VALUES ('000000000002', '000000000001')
/
