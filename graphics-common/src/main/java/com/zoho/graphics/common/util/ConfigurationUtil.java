/*
 * Builds one static Properties table from every .properties file in a directory and then from an
 * app.properties file, and answers lookups against it. When a current property name has no value,
 * it falls back to an older name read from a separate lookup file. loadConfiguration runs these
 * steps in the order lookups need: the name map stays null until initPropertyKeyLookup runs, so
 * getProperty on a missing key needs it called first. Later loads overwrite earlier values for the
 * same key, so app.properties wins over the directory files.
 */
package com.zoho.graphics.common.util;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.constants.ConfigurationConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Loads and looks up configuration properties.
 *
 */
public class ConfigurationUtil {

    /**
     * Shared, mutable table filled by the loaders and read by the getters; nothing here clears it,
     * so repeated loads only add or overwrite keys.
     */
    public static Properties allProperties = new Properties();
    /**
     * Maps a current property name to its older name; it is null until initPropertyKeyLookup runs.
     */
    public static Map<String, String> cpPropNameVsOldName;
    private static Logger logger = Logger.getLogger(ConfigurationUtil.class.getName());

    public static void loadConfiguration(String pathToPropFiles, String pathToAppProp) throws Exception {
        loadPropertiesFromDir(pathToPropFiles);
        loadAppProperties(pathToAppProp);
        printAllProperties();
        //Needed for fetching properties from allProperties map using old property name.
        initPropertyKeyLookup();
    }
    
    public static void loadPropertiesFromDir(String dirToPropFiles) throws Exception {
        logger.log(Level.INFO, "Loading properties from directory: {0}", new String[]{dirToPropFiles});
        File propFolder = new File(dirToPropFiles);
        FileFilter fileFilter = new WildcardFileFilter("*.properties");
        File[] propFiles = propFolder.listFiles(fileFilter);
        // listFiles returns null when the path is not a readable directory, and that is reported
        // as an IOException. An existing directory with no matching files loads nothing. Among the
        // directory's files, the listing order decides which value a duplicate key keeps.
        if(propFiles == null) {
            throw new IOException("No directory: " + propFolder.getAbsolutePath());
        }
        for(File propFile : propFiles) {
            loadPropertiesFromFile(propFile);
        }
    }

    private static void loadPropertiesFromFile(File propFile) throws Exception {
        if(!propFile.exists()) {
            logger.log(Level.INFO, "No file: {0}", new String[]{propFile.getAbsolutePath()});
            return;
        }
        String propFileName = propFile.getName();
        logger.log(Level.INFO, "Loading properties from file: {0}", new String[]{propFileName});
        String line;
        BufferedReader reader = null;
        try {
             reader = new BufferedReader(new FileReader(propFile));
             line = reader.readLine();
             if(line!=null) {
                line = line.trim();
             }
             while(line != null) {
                 // Every line that contains an equals sign is taken, including lines that start
                 // with '#'. Only the first line read is trimmed before this check.
                 if(line.indexOf("=") != -1) { //String which is &&= or ||= also being treated as key,value pair.
                     String[] property = line.trim().split("=");
                     // The value is everything after the first key-and-equals prefix, so "a=b=c"
                     // stores key "a" with value "b=c" and "a=" stores an empty value;
                     // Pattern.quote keeps regex characters in the key literal.
                     String propVal = line.replaceFirst(Pattern.quote(property[0]+"="), "");
                     allProperties.put(property[0], propVal);
                 }
                 line = reader.readLine();
             }
        } catch (IOException e) {
            logger.log(Level.FINE, "Exception occurred while reading properties from file {0}: {1}", new String[]{propFileName, IOUtil.getExceptionAsString(e)});
            throw e;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }
    }
    
    public static void loadAppProperties(String filePath) throws Exception {
        // The path is joined directly, so filePath must end with a separator: "/conf/" gives
        // "/conf/app.properties". A missing file is only logged.
        File appPropFile = new File(filePath+"app.properties");
        loadPropertiesFromFile(appPropFile);
    }
    
    public static void printAllProperties() {
        Set propertyNames = allProperties.keySet();
        Iterator iterator = propertyNames.iterator();
        StringBuilder allPropertiesToPrint = new StringBuilder("");
        while (iterator.hasNext()) {
            String propName = (String) iterator.next();
            allPropertiesToPrint.append(propName+" - "+allProperties.getProperty(propName)+"\n");
        }
        logger.log(Level.INFO, "Properties loaded in allProperties map are : {0}", new String[]{String.valueOf(allPropertiesToPrint)});
    }
    
    //initialise key-vale lookup for old property name vs new(actual) property name
    public static void initPropertyKeyLookup() throws Exception {
        cpPropNameVsOldName = new HashMap<String, String>();
        String line;
        BufferedReader reader = null;
        try {
             reader = new BufferedReader(new FileReader(ConfigurationConstants.PROP_NAME_LOOKUP_FILE));
             line = reader.readLine();
             if(line != null) {
                line = line.trim();
             }
             while(line != null) { 
              // Unlike the property loader, this skips lines that start with '#'.
              if(!line.startsWith("#") && line.indexOf("=")!=-1) {  //String which is &&= or ||= also being treated as key,value pair.
                 // The -1 limit keeps a trailing empty field, so "x=" maps x to an empty string,
                 // while for "x=y=z" only "y" is kept as the old name.
                 String[] property = line.split("=", -1);
                 cpPropNameVsOldName.put(property[0], property[1]);
              }
              line = reader.readLine();
           }
        } catch (IOException e) {
            logger.log(Level.FINE, "Exception occurred while initialising properties map (new property name vs old property name) for lookup: ", e);
            throw e;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }
    }
    
    public static String getProperty(String newPropertyName) {
        return ConfigurationUtil.getProperty(newPropertyName,true);
    }
    
    /**
     * Looks the name up directly, and only on null translates it through the lookup map and tries
     * again, so a value stored under the old name is found by the new one. With printLog it also
     * checks Configuration and logs at FINE when the name is absent there or the final value is
     * null. Returns null when neither name has a value.
     */
    public static String getProperty(String propertyName, boolean printLog) {
        String newPropName = propertyName;
        String propValue = allProperties.getProperty(propertyName);
        if(propValue == null) {
            propertyName = cpPropNameVsOldName.get(propertyName);
            if(propertyName != null) {
                try {
                    propValue = allProperties.getProperty(propertyName);
                } catch(Exception ex) {
                    if(printLog) {
                        logger.log(Level.FINE, "Exception while getting property {0}/{1} (new/old property name) from allProperties map.", new String[]{newPropName,propertyName});
                    }
                }
            }
        }
        if(printLog) {
            if(isPropertyNullInZdcm(newPropName)) {
                logger.log(Level.FINE, "Property {0} (new property name) is NULL in ZDCM.", new String[]{newPropName});
            }
            if(propValue == null) {
                logger.log(Level.FINE, "Property {0} (new property name) is NULL in allProperties.", new String[]{newPropName});
            }
        }
        return propValue;
    }
    
    /**
     * Plain lookup, with no old-name fallback and no logging.
     */
    public static String getStartwithProperty(String propertyName) {
        
        return allProperties.getProperty(propertyName);
    }
    
    //Check if property is missing in zdcm.
    public static boolean isPropertyNullInZdcm(String propertyName) {
        // Returns true only when Configuration answers null; if the Configuration call throws, the
        // result stays false.
        boolean propInZdcm = false;
        try {
            propInZdcm = Configuration.getString(propertyName) == null ? true : false;
        } catch(Exception ex) {
            logger.log(Level.FINE, "Exception caught while fetching property {0} from ZDCM.", new String[]{propertyName});
        }
        return propInZdcm;
    }
}
