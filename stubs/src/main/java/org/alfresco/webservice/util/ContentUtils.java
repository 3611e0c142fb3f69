/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.alfresco.webservice.content.Content;

/** Reads a content from its URL. */
public class ContentUtils {

    public static InputStream getContentAsInputStream(Content content) throws IOException {
        return URI.create(content.getUrl()).toURL().openStream();
    }

    public static byte[] convertToByteArray(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    public static void copyContentToFile(Content content, File file) throws IOException {
        try (InputStream in = getContentAsInputStream(content)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
