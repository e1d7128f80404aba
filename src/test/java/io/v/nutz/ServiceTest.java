/*
 * Base of the service tests. A single Ioc, started through MainLauncher.start, is shared by every
 * subclass in the run. Helpers build or insert SickHelp, SickFundMember and User rows whose names
 * are derived from the login name.
 */
package io.v.nutz;

import io.v.nutz.sickHelp.model.SickFundMember;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sys.models.User;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;

/** Starts the application as MainLauncher does, over MariaDB, and empties its tables before each test. */
public abstract class ServiceTest {
    protected static Ioc ioc;
    protected static Dao dao;

    @BeforeAll
    static void start() throws Exception {
        // @BeforeAll runs once per test class. The null check keeps the first container, so later
        // classes neither rebuild it nor replace the Shiro security manager.
        if (ioc == null) {
            ioc = MainLauncher.start();
            dao = ioc.get(Dao.class, "dao");
        }
    }

    @BeforeEach
    void emptyTables() {
        dao.clear(SickHelp.class);
        dao.clear(SickFundMember.class);
        // Sys_user maps the same user table, so this also empties the rows written as Sys_user.
        dao.clear(User.class);
    }

    /**
     * userName is always "name-" plus the login name, which the tests use for searches by name.
     */
    protected static SickHelp sick(String loginName, Integer year, Double selfPayMoney) {
        SickHelp sick = new SickHelp();
        sick.setLoginName(loginName);
        sick.setUserName("name-" + loginName);
        sick.setYear(year);
        sick.setSelfPayMoney(selfPayMoney);
        return sick;
    }

    protected static SickHelp saved(SickHelp sick) {
        return dao.insert(sick);
    }

    protected static void member(String loginName) {
        SickFundMember member = new SickFundMember();
        member.setLoginName(loginName);
        member.setUserName("name-" + loginName);
        // A fixed fund start date, which the history test compares against.
        member.setMutualGoldStartTime(java.sql.Date.valueOf("2001-09-01"));
        dao.insert(member);
    }

    protected static User user(String loginName, String unitId, String unitName) {
        User user = new User();
        // The id is "id-" plus the login name, so tests can fetch the row or a Sys_user view of it
        // directly.
        user.setId("id-" + loginName);
        user.setLoginname(loginName);
        user.setUsername("name-" + loginName);
        user.setUnitid(unitId);
        user.setUnitname(unitName);
        return dao.insert(user);
    }
}
