/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.content;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.alfresco.webservice.types.ContentFormat;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.util.Utils;

/** The content service: the content of a node is the bytes of its file. */
public class ContentServiceSoapBindingStub {

    /** Returns the content of each node of the predicate; a node that is not there is a fault. */
    public Content[] read(Predicate items, String property) throws ContentFault {
        Reference[] nodes = items.getNodes();
        Content[] contents = new Content[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            contents[i] = content(nodes[i]);
        }
        return contents;
    }

    /** Puts the bytes into the node and returns its content. */
    public Content write(Reference node, String property, byte[] content, ContentFormat format) throws ContentFault {
        content(node);
        try {
            // The format is ignored here; the real service stores the content with its MIME type
            // and encoding.
            Files.write(Utils.getFile(node).toPath(), content);
        } catch (IOException e) {
            throw new ContentFault("No se puede escribir el nodo " + node.getPath() + ": " + e.getMessage());
        }
        return content(node);
    }

    private Content content(Reference node) throws ContentFault {
        File file = Utils.getFile(node);
        if (!file.isFile()) {
            throw new ContentFault("No existe el contenido " + node.getPath());
        }
        return new Content(file.toURI().toString(), file.length());
    }
}
