-- Demo projects with their tasks and costs.
INSERT INTO T_Project (C_Id, C_Name, C_Type, C_ProcessId, C_Currency, C_SpentCost, C_PlannedCost, C_BaseLinePlannedCost, C_CurrencySC, C_CurrencyPC, C_CurrencyBLPC, C_SpentCostBC, C_PlannedCostBC, C_BaseLinePlannedCostBC)
VALUES ('000000000001', 'Website Redesign', '000000000001', '', 'USD', '1500', '4000', '4000', 'USD', 'USD', 'USD', 1500, 4000, 4000)
/
INSERT INTO T_Project (C_Id, C_Name, C_Type, C_ProcessId, C_Currency, C_SpentCost, C_PlannedCost, C_BaseLinePlannedCost, C_CurrencySC, C_CurrencyPC, C_CurrencyBLPC, C_SpentCostBC, C_PlannedCostBC, C_BaseLinePlannedCostBC)
VALUES ('000000000002', 'Data Center Move', '000000000001', '', 'USD', '0', '25000', '20000', 'USD', 'USD', 'USD', 0, 25000, 20000)
/
INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId, C_TaskNumber, C_StartDate, C_TargetDate, C_StatusId, C_ComponentName, C_DurationModel, C_TargetDateDependency, C_TargetDateDependencyAdjustme)
VALUES ('000000000001', '000000000001', '1', '2026-03-02', '2026-03-06', '000000000001', 'Design', '000000000002', '000000000000000000000000_START', '5')
/
INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId, C_TaskNumber, C_StartDate, C_TargetDate, C_StatusId, C_ComponentName, C_DurationModel, C_TargetDateDependency, C_TargetDateDependencyAdjustme)
VALUES ('000000000001', '000000000002', '2', '2026-03-09', '2026-03-20', '000000000001', 'Build', '000000000002', '000000000000000000000000_START', '10')
/
INSERT INTO T_TaskResource (C_ProjectId, C_ComponentId, C_ResourceId, C_TypeId, C_PlannedValue, C_SpentValue, C_RemainingValue, C_CurrencyPC, C_CurrencySC, C_CurrencyRC, C_PlannedValueBC, C_SpentValueBC, C_RemainingValueBC)
VALUES ('000000000001', '000000000001', '000000000001', 'Cost', '1500', '1500', '0', 'USD', 'USD', 'USD', 1500, 1500, 0)
/
