/*
 * Reads the schema name from a Business Space configuration XML file. getSchemaName streams the
 * file through a Xerces SAX parser, with a MyContentHandler capturing the text of the first
 * schemaName element. It returns that text, or BSPACE_DEFAULT_SCHEMA_NAME when no such element
 * exists. It returns null if the file cannot be opened, read or parsed. The static logFine,
 * logFiner and logFinest helpers share one class-wide logger and write through it only when that
 * level is enabled.
 */
package com.ibm.bspace.profilemigration.common;

import com.ibm.websphere.logging.WsLevel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BSpaceMigrationConfigContentHandler
{

  // ---------------------------------------------------------------------------
  // Class constants
  // ---------------------------------------------------------------------------

  public static final String COPYRIGHT =
    "(C) Copyright IBM Corporation 2008, 2011.";
  
  protected static final String CLASSNAME =  BSpaceMigrationConfigContentHandler.class.getName();
  /**
   * Static, so every instance and the static log helpers write to the same logger.
   */
  protected static Logger logger = Logger.getLogger(CLASSNAME);

  public BSpaceMigrationConfigContentHandler( ) {
  }

  /**
   * Returns null on any read or parse failure, so callers can tell a broken file from one that
   * simply lacks the element, which yields the default.
   */
  public String getSchemaName( String configFile) {
	final String methodName = "getSchemaName(configFile)";
	logger.entering(CLASSNAME, methodName);
	
    SAXParser saxParser = new SAXParser();
    // A new handler per call keeps captured state from leaking between files.
    MyContentHandler contentHandler = new MyContentHandler();

    saxParser.setContentHandler( contentHandler );
    InputSource is = null;

    try {
      // Do not resolve external entities in the configuration file
      saxParser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      saxParser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      is = new InputSource( new FileInputStream( configFile ) );
      // Parsing runs to the end of the document even after the name is found; the handler ignores
      // later matches.
      saxParser.parse( is );
    } catch (FileNotFoundException e) {
      logFine (CLASSNAME, methodName, "Exception at saxParser.parse(new InputSource(new FileInputStream(" + configFile + ")))");
      logFine (CLASSNAME, methodName, "Error ! FileNotFoundException - Business Space configuration file not found. This is a critical error.");
      e.printStackTrace();
      return null;
    } catch (SAXException e) {
    	logFine (CLASSNAME, methodName, e.getMessage());
        e.printStackTrace();
        return null;
      } catch (IOException e) {
      	logFine (CLASSNAME, methodName, e.getMessage());
          e.printStackTrace();
          return null;
        }

    String schemaName = contentHandler.getSchemaName();
    
    // Only an absent element reaches this branch. An empty or blank element is trimmed to "" and
    // returned as is, without the default.
    if (schemaName == null)
    {
    	schemaName = BSpaceMigrationConstants.BSPACE_DEFAULT_SCHEMA_NAME;
    	logFine (CLASSNAME, methodName, "schema name as read form the Business Space config file was null. Using the default.");
    }
    
    return schemaName;
  }

  /**
   * Convenience method to log FINE messages.
   * 
   * @param classM
   * @param methodM
   * @param message
   */
  public static void logFine(String classM, String methodM, String message) {
    
    // Checking the level first skips the logp call when FINE is disabled; the message string is
    // still built by the caller.
    if (logger.isLoggable(WsLevel.FINE)) {
      logger.logp(WsLevel.FINE, classM, methodM, message);
    }
  }

  /**
   * Convenience method to log FINER messages.
   * 
   * @param classM
   * @param methodM
   * @param message
   */
  public static void logFiner(String classM, String methodM, String message) {
    
    if (logger.isLoggable(WsLevel.FINER)) {
      logger.logp(WsLevel.FINER, classM, methodM, message);
    }
  }
  
  /**
   * Convenience method to log FINEST messages.
   * 
   * @param classM
   * @param methodM
   * @param message
   */
  public static void logFinest(String classM, String methodM, String message) {

    if (logger.isLoggable(WsLevel.FINEST)) {
      logger.logp(WsLevel.FINEST, classM, methodM, message);
    }
  }

  /**
   * Keeps the trimmed text of the first element named schemaName; null when the file has none.
   */
  static class MyContentHandler extends DefaultHandler {

    /**
     * Stays null until an end tag closes a capture; once set, later schemaName elements are
     * ignored.
     */
    private String schemaName = null;
    /**
     * Non-null only while a capture is open, so characters outside the element are dropped.
     */
    private StringBuffer text = null;

    public String getSchemaName() {
      return schemaName;
    }

    public void startElement( String uri, String localName, String qName, Attributes attributes ) {
      // Testing both names matches an unprefixed schemaName whether or not the parser fills
      // localName.
      if ( schemaName == null && ( "schemaName".equals( localName ) || "schemaName".equals( qName ) ) ) {
        text = new StringBuffer();
      }
    }

    /**
     * SAX may split one text node across several calls, hence appending rather than assigning.
     */
    public void characters( char[] ch, int start, int length ) {
      if ( text != null ) {
        text.append( ch, start, length );
      }
    }

    /**
     * The first end tag of any element closes the capture, so a child element inside schemaName
     * would cut the text short at the child's end.
     */
    public void endElement( String uri, String localName, String qName ) {
      if ( text != null ) {
        schemaName = text.toString().trim();
        text = null;
      }
    }
  }

}
