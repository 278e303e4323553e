/*
 * Builds the client JSON for one documentation file: its raw cloud JSON, its self url, its name
 * and its local creation time. Folders can be appended to it afterwards.
 */
package cg.cz.integration.client;

import cg.cz.integration.GenericBuilder;
import cg.cz.integration.server.meddi.dto.DocumentationFileWrapper;
import cg.cz.integration.server.meddi.dto.DocumentationFolderWrapper;
import cg.cz.support.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentationFileBuilder extends GenericBuilder {

    /**
     * This array is put into json in the constructor. Because org.json stores the reference,
     * folders appended later appear in the built object without a second put.
     */
    private final JSONArray documentationfolderArray = new JSONArray();

    public DocumentationFileBuilder(final DocumentationFileWrapper documentationFile)
    {
        json.put("documentationfolder", documentationfolderArray);
        json.put("meddi", documentationFile.toJson());

        // A null rel selects the GET self link and writes no urlrel key.
        Helper.addUrlToObject(json, documentationFile.getLinksStream(), null);
        json.put("name", documentationFile.getName());
        json.put("dat", JSONHelper.utcToLocalDateTime(documentationFile.getCreatedAt()));

    }

    public void appendDocumentationFolder(final DocumentationFolderWrapper folder) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("meddi", folder.toJson());
        documentationfolderArray.put(jsonObject);

    }
}
