/*
 * Checks the yearly subsidy summary of a unit: pageData filtered by isAccept and review state, and
 * an export table with personal details, years since the last subsidy, and the earlier subsidy
 * total. setUp makes three 2020 records of 10000, whose users are in unit U1: passed (XGHTG,
 * accepted), waiting (DFGHSH, accepted) and refused (DFGHSH, declined).
 */
package io.v.nutz.sickHelp;

import static org.junit.jupiter.api.Assertions.*;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.ServiceTest;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpSubsidySummaryService;
import io.v.nutz.sys.models.User;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.lang.util.NutMap;

class SickHelpSubsidySummaryServiceTest extends ServiceTest {
    SickHelpSubsidySummaryService service;

    @BeforeEach
    void setUp() {
        service = ioc.getByType(SickHelpSubsidySummaryService.class);
        for (String loginName : List.of("passed", "waiting", "refused")) {
            user(loginName, "U1", "计算机学院");
        }
        saved(state(sick("passed", 2020, 10000.0), "XGHTG", true));
        saved(state(sick("waiting", 2020, 10000.0), "DFGHSH", true));
        saved(state(sick("refused", 2020, 10000.0), "DFGHSH", false));
    }

    private static SickHelp state(SickHelp sick, String stateCode, boolean isAccept) {
        sick.setStateCode(stateCode);
        sick.setIsAccept(isAccept);
        return sick;
    }

    private List<Object> page(Integer isAccept) {
        Pagination page = service.pageData(new PageForm(), 2020, "U1", null, isAccept);
        // Sorted so the test does not depend on the page's row order.
        return page.<Map<String, Object>>getList().stream().map(r -> r.get("loginName")).sorted().collect(Collectors.toList());
    }

    @Test
    void pageDataFiltersOnTheAcceptState() {
        // 0 gives passed and refused but not waiting, -1 gives only the declined record, and 1
        // gives only the one that passed review.
        assertEquals(List.of("passed", "refused"), page(0));
        assertEquals(List.of("refused"), page(-1));
        assertEquals(List.of("passed"), page(1));

        Pagination page = service.pageData(new PageForm(), 2020, "U1", null, 1);
        // XGHTG is turned into its state text.
        assertEquals("校工会审核通过", page.<Map<String, Object>>getList().get(0).get("stateText"));
        // There are no records in 2021.
        assertEquals(0, service.pageData(new PageForm(), 2021, "U1", null, 0).getTotalCount());
    }

    @Test
    void exportAddsTheYearsGapAndEarlierTotal() {
        User user = dao.fetch(User.class, "id-passed");
        user.setSex("女");
        // Sets sex on the user row so the export is seen to read it from there.
        dao.update(user);
        SickHelp passed = dao.fetch(SickHelp.class, org.nutz.dao.Cnd.where("loginName", "=", "passed"));
        passed.setLastTimeSubsidyYear(2015);
        passed.setSubsidyMoney(3000.0);
        // passed now has its last subsidy in 2015 and a 2020 subsidy of 3000.
        dao.update(passed);
        SickHelp earlier = sick("passed", 2015, 1000.0);
        earlier.setSubsidyMoney(300.5);
        saved(earlier);
        SickHelp first = sick("passed", 2010, 1000.0);
        first.setSubsidyMoney(200.0);
        // Earlier subsidies of 300.5 (2015) and 200 (2010) make up passed's earlier total.
        saved(first);

        Map<Object, NutMap> rows = service.exportSubsidiesAmountTable(2020).stream()
                .collect(Collectors.toMap(r -> r.get("loginName"), r -> r));
        assertEquals(3, rows.size());
        NutMap row = rows.get("passed");
        assertEquals("女", row.getString("sex"));
        assertEquals("接受", row.getString("isAcceptText"));
        // 2020 - 2015 = 5 years without a subsidy.
        assertEquals(5, row.getInt("consecutiveYearOfNoSubsidies"));
        assertEquals(500, row.getInt("totalSubsidy"));
        // subsidyGroup holds one entry for the year's record, with the amounts from the updated
        // row.
        assertEquals(List.of(Map.of("selfPayMoney", 10000.0, "subsidyMoney", 3000.0, "totalSubsidy", 500.0)),
                row.get("subsidyGroup"));
        assertEquals("放弃", rows.get("refused").getString("isAcceptText"));
        // refused has no last subsidy year, so no gap is given and its earlier total is 0.
        assertNull(rows.get("refused").get("consecutiveYearOfNoSubsidies"));
        assertEquals(0, rows.get("refused").getInt("totalSubsidy"));
    }
}
