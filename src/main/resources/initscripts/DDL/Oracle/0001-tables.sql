-- The tables of the program, for Oracle. Keys are added by create_pk_constraints.sql and
-- create_fk_constraints.sql.
CREATE TABLE T_TempoData (
	C_AttributeId VARCHAR2(100) NOT NULL,
	C_Value VARCHAR2(255)
)
/
CREATE TABLE T_TableId (
	C_TableName VARCHAR2(50) NOT NULL,
	C_NextId NUMBER(19)
)
/
CREATE TABLE T_LegaResource (
	C_LegaResourceId VARCHAR2(50) NOT NULL,
	C_Value VARCHAR2(255)
)
/
CREATE TABLE T_Project (
	C_Id VARCHAR2(12) NOT NULL,
	C_Name VARCHAR2(255),
	C_Type VARCHAR2(12),
	C_ProcessId VARCHAR2(64),
	C_Currency VARCHAR2(3),
	C_SpentCost VARCHAR2(30),
	C_PlannedCost VARCHAR2(30),
	C_BaseLinePlannedCost VARCHAR2(30),
	C_CurrencySC VARCHAR2(3),
	C_CurrencyPC VARCHAR2(3),
	C_CurrencyBLPC VARCHAR2(3)
)
/
CREATE TABLE T_ProjectRelease (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ReleaseId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_ProjectComponent (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL,
	C_TaskNumber VARCHAR2(12),
	C_StartDate VARCHAR2(20),
	C_TargetDate VARCHAR2(20),
	C_StatusId VARCHAR2(12),
	C_PlannedManHours VARCHAR2(30),
	C_SpentManHours VARCHAR2(30),
	C_PlannedCost VARCHAR2(30),
	C_SpentCost VARCHAR2(30),
	C_LastUpdated VARCHAR2(30),
	C_DynamicResources VARCHAR2(1),
	C_ParentId VARCHAR2(12),
	C_Properties VARCHAR2(255),
	C_ComponentName VARCHAR2(255),
	C_ChildList VARCHAR2(2000),
	C_AdvancedIds CLOB,
	C_TargetDateDependencyAdjustme VARCHAR2(12),
	C_DurationModel VARCHAR2(12),
	C_TargetDateDependency VARCHAR2(64)
)
/
CREATE TABLE T_TaskResource (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL,
	C_ResourceId VARCHAR2(12) NOT NULL,
	C_TypeId VARCHAR2(12),
	C_PlannedValue VARCHAR2(30),
	C_SpentValue VARCHAR2(30),
	C_RemainingValue VARCHAR2(30),
	C_CurrencyPC VARCHAR2(3),
	C_CurrencySC VARCHAR2(3),
	C_CurrencyRC VARCHAR2(3)
)
/
CREATE TABLE T_CustomCategory (
	C_FullId VARCHAR2(64) NOT NULL,
	C_CategoryId VARCHAR2(12),
	C_Value VARCHAR2(30),
	C_CurrencyV VARCHAR2(3)
)
/
CREATE TABLE T_ProjectMetric (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_LegaComputationId VARCHAR2(12) NOT NULL,
	C_Value VARCHAR2(255),
	C_NumericValue BINARY_DOUBLE
)
/
CREATE TABLE T_ProjectCoreMetric (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_LegaQuestionId VARCHAR2(30) NOT NULL,
	C_Value VARCHAR2(255),
	C_NumericValue BINARY_DOUBLE
)
/
CREATE TABLE T_CurrencyConversion (
	C_CurrencyId VARCHAR2(3) NOT NULL,
	C_ToCurrencyId VARCHAR2(3) NOT NULL,
	C_ToCurrencyRate VARCHAR2(30)
)
/
CREATE TABLE T_Profile (
	C_UserId VARCHAR2(12) NOT NULL,
	C_CurrencyCode VARCHAR2(3),
	C_CurrencyMode VARCHAR2(12),
	C_CurrencyLR VARCHAR2(3)
)
/
CREATE TABLE T_DemandFormSummary (
	C_DemandId VARCHAR2(12) NOT NULL,
	C_FormId VARCHAR2(12) NOT NULL,
	C_Value BINARY_DOUBLE
)
/
CREATE TABLE T_TextResponse (
	C_ResponseId VARCHAR2(12) NOT NULL,
	C_Text VARCHAR2(2000)
)
/
CREATE TABLE T_DemandResponse (
	C_ResponseId VARCHAR2(12) NOT NULL,
	C_DemandId VARCHAR2(12),
	C_QuestionId VARCHAR2(12)
)
/
CREATE TABLE T_DemandQuestion (
	C_QuestionId VARCHAR2(12) NOT NULL,
	C_ResponseTypeId VARCHAR2(12)
)
/
CREATE TABLE T_DemandFormQuestion (
	C_FormId VARCHAR2(12) NOT NULL,
	C_QuestionId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_DemandQuestionProperty (
	C_PropertyId VARCHAR2(12) NOT NULL,
	C_QuestionId VARCHAR2(12),
	C_Value VARCHAR2(255),
	C_Sequence NUMBER(10)
)
/
CREATE TABLE T_MultipleChoiceResponse (
	C_ResponseId VARCHAR2(12) NOT NULL,
	C_QuestionPropertyId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_FileAttachment (
	C_ProjectId VARCHAR2(20) NOT NULL,
	C_ComponentId VARCHAR2(12),
	C_FileId VARCHAR2(12) NOT NULL,
	C_FileSize VARCHAR2(30),
	C_EncType VARCHAR2(30),
	C_LockId VARCHAR2(12),
	C_VersionId VARCHAR2(12),
	C_FileName VARCHAR2(255),
	C_FilePath VARCHAR2(255),
	C_Description VARCHAR2(255)
)
/
CREATE TABLE T_FileVersion (
	C_ProjectId VARCHAR2(20) NOT NULL,
	C_ComponentId VARCHAR2(12),
	C_FileId VARCHAR2(12) NOT NULL,
	C_VersionId VARCHAR2(12) NOT NULL,
	C_TimeStamp VARCHAR2(30),
	C_UserId VARCHAR2(12),
	C_FileSize VARCHAR2(30),
	C_FileName VARCHAR2(255),
	C_FilePath VARCHAR2(255),
	C_Comments VARCHAR2(255)
)
/
CREATE TABLE T_InterDependency (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_DependencyId VARCHAR2(12) NOT NULL,
	C_ForeignId VARCHAR2(12),
	C_SourceId VARCHAR2(12),
	C_TargetId VARCHAR2(12),
	C_TypeId VARCHAR2(30),
	C_Name VARCHAR2(255)
)
/
CREATE TABLE T_TaskAssoc (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_TaskId VARCHAR2(12) NOT NULL,
	C_ReleaseId VARCHAR2(12),
	C_SprintId VARCHAR2(12),
	C_StoryId VARCHAR2(12)
)
/
CREATE TABLE T_TaskMetric (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL,
	C_Value VARCHAR2(255)
)
/
CREATE TABLE T_LegaDiscussion (
	C_DiscussionId VARCHAR2(12) NOT NULL,
	C_ProjectId VARCHAR2(12),
	C_ComponentId VARCHAR2(12),
	C_Text VARCHAR2(2000)
)
/
CREATE TABLE T_ObstacleTask (
	C_ObstacleId VARCHAR2(12) NOT NULL,
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_PlannedCellValue (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL,
	C_OwnerId VARCHAR2(12) NOT NULL,
	C_Value VARCHAR2(30)
)
/
CREATE TABLE T_RemainingCellValue (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL,
	C_OwnerId VARCHAR2(12) NOT NULL,
	C_Value VARCHAR2(30)
)
/
CREATE TABLE T_TemplateProjectComponent (
	C_TemplateId VARCHAR2(12) NOT NULL,
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_SprintTask (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL,
	C_SprintId VARCHAR2(12)
)
/
CREATE TABLE T_StoryTask (
	C_ProjectId VARCHAR2(12) NOT NULL,
	C_ComponentId VARCHAR2(12) NOT NULL,
	C_StoryId VARCHAR2(12)
)
/
CREATE TABLE T_Sprint (
	C_SprintId VARCHAR2(12) NOT NULL,
	C_Name VARCHAR2(255),
	C_StartDate DATE,
	C_EndDate DATE
)
/
CREATE TABLE T_SprintRequirement (
	C_SprintId VARCHAR2(12) NOT NULL,
	C_RequirementId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_ReleaseSprint (
	C_ReleaseId VARCHAR2(12) NOT NULL,
	C_SprintId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_Requirement (
	C_RequirementId VARCHAR2(12) NOT NULL,
	C_Name VARCHAR2(255)
)
/
CREATE TABLE T_LegaComputation (
	C_LegaComputationId VARCHAR2(12) NOT NULL,
	C_ComputationTypeId VARCHAR2(12),
	C_LeftIdList VARCHAR2(2000),
	C_RightIdList VARCHAR2(2000),
	C_CompIdList VARCHAR2(2000),
	C_AttrIdList VARCHAR2(2000),
	C_DiscountRate VARCHAR2(30),
	C_Formula VARCHAR2(2000)
)
/
CREATE TABLE T_LegaCoreData (
	C_LegaQuestionId VARCHAR2(30) NOT NULL,
	C_SummaryLabel VARCHAR2(255)
)
/
CREATE TABLE T_LegaIcon (
	C_IconId VARCHAR2(12) NOT NULL,
	C_ImageFile VARCHAR2(255),
	C_Name VARCHAR2(255)
)
/
CREATE TABLE T_TaskDependency (
	C_SourceProjectId VARCHAR2(12) NOT NULL,
	C_SourceComponentId VARCHAR2(12) NOT NULL,
	C_TargetProjectId VARCHAR2(12) NOT NULL,
	C_TargetComponentId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_TaskProjectDependency (
	C_SourceProjectId VARCHAR2(12) NOT NULL,
	C_SourceComponentId VARCHAR2(12) NOT NULL,
	C_TargetProjectId VARCHAR2(12) NOT NULL
)
/
CREATE TABLE T_TaskTemplate (
	C_TemplateId VARCHAR2(12) NOT NULL,
	C_Name VARCHAR2(255)
)
/
CREATE TABLE T_ResourceCalendar (
	C_CalendarId VARCHAR2(12) NOT NULL,
	C_WeekendDays VARCHAR2(20),
	C_Name VARCHAR2(255),
	C_AvailableHours VARCHAR2(255)
)
/
CREATE TABLE T_ResourceCalendarBlackoutDate (
	C_CalendarId VARCHAR2(12) NOT NULL,
	C_BlackoutDate VARCHAR2(10) NOT NULL
)
/
CREATE TABLE T_UserCapacity (
	C_UserId VARCHAR2(12) NOT NULL,
	C_UserCapacityId VARCHAR2(12) NOT NULL,
	C_Capacity VARCHAR2(30)
)
/
