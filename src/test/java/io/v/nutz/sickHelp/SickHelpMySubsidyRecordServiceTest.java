/*
 * Checks the signed-in member's view of their subsidies. The page is limited to the subject's own
 * records unless the subject has the admin role. The member can accept or decline a subsidy, and
 * applying sets the review state and stores personal details on the user row. Signing in goes
 * through UserTableRealm, which needs only a user row.
 */
package io.v.nutz.sickHelp;

import static org.junit.jupiter.api.Assertions.*;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.ServiceTest;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpMySubsidyRecordService;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.base.Globals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SickHelpMySubsidyRecordServiceTest extends ServiceTest {
    SickHelpMySubsidyRecordService service;

    @BeforeEach
    void setUp() {
        service = ioc.getByType(SickHelpMySubsidyRecordService.class);
        user("u1", "U1", "计算机学院");
        user("admin", "U0", "校工会");
        // Gives the admin login the sysadmin role through the setting the realm reads. The map is
        // shared, so the entry stays in place for later tests.
        Globals.MyConfig.put("roles.admin", "sysadmin");
    }

    @AfterEach
    void signOut() {
        // Logs out after each test so that the next test starts with no principal.
        SecurityUtils.getSubject().logout();
    }

    private List<Map<String, Object>> myRecords(String loginName) {
        // Any password passes, because the realm only looks up the login name.
        SecurityUtils.getSubject().login(new UsernamePasswordToken(loginName, ""));
        Pagination page = service.pageData(new PageForm(), null, null);
        return page.getList();
    }

    @Test
    void pageDataShowsOnlyTheSignedInUsersRecords() {
        SickHelp applied = sick("u1", 2020, 1000.0);
        applied.setStateCode("DFGHSH");
        saved(applied);
        // u2 has records but no user row, so only the admin can see its 2021 record.
        saved(sick("u1", 2019, 1000.0));
        saved(sick("u2", 2021, 1000.0));

        List<Map<String, Object>> rows = myRecords("u1");
        // Only u1's records, newest first, and the stored state code is turned into its text by
        // SickHelpStateEnum.
        assertEquals(List.of(2020, 2019), rows.stream().map(r -> r.get("year")).collect(Collectors.toList()));
        assertEquals("待分工会审核", rows.get(0).get("stateText"));
        // Logs out so that the admin login replaces u1 on the same subject.
        signOut();
        // The admin sees all three records, u2's included.
        assertEquals(3, myRecords("admin").size());
    }

    @Test
    void isAcceptSubSidySetsTheChoice() {
        String id = saved(sick("u1", 2020, 1000.0)).getId();
        service.isAcceptSubSidy(id, false);
        assertFalse(dao.fetch(SickHelp.class, id).getIsAccept());
    }

    @Test
    void doApplySetsTheStateAndStoresThePersonalDetails() {
        String id = saved(sick("u1", 2020, 1000.0)).getId();
        SickHelp apply = new SickHelp();
        apply.setId(id);
        apply.setLoginName("u1");
        // apply carries only the id and the login name; the other arguments are sex, birthday and
        // home address.
        service.doApply(apply, "男", "1970-01-02", "南京市鼓楼区");

        SickHelp stored = dao.fetch(SickHelp.class, id);
        // The state and isAccept are set while the stored amount is kept, so the update does not
        // overwrite the untouched columns with nulls.
        assertEquals("DFGHSH", stored.getStateCode());
        assertTrue(stored.getIsAccept());
        assertEquals(1000.0, stored.getSelfPayMoney());
        // Fetched as Sys_user to read birthday and homeAddress, which User lacks, from the same
        // row.
        Sys_user user = dao.fetch(Sys_user.class, "id-u1");
        assertEquals(List.of("男", "1970-01-02", "南京市鼓楼区"), List.of(user.getSex(), user.getBirthday(), user.getHomeAddress()));
    }
}
