/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.content;

import java.rmi.RemoteException;

/** A content that cannot be read or written. */
public class ContentFault extends RemoteException {

    public ContentFault(String message) {
        super(message);
    }
}
