/*
 * Exports the summary labels of T_LegaCoreData into a locale-specific properties file under the
 * repository's language folder. performMigration first asks getDefaultLocale for the locale that
 * names the file. Only when that file does not yet exist, it reads every core data row, renames a
 * few legacy ids through OldIds, HTML-decodes the non-blank labels and stores them as properties.
 * The completion marker is recorded whether the file was written or was already present.
 */
package com.borland.database.migration;

import com.borland.bms.common.config.LegatoConfig;
import com.borland.bms.common.util.HTMLCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.jdbc.support.JdbcUtils;

/**
 * add the C_SummaryLabel into a properties file
 */
public class MigrateCoreDataSummary extends BaseDatabaseMigration {
    private static final String COREDATASUMMARY_MIGRATION = "CoreDataSummaryMigration";
    private static final String COREDATASUMMARY_MIGRATION_VALUE = "Done";
    /**
     * Legacy core data ids whose property key drops the trailing "Id". Any id not listed is used
     * as its own key, and the map is unmodifiable once the static block finishes.
     */
    private static final Map<String, String> OldIds;
    
    static {
        Map<String, String> myMap = new HashMap<String, String>();
        myMap.put("ManagerId", "Manager");
        myMap.put("MembersId", "Members");
        myMap.put("OwnerId", "Owner");
        myMap.put("RequestorId", "Requestor");
        myMap.put("SponsorId", "Sponsor");
        myMap.put("SubmittedToId", "SubmittedTo");
        OldIds = Collections.unmodifiableMap(myMap);
    }
    
    public void performMigration(Connection conn) throws Exception {
        if(hasTempoData(COREDATASUMMARY_MIGRATION, conn))
            return;

        PreparedStatement ps = null;
        ResultSet rs = null;
        FileOutputStream fo = null;

        String defaultLocale = getDefaultLocale( conn );
        
        // With locale fr_FR the path is <repository>/language/LegatoPPMCoreData_fr_FR.properties.
        String filePath =  LegatoConfig.getInstance().getRepositoryPath() + File.separatorChar + "language" + File.separatorChar + "LegatoPPMCoreData_" + defaultLocale + ".properties";
        File file = new File(filePath);
        // An existing file is never overwritten or merged; in that case the migration only records
        // its marker.
        if (!file.exists() )
        {
            try {
                // Creates only the last folder level. A failure is printed, and the query and file
                // write below are still attempted.
                new File(LegatoConfig.getInstance().getRepositoryPath() + File.separatorChar + "language" ).mkdir();
            }
            catch(Exception e) {
                e.printStackTrace();
            }


            try {
                Properties props = new Properties();

                String sql = "SELECT C_LegaQuestionId, C_SummaryLabel FROM T_LegaCoreData";
                ps = conn.prepareStatement(sql);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String coreDataId = rs.getString(1);
                    String summaryLabel = rs.getString(2);
                    String key = OldIds.get(coreDataId);
                    if (null == key) {
                        key = coreDataId;
                    }
                    // Null or whitespace-only labels are left out, so those ids get no entry in
                    // the file.
                    if (null != summaryLabel && summaryLabel.trim().length() > 0) {
                    	props.put(key, HTMLCodec.getInstance().decode(summaryLabel));
                    }
                }
                // A failed write is printed but not rethrown, so the marker is still recorded and
                // later runs skip the export.
                try {
                    fo = new FileOutputStream(filePath);
                    props.store(fo, "migration");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                JdbcUtils.closeResultSet(rs);
                JdbcUtils.closeStatement(ps);
                try {
                    fo.close();
                }catch(Exception e) { }
            }
        }
        insertTempoData(COREDATASUMMARY_MIGRATION, COREDATASUMMARY_MIGRATION_VALUE, conn);
    }

    /**
     * Reads the G_DEFAULT_LOCALE resource value and uses only the first row. Returns en_US when
     * there is no row or when the value is null or blank.
     */
    private String getDefaultLocale( Connection conn ) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String defaultLocale = "en_US";

        String sql = "SELECT C_Value FROM T_LegaResource where C_LegaResourceId = 'G_DEFAULT_LOCALE'";
        try {
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();

            if( rs.next() ) {
                defaultLocale = rs.getString(1);
                if( null == defaultLocale || defaultLocale.trim().length() == 0 ) 
                {
                    defaultLocale = "en_US";    // fall back to en_US if the db value is missing
                }
            }

        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
        }

        return defaultLocale;
    }
}
