/*
 * Checks the messages that TaxYearSaveOp's validators return by saving records through save and
 * comparing the full error list; an empty list means the record was stored and now takes part in
 * later checks.
 */
package kd.taxc.tctb.opplugin.taxyear;

import static kd.taxc.tctb.opplugin.taxyear.TaxYearSaveExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

// Each test uses its own taxation systems, as the store is shared.
class TaxYearSaveOpTest {

    @Test
    void partialRecordSharingAnEnabledPartialRecordsOrganisationIsRefused() {
        assertEquals(List.of(), save("1 P1 10 2 1 7:O7:Org 7"));
        // P2 shares only organisation 7 with the enabled P1 in system 10, and the message names
        // just that organisation.
        assertEquals(List.of("与同一税制下另一已启用的局部适用数据：P1的适用组织范围存在交集：O7：Org 7。"),
                save("2 P2 10 2 1 8:O8:Org 8,7:O7:Org 7"));
    }

    @Test
    void secondEnabledGlobalRecordIsRefused() {
        assertEquals(List.of(), save("11 G1 20 1 1 -"));
        assertEquals(List.of("同一税制下已启用全局适用共享的数据：G1。"), save("12 G2 20 1 1 -"));
    }

    @Test
    void partialRecordWithoutOrganisationsIsRefused() {
        assertEquals(List.of("适用组织至少录入一行数据，请补充。"), save("21 P 30 2 1 -"));
    }

    @Test
    void savingTheSameRecordAgainIsAccepted() {
        assertEquals(List.of(), save("31 P 40 2 1 7:O7:Org 7"));
        assertEquals(List.of(), save("31 P 40 2 1 7:O7:Org 7"));
        // A second save with the same id replaces the stored record, so it meets no conflict with
        // itself.
        assertEquals(List.of(), save("32 G 40 1 1 -"));
        assertEquals(List.of(), save("32 G 40 1 1 -"));
    }

    @Test
    void recordsOfAnotherSystemOrNotEnabledDoNotBlock() {
        assertEquals(List.of(), save("41 P 50 2 0 7:O7:Org 7"));
        assertEquals(List.of(), save("42 P 51 2 1 7:O7:Org 7"));
        // 41 is not enabled and 42 belongs to system 51, so 43 in system 50 is accepted.
        assertEquals(List.of(), save("43 P 50 2 1 7:O7:Org 7"));
        assertEquals(List.of(), save("44 G 50 1 0 -"));
        assertEquals(List.of(), save("45 G 51 1 1 -"));
        assertEquals(List.of(), save("46 G 50 1 1 -"));
    }
}
