/*
 * Checks CgmserverClientSideImpl.create, which builds an ICgmserver that answers from the JSON it
 * is given rather than from a server.
 */
package cg.cz.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cg.cz.container.ICgmserver;
import cg.cz.integration.g2ais.dto.UserWrapper;

import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CgmserverClientSideImplTest {

    @Test
    void theUserRecordGetsTheRequestsIzamOrZam() throws Exception {
        // The user record is pipe-separated. Its fifth field L is the role, but the user id comes
        // from zam (7), not from the record's first field (1).
        ICgmserver cgmserver = CgmserverClientSideImpl.create(new JSONObject()
                .put("zam", "7").put("usersJson", new JSONObject().put("record", "1|MUDr. Eva Malá|mala||L")));
        UserWrapper user = cgmserver.GetUsers(null, null).getUserStream().findFirst().get();
        assertEquals("7", user.getUserId());
        assertEquals("L", user.getRole());
        // When izam is present it takes precedence over zam, so the user id becomes 8.
        ICgmserver invitation = CgmserverClientSideImpl.create(new JSONObject()
                .put("zam", "7").put("izam", "8").put("usersJson", new JSONObject().put("record", "1|MUDr. Eva Malá|mala||L")));
        assertEquals("8", invitation.GetUsers(null, null).getUserStream().findFirst().get().getUserId());
    }

    @Test
    void thePatientJsonBecomesThePacsPatient() throws Exception {
        // pac becomes the PACS patient's id and patientJson supplies the patient's fields.
        ICgmserver cgmserver = CgmserverClientSideImpl.create(new JSONObject()
                .put("pac", "1001").put("patientJson", new JSONObject().put("lastname", "Svoboda")));
        assertEquals("1001|Svoboda", cgmserver.GetPacsIV(null, null).getResultStream()
                .map(p -> p.toJson().getString("id") + "|" + p.getPatient().getLastName()).collect(Collectors.joining()));
    }

    @Test
    void withoutUsersOrPatientJsonTheServerSideAnswers() {
        // With neither usersJson nor patientJson, create returns null.
        assertNull(CgmserverClientSideImpl.create(new JSONObject().put("zam", "7")));
    }
}
