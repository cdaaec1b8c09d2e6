-- The tables of the program, for MySQL. Keys are added by create_pk_constraints.sql and
-- create_fk_constraints.sql.
CREATE TABLE T_TempoData (
	C_AttributeId VARCHAR(100) NOT NULL,
	C_Value VARCHAR(255)
)
/
CREATE TABLE T_TableId (
	C_TableName VARCHAR(50) NOT NULL,
	C_NextId BIGINT
)
/
CREATE TABLE T_LegaResource (
	C_LegaResourceId VARCHAR(50) NOT NULL,
	C_Value VARCHAR(255)
)
/
CREATE TABLE T_Project (
	C_Id VARCHAR(12) NOT NULL,
	C_Name VARCHAR(255),
	C_Type VARCHAR(12),
	C_ProcessId VARCHAR(64),
	C_Currency VARCHAR(3),
	C_SpentCost VARCHAR(30),
	C_PlannedCost VARCHAR(30),
	C_BaseLinePlannedCost VARCHAR(30),
	C_CurrencySC VARCHAR(3),
	C_CurrencyPC VARCHAR(3),
	C_CurrencyBLPC VARCHAR(3)
)
/
CREATE TABLE T_ProjectRelease (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ReleaseId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_ProjectComponent (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL,
	C_TaskNumber VARCHAR(12),
	C_StartDate VARCHAR(20),
	C_TargetDate VARCHAR(20),
	C_StatusId VARCHAR(12),
	C_PlannedManHours VARCHAR(30),
	C_SpentManHours VARCHAR(30),
	C_PlannedCost VARCHAR(30),
	C_SpentCost VARCHAR(30),
	C_LastUpdated VARCHAR(30),
	C_DynamicResources VARCHAR(1),
	C_ParentId VARCHAR(12),
	C_Properties VARCHAR(255),
	C_ComponentName VARCHAR(255),
	C_ChildList VARCHAR(2000),
	C_AdvancedIds TEXT,
	C_TargetDateDependencyAdjustme VARCHAR(12),
	C_DurationModel VARCHAR(12),
	C_TargetDateDependency VARCHAR(64)
)
/
CREATE TABLE T_TaskResource (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL,
	C_ResourceId VARCHAR(12) NOT NULL,
	C_TypeId VARCHAR(12),
	C_PlannedValue VARCHAR(30),
	C_SpentValue VARCHAR(30),
	C_RemainingValue VARCHAR(30),
	C_CurrencyPC VARCHAR(3),
	C_CurrencySC VARCHAR(3),
	C_CurrencyRC VARCHAR(3)
)
/
CREATE TABLE T_CustomCategory (
	C_FullId VARCHAR(64) NOT NULL,
	C_CategoryId VARCHAR(12),
	C_Value VARCHAR(30),
	C_CurrencyV VARCHAR(3)
)
/
CREATE TABLE T_ProjectMetric (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_LegaComputationId VARCHAR(12) NOT NULL,
	C_Value VARCHAR(255),
	C_NumericValue DOUBLE
)
/
CREATE TABLE T_ProjectCoreMetric (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_LegaQuestionId VARCHAR(30) NOT NULL,
	C_Value VARCHAR(255),
	C_NumericValue DOUBLE
)
/
CREATE TABLE T_CurrencyConversion (
	C_CurrencyId VARCHAR(3) NOT NULL,
	C_ToCurrencyId VARCHAR(3) NOT NULL,
	C_ToCurrencyRate VARCHAR(30)
)
/
CREATE TABLE T_Profile (
	C_UserId VARCHAR(12) NOT NULL,
	C_CurrencyCode VARCHAR(3),
	C_CurrencyMode VARCHAR(12),
	C_CurrencyLR VARCHAR(3)
)
/
CREATE TABLE T_DemandFormSummary (
	C_DemandId VARCHAR(12) NOT NULL,
	C_FormId VARCHAR(12) NOT NULL,
	C_Value DOUBLE
)
/
CREATE TABLE T_TextResponse (
	C_ResponseId VARCHAR(12) NOT NULL,
	C_Text VARCHAR(2000)
)
/
CREATE TABLE T_DemandResponse (
	C_ResponseId VARCHAR(12) NOT NULL,
	C_DemandId VARCHAR(12),
	C_QuestionId VARCHAR(12)
)
/
CREATE TABLE T_DemandQuestion (
	C_QuestionId VARCHAR(12) NOT NULL,
	C_ResponseTypeId VARCHAR(12)
)
/
CREATE TABLE T_DemandFormQuestion (
	C_FormId VARCHAR(12) NOT NULL,
	C_QuestionId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_DemandQuestionProperty (
	C_PropertyId VARCHAR(12) NOT NULL,
	C_QuestionId VARCHAR(12),
	C_Value VARCHAR(255),
	C_Sequence INT
)
/
CREATE TABLE T_MultipleChoiceResponse (
	C_ResponseId VARCHAR(12) NOT NULL,
	C_QuestionPropertyId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_FileAttachment (
	C_ProjectId VARCHAR(20) NOT NULL,
	C_ComponentId VARCHAR(12),
	C_FileId VARCHAR(12) NOT NULL,
	C_FileSize VARCHAR(30),
	C_EncType VARCHAR(30),
	C_LockId VARCHAR(12),
	C_VersionId VARCHAR(12),
	C_FileName VARCHAR(255),
	C_FilePath VARCHAR(255),
	C_Description VARCHAR(255)
)
/
CREATE TABLE T_FileVersion (
	C_ProjectId VARCHAR(20) NOT NULL,
	C_ComponentId VARCHAR(12),
	C_FileId VARCHAR(12) NOT NULL,
	C_VersionId VARCHAR(12) NOT NULL,
	C_TimeStamp VARCHAR(30),
	C_UserId VARCHAR(12),
	C_FileSize VARCHAR(30),
	C_FileName VARCHAR(255),
	C_FilePath VARCHAR(255),
	C_Comments VARCHAR(255)
)
/
CREATE TABLE T_InterDependency (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_DependencyId VARCHAR(12) NOT NULL,
	C_ForeignId VARCHAR(12),
	C_SourceId VARCHAR(12),
	C_TargetId VARCHAR(12),
	C_TypeId VARCHAR(30),
	C_Name VARCHAR(255)
)
/
CREATE TABLE T_TaskAssoc (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_TaskId VARCHAR(12) NOT NULL,
	C_ReleaseId VARCHAR(12),
	C_SprintId VARCHAR(12),
	C_StoryId VARCHAR(12)
)
/
CREATE TABLE T_TaskMetric (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL,
	C_Value VARCHAR(255)
)
/
CREATE TABLE T_LegaDiscussion (
	C_DiscussionId VARCHAR(12) NOT NULL,
	C_ProjectId VARCHAR(12),
	C_ComponentId VARCHAR(12),
	C_Text VARCHAR(2000)
)
/
CREATE TABLE T_ObstacleTask (
	C_ObstacleId VARCHAR(12) NOT NULL,
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_PlannedCellValue (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL,
	C_OwnerId VARCHAR(12) NOT NULL,
	C_Value VARCHAR(30)
)
/
CREATE TABLE T_RemainingCellValue (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL,
	C_OwnerId VARCHAR(12) NOT NULL,
	C_Value VARCHAR(30)
)
/
CREATE TABLE T_TemplateProjectComponent (
	C_TemplateId VARCHAR(12) NOT NULL,
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_SprintTask (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL,
	C_SprintId VARCHAR(12)
)
/
CREATE TABLE T_StoryTask (
	C_ProjectId VARCHAR(12) NOT NULL,
	C_ComponentId VARCHAR(12) NOT NULL,
	C_StoryId VARCHAR(12)
)
/
CREATE TABLE T_Sprint (
	C_SprintId VARCHAR(12) NOT NULL,
	C_Name VARCHAR(255),
	C_StartDate DATE,
	C_EndDate DATE
)
/
CREATE TABLE T_SprintRequirement (
	C_SprintId VARCHAR(12) NOT NULL,
	C_RequirementId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_ReleaseSprint (
	C_ReleaseId VARCHAR(12) NOT NULL,
	C_SprintId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_Requirement (
	C_RequirementId VARCHAR(12) NOT NULL,
	C_Name VARCHAR(255)
)
/
CREATE TABLE T_LegaComputation (
	C_LegaComputationId VARCHAR(12) NOT NULL,
	C_ComputationTypeId VARCHAR(12),
	C_LeftIdList VARCHAR(2000),
	C_RightIdList VARCHAR(2000),
	C_CompIdList VARCHAR(2000),
	C_AttrIdList VARCHAR(2000),
	C_DiscountRate VARCHAR(30),
	C_Formula VARCHAR(2000)
)
/
CREATE TABLE T_LegaCoreData (
	C_LegaQuestionId VARCHAR(30) NOT NULL,
	C_SummaryLabel VARCHAR(255)
)
/
CREATE TABLE T_LegaIcon (
	C_IconId VARCHAR(12) NOT NULL,
	C_ImageFile VARCHAR(255),
	C_Name VARCHAR(255)
)
/
CREATE TABLE T_TaskDependency (
	C_SourceProjectId VARCHAR(12) NOT NULL,
	C_SourceComponentId VARCHAR(12) NOT NULL,
	C_TargetProjectId VARCHAR(12) NOT NULL,
	C_TargetComponentId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_TaskProjectDependency (
	C_SourceProjectId VARCHAR(12) NOT NULL,
	C_SourceComponentId VARCHAR(12) NOT NULL,
	C_TargetProjectId VARCHAR(12) NOT NULL
)
/
CREATE TABLE T_TaskTemplate (
	C_TemplateId VARCHAR(12) NOT NULL,
	C_Name VARCHAR(255)
)
/
CREATE TABLE T_ResourceCalendar (
	C_CalendarId VARCHAR(12) NOT NULL,
	C_WeekendDays VARCHAR(20),
	C_Name VARCHAR(255),
	C_AvailableHours VARCHAR(255)
)
/
CREATE TABLE T_ResourceCalendarBlackoutDate (
	C_CalendarId VARCHAR(12) NOT NULL,
	C_BlackoutDate VARCHAR(10) NOT NULL
)
/
CREATE TABLE T_UserCapacity (
	C_UserId VARCHAR(12) NOT NULL,
	C_UserCapacityId VARCHAR(12) NOT NULL,
	C_Capacity VARCHAR(30)
)
/
