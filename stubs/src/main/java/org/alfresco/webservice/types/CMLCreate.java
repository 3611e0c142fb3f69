/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** Creates a node of a type under a parent, named by its name property. */
public class CMLCreate {

    private String id;
    private ParentReference parent;
    private String type;
    private NamedValue[] property;

    public CMLCreate(String id, ParentReference parent, String parentId, String associationType, String childName,
            String type, NamedValue[] property) {
        // parentId, associationType and childName are dropped here, unlike the real class.
        this.id = id;
        this.parent = parent;
        this.type = type;
        this.property = property;
    }

    public String getId() {
        return id;
    }

    public ParentReference getParent() {
        return parent;
    }

    public String getType() {
        return type;
    }

    public NamedValue[] getProperty() {
        return property;
    }
}
