-- Primary keys, on every vendor; run after the tables exist and again after migrations.
ALTER TABLE T_TempoData ADD CONSTRAINT PK_TempoData PRIMARY KEY (C_AttributeId)
/
ALTER TABLE T_TableId ADD CONSTRAINT PK_TableId PRIMARY KEY (C_TableName)
/
ALTER TABLE T_LegaResource ADD CONSTRAINT PK_LegaResource PRIMARY KEY (C_LegaResourceId)
/
ALTER TABLE T_Project ADD CONSTRAINT PK_Project PRIMARY KEY (C_Id)
/
ALTER TABLE T_ProjectRelease ADD CONSTRAINT PK_ProjectRelease PRIMARY KEY (C_ProjectId, C_ReleaseId)
/
ALTER TABLE T_ProjectComponent ADD CONSTRAINT PK_ProjectComponent PRIMARY KEY (C_ProjectId, C_ComponentId)
/
ALTER TABLE T_TaskResource ADD CONSTRAINT PK_TaskResource PRIMARY KEY (C_ProjectId, C_ComponentId, C_ResourceId)
/
ALTER TABLE T_CustomCategory ADD CONSTRAINT PK_CustomCategory PRIMARY KEY (C_FullId)
/
ALTER TABLE T_ProjectMetric ADD CONSTRAINT PK_ProjectMetric PRIMARY KEY (C_ProjectId, C_LegaComputationId)
/
ALTER TABLE T_ProjectCoreMetric ADD CONSTRAINT PK_ProjectCoreMetric PRIMARY KEY (C_ProjectId, C_LegaQuestionId)
/
ALTER TABLE T_CurrencyConversion ADD CONSTRAINT PK_CurrencyConversion PRIMARY KEY (C_CurrencyId, C_ToCurrencyId)
/
ALTER TABLE T_Profile ADD CONSTRAINT PK_Profile PRIMARY KEY (C_UserId)
/
ALTER TABLE T_DemandFormSummary ADD CONSTRAINT PK_DemandFormSummary PRIMARY KEY (C_DemandId, C_FormId)
/
ALTER TABLE T_TextResponse ADD CONSTRAINT PK_TextResponse PRIMARY KEY (C_ResponseId)
/
ALTER TABLE T_DemandResponse ADD CONSTRAINT PK_DemandResponse PRIMARY KEY (C_ResponseId)
/
ALTER TABLE T_DemandQuestion ADD CONSTRAINT PK_DemandQuestion PRIMARY KEY (C_QuestionId)
/
ALTER TABLE T_DemandFormQuestion ADD CONSTRAINT PK_DemandFormQuestion PRIMARY KEY (C_FormId, C_QuestionId)
/
ALTER TABLE T_DemandQuestionProperty ADD CONSTRAINT PK_DemandQuestionProperty PRIMARY KEY (C_PropertyId)
/
ALTER TABLE T_MultipleChoiceResponse ADD CONSTRAINT PK_MultipleChoiceResponse PRIMARY KEY (C_ResponseId, C_QuestionPropertyId)
/
ALTER TABLE T_FileAttachment ADD CONSTRAINT PK_FileAttachment PRIMARY KEY (C_ProjectId, C_FileId)
/
ALTER TABLE T_FileVersion ADD CONSTRAINT PK_FileVersion PRIMARY KEY (C_ProjectId, C_FileId, C_VersionId)
/
ALTER TABLE T_InterDependency ADD CONSTRAINT PK_InterDependency PRIMARY KEY (C_ProjectId, C_DependencyId)
/
ALTER TABLE T_TaskAssoc ADD CONSTRAINT PK_TaskAssoc PRIMARY KEY (C_ProjectId, C_TaskId)
/
ALTER TABLE T_TaskMetric ADD CONSTRAINT PK_TaskMetric PRIMARY KEY (C_ProjectId, C_ComponentId)
/
ALTER TABLE T_LegaDiscussion ADD CONSTRAINT PK_LegaDiscussion PRIMARY KEY (C_DiscussionId)
/
ALTER TABLE T_ObstacleTask ADD CONSTRAINT PK_ObstacleTask PRIMARY KEY (C_ObstacleId, C_ProjectId, C_ComponentId)
/
ALTER TABLE T_PlannedCellValue ADD CONSTRAINT PK_PlannedCellValue PRIMARY KEY (C_ProjectId, C_ComponentId, C_OwnerId)
/
ALTER TABLE T_RemainingCellValue ADD CONSTRAINT PK_RemainingCellValue PRIMARY KEY (C_ProjectId, C_ComponentId, C_OwnerId)
/
ALTER TABLE T_TemplateProjectComponent ADD CONSTRAINT PK_TemplateProjectComponent PRIMARY KEY (C_TemplateId, C_ProjectId, C_ComponentId)
/
ALTER TABLE T_SprintTask ADD CONSTRAINT PK_SprintTask PRIMARY KEY (C_ProjectId, C_ComponentId)
/
ALTER TABLE T_StoryTask ADD CONSTRAINT PK_StoryTask PRIMARY KEY (C_ProjectId, C_ComponentId)
/
ALTER TABLE T_Sprint ADD CONSTRAINT PK_Sprint PRIMARY KEY (C_SprintId)
/
ALTER TABLE T_SprintRequirement ADD CONSTRAINT PK_SprintRequirement PRIMARY KEY (C_SprintId, C_RequirementId)
/
ALTER TABLE T_ReleaseSprint ADD CONSTRAINT PK_ReleaseSprint PRIMARY KEY (C_ReleaseId, C_SprintId)
/
ALTER TABLE T_Requirement ADD CONSTRAINT PK_Requirement PRIMARY KEY (C_RequirementId)
/
ALTER TABLE T_LegaComputation ADD CONSTRAINT PK_LegaComputation PRIMARY KEY (C_LegaComputationId)
/
ALTER TABLE T_LegaCoreData ADD CONSTRAINT PK_LegaCoreData PRIMARY KEY (C_LegaQuestionId)
/
ALTER TABLE T_LegaIcon ADD CONSTRAINT PK_LegaIcon PRIMARY KEY (C_IconId)
/
ALTER TABLE T_TaskDependency ADD CONSTRAINT PK_TaskDependency PRIMARY KEY (C_SourceProjectId, C_SourceComponentId, C_TargetProjectId, C_TargetComponentId)
/
ALTER TABLE T_TaskProjectDependency ADD CONSTRAINT PK_TaskProjectDependency PRIMARY KEY (C_SourceProjectId, C_SourceComponentId, C_TargetProjectId)
/
ALTER TABLE T_TaskTemplate ADD CONSTRAINT PK_TaskTemplate PRIMARY KEY (C_TemplateId)
/
ALTER TABLE T_ResourceCalendar ADD CONSTRAINT PK_ResourceCalendar PRIMARY KEY (C_CalendarId)
/
ALTER TABLE T_ResourceCalendarBlackoutDate ADD CONSTRAINT PK_ResourceCalendarBlackoutDat PRIMARY KEY (C_CalendarId, C_BlackoutDate)
/
ALTER TABLE T_UserCapacity ADD CONSTRAINT PK_UserCapacity PRIMARY KEY (C_UserId, C_UserCapacityId)
/
