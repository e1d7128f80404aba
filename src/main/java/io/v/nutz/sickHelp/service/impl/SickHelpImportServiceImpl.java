/*
 * Validates imported sick-help rows in place and prepares them for saving. For each row it checks
 * required fields, fills unitName from the user table, and flags duplicates within the batch and
 * in the database. It looks up the previous subsidy year, then runs the subsidy calculation
 * selected by the configured schoolCode. importData saves the checked rows in one transaction. Two
 * lookup methods read fund members and a user's subsidy history.
 */
package io.v.nutz.sickHelp.service.impl;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sickHelp.constant.SickHelpCalc;
import io.v.nutz.sickHelp.model.SickFundMember;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpImportService;
import io.v.nutz.sys.models.User;
import io.v.nutz.web.commons.base.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean(args = {"refer:dao"})
public class SickHelpImportServiceImpl extends ViServiceImpl<SickHelp> implements SickHelpImportService {
    private static final Logger log = LoggerFactory.getLogger(SickHelpImportServiceImpl.class);

    // Read once when the class loads. It chooses the SickHelpCalc constant and decides whether the
    // acceptance filter applies to the previous-year lookup.
    static String schoolCode = Globals.MyConfig.getString("schoolCode");

    public SickHelpImportServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public List<SickHelp> checkData(List<SickHelp> sickHelps) {
        for (SickHelp sick : sickHelps) {
            // A fresh message list means re-checking a row does not add to messages from an
            // earlier check.
            sick.setValidMsg(new ArrayList<>());
            if (sick.getYear() == null) {
                sick.getValidMsg().add("年度为空");
            }
            if (StrUtil.isBlank(sick.getLoginName())) {
                sick.getValidMsg().add("工号为空");
            }

            if (StrUtil.isBlank(sick.getUserName())) {
                sick.getValidMsg().add("姓名为空");
            }
            if (Lang.isEmpty(sick.getSelfPayMoney())) {
                sick.getValidMsg().add("自费金额为空");
            }

            //重复校验
            SickFundMember fundMember = dao().fetch(SickFundMember.class, Cnd.where("loginName", "=", sick.getLoginName()));
            // unitName is set whether or not the row is valid. A loginName with no user gets the
            // fixed retiree label.
            User user = dao().fetch(User.class, Cnd.where("loginname", "=", sick.getLoginName()));
            if (user != null) {
                sick.setUnitName(user.getUnitname());
            } else {
                sick.setUnitName("退休");
            }
            if (fundMember != null) {
                // Counts rows in the whole batch whose userName and loginName both equal the fund
                // member's. Two such rows give a count of 2, so both are flagged. Rows that share
                // a loginName but have a different userName are not counted.
                boolean isRepeat = sickHelps.stream().filter(v -> StrUtil.isNotBlank(v.getUserName()) && StrUtil.isNotBlank(v.getLoginName())
                        && v.getUserName().equals(fundMember.getUserName()) &&
                        v.getLoginName().equals(fundMember.getLoginName())).count() > 1;

                if (isRepeat) {
                    sick.getValidMsg().add("姓名或工号重复");
                }
                // Only rows without an id (new rows) are checked against stored records for the
                // same loginName and year. A row with an id updates its own record.
                if (StrUtil.isBlank(sick.getId())) {
                    Cnd duplicateCnd = Cnd.NEW();
                    duplicateCnd.and("loginName", "=", fundMember.getLoginName());
                    duplicateCnd.and("year", "=", sick.getYear());
                    int count = dao().count(SickHelp.class, duplicateCnd);
                    if (count > 0) {
                        sick.getValidMsg().add("数据库中该用户已存在" + sick.getYear() + "年记录");
                    }
                }

                //上一次补助的年份
                if (sick.getYear() != null) {
                    // Finds the latest year strictly before the row's year. The $Cnd variable
                    // stays empty unless the school-code check below fills it.
                    Sql sqlYear = Sqls.create("SELECT max(`year`) from sick_help where year < @year AND loginName = @loginName $Cnd");
                    sqlYear.setParam("year", sick.getYear());
                    sqlYear.setParam("loginName", fundMember.getLoginName());

                    // For one configured school code, only accepted subsidies count as previous
                    // subsidies.
                    if (StrUtil.isNotBlank(schoolCode) && "HHU".equals(schoolCode)) {
                        sqlYear.setVar("Cnd", "AND isAccept = 1");
                    }
                    Integer maxYear = (Integer) Daos.query(dao(), sqlYear.toString(), Sqls.callback.integer());
                    // A result of 0 is stored as null, meaning no previous subsidy.
                    sick.setLastTimeSubsidyYear(maxYear == 0 ? null : maxYear);
                }
            } else {
                sick.getValidMsg().add("找不到该用户的基金会员数据");
            }
            // A row is valid only if it gathered no messages. Its messages are then replaced by a
            // single success message.
            if (Lang.isEmpty(sick.getValidMsg())) {
                sick.setValid(true);
                sick.setValidMsg(List.of("校验成功！"));
            } else {
                sick.setValid(false);
            }
            //病困补助计算
            Optional<SickHelpCalc> calcOptional = Arrays.stream(SickHelpCalc.values()).filter(calc -> calc.name().equals(schoolCode)).findFirst();
            if (calcOptional.isPresent()) {
                sick = calcOptional.get().calc(sick);
                log.info("补助计算>>>>>:" + sick.toString());
            } else {
                throw new RuntimeException("本学校没有实现大病互助计算方法");
            }
        }
        return sickHelps;
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void importData(List<SickHelp> sickHelps) {
        // Runs in a read-committed transaction, so a failure part-way through rolls back every row
        // in the list.
        dao().insertOrUpdate(sickHelps);
    }


    @Override
    public List<SickFundMember> searchUser(String key) {
        // Matches the key against either userName or loginName. The EX variants drop a condition
        // whose value is empty.
        Cnd cnd = Cnd.where(Cnd.likeEX("userName", key)).or(Cnd.likeEX("loginName", key));
        return dao().query(SickFundMember.class, cnd);
    }


    @Override
    public List<SickHelp> getHistorySubsidyByUser(String loginName) {
        // The left join adds the member's mutualGoldStartTime to each subsidy row. A subsidy with
        // no matching member still appears, with that column null.
        Sql sql = Sqls.create("SELECT\n" +
                "\th.*,\n" +
                "\tm.mutualGoldStartTime\n" +
                "FROM\n" +
                "\t`sick_help` h\n" +
                "\tLEFT JOIN sick_fund_member m ON m.loginName = h.loginName\n" +
                "$condition\n");

        Cnd cnd = Cnd.where("h.loginName", "=", loginName);
        // Newest year first.
        cnd.desc("h.year");
        sql.setCondition(cnd);
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        List<NutMap> list = sql.getList(NutMap.class);
        // The raw rows are fetched as maps and then converted to SickHelp.
        return Lang.collection2list(list, SickHelp.class);
    }

}
