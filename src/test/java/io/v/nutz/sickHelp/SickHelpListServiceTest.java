/*
 * Checks the list service: paged search with filters and ordering, reading a history workbook into
 * SickHelp records with derived fields, importing history over stored records, and a list by year
 * and unit. excel() writes a real .xlsx with Apache POI and wraps it in a Nutz TempFile, as an
 * upload would be.
 */
package io.v.nutz.sickHelp;

import static org.junit.jupiter.api.Assertions.*;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.ServiceTest;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpListService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.mvc.upload.TempFile;

class SickHelpListServiceTest extends ServiceTest {
    SickHelpListService service;

    @BeforeEach
    void setUp() {
        service = ioc.getByType(SickHelpListService.class);
    }

    private static SickHelp inUnit(String loginName, int year, double selfPayMoney, String unitName) {
        SickHelp sick = sick(loginName, year, selfPayMoney);
        sick.setUnitName(unitName);
        return saved(sick);
    }

    @Test
    void pageDataFiltersAndOrders() {
        // Three 2020 records across units A and B, and one 2019 record for u1 in A.
        inUnit("u1", 2020, 3000, "A");
        inUnit("u2", 2020, 1000, "A");
        inUnit("u3", 2020, 2000, "B");
        inUnit("u1", 2019, 500, "A");
        PageForm form = new PageForm();
        form.setPageOrderName("selfPayMoney");
        // Orders by selfPayMoney, lowest first.
        form.setPageOrderBy("ascending");

        // Year 2020 and unit A leave u1 (3000) and u2 (1000), and the ascending order puts u2
        // first.
        Pagination page = service.pageData(form, 2020, null, "A");
        assertEquals(2, page.getTotalCount());
        List<Map<String, Object>> rows = page.getList();
        assertEquals(List.of("u2", "u1"), rows.stream().map(r -> r.get("loginName")).collect(Collectors.toList()));

        // A form with nothing set and only a user name matches both of u1's years, 2020 and 2019.
        assertEquals(2, service.pageData(new PageForm(), null, "name-u1", null).getTotalCount());
    }

    @Test
    void readExcelDataWorksOutRatiosDescriptionsAndLastYear() throws Exception {
        // A user row for u1 and a stored u1 subsidy in 2015.
        user("u1", "U1", "计算机学院");
        saved(sick("u1", 2015, 1000.0));
        // The cells are year, login name, user name, self-paid amount and other ratio; u1's user
        // name is left blank.
        List<SickHelp> list = service.readExcelData(excel(
                new Object[]{2020.0, "u1", "", 25000.0, 0.05},
                new Object[]{2014.0, "u2", "李四", 1000.0, null},
                new Object[]{2020.0, "u3", "王五", 1000.0, null}));

        SickHelp first = list.get(0);
        // The blank user name and the unit are filled from u1's user row.
        assertEquals("计算机学院", first.getUnitName());
        assertEquals("name-u1", first.getUserName());
        // 25000 is in the 0.4 band and 0.05 is added for 2020 - 2015 = 5 years, giving 0.45.
        assertEquals(0.45, first.getTotalSubsidyRatio(), 1e-9);
        assertEquals("满五年且未补助", first.getSubsidyDesc());
        assertEquals(2015, first.getLastTimeSubsidyYear());

        // u2 (2014, 1000) has no stored record, so it gets 0.3 from the lowest band and no
        // lastTimeSubsidyYear.
        SickHelp second = list.get(1);
        assertEquals(0.3, second.getTotalSubsidyRatio(), 1e-9);
        assertEquals("未满五年", second.getSubsidyDesc());
        assertNull(second.getLastTimeSubsidyYear());
        // no earlier subsidy year, so not marked as subsidised before
        assertNull(list.get(2).getSubsidyDesc());
    }

    @Test
    void readExcelDataRefusesARowWithoutYear() throws Exception {
        // The null year leaves the first cell of the row absent.
        TempFile file = excel(new Object[]{null, "u1", "张三", 1000.0, null});
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.readExcelData(file));
        // The failure message has to name the missing year.
        assertTrue(e.getMessage().contains("年度为空"));
    }

    @Test
    void importHistoryDataUpdatesTheStoredRecord() {
        // Keeps the id so the stored row can be read back after the import.
        String id = saved(sick("u1", 2020, 1000.0)).getId();
        SickHelp again = sick("u1", 2020, 2000.0);
        // The u1 record repeats a stored login name and year with a new amount; the u2 record is
        // new.
        service.importHistoryData(List.of(again, sick("u2", 2020, 500.0)));

        // The u1 row is updated in place rather than added again, so only u2's row is new.
        assertEquals(2, dao.count(SickHelp.class));
        assertEquals(2000.0, dao.fetch(SickHelp.class, id).getSelfPayMoney());
    }

    @Test
    void findSubsidyListOfAYearAndUnit() {
        inUnit("u1", 2020, 3000, "A");
        inUnit("u2", 2020, 1000, "B");
        inUnit("u3", 2019, 1000, "A");

        // Only 2020 records in unit A; a null unit matches every unit of the year.
        List<SickHelp> list = service.findSubsidyList(2020, "A");
        assertEquals(List.of("u1"), list.stream().map(SickHelp::getLoginName).collect(Collectors.toList()));
        assertEquals(2, service.findSubsidyList(2020, null).size());
    }

    /** A history workbook with the import's headers, one row for each given array. */
    private static TempFile excel(Object[]... rows) throws Exception {
        // The file is removed when the JVM exits.
        File file = File.createTempFile("history", ".xlsx");
        file.deleteOnExit();
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet();
            // These titles have to equal SickHelp's @Excel names for the columns to be read.
            String[] headers = {"年度", "工号", "姓名", "自费金额", "其他情况补助比例"};
            Row head = sheet.createRow(0);
            for (int c = 0; c < headers.length; c++) {
                head.createCell(c).setCellValue(headers[c]);
            }
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < rows[r].length; c++) {
                    // A Double becomes a numeric cell, so years are written as 2020.0; a String
                    // becomes a text cell; and null gets no cell at all.
                    if (rows[r][c] instanceof Double) {
                        row.createCell(c).setCellValue((Double) rows[r][c]);
                    } else if (rows[r][c] != null) {
                        row.createCell(c).setCellValue((String) rows[r][c]);
                    }
                }
            }
            book.write(out);
        }
        // Wraps the file with no upload field metadata.
        return new TempFile(null, file);
    }
}
