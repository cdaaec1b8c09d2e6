package com.borland.database.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * MigrateAgileWBSTasks moves agile sprints, stories and tasks into the WBS hierarchy:
 * 1. Sprints and stories not yet linked get their own T_ProjectComponent rows and T_SprintTask / T_StoryTask links
 * 2. Existing tasks get a new TaskNumber and their sprint or story component as ParentId
 * 3. Child lists of the sprint and story components are filled in
 * 4. Project-to-release rollup interdependencies are inserted into T_InterDependency
 */
public class MigrateAgileWBSTasks extends BaseDatabaseMigration {
	private static Logger logger = LoggerFactory.getLogger("com.legadero.platform.database.migration.MigrateAgileWBSTasks");

		//  Sprints, stories and tasks that are not linked in T_SprintTask yet, including startdate and enddate for the sprint.
		//  Rows are ordered by release, sprint and story so they can be processed sequentially.

		static String SELECT_AGILETASKS_TO_UPDATE =  
			"select * from ( " +
				"\tselect C_ProjectId ProjectId, r.C_SprintId SprintId, C_StoryId StoryId, C_TaskId TaskId, s.C_Name spName, s.C_StartDate startDate, s.C_EndDate endDate, req.C_Name rName, pc.C_TaskNumber tNum " +
				"\tfrom T_ProjectComponent pc " + 
				"\tjoin ( " + 
					"\t\tselect C_ReleaseId,C_SprintId, C_StoryId, C_TaskId from T_TaskAssoc ta " +
					"\t\twhere ta.C_SprintId not in (Select C_SprintId from T_SprintTask)        " +
       		") r  " +
					"\t\ton r.C_ReleaseId = pc.C_ProjectId and r.C_TaskId = pc.C_ComponentId  " +
				"\tjoin T_Sprint s on s.C_SprintId = r.C_SprintId                           " +  
				"\tleft join T_Requirement req on req.C_RequirementId = r.C_StoryId         " +

				"\tunion " +
				"\tselect C_ReleaseId ProjectId, s.C_SprintId SprintId, r.C_RequirementId StoryId,  null TaskId, s.C_Name spName, s.C_StartDate startDate, s.C_EndDate endDate, req.C_Name rName, null tNum " +
					"\tfrom ( " + 
						"\t\tselect C_RequirementId, C_SprintId from T_SprintRequirement sr where               " + 
						  "C_RequirementId not in (Select C_StoryId from T_TaskAssoc )               "+
						  "and C_RequirementId not in (Select C_StoryId from T_StoryTask) " +
						"\t\t) r " + 
					"\t\tjoin T_ReleaseSprint rs on rs.C_SprintId = r.C_SprintId " + 
					"\t\tjoin T_Sprint s on s.C_SprintId = rs.C_SprintId                "+
 				  "join T_Requirement req on req.C_RequirementId = r.C_RequirementId"+ 
				"\tunion " +
				"\tselect C_ReleaseId ProjectId, s.C_SprintId SprintId, null, null, s.C_Name spName, s.C_StartDate startDate, s.C_EndDate endDate, null rName, null tNum " +
					"\tfrom ( " + 
					"\t\tselect C_SprintId from T_Sprint s " +
					"\t\twhere C_SprintId not in (Select C_SprintId from T_SprintRequirement)          " +
					"and C_SprintId not in (Select C_SprintId  from T_SprintTask) " +
					"\t\t) r " +
					"\t\tjoin T_ReleaseSprint rs on rs.C_SprintId = r.C_SprintId " +
					"\t\tjoin T_Sprint s on s.C_SprintId = r.C_SprintId  " +

			") " +
			"aa " +
			"order by ProjectId, SprintId, StoryId, TaskId, spName, startDate, endDate, rName, tNum" ;
		
		// select releases which is missing from ReleaseSprint
		static String SELECT_RELEASES_WITHOUT_SPRINTS =  
			"   select C_ProjectId, C_ReleaseId from T_ProjectRelease pr join T_Project p on p.C_Id = pr.C_ReleaseId " +
			"\t\twhere p.C_ProcessId = 'ALMProcess|000000000001|000000000001' " +
			"\t\tand pr.C_ReleaseId not in (Select C_ReleaseId from T_ReleaseSprint) " ;
			
		//	Select releases from T_ProjectRelease which already have their rollup rows in InterDependency,
		//	whatever the process of their project, since every release lacking them gets them

		static String SELECT_AGILE_RELEASES_WITH_INTERDEPENDENCIES =
			"\tselect pr.C_ProjectId, pr.C_ReleaseId from T_ProjectRelease pr " +  
			"   join T_Project p on p.C_Id = pr.C_ProjectId " +
			"   join T_InterDependency t1 on t1.C_ProjectId = pr.C_ReleaseId and t1.C_TargetId = pr.C_ProjectId " +  	
			"   join T_InterDependency t2 on t2.C_ProjectId = pr.C_ReleaseId and t2.C_TargetId = pr.C_ReleaseId " +
			"   join T_InterDependency t3 on t3.C_ProjectId = pr.C_ProjectId and t3.C_TargetId = pr.C_ReleaseId " +
			"   join T_InterDependency t4 on t4.C_ProjectId = pr.C_ProjectId and t4.C_TargetId = pr.C_ProjectId " +
			"   where " +
			"   t1.C_TypeId = 'MasterProject' " +    
			"   and t2.C_TypeId = 'MirrorTasks' " +    
			"   and t3.C_TypeId = 'MirrorTasks' " +    
			"   and (t4.C_TypeId = '' or t4.C_TypeId is null)";	
		

		static String SELECT_STORIES_WITHOUT_TASKS = 
				"select sr.C_SprintId, sr.C_RequirementId from T_Requirement r join  T_SprintRequirement sr on sr.C_RequirementId = r.C_RequirementId  where r.C_RequirementId not in (Select C_StoryId from T_StoryTask) " ;
		static String SELECT_SPRINT_WITHOUT_STORIES =
				"select s.C_SprintId from T_Sprint s  where s.C_SprintId not in (select C_SprintId from T_SprintTask)";

		static String SELECT_NEXTID = 
				"select C_NextId from T_TableId where C_TableName = ?";

		static String SELECT_PROJECTRELEASE = 
				"select C_ProjectId, C_ReleaseId from T_ProjectRelease" ;

		static String UPDATE_PROJECTCOMPONENT_NEXTID = 
				"update T_TableId set C_NextId=? where C_TableName= 'ProjectComponent'";
		
		static String UPDATE_NEXTID = 
				"update T_TableId set C_NextId = ? where C_TableName = ?";
		
		// insert project into sprint tasks
		static String INSERT_SPRINT_TASK = 
			"insert into T_SprintTask (C_ProjectId, C_ComponentId, C_SprintId) Values (?, ?, ?)";
		
		// insert project into story tasks
		static String INSERT_STORY_TASK = 
			"insert into T_StoryTask (C_ProjectId, C_ComponentId, C_StoryId) Values (?, ?, ?)";
		
		static String INSERT_TASK = 
			"insert into T_ProjectComponent (C_ProjectId, C_ComponentId, C_TaskNumber, C_StartDate, C_TargetDate, C_StatusId, C_PlannedManHours, C_SpentManHours,  C_PlannedCost, C_SpentCost, C_LastUpdated, C_DynamicResources, C_ParentId, C_Properties, C_ComponentName ) "+
			"Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
		static String INSERT_INTERDEPENDENCY =
			" insert into T_InterDependency (C_DependencyId, C_ProjectId, C_ForeignId, C_SourceId, C_TargetId, C_TypeId, C_Name ) Values " +
			" (?, ?, ?, ?, ?, ?, ?)" ;
		

		static String UPDATE_PROJECTCOMPONENT =
			"update T_ProjectComponent set C_TaskNumber = ?, C_ParentId = ? where C_ProjectId = ? and C_ComponentId = ?" ;

		static String UPDATE_CHILDLIST =
			"update T_ProjectComponent set C_ChildList=? where C_ProjectId =? and C_ComponentId = ?";
		
		static String STORIES_WITHOUT_STORYTASK = 
			"select ta.C_StoryId, ta.C_ProjectId, ta.C_ReleaseId, ta.C_SprintId from T_TaskAssoc ta where " +
					 "     ta.C_StoryId not in (select C_StoryId from T_StoryTask) " +
					 "     and ta.C_StoryId <> '(Unassigned)' ";
		
		static String SELECT_PROJECT = 
			"select C_Name from T_Project WHERE C_Id = ? " ;
					 
	/**
	 * Set when the object is built, so every component inserted in one run gets the same
	 * C_LastUpdated.
	 */
	Date lastUpdated = new Date();
	/**
	 * Dates are written as yyyy-MM-dd strings, not as SQL dates.
	 */
	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	
	@Override
	public void performMigration(Connection conn) throws Exception {
		performWBSTaskMigration(conn); 
	}
	
	/**
	 * Makes a single pass over the ordered rows. ProjectComponent ids come from one local counter
	 * seeded from T_TableId and stored back once at the end. The rollup pass then runs for every
	 * release seen.
	 */
	private void performWBSTaskMigration(Connection conn) throws Exception {
		ResultSet rsWBSTasks = null;
		
		PreparedStatement ps = null;

		Set<String> releaseIds = new HashSet<String>();

		ps = conn.prepareStatement(SELECT_AGILETASKS_TO_UPDATE);
		long tableTaskId =0;
		
		try {

			//	Given the flat list of rows returned, create sprint and story components in ProjectComponent, re-parent
			//	the existing tasks under them and record the children in each component's ChildList.

			//	Order of these fields are important for processing
			rsWBSTasks = ps.executeQuery();
			tableTaskId = getTableId(conn,"ProjectComponent");			

			String prevRowProjectId = null;		// The Project Id (table row)
			String prevRowSprintId = null;							// The Sprint Id (table row)
			String prevRowStoryId = null;							// The Story Id (table row)
			
			String currSprintTaskId=null;							// The Sprint TaskId which acts as a reference parent Id for Stories and Tasks.
			String currStoryTaskId=null;							// The Story TaskId which acts as a reference parent Id for the story's Tasks
			int newTaskNum=0;
			String currTaskId;										// The current TaskId for the set
			String parentSprintTaskId =null;
			String parentStoryTaskId = null; 
			
			String storyChildList="", sprintChildList="";
			String projectId = null, sprintId = null, storyId =null, taskId = null, sprintName=null, storyName=null;
			Date sprintStart = null, sprintEnd = null;
			// Rows must arrive grouped by release, sprint and story, as the query's order by
			// gives. A child list is written only when its group ends, so an out-of-order row
			// would start a second component for the same sprint or story.
			while (rsWBSTasks.next()) {
				projectId = rsWBSTasks.getString(1);		// C_ProjectId (ReleaseId)
				sprintId = rsWBSTasks.getString(2);			// C_SprintId
				storyId = rsWBSTasks.getString(3);			// C_StoryId
				taskId = rsWBSTasks.getString(4);			// C_TaskId (ComponentId)
				sprintName = rsWBSTasks.getString(5);
				sprintStart = rsWBSTasks.getDate(6);
				sprintEnd = rsWBSTasks.getDate(7);
				storyName = rsWBSTasks.getString(8);

				releaseIds.add(projectId);
				
				// ProjectId and SprintId must be non-null on every row, since they are compared
				// with equals. Task numbers follow row order within a release: sprint 1, its first
				// story 2, that story's tasks 3 and 4, the next story 5.
				if (!projectId.equals(prevRowProjectId)) {	//	task numbering restarts for each release
					newTaskNum = 0;
				}
				
				if (!sprintId.equals(prevRowSprintId)) {	//	NEW SPRINT FOUND 
					if (prevRowSprintId != null) {	//	Not the first entry
						updateChildList(conn, prevRowProjectId, currSprintTaskId, sprintChildList );	
						sprintChildList = "";					
					} 
					if (currStoryTaskId != null) {	//	The open story ends with its sprint
						updateChildList(conn, prevRowProjectId, currStoryTaskId, storyChildList );
						storyChildList = "";
						currStoryTaskId = null;
					}

					// Pre-increment so the first new component gets NextId + 1. Ids come from this
					// local counter, and T_TableId is written only once, after the loop.
					long nextTaskId = ++tableTaskId;
					currSprintTaskId = convertIdToString(nextTaskId);

					parentSprintTaskId = currSprintTaskId;
					
					++newTaskNum;
					insertSprintTask(conn, projectId, sprintId, sprintName, newTaskNum, nextTaskId, sprintStart,sprintEnd);
										
				} //	NEW SPRINT FOUND  
				
				
				//	ANALYZE WHAT WE HAVE TO DECIDE IF TO INSERT A STORY OR NOT
				boolean notask = taskId == null;
				// "(Unassigned)" counts the same as no story. With a task the row is a loose task;
				// without one it adds nothing beyond the sprint.
				boolean sprintWithNoStory = ((storyId == null || ("(Unassigned)").equals(storyId)) && (notask));
				boolean storyWithNoTask = (notask && (storyId != null && !("(Unassigned)").equals(storyId)));
				boolean taskWithNoStory = ((storyId == null || ("(Unassigned)").equals(storyId)) && !notask);
				
				if (!sprintWithNoStory) {	//	row has a story or a task
					// A loose task adds nothing here: the new sprint block has already closed the
					// story still open from the previous sprint.
					if (!taskWithNoStory) {		//	row has a story
						if (!storyId.equals(prevRowStoryId)) {	//	NEW STORY FOUND 
						
							if (currStoryTaskId != null) {	//	There was a previous Story Task stored
								updateChildList(conn, prevRowProjectId, currStoryTaskId, storyChildList );	
								storyChildList = "";	//	reset the storyChildList				
							}

							long nextTaskId = ++tableTaskId;
							currStoryTaskId = convertIdToString(nextTaskId);

							++newTaskNum;
							insertStoryTask(conn, projectId, storyId, storyName, newTaskNum, nextTaskId, parentSprintTaskId, sprintStart, sprintEnd);
							parentStoryTaskId = convertIdToString(nextTaskId);

							// Insert into sprintChildList
							if ("".equals(sprintChildList)) {
								sprintChildList = currStoryTaskId;
							} else {
								// Child lists are comma-separated ids with no spaces, for example
								// "000000000101,000000000102".
								sprintChildList += "," + currStoryTaskId;
							}
							
						}	//	NEW STORY FOUND 
					}					
				}
				if (!notask) {
					//	Update the task with a new task number and correct parent
					String parentId = taskWithNoStory ? parentSprintTaskId : parentStoryTaskId;
					currTaskId = taskId;
					
					++newTaskNum;
					updateExecutionTask(conn, projectId, currTaskId, newTaskNum, parentId);
					
					// Insert into childList
					if (taskWithNoStory) {
						// Add loose task (story is null) to sprint's childlist
						if ("".equals(sprintChildList)) {
							sprintChildList = currTaskId;
						} else {
							sprintChildList += "," + currTaskId;
						}
					} else {
						// Add story's taskId
						if ("".equals(storyChildList)) {
							storyChildList = currTaskId;
						} else {
							storyChildList += "," + currTaskId;
						}
					}
				}
				prevRowProjectId = projectId;
				prevRowSprintId = sprintId;
				prevRowStoryId = storyId;
			} // LOOP

			// Flush the child lists of the last sprint and story, since no later row triggers it.
			if (prevRowSprintId!=null) {
				updateChildList(conn, prevRowProjectId, currSprintTaskId, sprintChildList );					
			}
			
			if (currStoryTaskId!=null) {
				updateChildList(conn, prevRowProjectId, currStoryTaskId, storyChildList );
			}
			
			// The NextId written back is one past the last component id handed out. With NextId
			// 100 and three new components (101, 102, 103), 104 is stored.
			++tableTaskId;
		    JdbcUtils.closeStatement(ps);
		    ps = conn.prepareStatement(UPDATE_NEXTID);
		    ps.setLong(1, tableTaskId);
		    ps.setString(2,"ProjectComponent");
		    ps.executeUpdate();
		    
		    performRollupMigration(conn, releaseIds);

		} finally {
		    JdbcUtils.closeStatement(ps);
		    JdbcUtils.closeResultSet(rsWBSTasks);
		}
		
	}
	
	/**
	 * Releases that had rows in the main pass get rollup rows without any check. Every other
	 * release in T_ProjectRelease that lacks the four rollup rows gets them as well, after an
	 * existence check.
	 */
	private void performRollupMigration(Connection conn, Set<String> releaseIds) throws Exception {
		
		PreparedStatement ps = null;
		ResultSet rsRollup = null;
    	Set<String>  allReleaseIds = new HashSet<String>();   	
    	Map<String, String> releaseProjectMap = new HashMap<String, String>();

        //	Find releases with no Interdependencies already inserted. 
    	
		try {
			ps = conn.prepareStatement(SELECT_PROJECTRELEASE);

			rsRollup = ps.executeQuery();
			// cache projectids and releaseids of every project release
			
			while (rsRollup.next()) {
				String projId = rsRollup.getString(1);
				String releaseId = rsRollup.getString(2);

	    		allReleaseIds.add(releaseId);
	    		// A release listed under more than one project keeps the last project read.
	    		releaseProjectMap.put(releaseId, projId);
			}
			
			long dependencyId = getTableId(conn, "InterDependency");
			
	        // insert for releases that have tasks at least
			for (String releaseId: releaseIds) {
				// No existence check here. A release with no T_ProjectRelease row gives a null
				// projId.
				String projId = releaseProjectMap.get(releaseId);
		        dependencyId = insertProjectToReleaseDependency(conn, dependencyId, projId, releaseId);
			}
			
			Set<String>  releasesWithRollups = new HashSet<String>();   	
			
			// insert for the releases that will show up on plan rollup
			// but don't have tasks initially
			JdbcUtils.closeResultSet(rsRollup);
			JdbcUtils.closeStatement(ps);
	    	ps = conn.prepareStatement(SELECT_AGILE_RELEASES_WITH_INTERDEPENDENCIES);
			rsRollup = ps.executeQuery();
			
			while (rsRollup.next()) {
				String releaseId = rsRollup.getString(2);
				releasesWithRollups.add(releaseId);
			}

			Set<String>  releasesWithNoRollups = new HashSet<String>();		    	
			releasesWithNoRollups.addAll(allReleaseIds);
	    	releasesWithNoRollups.removeAll(releasesWithRollups); 	
	    	
			for (String releaseId: releasesWithNoRollups) {
				String projId = releaseProjectMap.get(releaseId);
				// Both the project and the release must exist in T_Project. A null or empty id, or
				// a failed lookup, skips the release.
				if (checkProject(conn,projId) && checkProject(conn, releaseId)) {
					dependencyId = insertProjectToReleaseDependency(conn, dependencyId, projId, releaseId);
				}
			}
			
			// UPDATE NEXTID
			++dependencyId;
			JdbcUtils.closeStatement(ps);
			ps = conn.prepareStatement(UPDATE_NEXTID);
			ps.setLong(1, dependencyId);
			ps.setString(2,"InterDependency");
			ps.executeUpdate();
			
		} finally {
			
		    if (rsRollup != null) {
			    JdbcUtils.closeResultSet(rsRollup);
		    }
		    JdbcUtils.closeStatement(ps);

		}

	}
	
	private void insertSprintTask(Connection conn, String projectId, String sprintId, String sprintName, int newTaskNum, long taskId, Date sprintStart, Date sprintEnd) throws Exception {
		// Insert new record into T_ProjectComponent and subtable T_SprintTask
		insertProjectComponent(conn, projectId, taskId, newTaskNum, formatDate(sprintStart), formatDate(sprintEnd), "000000000001", formatDate(lastUpdated), sprintName, null);
		 
		PreparedStatement ps = conn.prepareStatement(INSERT_SPRINT_TASK);
		try {
			ps.setString(1, projectId);       // C_ProjectId
			ps.setString(2, convertIdToString(taskId));     // C_ComponentId (the table child Id)
			ps.setString(3, sprintId);        // C_SprintId (the table link parentId)
			ps.executeUpdate();
			
		} finally {
			JdbcUtils.closeStatement(ps);
		}
	}
	
	private void insertStoryTask(Connection conn, String projectId, String storyId, String storyName, int newTaskNum, long taskId, String parentSprintTaskId, Date sprintStart, Date sprintEnd) throws Exception {
		// Story components take the sprint's start and end dates and the sprint component as
		// parent.
		insertProjectComponent(conn, projectId, taskId, newTaskNum, formatDate(sprintStart), formatDate(sprintEnd), "000000000001", formatDate(lastUpdated), storyName, parentSprintTaskId);
		
		PreparedStatement ps = conn.prepareStatement(INSERT_STORY_TASK);
		try {
			ps.setString(1, projectId);       // C_ProjectId
			ps.setString(2, convertIdToString(taskId));     // C_ComponentId (the table child Id)
			ps.setString(3, storyId);
			ps.executeUpdate();
			
		} finally {
			JdbcUtils.closeStatement(ps);
		}
	}
	
	/**
	 * Reads C_NextId for any table name. It returns -1 when no row exists, so the first id handed
	 * out is then 0.
	 */
	private long getTableId(Connection conn, String tableName) throws Exception {
		PreparedStatement ps = conn.prepareStatement(SELECT_NEXTID);
		ResultSet rsTableId = null;
		
		try {
			ps.setString(1,tableName);
			rsTableId = ps.executeQuery();
			if (!rsTableId.next()) {
				return -1;
			}
			return rsTableId.getLong(1);
		} finally {
				JdbcUtils.closeStatement(ps);
				JdbcUtils.closeResultSet(rsTableId);
		}
		
	}
	
	private void updateChildList(Connection conn, String projectId, String taskId, String sprintChildList) throws Exception {
		PreparedStatement ps = conn.prepareStatement(UPDATE_CHILDLIST);
		
		try {
			ps.setString(1, sprintChildList);
			ps.setString(2, projectId);
			ps.setString(3, taskId);
			ps.executeUpdate();
		} finally {
			JdbcUtils.closeStatement(ps);
		}
	}
	
	private void updateExecutionTask(Connection conn, String projectId, String componentId, int newTaskNum, String parentId) throws Exception {
		PreparedStatement ps = conn.prepareStatement(UPDATE_PROJECTCOMPONENT);
		try {
			ps.setString(1, convertTaskNumberToString(newTaskNum));
			ps.setString(2, parentId);
			ps.setString(3, projectId);
			ps.setString(4, componentId);
			
			ps.executeUpdate();
		} finally {
			JdbcUtils.closeStatement(ps);
		}
	}
	
	private void insertProjectComponent(Connection conn, String projectId, long taskId, int taskNum, String startdate, String enddate, String statusId, String lastUpdated, String taskName, String parentId) throws Exception {
		
		// Builds skeleton record
		
		PreparedStatement ps = conn.prepareStatement(INSERT_TASK);
		try {
			ps.setString(1, projectId);       // C_ProjectId
			ps.setString(2, convertIdToString(taskId));     // C_ComponentId
			ps.setString(3, convertTaskNumberToString(taskNum));    // C_TaskNumber as int
			ps.setString(4, startdate);                 // C_StartDate
			ps.setString(5, enddate);         // C_TargetDate
			ps.setString(6, statusId);   // C_StatusId
			// New sprint and story components start with no planned or spent hours or cost.
			ps.setString(7, "0");     // C_PlannedManHours
			ps.setString(8, "0");     // C_SpentManHours
			ps.setString(9, "0");     // C_PlannedCost
			ps.setString(10, "0");    // C_SpentCost
			ps.setString(11, lastUpdated);  // C_LastUpdated
			ps.setString(12, "Y");    // C_DynamicResources
			ps.setString(13, parentId);
			ps.setString(14,  "C");
			ps.setString(15, taskName);
			
			ps.executeUpdate();
		} finally {
			JdbcUtils.closeStatement(ps);

		}
		
	}
	
	/**
	 * Writes four rows with ids dependencyId+1 to dependencyId+4 and returns the last one as the
	 * next base. With dependencyId 50 the rows get 51 to 54, the second row's source is
	 * "000000000051", the fourth row's source is "000000000053", and 54 is returned.
	 */
	private long insertProjectToReleaseDependency(Connection conn, long dependencyId, String projectId, String releaseId) throws Exception {
		
		String val;
		long depId = dependencyId;
		insertDependencyRow(conn, ++depId, releaseId, projectId, "", projectId, "MasterProject", "MasterProject");
		val = convertIdToString(depId);
		// The source of this row is the id of the row just written, so val has to be taken before
		// the next increment.
		insertDependencyRow(conn, ++depId, projectId, releaseId, val, projectId, "", "MasterProject");
		
		insertDependencyRow(conn, ++depId, projectId, releaseId, "", releaseId, "MirrorTasks", "Task(s) included for rollup");
		val = convertIdToString(depId);		
		insertDependencyRow(conn, ++depId, releaseId, projectId, val, releaseId, "MirrorTasks", "Task(s) included for rollup");

		return depId;
	}
	
	private void insertDependencyRow(Connection conn, long depId, String projId, String foreignId, String source, String targetId, String type, String name) throws Exception {
		PreparedStatement ps = conn.prepareStatement(INSERT_INTERDEPENDENCY);
		try {

			ps.setString(1, convertIdToString(depId));
			ps.setString(2, projId);			
			ps.setString(3, foreignId);
			ps.setString(4, source);
			ps.setString(5, targetId);
			ps.setString(6, type);			
			ps.setString(7, name);
			
			ps.executeUpdate();
		}catch (Exception e) {
			//	Log and continue with the next row
			logger.warn("Failed Insertion into T_Interdependency for C_DependencyId=" + depId + " C_ProjectId=" + projId + " C_ForeignId="+ foreignId +"C_SourceId=" + source + " C_TargetId=" + targetId + " C_TypeId=" + type + " C_Name=" + name);
		} finally {
			JdbcUtils.closeStatement(ps);
		}
	
	}
	
	
	/**
	 * True only when a T_Project row with this id exists. Null, empty or a failing query give
	 * false.
	 */
	private boolean checkProject(Connection conn, String projectId) {
		if (projectId != null && !"".equals(projectId)) {
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
	    		ps = conn.prepareStatement(SELECT_PROJECT);
	    		ps.setString(1, projectId);	    		
	    		rs = ps.executeQuery();	    		
	    		return rs.next();	
			} catch (Exception e) {
				//	a failed lookup counts as a missing project
			} finally {
				if (ps != null) {
					JdbcUtils.closeStatement(ps);
				}
				if (rs  != null) {
					JdbcUtils.closeResultSet(rs);
				}
			}
		}
		return false;
	}

	
	// Zero-pads the id to the 12 digit id format
	private String convertIdToString(long id) {
		// Keeps the last 12 characters, so 42 becomes "000000000042" and an id longer than 12
		// digits loses its leading digits.
		String sid = "000000000000" + Long.toString(id);
		int len = sid.length();
		return sid.substring(len-12, len);
	}
	private String convertIdToString(int id) {
		String sid = "000000000000" + Integer.toString(id);
		int len = sid.length();
		return sid.substring(len-12, len);
	}
	private String convertTaskNumberToString(int num) {
		return Integer.toString(num);
	}
	
	private String formatDate(Date d) {
		// Null dates stay null and are passed to setString as null.
		if (d == null) {
			return null;		
		} 
		return formatter.format(d);
		
	}	
}
