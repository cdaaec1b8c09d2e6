/*
 * Recalculates the stored duration (C_TargetDateDependencyAdjustme) of T_ProjectComponent tasks
 * whose target date depends on their own start, counting working days between start and target
 * under the calendar named by each task's C_DurationModel, and writes back only values that
 * differ. cacheResourceCalendars must run first: it fills rcCache and systemDefaultCalendarId,
 * which getResourceCalendar reads while the task loop calls numberOfWorkDaysInt. After the loop a
 * TaskDurationAdjustment marker is recorded so a later run returns at once, and then the
 * T_TaskMetric rows of each project with an updated task are deleted.
 */
package com.borland.database.migration;

import com.borland.bms.common.util.DatabaseUtil;
import com.legadero.itimpact.data.ResourceCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class TaskDurationMigration extends BaseDatabaseMigration {

    private static final Logger logger = LoggerFactory.getLogger(TaskDurationMigration.class.getName());

    /**
     * Marker key checked at the start of performMigration; the key and this value are recorded
     * once the task loop finishes.
     */
    private static final String TASK_DURATION_ADJUSTMENT = "TaskDurationAdjustment";
    private static final String TASK_DURATION_ADJUSTMENT_VALUE = "Done";

    /**
     * Calendars by id, filled once per run by cacheResourceCalendars and read only through
     * getResourceCalendar.
     */
    private HashMap<String, ResourceCalendar> rcCache = new HashMap<String, ResourceCalendar>();
    /**
     * Stays null when T_LegaResource has no G_SYSTEM_DEFAULT_CALENDAR row, in which case tasks
     * without a duration model find no cached calendar.
     */
    private String systemDefaultCalendarId = null;

    /**
     * This method is used to perform a migration of data in the database.
     * 
     * @param conn
     *            database connection.
     * 
     * @throws Exception
     *             when unable to perform the migration.
     */
    @Override
    public void performMigration(Connection conn) throws Exception {
        // A recorded marker means the update loop already completed once, so nothing is read or
        // changed again.
        if (hasTempoData(TASK_DURATION_ADJUSTMENT, conn)) {
            return;
        }
        // Only MSSQL needs its own query, because it spells the length function LEN; the Oracle
        // and default queries are the same text.
        String databaseType = DatabaseUtil.getDatabaseVendor(conn);
        String getTasksSQL = null;
        if (databaseType.equals("Oracle")) {
            getTasksSQL = "select C_ProjectId, C_ComponentId, C_StartDate, C_TargetDate, C_TargetDateDependencyAdjustme,  C_DurationModel, C_TargetDateDependency "
                    + "from T_ProjectComponent "
                    + " where  LENGTH(C_StartDate) > 0 and  LENGTH(C_TargetDate) > 0 and   C_TargetDateDependency = '000000000000000000000000_START' and  "
                    + "(C_StartDate <> C_TargetDate or C_TargetDateDependencyAdjustme <> '0') ";
        } else if (databaseType.equals("MSSQL")) {
            getTasksSQL = "select C_ProjectId, C_ComponentId, C_StartDate, C_TargetDate, C_TargetDateDependencyAdjustme,  C_DurationModel, C_TargetDateDependency "
                    + "from T_ProjectComponent " + " where  LEN(C_StartDate) > 0 and  LEN(C_TargetDate) > 0 and   C_TargetDateDependency = '000000000000000000000000_START' and  "
                    + "(C_StartDate <> C_TargetDate or C_TargetDateDependencyAdjustme <> '0') ";
        } else {
            getTasksSQL = "select C_ProjectId, C_ComponentId, C_StartDate, C_TargetDate, C_TargetDateDependencyAdjustme,  C_DurationModel, C_TargetDateDependency "
                    + "from T_ProjectComponent "
                    + " where  LENGTH(C_StartDate) > 0 and  LENGTH(C_TargetDate) > 0 and   C_TargetDateDependency = '000000000000000000000000_START' and  "
                    + "(C_StartDate <> C_TargetDate or C_TargetDateDependencyAdjustme <> '0') ";
        }

        String updateTaskDurationSQL = "update T_ProjectComponent set C_TargetDateDependencyAdjustme = ? where C_ProjectId=? and C_ComponentId=?";

        // Must come before the task loop, because the work-day count looks calendars up in the
        // cache this fills.
        cacheResourceCalendars(conn);

        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement psUpdate = null;
        Set<String> projectIds = new HashSet<String>();
        try {
            ps = conn.prepareStatement(getTasksSQL);
            psUpdate = conn.prepareStatement(updateTaskDurationSQL);
            rs = ps.executeQuery();
            while (rs.next()) {
                String projectId = rs.getString(1);
                String taskId = rs.getString(2);
                String startDate = rs.getString(3);
                String targetDate = rs.getString(4);
                String targetDateDependencyAdjustment = rs.getString(5);
                String durationModel = rs.getString(6);
                String targetDateDependency = rs.getString(7);

                // Since && binds tighter than ||, a task is skipped when either date is empty, or
                // when both dates are equal and the stored duration is "0"; this repeats the
                // query's filter.
                boolean reCalculateDuration = true;
                if (startDate == null || startDate.length() == 0 || targetDate == null || targetDate.length() == 0 || startDate.equals(targetDate)
                        && "0".equals(targetDateDependencyAdjustment)) {
                    reCalculateDuration = false;
                }

                if (reCalculateDuration && "000000000000000000000000_START".equals(targetDateDependency)) {
                    // The count includes both ends, hence the 1 added: with a weekend string
                    // holding 1 and 7 (Sunday and Saturday), 2010-03-01 (Monday) to 2010-03-05
                    // (Friday) gives 4, so "5" is stored. The result is compared as text with the
                    // stored value and written only when it differs.
                    String calcDuration = "" + (1 + numberOfWorkDaysInt(startDate, targetDate, durationModel, conn));

                    // if calcDuration and targetDateDependencyAdjustment is
                    // different
                    if (!calcDuration.equals(targetDateDependencyAdjustment)) {
                        // update T_ProjectComponent
                        psUpdate.setString(1, calcDuration);
                        psUpdate.setString(2, projectId);
                        psUpdate.setString(3, taskId);
                        logger.debug("update Project: " + projectId + " Component: " + taskId + " targetDateDependencyAdjustment: "
                                + targetDateDependencyAdjustment + " to " + calcDuration);
                        psUpdate.executeUpdate();
                        // The set keeps each project once, so its metrics are deleted once however
                        // many of its tasks changed.
                        projectIds.add(projectId);
                    }
                }
            }
        } finally {
            // close all database resources
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(psUpdate);
        }
        // Recorded only after the loop completes; if a query or update throws, no marker is
        // written and the next run repeats the whole pass.
        insertTempoData(TASK_DURATION_ADJUSTMENT, TASK_DURATION_ADJUSTMENT_VALUE, conn);
        // remove the task metrics of the updated projects
        System.out.println("delete " + projectIds.size() + " T_TaskMetric");
        String removeTaskMetricsSQL = "delete from T_TaskMetric where C_ProjectId = ?";
        PreparedStatement removeMetrics = null;
        try {
            removeMetrics = conn.prepareStatement(removeTaskMetricsSQL);
            for (String projectId : projectIds) {
                removeMetrics.setString(1, projectId);
                removeMetrics.execute();
            }
        } finally {
            JdbcUtils.closeStatement(removeMetrics);
        }

    }

    /**
     * Seven-day calendars count every calendar day between the dates; any other model is resolved
     * through the cache, where an empty model selects the system default calendar.
     */
    private int numberOfWorkDaysInt(String date1, String date2, String durationModel, Connection conn) throws SQLException {
        if (ResourceCalendar.SEVEN_DAY.getCalendarId().equals(durationModel)) {
            return numberOfDaysInt(date1, date2);
        }
        ResourceCalendar resCal = getResourceCalendar(durationModel);
        return numberOfWorkDaysInt(date1, date2, resCal, true);
    }

    /**
     * Returns one less than the working days from start through end inclusive: the calendar-day
     * delta minus weekend days and, when useBlackoutDates is set, minus blackout dates in the
     * range. Saturday to Monday gives delta 2 minus 2 weekend days, so 0, and the caller stores 1.
     */
    private int numberOfWorkDaysInt(String dateStart, String dateEnd, ResourceCalendar resourceCalendar, boolean useBlackoutDates) {
        int skipDays = 0;
        long days = 0;
        // Anything other than a ten-character date returns 0 before any parsing.
        if (dateStart.length() != 10 || dateEnd.length() != 10) {
            return 0;
        }
        // A task whose calendar id is not in the cache falls back to a copy of the five-day
        // calendar.
        if (resourceCalendar == null) {
            resourceCalendar = ResourceCalendar.FIVE_DAY.copyStringAttrs();
        }
        if (dateStart == null) {
            return 0;
        } else if (dateStart.compareTo("Not Set") == 0) {
            return 0;
        } else if (dateStart.length() == 0) {
            return 0;
        } else if (dateEnd == null) {
            return 0;
        } else if (dateEnd.compareTo("Not Set") == 0) {
            return 0;
        } else if (dateEnd.length() == 0) {
            return 0;
        } else {
            // now raw math
            String weekendDays = resourceCalendar.getWeekendDays();
            String blackoutDates = resourceCalendar.getBlackoutDates();
            java.sql.Date sd = java.sql.Date.valueOf(dateStart);

            Calendar cal = Calendar.getInstance();
            cal.setTime(sd);

            // A negative delta, with the end before the start, runs neither weekend check and
            // matches no blackout, so the negative value is returned unchanged.
            days = getStaticDayDelta(dateStart, dateEnd);

            // For a single-day span the result is -1 on a weekend or blackout day and 0 otherwise,
            // so the caller's +1 yields 0 or 1.
            if (days == 0) {
                String dayOfWeek = "" + cal.get(Calendar.DAY_OF_WEEK);
                if ((blackoutDates.indexOf(dateStart) != -1) && useBlackoutDates
                        || weekendDays != null && weekendDays.indexOf(dayOfWeek) != -1) {
                    return -1;
                } else {
                    return 0;
                }
            }
            if (useBlackoutDates && blackoutDates.length() > 0) {
                String[] ablackoutDates = blackoutDates.split(",");
                for (int i = 0; i < ablackoutDates.length; i++) {
                    String boDate = ablackoutDates[i];
                    // Blackout entries are compared as text against start and end, both ends
                    // included; this follows date order when entries use the same yyyy-mm-dd form.
                    if ((boDate.compareTo(dateStart) >= 0) && (boDate.compareTo(dateEnd) <= 0)) {
                        skipDays++;
                    }

                }
            }
            // Walks from the start date up to the day before the end, counting each day whose
            // DAY_OF_WEEK number (Sunday 1 to Saturday 7) appears in the weekend string; cal then
            // sits on the end date.
            for (int i = 0; i < days; i++) {
                String dayOfWeek = "" + cal.get(Calendar.DAY_OF_WEEK);
                if (null != weekendDays && (weekendDays.indexOf(dayOfWeek) != -1)) {
                    skipDays++;
                }
                cal.add(Calendar.DATE, 1);
            }
            // The end date's weekday is checked too, since the loop stops before it.
            if (days > 0) {
                String dayOfWeek = "" + cal.get(Calendar.DAY_OF_WEEK);
                if (null != weekendDays && (weekendDays.indexOf(dayOfWeek) != -1)) {
                    skipDays++;
                }
            }
            days -= skipDays;

        }
        return (int) days;
    }

    /**
     * Calendar days from start to end, with no +1 and no weekend handling; null, empty or "Not
     * Set" inputs give 0.
     */
    public int numberOfDaysInt(String dateStart, String dateEnd) {
        long days = 0;

        if (dateStart == null) {
            return 0;
        } else if (dateStart.compareTo("Not Set") == 0) {
            return 0;
        } else if (dateStart.length() == 0) {
            return 0;
        } else if (dateEnd == null) {
            return 0;
        } else if (dateEnd.compareTo("Not Set") == 0) {
            return 0;
        } else if (dateEnd.length() == 0) {
            return 0;
        } else {
            days = getStaticDayDelta(dateStart, dateEnd);

        }
        return (int) days;
    }

    private long getStaticDayDelta(String d1, String d2) {
        long millisPerDay = 1000 * 60 * 60 * 24;
        long startMillis = 0, endMillis = 0;

        try {
            Date startDate = Date.valueOf(d1);
            Date endDate = Date.valueOf(d2);

            startMillis = startDate.getTime();
            // Half a day is added to the end before dividing, so a day shortened by a
            // daylight-saving change still counts whole: 23 hours plus 12, divided by 24, gives 1.
            endMillis = millisPerDay / 2 + endDate.getTime();
        } catch (Exception e) {
            // Both dates are parsed before either millisecond value is set, so a parse failure
            // leaves both at 0 and the delta is 0.
            System.out.println(e.getMessage());
        }

        return (endMillis - startMillis) / millisPerDay;
    }

    /**
     * Null or empty ids map to the system default calendar; an id missing from the cache yields
     * null.
     */
    private ResourceCalendar getResourceCalendar(String id) {
        if (null != id && !"".equals(id)) {
            return rcCache.get(id);
        } else {
            return rcCache.get(systemDefaultCalendarId);
        }
    }

    private void cacheResourceCalendars(Connection conn) throws SQLException {
        String getRC = "select C_CalendarId, C_WeekendDays, C_Name, C_AvailableHours " + "from T_ResourceCalendar";
        String getBlackoutDates = "select C_BlackoutDate from T_ResourceCalendarBlackoutDate where C_CalendarId=?";
        String getSystemDefaultCalendar = "select C_Value from T_LegaResource where C_LegaResourceId = 'G_SYSTEM_DEFAULT_CALENDAR'";
        ResultSet legaResourceResult = null;
        PreparedStatement defaultCalendarQuery = null;
        try {
            defaultCalendarQuery = conn.prepareStatement(getSystemDefaultCalendar);
            legaResourceResult = defaultCalendarQuery.executeQuery();
            if (legaResourceResult.next()) {
                // Only the first row is used.
                this.systemDefaultCalendarId = legaResourceResult.getString(1);
            }
        } finally {
            JdbcUtils.closeResultSet(legaResourceResult);
            JdbcUtils.closeStatement(defaultCalendarQuery);
        }

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(getRC);
            rs = ps.executeQuery();
            while (rs.next()) {
                String calendarId = rs.getString(1);
                String weekdays = rs.getString(2);
                String name = rs.getString(3);
                String availHours = rs.getString(4);
                ResourceCalendar rc = new ResourceCalendar();
                rc.setCalendarId(calendarId);
                rc.setWeekendDays(weekdays);
                rc.setName(name);
                rc.setAvailableHours(availHours);
                // get its blackout dates
                ResultSet rsBlackoutDates = null;
                PreparedStatement psBlackoutDates = null;
                StringBuffer sb = new StringBuffer();
                try {
                    psBlackoutDates = conn.prepareStatement(getBlackoutDates);
                    psBlackoutDates.setString(1, calendarId);
                    rsBlackoutDates = psBlackoutDates.executeQuery();
                    // Joins the calendar's blackout dates with commas, leaving an empty string
                    // when there are none, which the work-day count treats as no blackouts.
                    if (rsBlackoutDates.next()) {
                        sb.append(rsBlackoutDates.getString(1));
                        while (rsBlackoutDates.next()) {
                            sb.append(",");
                            sb.append(rsBlackoutDates.getString(1));
                        }
                    }
                    rc.setBlackoutDates(sb.toString());
                } finally {
                    JdbcUtils.closeResultSet(rsBlackoutDates);
                    JdbcUtils.closeStatement(psBlackoutDates);
                }
                rcCache.put(calendarId, rc);
            }
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
        }
    }

}
