/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** The MIME type and encoding of a content. */
public class ContentFormat {

    private String mimetype;
    private String encoding;

    public ContentFormat(String mimetype, String encoding) {
        this.mimetype = mimetype;
        this.encoding = encoding;
    }
}
