/*
 * Entity of the sick_help table, mapped by the Nutz Dao. Its @Excel titles are the column headers
 * easypoi matches in the import sheet. Only the @Column fields are stored; valid, validMsg and
 * mutualGoldStartTime carry check results and joined data, and Lombok generates the accessors.
 */
package io.v.nutz.sickHelp.model;

import cn.afterturn.easypoi.excel.annotation.Excel;

import java.util.Date;
import java.util.List;

import lombok.Data;
import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.dao.interceptor.annotation.PrevInsert;

/** A sickness-subsidy record: one member's application of one year. */
@Data
@Table("sick_help")
public class SickHelp {
    @Name
    @PrevInsert(uu32 = true)
    private String id;

    @Column
    @Excel(name = "工号")
    private String loginName;

    @Column
    @Excel(name = "姓名")
    private String userName;

    @Column
    private String userId;

    @Column
    private String unitName;

    @Column
    @Excel(name = "年度")
    private Integer year;

    /**
     * FLOAT(12,2) column, so the stored amount keeps two decimals.
     */
    @Column
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    @Excel(name = "自费金额")
    private Double selfPayMoney;

    @Column
    @ColDefine(type = ColType.FLOAT, width = 12, precision = 2)
    @Excel(name = "补助金额")
    private Double subsidyMoney;

    @Column
    private Double selfPaySubsidyRatio;

    @Column
    @Excel(name = "其他情况补助比例")
    private Double otherSubsidyRatio;

    @Column
    private Double totalSubsidyRatio;

    @Column
    private String subsidyDesc;

    /**
     * Compared with year by SickHelpCalc. Null means no earlier subsidy counts.
     */
    @Column
    private Integer lastTimeSubsidyYear;

    /**
     * Holds a SickHelpStateEnum constant name such as DFGHSH; SickHelpStateEnum.assignStateInfo
     * turns it into text.
     */
    @Column
    private String stateCode;

    /**
     * Boxed, so a row can hold null as well as true or false.
     */
    @Column
    private Boolean isAccept;

    /** The result of the batch check, not stored. */
    private boolean valid;

    /**
     * The messages from the batch check, one per fault found.
     */
    private List<String> validMsg;

    /** From the member's fund record, joined in when read. */
    private Date mutualGoldStartTime;
}
