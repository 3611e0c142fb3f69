/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** The node under which a new node is created, with the association and name of the child. */
public class ParentReference extends Reference {

    private String associationType;
    private String childName;

    public ParentReference() {
    }

    public ParentReference(Store store, String uuid, String path, String associationType, String childName) {
        super(store, uuid, path);
        this.associationType = associationType;
        this.childName = childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }
}
