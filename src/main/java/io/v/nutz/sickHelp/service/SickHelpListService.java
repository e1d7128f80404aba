/*
 * Declares the administrative sick-help list: paged search by year, user and unit, reading rows
 * from an Excel upload, saving historical rows, and an unpaged year/unit query.
 */
package io.v.nutz.sickHelp.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;
import io.v.nutz.sickHelp.model.SickHelp;

import java.util.List;

import org.nutz.mvc.upload.TempFile;

public interface SickHelpListService extends ViService<SickHelp> {
    Pagination pageData(PageForm pageForm, Integer year, String subsidyUser, String unitName);


    List<SickHelp> readExcelData(TempFile tempFile);


    void importHistoryData(List<SickHelp> sickHelpList);


    List<SickHelp> findSubsidyList(Integer year, String unitName);
}
