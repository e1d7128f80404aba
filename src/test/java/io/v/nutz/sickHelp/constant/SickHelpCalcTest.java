/*
 * Checks SickHelpCalc.HHU on bare records: the band edges of the self-paid ratio, the five- and
 * ten-year extra ratios, and null inputs.
 */
package io.v.nutz.sickHelp.constant;

import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.sickHelp.model.SickHelp;

import org.junit.jupiter.api.Test;

class SickHelpCalcTest {

    private static SickHelp calc(Double selfPayMoney, Integer year, Integer lastTimeSubsidyYear) {
        SickHelp sick = new SickHelp();
        sick.setSelfPayMoney(selfPayMoney);
        sick.setYear(year);
        sick.setLastTimeSubsidyYear(lastTimeSubsidyYear);
        return SickHelpCalc.HHU.calc(sick);
    }

    @Test
    void selfPaidRatioFollowsTheBands() {
        // 20000 and 30000 are band tops, so they stay at 0.3 and 0.4; 30001 moves up to 0.5.
        assertEquals(0.3, calc(20000.0, 2020, null).getSelfPaySubsidyRatio());
        assertEquals(0.4, calc(30000.0, 2020, null).getSelfPaySubsidyRatio());
        assertEquals(0.5, calc(30001.0, 2020, null).getSelfPaySubsidyRatio());
        // 30000 × 0.4 = 12000.
        assertEquals(12000.0, calc(30000.0, 2020, null).getSubsidyMoney(), 1e-6);
    }

    @Test
    void yearsSinceTheLastSubsidyAddTheOtherRatio() {
        // 2020 - 2016 = 4 years, so there is no extra ratio and subsidyDesc is left untouched,
        // still null.
        SickHelp four = calc(10000.0, 2020, 2016);
        assertEquals(0.0, four.getOtherSubsidyRatio());
        assertNull(four.getSubsidyDesc());

        SickHelp five = calc(10000.0, 2020, 2015);
        assertEquals(0.05, five.getOtherSubsidyRatio());
        assertEquals("满五年且未补助", five.getSubsidyDesc());
        // 10000 × (0.3 + 0.05) = 3500.
        assertEquals(3500.0, five.getSubsidyMoney(), 1e-6);

        SickHelp ten = calc(10000.0, 2020, 2010);
        assertEquals(0.1, ten.getOtherSubsidyRatio());
        assertEquals("满十年且未补助", ten.getSubsidyDesc());
        // 0.3 + 0.1 = 0.4, compared with a tolerance as a sum of doubles.
        assertEquals(0.4, ten.getTotalSubsidyRatio(), 1e-9);
    }

    @Test
    void aRecordWithoutAmountOrYearGetsNothing() {
        // A null year counts as 0 years despite 2010, and a null amount gives ratio 0.0 and a null
        // subsidyMoney.
        SickHelp failed = calc(null, null, 2010);
        assertEquals(0.0, failed.getTotalSubsidyRatio());
        assertNull(failed.getSubsidyMoney());
    }
}
