/*
 * Restores the two built-in resource calendars, seven-day and five-day, when their rows are
 * missing from T_ResourceCalendar. For each one, a lookup by calendar id runs first. Only when
 * nothing is found is a row inserted, using the ResourceCalendar constant's weekend days and
 * available hours and a fixed display name. No marker is kept, and existing rows are never
 * changed, so repeated runs insert nothing once both rows exist.
 */
package com.borland.database.migration;

import com.legadero.itimpact.data.ResourceCalendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.jdbc.support.JdbcUtils;

/**
 * check the resourcecalendar table, if the default row does not exist, then insert them.
 * 
 */
public class RecoverDefaultResourceCalendars extends BaseDatabaseMigration {

    public void performMigration(Connection conn) throws Exception {
        String selectResourceCalendar = "SELECT C_Name FROM T_ResourceCalendar WHERE C_CalendarId=?";
        String insertResourceCalendar = "INSERT INTO T_ResourceCalendar (C_CalendarId, C_WeekendDays, C_Name, C_AvailableHours) VALUES (?, ?, ?, ?)";
        
        ResultSet rs = null;
        PreparedStatement selectRC = null;
        PreparedStatement insertRC = null;
        try {
            // Both statements are prepared once and rebound for each calendar, with every
            // parameter set again before each insert.
            selectRC = conn.prepareStatement(selectResourceCalendar);
            insertRC = conn.prepareStatement(insertResourceCalendar);
            //check seven day calendar resource, if not exist, re-insert it.
            selectRC.setString(1, ResourceCalendar.SEVEN_DAY.getCalendarId());
            rs = selectRC.executeQuery();
            // Only existence is checked; an existing row with other values is kept as it is.
            if(!rs.next()) {
                insertRC.setString(1, ResourceCalendar.SEVEN_DAY.getCalendarId());
                insertRC.setString(2, ResourceCalendar.SEVEN_DAY.getWeekendDays());
                insertRC.setString(3, "7-Day Week");
                insertRC.setString(4, ResourceCalendar.SEVEN_DAY.getAvailableHours());
                insertRC.executeUpdate();
            }
            //check five day calendar resource, if not exist, re-insert it.
            selectRC.setString(1, ResourceCalendar.FIVE_DAY.getCalendarId());
            rs = selectRC.executeQuery();
            if(!rs.next()) {
                insertRC.setString(1, ResourceCalendar.FIVE_DAY.getCalendarId());
                insertRC.setString(2, ResourceCalendar.FIVE_DAY.getWeekendDays());
                insertRC.setString(3, "5-Day Week");
                insertRC.setString(4, ResourceCalendar.FIVE_DAY.getAvailableHours());
                insertRC.executeUpdate();
            }
            
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(selectRC);
            JdbcUtils.closeStatement(insertRC);
        }        
    }
}
