package com.borland.database.migration;

import com.borland.bms.common.config.LegatoConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * run as needed to add or modify properties files for core data tables
 *
 */
public class UpdateCoreDataProperties extends BaseDatabaseMigration {

    /**
     * Rewrites the en_US file from the merged map, so every known key is written back along with
     * the new or changed coreDataId: the blank UCF defaults, the bundled labels and the existing
     * file entries. Output order follows HashMap iteration, and comment lines from the old file
     * are not kept.
     */
    public static void updateCoreDataPropertiesFile(String coreDataId, String summaryLabel) throws IOException {
        String filePath = LegatoConfig.getInstance().getRepositoryPath() + File.separatorChar + "language" + File.separatorChar + "LegatoPPMCoreData_en_US.properties";
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                // Only the language directory itself is created, because mkdir makes no missing
                // parents, so the repository path must already exist.
                new File(LegatoConfig.getInstance().getRepositoryPath() + File.separatorChar + "language").mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This read must happen before the FileWriter opens filePath, since opening it truncates
        // the en_US file that getFileReader would pick first.
        Map<String, String> coreDataMap = getCoreDataProperties("en_US");

        coreDataMap.put(coreDataId, summaryLabel);

        BufferedWriter bufferedWriter = null;
        try {
            // Written in UTF-8, the encoding that getCoreDataProperties reads it in.
            FileWriter fileWriter = new FileWriter(filePath, StandardCharsets.UTF_8);

            // Always wrap FileWriter in BufferedWriter.
            bufferedWriter = new BufferedWriter(fileWriter);

            // Note that write() does not automatically
            // append a newline character.
            Iterator<Map.Entry<String, String>> iter = coreDataMap.entrySet().iterator();
            Map.Entry<String, String> entry;

            while (iter.hasNext()) {
                entry = iter.next();
                bufferedWriter.write(entry.getKey() + "=" + entry.getValue());
                bufferedWriter.newLine();
            }

            // Always close files.
            bufferedWriter.close();
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }
    }


    /**
     * reads the properties file for the appropriate locale and returns each key/value pair
     * Each line is in the format of key=value
     */
    public static Map<String, String> getCoreDataProperties(String locale) throws IOException{
        final int lhs = 0;
        final int rhs = 1;

        BufferedReader bfr = null;
        String [] pair;
        Map<String, String> valueMap = new HashMap<String, String>();

        // always make sure to initialize the 6 UCF fields
        valueMap.put("UCF1", "");
        valueMap.put("UCF2", "");
        valueMap.put("UCF3", "");
        valueMap.put("UCF4", "");
        valueMap.put("UCF5", "");
        valueMap.put("UCF6", "");

        // Bundled labels override the blank UCF defaults, and entries read from the file below
        // override both.
        ResourceBundle rb = ResourceBundle.getBundle("com.legatoppm.shared.util.language.LegatoPPMCoreData");
        Enumeration<String> keys = rb.getKeys();
        String key;
        while(keys.hasMoreElements()) {
            key = keys.nextElement();
            valueMap.put(key, rb.getString(key).trim());
        }

        bfr = getFileReader(locale);

        // the file does not need to exist on the file system.  If it is missing, the field labels will pull from the code
        if (bfr != null) {
            try {
                String line = "";
                while ((line = bfr.readLine()) != null) {
                    String UTF8Str = new String(line.getBytes(), "UTF-8");
                    if (!UTF8Str.startsWith("#") && !UTF8Str.isEmpty()) {
                        // A line with no '=', such as "UCF1", maps that key to an empty label. A
                        // label keeps any '=' of its own.
                        pair = UTF8Str.trim().split("=", 2);
                        if (pair.length > 1) {
                            valueMap.put(pair[lhs].trim(), pair[rhs].trim());
                        } else {
                            valueMap.put(pair[lhs].trim(), "");
                        }
                    }
                }
            } finally {
                bfr.close();
            }
        }

        return valueMap;
    }

    /**
     * Returns a BufferedReader to the core data fields properties file.  Trys to find the file that best fits the locale.
     * @return  Returns the BufferedReader.  Will return null if the file is not able to be found.
     */
    public static BufferedReader getFileReader(String locale) throws IOException{
        final String resourceName = "LegatoPPMCoreData";
        final String suffix = ".properties";
        String externalPath = LegatoConfig.getInstance().getRepositoryPath() + File.separatorChar + "language" + File.separatorChar;

        boolean found = false;
        String fileName = "";
        // For "fr_CA_x" the lookup tries LegatoPPMCoreData_fr_CA_x.properties, then _fr_CA, then
        // _fr, and last LegatoPPMCoreData.properties. For "en_US" it tries en_US, then en, then
        // the base file.
        String l = locale;
        File propertyFile = null;

        // try base with any postfixes
        if (!found && (l.indexOf('_') > 0)) {
            fileName = resourceName + "_" + l + suffix;
            propertyFile = new File(externalPath + fileName);
            if (propertyFile.exists()) {
                found = true;
            }
            if (!found) {
                l = l.substring(0, l.lastIndexOf("_"));
            }
        }
        if (!found && (l.indexOf('_') > 0)) {
            fileName = resourceName + "_" + l + suffix;
            propertyFile = new File(externalPath + fileName);
            if (propertyFile.exists()) {
                found = true;
            }
            if (!found) {
                l = l.substring(0, l.lastIndexOf("_"));
            }
        }
        // try base no postfixes
        if (!found) {
            fileName = resourceName + "_" + l + suffix;
            propertyFile = new File(externalPath + fileName);
            if (propertyFile.exists()) {
                found = true;
            }
        }
        // try the file without any locale
        if (!found) {
            fileName = resourceName + suffix;
            propertyFile = new File(externalPath + fileName);
            if (propertyFile.exists()) {
                found = true;
            }
        }


        if (found) {
            // The caller owns this reader and must close it.
            return new BufferedReader(new FileReader(propertyFile));
        } else {
            return null;
        }
    }

    @Override
    public void performMigration(Connection conn) throws Exception {
        // Adds the ProjectPercent label, or overwrites it if it already exists.
        updateCoreDataPropertiesFile("ProjectPercent", "Percentage");
    }
}
