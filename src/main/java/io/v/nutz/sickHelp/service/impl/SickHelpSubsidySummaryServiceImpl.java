/*
 * Builds SQL over sick_help rows left-joined to user by login name for two uses: a filtered, paged
 * list for one year, and a full per-year export. The page query assembles one condition from
 * optional filters and then adds state-text fields to the page. The export adds derived figures to
 * each row, one extra SUM query per row.
 */
package io.v.nutz.sickHelp.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpSubsidySummaryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class SickHelpSubsidySummaryServiceImpl extends ViServiceImpl implements SickHelpSubsidySummaryService {
    // Matches a bare identifier or one qualified as table.column.
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

    public SickHelpSubsidySummaryServiceImpl(Dao dao) {
        super(dao);
    }

    // Returns only accepted rows in the XGHTG state, or unaccepted rows in any state, for the
    // given year, ordered by unit descending.
    @Override
    public Pagination pageData(PageForm pageForm, Integer year, String unitId, String unionId, Integer isAccept) {
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "\tsick.*\n" +
                "FROM\n" +
                "\t`sick_help` sick\n" +
                "\tLEFT JOIN `user` u ON u.loginname = sick.loginName\n" +
                "$condition\n"
        );
        Cnd cnd = Cnd.NEW();
        // The search name is placed as a column name, not a bound value, so only names matching
        // COLUMN_NAME add a LIKE filter; any other name drops the keyword search.
        if (Strings.isNotBlank(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())
                && COLUMN_NAME.matcher(pageForm.getSearchName()).matches()) {
            cnd.and(Cnd.likeEX(pageForm.getSearchName(), pageForm.getSearchKeyword()));
        }

        // andEX leaves out a filter whose value is null or empty, so a missing unit, union or year
        // means that filter is not applied.
        cnd.andEX("u.unitid", "=", unitId);
        cnd.andEX("u.unionid", "=", unionId);
        cnd.andEX("sick.year", "=", year);

        SqlExpressionGroup seg = new SqlExpressionGroup();
        seg.or(Cnd.exps("sick.stateCode", "=", SickHelpStateEnum.XGHTG.getStateCode()).and("sick.isAccept", "=", 1));
        seg.or("sick.isAccept", "=", 0);
        cnd.and(seg);

        // -1 narrows to unaccepted rows, 1 to accepted rows; any other value keeps both groups
        // from the condition above.
        switch (isAccept) {
            case -1:
                cnd.andEX("sick.isAccept", "=", 0);
                break;
            case 1:
                cnd.andEX("sick.isAccept", "=", 1);
                break;
        }
        cnd.desc("u.unitid");
        sql.setCondition(cnd);
        return SickHelpStateEnum.assignStateInfo(this.list(pageForm, sql));
    }

    // Lists every applicant of the year with sex, user state and an accept or give-up label.
    @Override
    public List<NutMap> exportSubsidiesAmountTable(Integer year) {
        Sql sql = Sqls.create("" +
                "SELECT\n" +
                "\tsick.*,\n" +
                "\tu.sex,\n" +
                "\tu.userState,\n" +
                "\tIF(sick.isAccept,\"接受\",\"放弃\") isAcceptText\n" +
                "FROM\n" +
                "\t`sick_help` sick\n" +
                "\tLEFT JOIN `user` u ON u.loginname = sick.loginName\n" +
                "WHERE sick.year = @year\n"
        );
        sql.setParam("year", year);
        List<NutMap> list = this.listMap(sql);
        for (NutMap map : list) {
            Integer lastTimeSubsidyYear = (Integer) map.get("lastTimeSubsidyYear", null);
            // 连续几年没有申请资助
            map.put("consecutiveYearOfNoSubsidies", lastTimeSubsidyYear == null ? null : year - lastTimeSubsidyYear);
            // 往年累计资助额
            Cnd earlierYearsCnd = Cnd.where("loginName", "=", map.getString("loginName"));
            earlierYearsCnd.and("year", "<", year);
            // Sums subsidyMoney over this login's rows from earlier years only, truncated to int.
            int totalSubsidy = this.dao().func(SickHelp.class,"sum", "subsidyMoney",earlierYearsCnd);
            map.put("totalSubsidy", totalSubsidy);
            // 自付金额、资助金额及累计资助额
            map.put("subsidyGroup", new ArrayList<Map>(){
                {
                    // Wraps the three amounts in a one-element list under subsidyGroup, reading
                    // totalSubsidy back as a double.
                    add(Map.of(
                            "selfPayMoney", map.getDouble("selfPayMoney"),
                            "subsidyMoney", map.getDouble("subsidyMoney"),
                            "totalSubsidy", map.getDouble("totalSubsidy")
                            )
                    );
                }
            });
        }
        return list;
    }
}
