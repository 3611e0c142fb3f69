/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.content;

/** The content of a node: the URL it is read from, and its length. */
public class Content {

    private String url;
    private long length;

    public Content(String url, long length) {
        this.url = url;
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public long getLength() {
        return length;
    }
}
