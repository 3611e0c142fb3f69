/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.util;

/** The names of the content model that the repository knows. */
public class Constants {

    public static final String NAMESPACE_CONTENT_MODEL = "http://www.alfresco.org/model/content/1.0";
    public static final String ASSOC_CONTAINS = createQNameString(NAMESPACE_CONTENT_MODEL, "contains");
    public static final String TYPE_FOLDER = createQNameString(NAMESPACE_CONTENT_MODEL, "folder");
    public static final String TYPE_CONTENT = createQNameString(NAMESPACE_CONTENT_MODEL, "content");
    public static final String ASPECT_TITLED = createQNameString(NAMESPACE_CONTENT_MODEL, "titled");
    public static final String PROP_NAME = createQNameString(NAMESPACE_CONTENT_MODEL, "name");
    public static final String PROP_TITLE = createQNameString(NAMESPACE_CONTENT_MODEL, "title");
    public static final String PROP_DESCRIPTION = createQNameString(NAMESPACE_CONTENT_MODEL, "description");
    public static final String PROP_CONTENT = createQNameString(NAMESPACE_CONTENT_MODEL, "content");

    /** A qualified name: {namespace}name. */
    public static String createQNameString(String namespace, String name) {
        return "{" + namespace + "}" + name;
    }
}
