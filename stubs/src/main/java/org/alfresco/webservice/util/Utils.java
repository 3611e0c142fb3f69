/*
 * Stand-in for the Alfresco web service client, written for this project: it keeps the repository
 * in a folder on disk (see Utils.COMPANY_HOME_PROPERTY). Only what GestorAlfrescoImpl calls is here.
 */
package org.alfresco.webservice.util;

import java.io.File;

import org.alfresco.webservice.types.NamedValue;
import org.alfresco.webservice.types.Reference;

/** Properties, and where a node lies on disk. */
public class Utils {

    /** The system property that names the folder of /app:company_home. */
    public static final String COMPANY_HOME_PROPERTY = "alfresco.company_home";

    private static final String COMPANY_HOME = "/app:company_home";
    private static final String STEP = "/*[@cm:name=";

    public static NamedValue createNamedValue(String name, String value) {
        return new NamedValue(name, value);
    }

    /**
     * The file of a node. Its uuid is its path below company_home; without one, its path is read:
     * /app:company_home, then a step /*[@cm:name=LITERAL] a folder, where LITERAL is "...", '...'
     * or concat(...) of such literals.
     */
    public static File getFile(Reference reference) {
        File file = companyHome();
        if (reference.getUuid() != null) {
            return new File(file, reference.getUuid());
        }
        String path = reference.getPath();
        if (!path.startsWith(COMPANY_HOME)) {
            throw new IllegalArgumentException("Ruta no válida: " + path);
        }
        int i = COMPANY_HOME.length();
        while (i < path.length()) {
            if (!path.startsWith(STEP, i)) {
                throw new IllegalArgumentException("Ruta no válida: " + path);
            }
            i += STEP.length();
            boolean concat = path.startsWith("concat(", i);
            if (concat) {
                i += "concat(".length();
            }
            StringBuilder name = new StringBuilder();
            do {
                while (path.charAt(i) == ',' || path.charAt(i) == ' ') {
                    i++;
                }
                char quote = path.charAt(i);
                int end = path.indexOf(quote, i + 1);
                if ((quote != '"' && quote != '\'') || end == -1) {
                    throw new IllegalArgumentException("Ruta no válida: " + path);
                }
                name.append(path, i + 1, end);
                i = end + 1;
            } while (concat && path.charAt(i) != ')');
            if (concat) {
                i++;
            }
            if (path.charAt(i) != ']') {
                throw new IllegalArgumentException("Ruta no válida: " + path);
            }
            i++;
            file = new File(file, name.toString());
        }
        return file;
    }

    /** The uuid of the node of a file: its path below company_home. */
    public static String getUuid(File file) {
        return companyHome().toPath().relativize(file.toPath()).toString();
    }

    private static File companyHome() {
        String home = System.getProperty(COMPANY_HOME_PROPERTY);
        if (home == null) {
            throw new IllegalStateException("Falta la propiedad del sistema " + COMPANY_HOME_PROPERTY);
        }
        return new File(home);
    }
}
