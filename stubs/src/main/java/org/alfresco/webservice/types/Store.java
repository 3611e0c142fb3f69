/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** A store of the repository; the stand-in has one, the folder of company_home. */
public class Store {

    private String scheme;
    private String address;

    public Store(String scheme, String address) {
        this.scheme = scheme;
        this.address = address;
    }
}
