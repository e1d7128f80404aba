/*
 * Declares a person's own subsidy records: a paged listing, setting the accept flag on one record,
 * and submitting an application together with profile details.
 */
package io.v.nutz.sickHelp.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sickHelp.model.SickHelp;

public interface SickHelpMySubsidyRecordService extends ViService {
    Pagination pageData(PageForm pageForm, Integer year, String subsidyUser);


    void isAcceptSubSidy(String id, boolean isAccept);


    void doApply(SickHelp sickHelp, String sex, String birthday, String homeAddress);
}
