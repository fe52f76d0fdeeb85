/*
 * Stand-in for the application server's configuration service: reads and changes the config
 * objects of a session's repository (see Session).
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;

import javax.management.AttributeList;
import javax.management.ObjectName;

public interface ConfigService {

	/**
	 * The string attribute, or, where the object has no such attribute, its child objects of that
	 * type as an ArrayList of AttributeList.
	 */
	Object getAttribute(Session session, ObjectName object, String name) throws ConfigServiceException;

	/**
	 * Sets each attribute; a list value is stored joined with ';'.
	 */
	void setAttributes(Session session, ObjectName object, AttributeList attributes) throws ConfigServiceException;

	/**
	 * Only the "parent" relationship: the object that contains this one.
	 */
	ObjectName[] getRelationship(Session session, ObjectName object, String relationship) throws ConfigServiceException;

	void deleteConfigData(Session session, ObjectName object) throws ConfigServiceException;
}
