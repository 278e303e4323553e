/*
 * Checks MeddiHelper's date conversion, role id generation from the AIS role and target URL
 * building.
 */
package cg.cz.integration.server.meddi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cg.cz.integration.g2ais.dto.UserWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MeddiHelperTest {

    @Test
    void transformsTheAisDateToMeddis() {
        // yyyyMMdd becomes yyyy-MM-dd; input that is too short, or null, gives null.
        assertEquals("1980-01-31", MeddiHelper.transformMdateToMeddidate("19800131"));
        assertNull(MeddiHelper.transformMdateToMeddidate("1980"));
        assertNull(MeddiHelper.transformMdateToMeddidate(null));
    }

    @Test
    void generatesTheRoleIdsOfEachAisRole() {
        String nurse = "1516376a-fcdc-4988-95e4-eaa976d08a5e";
        String admin = "e970a93b-fdf6-4100-bb5a-198d0c7419ee";
        String manager = "c010551e-35e5-47db-97df-8e4e227f8051";
        String doctor = "468c74be-4782-4331-aaf8-a3f261046ee6";
        // The role is the record's fifth field. V yields three ids in the order admin, manager,
        // doctor; L yields doctor, S nurse, and an unknown role an empty array.
        assertArrayEquals(new String[] {admin, manager, doctor}, MeddiHelper.generateRoleIds(new UserWrapper("1|A|a||V")));
        assertArrayEquals(new String[] {doctor}, MeddiHelper.generateRoleIds(new UserWrapper("2|B|b||L")));
        assertArrayEquals(new String[] {nurse}, MeddiHelper.generateRoleIds(new UserWrapper("3|C|c||S")));
        assertArrayEquals(new String[0], MeddiHelper.generateRoleIds(new UserWrapper("4|D|d||X")));
    }

    @Test
    void buildsTheTargetUrlFromItsParams() {
        // LinkedHashMap keeps the placeholders in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(":workplaceId", "w-1");
        params.put(":patientId", null);
        assertEquals("https://meddi.example/workplaces/w-1/cases?patientId=&limit=1000",
                MeddiHelper.buildTargetUrl("meddi.example", "/workplaces/:workplaceId/cases?patientId=:patientId&limit=1000", params.entrySet()));
        // With null params the path is appended unchanged.
        assertEquals("https://meddi.example/workplaces", MeddiHelper.buildTargetUrl("meddi.example", "/workplaces", null));
    }
}
