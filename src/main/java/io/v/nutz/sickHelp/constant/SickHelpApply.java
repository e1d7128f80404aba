package io.v.nutz.sickHelp.constant;

import org.nutz.ioc.loader.annotation.IocBean;

/** The subsidy application bean that SickHelpListServiceImpl is given. */
@IocBean
public class SickHelpApply {
}
