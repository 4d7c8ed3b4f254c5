/*
 * Stores one diagnosis record through the repo and reads it back. The test checks that create
 * reports true and that status and createdFrom round-trip.
 */
package com.calvitia.positioning.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreSdkDiagnosisRepoTest {

    @Test
    public void aDiagnosisRecordIsStoredAndReadBack() {
        CoreSdkDiagnosisRepo repo = new CoreSdkDiagnosisRepo();

        assertTrue(repo.createCoreSdkDiagnosisRecord("initialised", "CoreInit"));
        List<CoreSqliteHelper.CoreSdkDiagnosisRow> rows = repo.getAllCoreSdkDiagnosisRow();
        // Exactly one row is expected, so the table must hold nothing but the record written here.
        assertEquals(1, rows.size());
        assertEquals("initialised", rows.get(0).status);
        assertEquals("CoreInit", rows.get(0).createdFrom);
    }
}
