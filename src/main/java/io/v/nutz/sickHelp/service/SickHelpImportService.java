/*
 * Declares the sick-help import workflow: validate and enrich uploaded rows, save them, look up
 * fund members by keyword, and list one user's past subsidies.
 */
package io.v.nutz.sickHelp.service;

import io.v.nutz.service.ViService;
import io.v.nutz.sickHelp.model.SickFundMember;
import io.v.nutz.sickHelp.model.SickHelp;

import java.util.List;

public interface SickHelpImportService extends ViService<SickHelp> {
    List<SickHelp> checkData(List<SickHelp> sickHelps);


    void importData(List<SickHelp> sickHelps);


    List<SickFundMember> searchUser(String key);


    List<SickHelp> getHistorySubsidyByUser(String loginName);
}
