/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** A node, by its uuid or else by its path. */
public class Reference {

    private Store store;
    private String uuid;
    private String path;

    public Reference() {
    }

    public Reference(Store store, String uuid, String path) {
        this.store = store;
        this.uuid = uuid;
        this.path = path;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
