/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.types;

/** Adds an aspect to the node that the create with the id whereId makes in the same block. */
public class CMLAddAspect {

    private String aspect;
    private NamedValue[] property;
    private String whereId;

    public CMLAddAspect(String aspect, NamedValue[] property, Predicate where, String whereId) {
        this.aspect = aspect;
        this.property = property;
        this.whereId = whereId;
    }

    public String getWhereId() {
        return whereId;
    }
}
