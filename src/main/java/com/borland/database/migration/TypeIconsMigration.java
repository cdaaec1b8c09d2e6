/*
 * Builds the repository's Icons folder: it writes icons.properties, listing each T_LegaIcon row as
 * a numbered id, name and file entry, and copies each listed image from the classpath /Icons/
 * folder into the repository folder. The blank16x16.gif image is copied first but gets no entry.
 * Query failures and write failures of the properties file are printed and rethrown, while a
 * failed image copy is only printed and the loop continues.
 */
package com.borland.database.migration;

import com.borland.bms.common.config.LegatoConfig;
import com.borland.database.DatabaseSetup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class TypeIconsMigration extends BaseDatabaseMigration
{

    private static final Logger logger = LoggerFactory.getLogger(TypeIconsMigration.class.getName());
    
    private static final String selectSql = "SELECT C_IconId, C_ImageFile, C_Name FROM T_LegaIcon";
    

    @Override
    public void performMigration(Connection conn) throws Exception
    {
        ResultSet rs = null;
        PreparedStatement psSelect = null;
        PrintStream out = null;
        // The folder sits directly under the configured repository path.
        String repositoryIconsFolder = LegatoConfig.getInstance().getRepositoryPath() + "/Icons";
        try
        {
            // mkdir creates only the last folder level and its result is ignored, so an existing
            // folder is fine; a missing parent makes the later file open fail.
            new File (repositoryIconsFolder).mkdir();
            // Opening the stream on this file replaces any existing icons.properties rather than
            // appending.
            File iconPropertiesFile = new File( repositoryIconsFolder + "/icons.properties" );
            
            //Create a PrintStream. It wraps a bufferedOutputStream which wraps a
            //fileOutputStream
            out = new PrintStream(new BufferedOutputStream(new FileOutputStream(iconPropertiesFile)));
            // These lines start with '#', so properties readers treat them as comments for people
            // editing the file.
            out.println ("#------------------------------------------------------------------------------");
            out.println ("# To add new icons copy the three lines below and replace the '?' with the next");
            out.println ("# incremented numbers, remove the '#' and add to the end of the list. Then the");
            out.println ("# id, name of the icon and file name needs to be specified. The id should be");
            out.println ("# incremented by 1 from the previous id.");
            out.println ("#icon.?.id=");
            out.println ("#icon.?.name=");
            out.println ("#icon.?.file=");
            out.println ("#");
            out.println ("#Any of the current icons can be removed and if it is assigned to a Task Type");
            out.println ("#then the application will treat that Task Type as not set.");
            out.println ("#------------------------------------------------------------------------------");
            out.println("");
            out.println("");
            
            psSelect = conn.prepareStatement(selectSql);
            rs = psSelect.executeQuery();
            // Numbering starts at 1 and rises per row in result order, so keys run icon.1, icon.2
            // and so on with no gaps.
            int count = 1;
            
            // add the blank image
            copyGifFile( repositoryIconsFolder, "blank16x16.gif");
           
            while (rs.next())
            {
                String iconId = rs.getString(1);
                String imageFile = rs.getString(2);
                String name = rs.getString(3);
                
                // The entry is written even if the copy fails, since copyGifFile prints and
                // swallows its own errors.
                copyGifFile( repositoryIconsFolder, imageFile);
                out.println ("icon."+count+".id="+iconId);
                out.println ("icon."+count+".name="+name);
                out.println ("icon."+count+".file="+imageFile);
                out.println ("");
                count++;
            }
            out.close();
            // PrintStream keeps write errors to itself, so they are asked for here.
            if (out.checkError()) {
                throw new IOException("Cannot write " + iconPropertiesFile);
            }
        

        }
        catch (Exception e)
        {
            // Any failure is printed and rethrown, so the migration reports the error.
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Also covers failures before the normal close; closing the stream a second time has
            // no further effect.
            if (out != null) {
                out.close();
            }
            JdbcUtils.closeStatement(psSelect);
            JdbcUtils.closeResultSet(rs);
        }
    }

    /**
     * Copies one classpath image to the folder under the same name; a missing resource makes the
     * read throw, which is printed and ignored, so only closing the streams can throw out of the
     * method.
     */
    private void copyGifFile( String repositoryIconsFolder, String imageFile) throws FileNotFoundException, IOException
    {
        InputStream in = null;
        FileOutputStream outputStream = null;
        try {
            File iconGifFile = new File( repositoryIconsFolder + "/" + imageFile);
            in = DatabaseSetup.class.getResourceAsStream("/Icons/" + imageFile);
            
            //Create file output stream
            outputStream = new FileOutputStream(iconGifFile);
            
            //Read from input stream and write to file output stream
            byte[] buf = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which stops the loop; each chunk of up to 1024
            // bytes is written as it is read.
            while ((length = in.read(buf)) > 0) {
                outputStream.write(buf, 0, length);
            }
            outputStream.close();
        } catch ( Exception e)
        {
            e.printStackTrace();
            return;
        } finally {
            if (in != null) {
                in.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

}
