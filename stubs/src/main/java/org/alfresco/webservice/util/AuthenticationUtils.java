/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.util;

/** Plain stand-in for the repository's sign-in: it keeps the user of the open session, and checks nothing. */
public class AuthenticationUtils {

    private static String user;

    public static void startSession(String username, String password) {
        // Any password is accepted, unlike the real client, which fails on bad credentials.
        user = username;
    }

    public static void endSession() {
        user = null;
    }
}
