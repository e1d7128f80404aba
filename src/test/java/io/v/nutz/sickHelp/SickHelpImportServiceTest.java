/*
 * Checks the import service. checkData validates a batch and calculates each row, importData
 * stores a batch all or nothing, and the lookups find fund members and a member's history. setUp
 * makes fund members u1 and u2, a user row for u1 only, and two u1 records: 2010, accepted, and
 * 2015, with isAccept null.
 */
package io.v.nutz.sickHelp;

import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.ServiceTest;
import io.v.nutz.sickHelp.model.SickFundMember;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpImportService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SickHelpImportServiceTest extends ServiceTest {
    SickHelpImportService service;

    @BeforeEach
    void setUp() {
        service = ioc.getByType(SickHelpImportService.class);
        member("u1");
        member("u2");
        user("u1", "U1", "计算机学院");
        SickHelp accepted = sick("u1", 2010, 1000.0);
        accepted.setIsAccept(true);
        saved(accepted);
        saved(sick("u1", 2015, 1000.0));
    }

    @Test
    void checkDataValidatesAndCalculatesTheBatch() {
        // Both rows are for 2021, a year neither member has stored.
        List<SickHelp> batch = service.checkData(List.of(sick("u1", 2021, 25000.0), sick("u2", 2021, 10000.0)));

        SickHelp first = batch.get(0);
        assertTrue(first.isValid());
        assertEquals(List.of("校验成功！"), first.getValidMsg());
        assertEquals("计算机学院", first.getUnitName());
        // only the accepted 2010 record counts as the last subsidy, 11 years before
        assertEquals(2010, first.getLastTimeSubsidyYear());
        // 25000 is in the 0.4 band, and 2021 - 2010 = 11 years adds 0.1, giving 0.5 and 12500.
        assertEquals(0.5, first.getTotalSubsidyRatio(), 1e-9);
        assertEquals(12500.0, first.getSubsidyMoney(), 1e-6);
        assertEquals("满十年且未补助", first.getSubsidyDesc());

        SickHelp second = batch.get(1);
        assertTrue(second.isValid());
        // u2 has no user row, so the expected unit name is this fixed text rather than a looked-up
        // one.
        assertEquals("退休", second.getUnitName());
        assertNull(second.getLastTimeSubsidyYear());
        // 10000 is in the 0.3 band, and with no last subsidy year nothing is added: 3000.
        assertEquals(3000.0, second.getSubsidyMoney(), 1e-6);
    }

    @Test
    void checkDataReportsEachFault() {
        // The batch is an empty record, two identical u2 rows, and a u1 row for 2015, a year
        // already stored for u1.
        List<SickHelp> batch = service.checkData(List.of(new SickHelp(),
                sick("u2", 2022, 100.0), sick("u2", 2022, 100.0), sick("u1", 2015, 100.0)));

        assertFalse(batch.get(0).isValid());
        // The empty record collects one message per missing field, in this order, plus the lookup
        // failure because no fund member matches a null login name.
        assertEquals(List.of("年度为空", "工号为空", "姓名为空", "自费金额为空", "找不到该用户的基金会员数据"),
                batch.get(0).getValidMsg());
        // The null amount leaves subsidyMoney null.
        assertNull(batch.get(0).getSubsidyMoney());
        // The first row of the duplicate pair carries the duplicate message alone; the second is
        // only checked for being invalid.
        assertEquals(List.of("姓名或工号重复"), batch.get(1).getValidMsg());
        assertFalse(batch.get(2).isValid());
        assertEquals(List.of("数据库中该用户已存在2015年记录"), batch.get(3).getValidMsg());
    }

    @Test
    void importDataSavesTheBatchInOneTransaction() {
        service.importData(service.checkData(List.of(sick("u1", 2021, 25000.0), sick("u2", 2021, 10000.0))));
        // The two records from setUp plus the two imported here.
        assertEquals(4, dao.count(SickHelp.class));

        // A 200-character login name, expected to make its insert throw after the valid first row
        // has gone in.
        SickHelp tooLong = sick("u2".repeat(100), 2023, 100.0);
        assertThrows(RuntimeException.class, () -> service.importData(List.of(sick("u2", 2023, 100.0), tooLong)));
        // The count stays at 4, so the first row of the failed batch was rolled back with it.
        assertEquals(4, dao.count(SickHelp.class));
    }

    @Test
    void searchUserFindsMembersByNameOrStaffNumber() {
        // The first search is by login name and the second by the derived user name.
        assertEquals(List.of("u2"), names(service.searchUser("u2")));
        assertEquals(List.of("u1"), names(service.searchUser("name-u1")));
    }

    @Test
    void historyIsNewestFirstWithTheFundStart() {
        List<SickHelp> history = service.getHistorySubsidyByUser("u1");

        // Newest year first, whatever the insert order.
        assertEquals(List.of(2015, 2010), history.stream().map(SickHelp::getYear).collect(Collectors.toList()));
        // Compared through getTime so that the Date subclass the Dao returns does not matter.
        assertEquals(java.sql.Date.valueOf("2001-09-01").getTime(), history.get(0).getMutualGoldStartTime().getTime());
    }

    private static List<String> names(List<SickFundMember> members) {
        return members.stream().map(SickFundMember::getLoginName).collect(Collectors.toList());
    }
}
