/*
 * Handles the administrative sick-help list. pageData builds a filtered, sorted page of records.
 * readExcelData parses an uploaded sheet and fills each row's user details, subsidy ratios,
 * previous subsidy year and description, but saves nothing. importHistoryData then saves those
 * rows, matching each to any stored record with the same loginName and year so it replaces that
 * record instead of duplicating it. findSubsidyList returns unpaged records for a year and unit.
 */
package io.v.nutz.sickHelp.service.impl;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sickHelp.constant.SickHelpApply;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpListService;
import io.v.nutz.sys.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.upload.TempFile;

@IocBean(args = "refer:dao")
public class SickHelpListServiceImpl extends ViServiceImpl<SickHelp> implements SickHelpListService {

    public SickHelpListServiceImpl(Dao dao) {
        super(dao);
    }


    @Inject
    private SickHelpApply sickHelpApply;

    @Override
    public Pagination pageData(PageForm pageForm, Integer year, String subsidyUser, String unitName) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tsick.*\n" +
                "FROM\n" +
                "\t`sick_help` sick\n" +
                "\tLEFT JOIN `user` u ON u.id = sick.userId\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        // andEX skips null or empty values, so a missing year or unit leaves that filter out.
        cnd.andEX("sick.year", "=", year);
        cnd.andEX("sick.unitName", "=", unitName);

        if (StrUtil.isNotBlank(subsidyUser)) {
            // Grouping the two LIKE conditions keeps the OR inside one bracket, so it cannot widen
            // the AND filters on year and unit.
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("sick.userName", subsidyUser);
            seg.orLike("sick.loginName", subsidyUser);
            cnd.and(seg);
        }
        // 排序字段直接拼入SQL，只接受列名形式
        if (StrUtil.isNotBlank(pageForm.getPageOrderName()) && StrUtil.isNotBlank(pageForm.getPageOrderBy())
                && pageForm.getPageOrderName().matches("[A-Za-z0-9_.]+")) {
            // Any pageOrderBy other than these two values adds no custom sort.
            switch (pageForm.getPageOrderBy()) {
                case "descending":
                    cnd.desc(pageForm.getPageOrderName());
                    break;
                case "ascending":
                    cnd.asc(pageForm.getPageOrderName());
                    break;
            }
        }
        // Appended after any custom sort, so year descending is the only order or the tie-breaker.
        cnd.desc("sick.year");
        sql.setCondition(cnd);
        return list(pageForm, sql);
    }

    @Override
    public List<SickHelp> readExcelData(TempFile tempFile) {
        // The sheet is mapped to SickHelp with default import parameters.
        List<SickHelp> list = ExcelImportUtil.importExcel(tempFile.getFile(), SickHelp.class, new ImportParams());

        List<String> loginNameList = list.stream().map(SickHelp::getLoginName).collect(Collectors.toList());
        // Users are fetched in one query for all loginNames instead of one query per row.
        // Collectors.toMap throws IllegalStateException if two returned users share a loginname.
        List<User> userList = dao().query(User.class, Cnd.where("loginname", "in", loginNameList));
        Map<String, User> loginNameMap = userList.stream().collect(Collectors.toMap(User::getLoginname, user -> user));


        for (SickHelp excelModel : list) {

            // A single row without a year aborts the whole upload.
            if (excelModel.getYear() == null) {
                throw new RuntimeException("年度为空，请检查excel数据！");
            }

            User user = loginNameMap.get(excelModel.getLoginName());
            // For a matched user, the system's userId, unit and name replace the values from the
            // sheet.
            if (null != user) {
                excelModel.setUserId(user.getId());
                excelModel.setUnitName(user.getUnitname());
                excelModel.setUserName(user.getUsername());
            }

            // Tiers of self-paid money: up to 20000, including below 3000, gives 0.3; above 20000
            // up to 30000 gives 0.4; above 30000 gives 0.5; no amount gives 0.0. For example,
            // 25000 gives 0.4.
            if (excelModel.getSelfPayMoney() != null) {
                double selfPayMoney = excelModel.getSelfPayMoney();
                if (selfPayMoney >= 3000 && selfPayMoney <= 20000) {
                    excelModel.setSelfPaySubsidyRatio(0.3);
                } else if (selfPayMoney > 20000 && selfPayMoney <= 30000) {
                    excelModel.setSelfPaySubsidyRatio(0.4);
                } else if (selfPayMoney > 30000) {
                    excelModel.setSelfPaySubsidyRatio(0.5);
                } else {
                    //小于三千
                    excelModel.setSelfPaySubsidyRatio(0.3);
                }
            } else {
                excelModel.setSelfPaySubsidyRatio(0.0);
            }
            //可导入其他情况补助
            if (excelModel.getOtherSubsidyRatio() == null) {
                excelModel.setOtherSubsidyRatio(0.0);
            }
            // Continuing the example, 0.4 plus an imported other ratio of 0.05 gives a total ratio
            // of 0.45.
            excelModel.setTotalSubsidyRatio(excelModel.getSelfPaySubsidyRatio() + excelModel.getOtherSubsidyRatio());

            if (excelModel.getYear() < 2016) {
                //2016年以前的记录标注为未满五年
                excelModel.setSubsidyDesc("未满五年");
            }

            // Unlike the import check, this previous-year lookup counts every record, accepted or
            // not. It runs one query per row.
            Sql sql = Sqls.create("SELECT max(`year`) FROM `sick_help` where loginName = @loginName and `year` < @year");
            sql.setParam("loginName", excelModel.getLoginName());
            sql.setParam("year", excelModel.getYear());
            //上一次补助的年份
            Integer lastYear = (Integer) Daos.query(dao(), sql.toString(), Sqls.callback.integer());

            // A result of 0 means no earlier subsidy and is stored as null.
            excelModel.setLastTimeSubsidyYear(lastYear == 0 ? null : lastYear);

            // These exact matches run after the pre-2016 label, so either of them overwrites it.
            if (excelModel.getOtherSubsidyRatio() == 0.05) {
                excelModel.setSubsidyDesc("满五年且未补助");
            }
            if (excelModel.getOtherSubsidyRatio() == 0.1) {
                excelModel.setSubsidyDesc("满十年且未补助");
            }

            // A generic description is set only if no earlier step chose one and the user had an
            // earlier subsidy year.
            if (excelModel.getSubsidyDesc() == null && excelModel.getLastTimeSubsidyYear() != null) {
                excelModel.setSubsidyDesc("是");
            }
        }
        return list;
    }

    @Override
    @Aop("txREAD_COMMITTED")
    public void importHistoryData(List<SickHelp> sickHelpList) {
        // Each row is matched to a stored record by loginName and year. Copying that record's id
        // makes insertOrUpdate update it rather than add a second record for the same year. This
        // costs one fetch per row.
        List<SickHelp> insertList = new ArrayList<>();
        for (SickHelp sickHelp : sickHelpList) {
            Cnd cnd = Cnd.where("loginName", "=", sickHelp.getLoginName());
            cnd.and("year", "=", sickHelp.getYear());
            SickHelp sameSick = dao().fetch(SickHelp.class, cnd);
            if (sameSick != null) {
                sickHelp.setId(sameSick.getId());
            }
            insertList.add(sickHelp);
        }
        // Every row is saved in one read-committed transaction.
        dao().insertOrUpdate(insertList);
    }

    @Override
    public List<SickHelp> findSubsidyList(Integer year, String unitName) {

        Cnd cnd = Cnd.NEW();
        // Null filters are skipped, so passing both as null returns every record.
        cnd.andEX("year", "=", year);
        cnd.andEX("unitName", "=", unitName);
        return dao().query(SickHelp.class, cnd);
    }


}
