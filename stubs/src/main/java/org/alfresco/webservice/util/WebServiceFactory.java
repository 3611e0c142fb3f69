/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.util;

import org.alfresco.webservice.content.ContentServiceSoapBindingStub;
import org.alfresco.webservice.repository.RepositoryServiceSoapBindingStub;

/** Hands out the services; it keeps the endpoint and timeout it is given, which the disk does not need. */
public class WebServiceFactory {

    private static String endpointAddress;
    private static int timeoutMilliseconds;

    public static void setEndpointAddress(String address) {
        endpointAddress = address;
    }

    public static void setTimeoutMilliseconds(int milliseconds) {
        timeoutMilliseconds = milliseconds;
    }

    public static RepositoryServiceSoapBindingStub getRepositoryService() {
        // Endpoint and timeout are ignored here, unlike Alfresco, which applies both to the
        // service.
        return new RepositoryServiceSoapBindingStub();
    }

    public static ContentServiceSoapBindingStub getContentService() {
        return new ContentServiceSoapBindingStub();
    }
}
