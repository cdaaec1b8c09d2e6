/*
 * Runs the id, agile-task and repository-file migrations against a newly set-up database and
 * checks the rows and files they leave. Each test gets a fresh database from TestDatabase.setUp,
 * seeds rows or repository files, then calls TestDatabase.migrate. That call deletes the named
 * T_TempoData markers and runs the setup start again, so the migrations with those markers run
 * once more. Expected rows are strings of columns joined by "|", so a SQL NULL reads as "null".
 * The repository folder and database settings are JVM-wide system properties set by setUp, so each
 * test must call setUp before touching files.
 */
package com.borland.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.database.migration.UpdateCoreDataProperties;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The migrations that renumber ids, move agile tasks and write repository files, each run by the
 * setup start on a set-up database with its markers removed.
 */
public class IdAndFileMigrationsTest {

	/**
	 * The repository root that setUp stores, through TestDatabase.useSettings, in the
	 * repositoryPath property; it is a new temporary folder on each setUp, so read it only after
	 * setUp in the same test.
	 */
	private static File repository() {
		return new File(System.getProperty("repositoryPath"));
	}

	/**
	 * Properties.load unescapes keys and values, so the assertions compare plain label text.
	 */
	private static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(file)) {
			properties.load(reader);
		}
		return properties;
	}

	/**
	 * Creates any missing parent folders first, then writes the text as UTF-8, replacing a file
	 * already at that path.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Puts a plain file in the folder's place, so that nothing can be written in it.
	 */
	private static void replaceWithFile(File folder) throws Exception {
		// Deletes only the folder's direct entries, so the folder is expected to hold files or
		// empty folders only, or its own delete below fails.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		folder.delete();
		// An empty regular file now sits at the folder's path, so a migration that tries to create
		// files under it gets an error.
		write(folder, "");
	}

	@Test
	public void primaryKeyMigrationsRenumberFromOneHundred() throws Exception {
		String url = TestDatabase.setUp("migration_pk_test");
		TestDatabase.execute(url,
				"INSERT INTO T_FileAttachment (C_ProjectId, C_ComponentId, C_FileId) VALUES ('000000000001', '000000000001', '000000000005'),"
						+ "('000000000001', '000000000001', '000000000003'), ('000000000002', '000000000001', '000000000001'), ('000000000002', '000000000001', '000000000102')",
				"INSERT INTO T_FileVersion (C_ProjectId, C_ComponentId, C_FileId, C_VersionId) VALUES ('000000000001', '000000000001', '000000000005', '000000000001'),"
						+ "('000000000001', '000000000001', '000000000005', '000000000002'), ('000000000002', '000000000001', '000000000102', '000000000001')",
				"INSERT INTO T_InterDependency (C_ProjectId, C_DependencyId, C_SourceId) VALUES ('000000000001', '000000000007', ''),"
						+ "('000000000001', '000000000009', '000000000007'), ('000000000002', '000000000008', '000000000007'), ('000000000002', '000000000102', '000000000008')",
				"INSERT INTO T_UserCapacity (C_UserId, C_UserCapacityId) VALUES ('000000000001', '000000000050'),"
						+ "('000000000001', '000000000040'), ('000000000002', '000000000001'), ('000000000002', '000000000102')");
		// New ids are given from 100 in order of owner, then old id: in FileAttachment, project
		// 1's 003 and 005 become 100 and 101, and project 2's 001 and 102 become 102 and 103.
		TestDatabase.migrate(url, "0001-FileAttachmentPKMigration.txt", "0002-InterDependencyPKMigration.txt", "0003-UserCapacityPKMigration.txt");

		// The last row of each table had an old id equal to a new id given before it.
		List<String> renumbered = Arrays.asList("000000000001|000000000100", "000000000001|000000000101", "000000000002|000000000102", "000000000002|000000000103");
		assertEquals(renumbered, TestDatabase.rows(url, "SELECT C_ProjectId, C_FileId FROM T_FileAttachment ORDER BY 2"));
		// Versions follow their file: both versions of old file 005 now belong to 101, and the one
		// of old 102 belongs to 103.
		assertEquals(Arrays.asList("000000000101|000000000001", "000000000101|000000000002", "000000000103|000000000001"),
				TestDatabase.rows(url, "SELECT C_FileId, C_VersionId FROM T_FileVersion ORDER BY 1, 2"));
		// Source ids are remapped within the row's project: 007 becomes 100 in project 1 and 008
		// becomes 102 in project 2. Project 2's source 007, an id of project 1, and the empty
		// source keep their values.
		assertEquals(Arrays.asList("000000000001|000000000100|", "000000000001|000000000101|000000000100", "000000000002|000000000102|000000000007",
				"000000000002|000000000103|000000000102"),
				TestDatabase.rows(url, "SELECT C_ProjectId, C_DependencyId, C_SourceId FROM T_InterDependency ORDER BY 2"));
		// User 1's capacities 040 and 050 become 100 and 101; user 2's 001 and 102 become 102 and
		// 103.
		assertEquals(renumbered, TestDatabase.rows(url, "SELECT C_UserId, C_UserCapacityId FROM T_UserCapacity ORDER BY 2"));
		// Four ids handed out from 100 leave each table's next id at 104.
		assertEquals(Arrays.asList("FileAttachment|104", "InterDependency|104", "UserCapacity|104"),
				TestDatabase.rows(url, "SELECT * FROM T_TableId WHERE C_TableName <> 'ProjectComponent' ORDER BY 1"));
	}

	@Test
	public void migrateAgileTasksMovesTasksToTheirReleaseOnce() throws Exception {
		String url = TestDatabase.setUp("migration_agiletasks_test");
		// The process id that marks projects 1 and 2 as agile here; project 3 has an empty one.
		String agile = "'ALMProcess|000000000001|000000000001'";
		TestDatabase.execute(url,
				"INSERT INTO T_Project (C_Id, C_ProcessId) VALUES ('000000000001', " + agile + "), ('000000000002', " + agile + "), ('000000000003', '')",
				"INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId) VALUES ('000000000001', '000000000011'),"
						+ "('000000000002', '000000000012'), ('000000000003', '000000000013')",
				"INSERT INTO T_TaskAssoc (C_ProjectId, C_TaskId, C_ReleaseId) VALUES ('000000000001', '000000000011', '000000000002'),"
						+ "('000000000002', '000000000012', '000000000002'), ('000000000003', '000000000013', '000000000002')",
				"INSERT INTO T_TaskResource (C_ProjectId, C_ComponentId, C_ResourceId) VALUES ('000000000001', '000000000011', '000000000001')",
				"INSERT INTO T_FileAttachment (C_ProjectId, C_ComponentId, C_FileId) VALUES ('000000000001', '000000000011', '000000000100')",
				"INSERT INTO T_TaskMetric (C_ProjectId, C_ComponentId) VALUES ('000000000001', '000000000011'), ('000000000003', '000000000013')");
		TestDatabase.migrate(url, "0016-MigrateAgileTasks.txt", "MigrateAgileTasks");

		// Task 11 leaves project 1 for its release, project 2. Task 12 is already there, and task
		// 13, in the project without the agile process id, keeps its project.
		assertEquals(Arrays.asList("000000000002|000000000011", "000000000002|000000000012", "000000000003|000000000013"),
				TestDatabase.rows(url, "SELECT C_ProjectId, C_ComponentId FROM T_ProjectComponent ORDER BY 2"));
		assertEquals(Arrays.asList("000000000002|000000000011", "000000000002|000000000012", "000000000003|000000000013"),
				TestDatabase.rows(url, "SELECT C_ProjectId, C_TaskId FROM T_TaskAssoc ORDER BY 2"));
		// The moved task's resource and attachment rows follow it to project 2.
		assertEquals(Arrays.asList("000000000002"), TestDatabase.rows(url, "SELECT C_ProjectId FROM T_TaskResource"));
		assertEquals(Arrays.asList("000000000002"), TestDatabase.rows(url, "SELECT C_ProjectId FROM T_FileAttachment"));
		// Project 1's metric row for the moved task is gone rather than moved, while project 3's
		// stays.
		assertEquals(Arrays.asList("000000000003"), TestDatabase.rows(url, "SELECT C_ProjectId FROM T_TaskMetric"));

		// Giving task 12 another release and removing only the file marker leaves the
		// MigrateAgileTasks marker in place, so the task is not moved again.
		TestDatabase.execute(url, "UPDATE T_TaskAssoc SET C_ReleaseId = '000000000001' WHERE C_TaskId = '000000000012'");
		TestDatabase.migrate(url, "0016-MigrateAgileTasks.txt");
		assertEquals(Arrays.asList("000000000002"), TestDatabase.rows(url, "SELECT C_ProjectId FROM T_ProjectComponent WHERE C_ComponentId = '000000000012'"));
	}

	@Test
	public void migrateAgileWBSTasksBuildsSprintAndStoryComponents() throws Exception {
		String url = TestDatabase.setUp("migration_agilewbs_test");
		String agile = "'ALMProcess|000000000001|000000000001'";
		// Project 1 has release project 2 with one sprint; story Login story owns task 11, and
		// task 12 has (Unassigned) as its story.
		TestDatabase.execute(url,
				"INSERT INTO T_Project (C_Id, C_Name, C_ProcessId) VALUES ('000000000001', 'Shop', " + agile + "), ('000000000002', 'Release 1', " + agile + ")",
				"INSERT INTO T_ProjectRelease VALUES ('000000000001', '000000000002')",
				"INSERT INTO T_Sprint VALUES ('000000000001', 'Sprint 1', '2026-01-05', '2026-01-16')",
				"INSERT INTO T_ReleaseSprint VALUES ('000000000002', '000000000001')",
				"INSERT INTO T_Requirement VALUES ('000000000001', 'Login story')",
				"INSERT INTO T_SprintRequirement VALUES ('000000000001', '000000000001')",
				"INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId, C_TaskNumber, C_ComponentName) VALUES "
						+ "('000000000002', '000000000011', '7', 'Write form'), ('000000000002', '000000000012', '8', 'Fix build')",
				"INSERT INTO T_TaskAssoc VALUES ('000000000002', '000000000011', '000000000002', '000000000001', '000000000001'),"
						+ "('000000000002', '000000000012', '000000000002', '000000000001', '(Unassigned)')");
		TestDatabase.migrate(url, "0017-MigrateAgileWBSTasks.txt");

		// Release 2's tree is numbered depth first, with loose tasks before stories: sprint 1, its
		// unassigned task 2, the story 3 and the story's task 4. The sprint and the story get
		// component ids 102 and 103 and the sprint's dates, and each ChildList holds its
		// children's ids, comma-separated.
		assertEquals(Arrays.asList(
				"000000000011|4|000000000103|Write form|null|null|null",
				"000000000012|2|000000000102|Fix build|null|null|null",
				"000000000102|1|null|Sprint 1|2026-01-05|2026-01-16|000000000012,000000000103",
				"000000000103|3|000000000102|Login story|2026-01-05|2026-01-16|000000000011"),
				TestDatabase.rows(url, "SELECT C_ComponentId, C_TaskNumber, C_ParentId, C_ComponentName, C_StartDate, C_TargetDate, C_ChildList"
						+ " FROM T_ProjectComponent WHERE C_ProjectId = '000000000002' ORDER BY 1"));
		// SprintTask and StoryTask link each new component in the release project to the sprint or
		// requirement it was built from.
		assertEquals(Arrays.asList("000000000002|000000000102|000000000001"), TestDatabase.rows(url, "SELECT * FROM T_SprintTask"));
		assertEquals(Arrays.asList("000000000002|000000000103|000000000001"), TestDatabase.rows(url, "SELECT * FROM T_StoryTask"));
		// Two pairs of dependency rows, ids 102 to 105, join project 1 and release 2. In each
		// pair, the second row lives in the other project, swaps the foreign id and points back at
		// the first row through its source id.
		assertEquals(Arrays.asList("000000000002|000000000102|000000000001||000000000001|MasterProject",
				"000000000001|000000000103|000000000002|000000000102|000000000001|",
				"000000000001|000000000104|000000000002||000000000002|MirrorTasks",
				"000000000002|000000000105|000000000001|000000000104|000000000002|MirrorTasks"),
				TestDatabase.rows(url, "SELECT C_ProjectId, C_DependencyId, C_ForeignId, C_SourceId, C_TargetId, C_TypeId FROM T_InterDependency ORDER BY 2"));
		// Next ids after the run are 106 for dependencies, since 102 to 105 were used, and 104 for
		// components, since 102 and 103 were used.
		assertEquals(Arrays.asList("InterDependency|106", "ProjectComponent|104"),
				TestDatabase.rows(url, "SELECT * FROM T_TableId WHERE C_TableName IN ('InterDependency', 'ProjectComponent') ORDER BY 1"));
	}

	@Test
	public void migrateAgileWBSTasksWritesEachStorysChildListOnce() throws Exception {
		String url = TestDatabase.setUp("migration_agilechildren_test");
		// Story C is tied to sprints 4 and 5 but has a task only in sprint 4. Sprint 2 has no
		// story, and sprint 5 has only an unassigned task.
		TestDatabase.execute(url,
				"INSERT INTO T_Sprint (C_SprintId, C_Name) VALUES ('000000000001', 'S1'), ('000000000002', 'S2 without stories'),"
						+ "('000000000003', 'S3'), ('000000000004', 'S4'), ('000000000005', 'S5 with loose tasks only')",
				"INSERT INTO T_ReleaseSprint VALUES ('000000000002', '000000000001'), ('000000000002', '000000000002'), ('000000000002', '000000000003'),"
						+ "('000000000003', '000000000004'), ('000000000003', '000000000005')",
				"INSERT INTO T_Requirement VALUES ('000000000001', 'Story A'), ('000000000002', 'Story B'), ('000000000003', 'Story C')",
				"INSERT INTO T_SprintRequirement VALUES ('000000000001', '000000000001'), ('000000000003', '000000000002'),"
						+ "('000000000004', '000000000003'), ('000000000005', '000000000003')",
				"INSERT INTO T_ProjectComponent (C_ProjectId, C_ComponentId) VALUES ('000000000002', '000000000011'), ('000000000002', '000000000012'),"
						+ "('000000000003', '000000000013'), ('000000000003', '000000000014'), ('000000000003', '000000000015')",
				"INSERT INTO T_TaskAssoc VALUES ('000000000002', '000000000011', '000000000002', '000000000001', '000000000001'),"
						+ "('000000000002', '000000000012', '000000000002', '000000000003', '000000000002'),"
						+ "('000000000003', '000000000014', '000000000003', '000000000004', '(Unassigned)'),"
						+ "('000000000003', '000000000015', '000000000003', '000000000004', '000000000003'),"
						+ "('000000000003', '000000000013', '000000000003', '000000000005', '(Unassigned)')");
		TestDatabase.migrate(url, "0017-MigrateAgileWBSTasks.txt");

		// Each story yields one row, and its ChildList holds only the tasks assigned to it: Story
		// C lists 15, not the unassigned 13 or 14.
		assertEquals(Arrays.asList("Story A|000000000011", "Story B|000000000012", "Story C|000000000015"),
				TestDatabase.rows(url, "SELECT C_ComponentName, C_ChildList FROM T_ProjectComponent WHERE C_ComponentName LIKE 'Story%' ORDER BY 1"));
	}

	@Test
	public void migrateTemplateFileAttachmentsLoadsTheTemplatesAttachmentFiles() throws Exception {
		String url = TestDatabase.setUp("migration_templatefiles_test");
		File wbs = new File(repository(), "Core/WBS");
		// Lays out template 001's attachment set, the version set of its file 001 (a.doc), and the
		// content of b.txt, which has no version set.
		write(new File(wbs, "000000000001_fileattachmentset.xml"), "<FileAttachmentSet>"
				+ "<FileAttachment><FileId>000000000001</FileId><ComponentId>000000000010</ComponentId><VersionId>000000000002</VersionId>"
				+ "<FileName>a.doc</FileName><FilePath>/Core/WBS/000000000001/Attachments/a.doc</FilePath></FileAttachment>"
				+ "<FileAttachment><FileId>000000000002</FileId><ComponentId>000000000010</ComponentId><VersionId>000000000003</VersionId>"
				+ "<FileName>b.txt</FileName><FilePath>/Core/WBS/000000000001/Attachments/b.txt</FilePath><FileSize>5</FileSize></FileAttachment>"
				+ "</FileAttachmentSet>");
		write(new File(wbs, "000000000001/Attachments/000000000001_fileversionset.xml"), "<FileVersionSet>"
				+ "<FileVersion><VersionId>000000000001</VersionId><UserId>000000000007</UserId><FilePath>/a.doc.1</FilePath></FileVersion>"
				+ "<FileVersion><VersionId>000000000002</VersionId><UserId>000000000007</UserId><FilePath>/a.doc.2</FilePath></FileVersion>"
				+ "</FileVersionSet>");
		write(new File(wbs, "000000000001/Attachments/b.txt"), "hello");
		// Template 002 has no attachment set, so every row below belongs to template 001.
		TestDatabase.execute(url, "INSERT INTO T_TaskTemplate VALUES ('000000000001', 'With files'), ('000000000002', 'Without files')");
		TestDatabase.migrate(url, "0018-MigrateTemplateFileAttachments.txt", "TemplateFileAttachmentMigration");

		// b.txt had no first version, so its file was renamed and its row points at the new name.
		assertEquals(Arrays.asList("TYPE_000000000001|000000000010|000000000100|000000000002|/Core/WBS/000000000001/Attachments/a.doc",
				"TYPE_000000000001|000000000010|000000000101|000000000001|/Core/WBS/000000000001/Attachments/b.txt.1"),
				TestDatabase.rows(url, "SELECT C_ProjectId, C_ComponentId, C_FileId, C_VersionId, C_FilePath FROM T_FileAttachment ORDER BY 3"));
		// a.doc's versions come from its version set with their user. b.txt gets a single version
		// with no user, the comment New and the renamed path.
		assertEquals(Arrays.asList("000000000100|000000000001|000000000007|/a.doc.1|null", "000000000100|000000000002|000000000007|/a.doc.2|null",
				"000000000101|000000000001|null|/Core/WBS/000000000001/Attachments/b.txt.1|New"),
				TestDatabase.rows(url, "SELECT C_FileId, C_VersionId, C_UserId, C_FilePath, C_Comments FROM T_FileVersion ORDER BY 1, 2"));
		assertTrue(new File(wbs, "000000000001/Attachments/b.txt.1").exists());
		// Two files numbered from 100 leave the next id at 102.
		assertEquals(Arrays.asList("102"), TestDatabase.rows(url, "SELECT C_NextId FROM T_TableId WHERE C_TableName = 'FileAttachment'"));
	}

	@Test
	public void migrateCoreDataSummaryWritesTheLabelsOfTheDefaultLocale() throws Exception {
		String url = TestDatabase.setUp("migration_coredata_test");
		// Sets the default locale to fr_FR and adds a label with an escaped ampersand plus a
		// whitespace-only label.
		TestDatabase.execute(url, "UPDATE T_LegaResource SET C_Value = 'fr_FR' WHERE C_LegaResourceId = 'G_DEFAULT_LOCALE'",
				"INSERT INTO T_LegaCoreData VALUES ('RequestorId', 'Demandeur &amp; co'), ('Blank', '  ')");
		TestDatabase.migrate(url, "0019-MigrateCoreDataSummary.txt", "CoreDataSummaryMigration");

		// The labels go to the properties file named for the default locale.
		File file = new File(repository(), "language/LegatoPPMCoreData_fr_FR.properties");
		Properties labels = load(file);
		// The key is the question id without its Id suffix, and the &amp; entity is decoded.
		assertEquals("Demandeur & co", labels.getProperty("Requestor"));
		assertEquals("R&D Benefit", labels.getProperty("Benefit"));
		assertEquals("Manager", labels.getProperty("Manager"));
		// Neither the raw question id key nor the whitespace-only label is written.
		assertFalse(labels.containsKey("RequestorId") || labels.containsKey("Blank"));

		// A changed label in the table does not replace the one already in the file when the
		// migration runs again.
		TestDatabase.execute(url, "UPDATE T_LegaCoreData SET C_SummaryLabel = 'Chef' WHERE C_LegaQuestionId = 'ManagerId'");
		TestDatabase.migrate(url, "0019-MigrateCoreDataSummary.txt", "CoreDataSummaryMigration");
		assertEquals("Manager", load(file).getProperty("Manager"));
	}

	@Test
	public void updateCoreDataPropertiesAddsProjectPercentAndKeepsTheLabels() throws Exception {
		String url = TestDatabase.setUp("migration_coreproperties_test");
		File language = new File(repository(), "language");
		// A label file already in place, with a changed Manager label and a key of its own.
		write(new File(language, "LegatoPPMCoreData_en_US.properties"), "# labels\nManager=Boss\nCustom=Mine\n");
		TestDatabase.migrate(url, "0020-UpdateCoreDataProperties.txt");

		Properties labels = load(new File(language, "LegatoPPMCoreData_en_US.properties"));
		// The run adds missing keys with their defaults (UCF6 empty) and keeps both values already
		// in the file.
		assertEquals("Percentage", labels.getProperty("ProjectPercent"));
		assertEquals("Boss", labels.getProperty("Manager"));
		assertEquals("Mine", labels.getProperty("Custom"));
		assertEquals("Requestor", labels.getProperty("Requestor"));
		assertEquals("", labels.getProperty("UCF6"));

		write(new File(language, "LegatoPPMCoreData_fr.properties"), "Manager=Chef\n");
		write(new File(language, "LegatoPPMCoreData.properties"), "Manager=Head\n");
		// Lookup for fr_CA falls back to the language's file, fr, and when that is gone, to the
		// file with no locale.
		assertEquals("Chef", UpdateCoreDataProperties.getCoreDataProperties("fr_CA").get("Manager"));
		new File(language, "LegatoPPMCoreData_fr.properties").delete();
		assertEquals("Head", UpdateCoreDataProperties.getCoreDataProperties("fr_CA").get("Manager"));

		// A language folder that cannot be written makes the migration fail.
		replaceWithFile(language);
		assertThrows(RuntimeException.class, () -> TestDatabase.migrate(url, "0020-UpdateCoreDataProperties.txt"));
	}

	@Test
	public void typeIconsMigrationListsAndCopiesTheIcons() throws Exception {
		String url = TestDatabase.setUp("migration_icons_test");
		File icons = new File(repository(), "Icons");
		// Empties the Icons folder and keeps only icon 002 in the table, so the list and copies
		// come from this run alone.
		for (File f : icons.listFiles()) {
			f.delete();
		}
		TestDatabase.execute(url, "DELETE FROM T_LegaIcon WHERE C_IconId <> '000000000002'");
		TestDatabase.migrate(url, "0021-TypeIconsMigration.txt");

		Properties list = load(new File(icons, "icons.properties"));
		// Entries are numbered from 1 with id, name and file keys; three keys in all means exactly
		// one icon was listed.
		assertEquals("000000000002", list.getProperty("icon.1.id"));
		assertEquals("Milestone", list.getProperty("icon.1.name"));
		assertEquals("milestone.gif", list.getProperty("icon.1.file"));
		assertEquals(3, list.size());
		// The blank16x16.gif image is copied too, though it is not in the list.
		assertTrue(new File(icons, "milestone.gif").length() > 0 && new File(icons, "blank16x16.gif").length() > 0);

		// An Icons folder that cannot be written makes the migration fail, and it stays pending.
		replaceWithFile(icons);
		assertThrows(RuntimeException.class, () -> TestDatabase.migrate(url, "0021-TypeIconsMigration.txt"));
		// No marker row is written for the failed run, so the next setup start tries the migration
		// again.
		assertEquals(Arrays.asList(), TestDatabase.rows(url, "SELECT C_Value FROM T_TempoData WHERE C_AttributeId = '0021-TypeIconsMigration.txt'"));
	}
}
