/*
 * Serves a person's own subsidy records. pageData lists records, limited to the current user's
 * loginName unless the user has the sysadmin role, and adds state information through
 * SickHelpStateEnum. isAcceptSubSidy writes only the accept flag. doApply moves a record to the
 * DFGHSH state, marks it accepted, and updates the applicant's sex, birthday and home address in
 * one transaction.
 */
package io.v.nutz.sickHelp.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sickHelp.constant.SickHelpStateEnum;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpMySubsidyRecordService;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class SickHelpMySubsidyRecordServiceImpl extends ViServiceImpl implements SickHelpMySubsidyRecordService {

    public SickHelpMySubsidyRecordServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination pageData(PageForm pageForm, Integer year, String subsidyUser) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tsick.*\n" +
                "FROM\n" +
                "\t`sick_help` sick\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        // A null year adds no year filter.
        cnd.andEX("sick.year", "=", year);
        if (StrUtil.isNotBlank(subsidyUser)) {
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("sick.userName", subsidyUser);
            seg.orLike("sick.loginName", subsidyUser);
            cnd.and(seg);
        }
        // Users without the sysadmin role see only records whose loginName matches the loginname
        // on their Shiro principal.
        if (! ShiroUtil.hasRole("sysadmin")) {
            cnd.and("sick.loginName", "=", ShiroUtil.getPrincipalProperty("loginname"));
        }
        cnd.desc("year");
        sql.setCondition(cnd);
        // The page returned by the base class list is passed to SickHelpStateEnum to add state
        // details before it is returned.
        return SickHelpStateEnum.assignStateInfo(list(pageForm, sql));
    }


    @Override
    public void isAcceptSubSidy(String id, boolean isAccept) {
        // Only the isAccept column is written. An id that matches no record changes nothing and
        // raises no error.
        dao().update(SickHelp.class, Chain.make("isAccept", isAccept), Cnd.where("id", "=", id));
    }

    @Aop("txREAD_COMMITTED")
    @Override
    public void doApply(SickHelp sickHelp, String sex, String birthday, String homeAddress) {
        // updateIgnoreNull needs the record's id, and leaves stored values unchanged for fields
        // that are null on sickHelp.
        sickHelp.setStateCode(SickHelpStateEnum.DFGHSH.getStateCode());
        sickHelp.setIsAccept(true);
        dao().updateIgnoreNull(sickHelp);
        Chain userChain = Chain.make("sex", sex);
        userChain.add("birthday", birthday);
        userChain.add("homeAddress", homeAddress);
        // The profile update is keyed by the record's loginName. It commits or rolls back together
        // with the record update.
        dao().update(Sys_user.class, userChain, Cnd.where("loginname", "=", sickHelp.getLoginName()));
    }

}
