/*
 * Runs two aggregate queries over sick_help for charts and returns their rows without mapping them
 * to entities. One returns a single totals row. The other returns one row per year.
 */
package io.v.nutz.sickHelp.service.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sickHelp.service.SickHelpChartService;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class SickHelpChartServiceImpl extends ViServiceImpl implements SickHelpChartService {


    public SickHelpChartServiceImpl(Dao dao) {
        super(dao);
    }


    @Override
    public Object getSickCountData() {
        // The query returns one row: the number of records, the number of distinct users, the
        // total subsidy, and the subsidy for the current database year, summed through the CASE
        // expression.
        Sql sql = Sqls.create("SELECT\n" +
                "\tcount( id ) AS servedCount,\n" +
                "\tcount( DISTINCT loginName ) servedUserCount,\n" +
                "\tsum( subsidyMoney ) AS subsidyMoneySum,\n" +
                "\tsum(case when `year` = YEAR(NOW()) then subsidyMoney else 0 end) as  currentYearSubsidyMoneySum\n" +
                "FROM\n" +
                "\tsick_help\n");
        // No WHERE clause, so the totals cover every sick_help record.
        return fetch(sql);
    }

    @Override
    public Object getYearCountData() {
        Sql sql = Sqls.create("SELECT\n" +
                "\t`year`,\n" +
                "\tcount( DISTINCT loginName ) AS userCount,\n" +
                "\tsum( subsidyMoney ) subsidyMoneySum\n" +
                "FROM\n" +
                "\tsick_help\n" +
                "GROUP BY `year`\n" +
                "ORDER BY `year`\n");
        // Each map holds year, userCount and subsidyMoneySum for one year.
        List<Map> list = listMap(sql);
        // The rows are sorted again in Java by year. The cast requires the driver to return year
        // as an Integer; any other type throws ClassCastException.
        return list.stream().sorted(Comparator.comparingInt(value -> (Integer) value.get("year")))
                .collect(Collectors.toList());
    }
}
