/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** Deletes the nodes of a predicate. */
public class CMLDelete {

    private Predicate where;

    public CMLDelete(Predicate where) {
        this.where = where;
    }

    public Predicate getWhere() {
        return where;
    }
}
