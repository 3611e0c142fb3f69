/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.repository;

import org.alfresco.webservice.types.Reference;

/** The result of one change: the node it was made on, and the node it made. */
public class UpdateResult {

    private Reference source;
    private Reference destination;

    public UpdateResult(Reference source, Reference destination) {
        this.source = source;
        this.destination = destination;
    }

    public Reference getDestination() {
        return destination;
    }
}
