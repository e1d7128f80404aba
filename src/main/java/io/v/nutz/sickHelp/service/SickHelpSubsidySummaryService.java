/*
 * Declares a paged subsidy summary filtered by year, unit, union and acceptance flag, plus
 * per-year amount rows for export.
 */
package io.v.nutz.sickHelp.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface SickHelpSubsidySummaryService extends ViService {
    Pagination pageData(PageForm pageForm, Integer year, String unitId, String unionId, Integer isAccept);


    List<NutMap> exportSubsidiesAmountTable(Integer year);
}
