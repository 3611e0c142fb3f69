/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.alfresco.webservice.types.CML;
import org.alfresco.webservice.types.CMLAddAspect;
import org.alfresco.webservice.types.CMLCreate;
import org.alfresco.webservice.types.CMLDelete;
import org.alfresco.webservice.types.NamedValue;
import org.alfresco.webservice.types.Predicate;
import org.alfresco.webservice.types.Reference;
import org.alfresco.webservice.util.Constants;
import org.alfresco.webservice.util.Utils;

/** The repository service: folders are folders, and a content node is a file. */
public class RepositoryServiceSoapBindingStub {

    /** Returns the nodes of the predicate; a node that is not there is a fault. */
    public Reference[] get(Predicate where) throws RepositoryFault {
        for (Reference node : where.getNodes()) {
            if (!Utils.getFile(node).exists()) {
                throw new RepositoryFault("No existe el nodo " + node.getPath());
            }
        }
        return where.getNodes();
    }

    /** Carries out the creates, then the deletes, of the block; one result for each node. */
    public UpdateResult[] update(CML statements) throws RepositoryFault {
        ArrayList<UpdateResult> results = new ArrayList<UpdateResult>();
        // Aspects are only matched to a create here and never stored; the real service adds them
        // to the node.
        for (CMLAddAspect addAspect : statements.getAddAspect()) {
            if (findCreate(statements, addAspect.getWhereId()) == null) {
                throw new RepositoryFault("No hay creación con id " + addAspect.getWhereId());
            }
        }
        for (CMLCreate create : statements.getCreate()) {
            File parent = Utils.getFile(create.getParent());
            String name = null;
            for (NamedValue value : create.getProperty()) {
                if (Constants.PROP_NAME.equals(value.getName())) {
                    name = value.getValue();
                }
            }
            File node = new File(parent, String.valueOf(name));
            boolean created;
            try {
                created = parent.isDirectory() && name != null
                        && (Constants.TYPE_FOLDER.equals(create.getType()) ? node.mkdir() : node.createNewFile());
            } catch (IOException e) {
                created = false;
            }
            if (!created) {
                throw new RepositoryFault("No se puede crear el nodo " + node);
            }
            results.add(new UpdateResult(create.getParent(),
                    new Reference(create.getParent().getStore(), Utils.getUuid(node), null)));
        }
        for (CMLDelete delete : statements.getDelete()) {
            for (Reference node : delete.getWhere().getNodes()) {
                if (!Utils.getFile(node).delete()) {
                    throw new RepositoryFault("No se puede eliminar el nodo " + node.getPath());
                }
                results.add(new UpdateResult(node, null));
            }
        }
        return results.toArray(new UpdateResult[0]);
    }

    private CMLCreate findCreate(CML statements, String id) {
        for (CMLCreate create : statements.getCreate()) {
            if (create.getId().equals(id)) {
                return create;
            }
        }
        return null;
    }
}
