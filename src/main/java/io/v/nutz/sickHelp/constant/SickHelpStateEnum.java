package io.v.nutz.sickHelp.constant;

import cn.wizzer.framework.page.Pagination;

import java.util.Map;

/** The review states of a subsidy record; the code stored in sick_help.stateCode is the constant's name. */
public enum SickHelpStateEnum {
    DFGHSH("待分工会审核"),
    XGHTG("校工会审核通过");

    private final String stateText;

    SickHelpStateEnum(String stateText) {
        this.stateText = stateText;
    }

    public String getStateCode() {
        return name();
    }

    public String getStateText() {
        return stateText;
    }

    /** Adds to each row of the page the text of its stateCode, as stateText. */
    public static Pagination assignStateInfo(Pagination pagination) {
        for (Map<String, Object> row : pagination.<Map<String, Object>>getList()) {
            for (SickHelpStateEnum state : values()) {
                if (state.getStateCode().equals(row.get("stateCode"))) {
                    row.put("stateText", state.getStateText());
                }
            }
        }
        return pagination;
    }
}
