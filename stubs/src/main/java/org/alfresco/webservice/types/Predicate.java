/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** The nodes that an operation works on. */
public class Predicate {

    private Reference[] nodes;
    private Store store;

    public Predicate(Reference[] nodes, Store store, Object query) {
        this.nodes = nodes;
        // The query is dropped here, unlike the real Predicate.
        this.store = store;
    }

    public Reference[] getNodes() {
        return nodes;
    }
}
