/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** A block of changes that the repository service carries out together. */
public class CML {

    private CMLCreate[] create = new CMLCreate[0];
    private CMLAddAspect[] addAspect = new CMLAddAspect[0];
    private CMLDelete[] delete = new CMLDelete[0];

    public CMLCreate[] getCreate() {
        return create;
    }

    public void setCreate(CMLCreate[] create) {
        this.create = create;
    }

    public CMLAddAspect[] getAddAspect() {
        return addAspect;
    }

    public void setAddAspect(CMLAddAspect[] addAspect) {
        this.addAspect = addAspect;
    }

    public CMLDelete[] getDelete() {
        return delete;
    }

    public void setDelete(CMLDelete[] delete) {
        this.delete = delete;
    }
}
