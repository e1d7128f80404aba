/*
 * Checks the two chart figure sets against three stored subsidies. Two fall in the current year
 * (1000 for u1, 500 for u2) and one falls in 2010 (200 for u1).
 */
package io.v.nutz.sickHelp;

import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.ServiceTest;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpChartService;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SickHelpChartServiceTest extends ServiceTest {
    SickHelpChartService service;
    /**
     * Read from the clock so that the two current-year records count as this year whenever the
     * test runs.
     */
    int thisYear = LocalDate.now().getYear();

    @BeforeEach
    void setUp() {
        service = ioc.getByType(SickHelpChartService.class);
        subsidy("u1", thisYear, 1000.0);
        subsidy("u2", thisYear, 500.0);
        subsidy("u1", 2010, 200.0);
    }

    private static void subsidy(String loginName, int year, double subsidyMoney) {
        // The self-paid amount only needs to be non-null. subsidyMoney is set directly, bypassing
        // SickHelpCalc, so the expected sums are exactly 1000, 500 and 200.
        SickHelp sick = sick(loginName, year, subsidyMoney * 3);
        sick.setSubsidyMoney(subsidyMoney);
        saved(sick);
    }

    @Test
    void sickCountDataSumsAllRecords() {
        Map<?, ?> figures = (Map<?, ?>) service.getSickCountData();
        // 3 records from 2 distinct login names; 1000 + 500 + 200 = 1700 in all, and 1000 + 500 =
        // 1500 this year.
        assertEquals(3L, ((Number) figures.get("servedCount")).longValue());
        assertEquals(2L, ((Number) figures.get("servedUserCount")).longValue());
        assertEquals(1700.0, ((Number) figures.get("subsidyMoneySum")).doubleValue(), 1e-6);
        assertEquals(1500.0, ((Number) figures.get("currentYearSubsidyMoneySum")).doubleValue(), 1e-6);
    }

    @Test
    void yearCountDataGivesEachYear() {
        List<?> years = (List<?>) service.getYearCountData();
        // One entry per distinct year, expected oldest first: 2010, then this year with u1 and u2
        // making userCount 2.
        assertEquals(2, years.size());
        Map<?, ?> last = (Map<?, ?>) years.get(1);
        assertEquals(thisYear, last.get("year"));
        assertEquals(2L, ((Number) last.get("userCount")).longValue());
        assertEquals(1500.0, ((Number) last.get("subsidyMoneySum")).doubleValue(), 1e-6);
        assertEquals(2010, ((Map<?, ?>) years.get(0)).get("year"));
    }
}
