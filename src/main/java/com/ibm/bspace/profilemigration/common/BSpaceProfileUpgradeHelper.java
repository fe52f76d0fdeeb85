/*
 * Collects Jython upgrade scripts for Business Space and answers questions about the profile being
 * upgraded. The constructor stores the three paths and immediately runs findScripts. That method
 * reads name-sorted list files under wasHome/BusinessSpace/upgrade and keeps each listed .py path
 * in canonical form. getNextJythonScript then hands out those paths one per call. Node and profile
 * queries build a fresh ProfileHelper from wasHome and configDir on every call. The three
 * previous-version getters return an empty string.
 */
package com.ibm.bspace.profilemigration.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the Business Space Jython upgrade scripts and reports
 * details of the profile being upgraded.
 */
public class BSpaceProfileUpgradeHelper {

  public static final String COPYRIGHT =
    "\n\n(C) Copyright IBM Corporation 2010.\n\n";

  private final String _wasHome;

  private final String _configDir;

  private final String _migrationDir;

  /**
   * Filled only during construction, so the lazily created iterator never sees it change.
   */
  private final List _jythonScripts = new ArrayList();

  private Iterator _jythonIterator;

  public BSpaceProfileUpgradeHelper( final String wasHome, final String configDir, final String migrationDir ) {

    this._wasHome = wasHome;
    this._migrationDir = migrationDir;
    this._configDir = configDir;
    findScripts();
  }

  /*(non-Javadoc)
   * @see com.ibm.wbicore.migration.common.ProfileUpgradeHelper#getNextJythonScript()
   */
  public String getNextJythonScript() {

    // The iterator is created once and never reset, so after the last script every call returns
    // "".
    if ( _jythonIterator == null ) {
      _jythonIterator = _jythonScripts.iterator();
    }

    return _jythonIterator.hasNext() ? (String) _jythonIterator.next() : "";
  }

  /* (non-Javadoc)
   * @see com.ibm.wbicore.migration.common.ProfileUpgradeHelper#getWASPreviousVersion()
   */
  public String getWASPreviousVersion() throws Exception {
    return "";
  }

  /* (non-Javadoc)
   * @see com.ibm.wbicore.migration.common.ProfileUpgradeHelper#getWBIPreviousVersion()
   */
  public String getWBIPreviousVersion() throws Exception {
    return "";
  }
  
  public String getBPMPreviousVersion( String productID ) throws Exception {
    return "";
  }

  /* (non-Javadoc)
   * @see com.ibm.wbicore.migration.common.ProfileUpgradeHelper#getNodeType()
   */
  public String getNodeType() throws Exception {
    // A new ProfileHelper per call means each query rereads profile data; nothing is cached here.
    ProfileHelper profile = new ProfileHelper(_wasHome, _configDir);
    return profile.getNodeType();
  }

  /* (non-Javadoc)
   * @see com.ibm.wbicore.migration.common.ProfileUpgradeHelper#getNodeName()
   */
  public String getNodeName() throws Exception {
    ProfileHelper profile = new ProfileHelper(_wasHome, _configDir);
    return profile.getNodeName();
  }

  /**
   * Derives the profile type from the templates the profile was created from.
   */
  public String getProfileType() throws Exception {
    String profileType = "WAS";
    ProfileHelper profile = new ProfileHelper(_wasHome,_configDir);
    String[] templates = profile.getTemplates();
    boolean foundBPC = false;
    boolean foundESB = false;
    boolean foundWBI = false;
    if (templates != null) {
      for (int i = 0; i < templates.length; i++) {
        String template = templates[i];
        // Keeps the text after the last dot; a name without a dot stays whole, because lastIndexOf
        // gives -1 and substring(0) returns the full string.
        template = template.substring(template.lastIndexOf(".") + 1);
        if (template.equals("esbserver")) {
          foundESB = true;
        }
        else if (template.equals("wbiserver")) {
          foundWBI = true;
        }
        else if (template.equals("bpc") || template.equals("bfm")) {
          foundBPC = true;
        }
      }
    }
    // Priority is WPS, then ESB, then BPC, then WAS. For example, templates ending in esbserver
    // and wbiserver yield WPS, while bfm alone yields BPC.
    if (foundWBI) {
      profileType = "WPS";
    }
    else if (foundESB) {
      profileType = "ESB";
    }
    else if (foundBPC) {
      profileType = "BPC";
    }    
    return profileType;
  }

  public String getBPMProfileType() throws Exception {
    return getProfileType();
  }

  private void findScripts() {
    File dir = new File(_wasHome, "BusinessSpace/upgrade");
    // A null or empty migration directory selects .upgrade list files; any other value selects
    // .scripts. The match ignores case.
    final String extensionToLookFor = (_migrationDir == null || _migrationDir.length() == 0) ? ".upgrade" : ".scripts";
    File[] files = dir.listFiles(new FilenameFilter() {

      public boolean accept( File dir, String name ) {
        return name.toLowerCase().endsWith( extensionToLookFor );
      }
    } );
    // listFiles returns null when the directory is missing or unreadable, leaving the script list
    // empty.
    if ( files == null ) {
      return;
    }
    // A null comparator sorts by File's natural pathname order, so list files are processed, and
    // their scripts queued, in name order.
    Arrays.sort( files, null );
    for ( int i = 0; i < files.length; i++ ) {
      try ( BufferedReader in = new BufferedReader( new FileReader( files[i] ) ) ) {
        String line = in.readLine();
        while ( line != null ) {
          // Each line is resolved against wasHome, and only lines naming a .py file, in any case,
          // are kept; blank and other lines are skipped.
          File file = new File( _wasHome, line );
          if ( file.getName().toLowerCase().endsWith( ".py" ) ) {
            // The canonical path resolves segments such as .. and may throw IOException, which the
            // catch below handles.
            _jythonScripts.add( file.getCanonicalPath() );
          }
          line = in.readLine();
        }
      }
      catch ( Throwable t ) {
        // A failure in one list file is printed and skipped. Scripts already added from it remain,
        // and the loop continues with the next file.
        t.printStackTrace();
      }
    }
  }
}
