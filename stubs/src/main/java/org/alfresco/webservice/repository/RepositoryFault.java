/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.repository;

import java.rmi.RemoteException;

/** A repository operation that cannot be carried out. */
public class RepositoryFault extends RemoteException {

    public RepositoryFault(String message) {
        super(message);
    }
}
