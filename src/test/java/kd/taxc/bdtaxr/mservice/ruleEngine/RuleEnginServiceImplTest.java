/*
 * Runs rule-based fetching in RuleEnginService against JSON data seeded into Store. seed registers
 * custom datasource 1 with org and date fields, any extra entry fields, and amount field entry 11,
 * then loads the data entities. dto builds a March 2024 request for tax org 100 with one rule, R1,
 * for item 001. Its single entry points at table 1 and amount field 11, filter t = sale, direction
 * 1. Tests check rows from getRuleEnginData and getRuleEnginDataOfDetailDto, one parameterized
 * case per kind of source, and the conversions in getAmount and getLvtYzAmount.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.RuleEngineDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleEnginService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

class RuleEnginServiceImplTest {

    private final RuleEnginService service = ServiceFactory.getService(RuleEnginService.class);

    /**
     * Org 100 takes org 200 through tctb_org_take_relation, while org 300 has no relation. The
     * February row and the cost row sit outside the period or the sale condition.
     */
    private static final String BILL = "{tctb_org_take_relation:[{taxorg:100,takeorg:200}],bill:["
            + "{org:100,d:'2024-03-05',t:'sale',amt:113},{org:200,d:'2024-03-10',t:'sale',amt:226},{org:300,d:'2024-03-10',t:'sale',amt:1000},"
            + "{org:100,d:'2024-02-10',t:'sale',amt:50},{org:100,d:'2024-03-12',t:'cost',amt:77}]}";

    @BeforeEach
    void reset() {
        Store.clear();
    }

    /** 数据源1（name、subname，组织字段 org、日期字段 date，前置分录 more）、金额字段11（amount，属 subname）与数据 data：{实体:[行]} */
    private static void seed(String name, String sub, String date, String amount, String more, String data) {
        // Format arguments are name, sub, more, date and amount. more is placed ahead of the org
        // field, so when it is not empty it must end with a comma, as the grouping case shows.
        String ds = String.format("{tctb_custom_datasource:[{id:1,name:'%1$s',subname:'%2$s',entityname:'%1$s',entryentity:[%3$s"
                + "{fieldname:'org',orgstate:true,accessmap:0},{fieldname:'%4$s',datastate:true,accessmap:0}]}],"
                + "tctb_datasource_entry:[{id:11,fieldname:'%5$s',fieldsubname:'%2$s'}]}", name, sub, more, date, amount);
        for (String json : new String[]{ds, data}) {
            // Each top-level key becomes an entity seeded with its array, so one data string can
            // seed several entities, for example bd_exrate_tree next to item.
            JSON.parseObject(json).forEach((entity, rows) -> Store.seed(entity, (List<?>) rows));
        }
    }

    /** 3月、税务组织100的取数请求：一条规则 R1（项目001）带一行规则分录 */
    private static RuleEngineDto dto(String entry, boolean group) {
        // The entry text is appended after the fixed keys, so a key it repeats, such as
        // datadirection, appears twice in the JSON.
        return JSON.parseObject("{orgId:100,taxorgid:100,startdate:'2024-03-01',enddate:'2024-03-31',entityType:'tccit_rule_fetch_detail',"
                + "enableGroupByMappingField:" + group + ",rules:[{id:501,number:'R1',item:{number:'001'},entryentity:[{table:1,"
                + "amountfield:11,filtercondition:'t = sale',datadirection:'1'," + entry + "}]}]}", RuleEngineDto.class);
    }

    @Test
    void fetchesRuleDetailRows() {
        seed("bill", "bill", "d", "amt", "", BILL);
        // The March sale rows of org 100 and taken org 200 sum to 113+226 = 339. jsflqs at 0.13
        // then gives 339/1.13 = 300.
        List<DynamicObject> rows = (List<DynamicObject>) service.getRuleEnginData(
                dto("bizname:'收入',datatype:'jsflqs',vatrate:0.13,conditionjson:\"{filterRow:[{fieldName:'t',compareType:'=',value:'sale'}]}\"", false));
        DynamicObject row = rows.get(0);
        assertEquals(1, rows.size());
        assertEquals(0, new BigDecimal("339").compareTo(row.getBigDecimal("fetchamount")));
        assertEquals(0, new BigDecimal("300").compareTo(row.getBigDecimal("amount")));
        assertEquals("R1", row.getDynamicObject("ruleid").getString("number"));
        // The stored condition comes back without the spaces of the request's 't = sale'.
        assertEquals("t=sale", row.getString("filtercondition"));
        // Nothing in the request sets rulepurpose, so nssb comes from the service.
        assertEquals("nssb", row.getString("rulepurpose"));
    }

    @Test
    void fetchesDetailDtos() {
        seed("bill", "bill", "d", "amt", "", BILL);
        // Without conditionjson the March cost row counts too: 113+226+77 = 416. The repeated
        // datadirection '-1' takes effect, so gjqs at jsbl 0.5 gives -208.
        List<RuleFetchDetailDto> dtos = (List<RuleFetchDetailDto>) service.getRuleEnginDataOfDetailDto(
                dto("bizname:'收入',datadirection:'-1',datatype:'gjqs',jsbl:0.5", false));
        assertEquals(1, dtos.size());
        assertEquals(0, new BigDecimal("416").compareTo(dtos.get(0).getOriginAmount()));
        assertEquals(0, new BigDecimal("-208").compareTo(dtos.get(0).getFetchAmount()));
        assertEquals("收入", dtos.get(0).getBizName());
        assertEquals(11L, dtos.get(0).getAmountField());
    }

    @Test
    void conditionThatFailsToBuildFailsTheFetch() {
        seed("bill", "bill", "d", "amt", "", BILL);
        // The JSON lacks its closing bracket, and both fetch methods must throw instead of
        // returning rows.
        String entry = "conditionjson:\"{filterRow:[{fieldName:'t',compareType:'=',value:'sale'}\"";
        assertThrows(RuntimeException.class, () -> service.getRuleEnginData(dto(entry, false)));
        assertThrows(RuntimeException.class, () -> service.getRuleEnginDataOfDetailDto(dto(entry, false)));
    }

    /**
     * Columns are name, sub, date, amount, extra fields, data, entry, grouping, expected.
     * Examples: item 40×7 = 280, using the January rate, not the April one; tdm_balance_new -25+5
     * gives |-20| = 20; sqqms reads February's ewblxh 1 value, 9; the latest period per asset
     * gives (16+4)×0.5 = 10; bnlj gives 10+20 = 30, leaving out December 2023; grouping gives dept
     * 1 = 10 and dept 2 = 15+5 = 20, while dept 3 has no mapping.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
            // 按项目追加过滤（filterMap），再按汇率7换算
            "item|item|d|amt||{item:[{org:100,d:'2024-03-02',t:'sale',amt:40},{org:100,d:'2024-03-02',t:'cost',amt:7}],"
                    + "bd_exrate_tree:[{orgcur:1,cur:2,excval:7,effdate:'2024-01-01'},{orgcur:1,cur:2,excval:9,effdate:'2024-04-01'}]}"
                    + "|exratejson:\"{orgcur:1,cur:2}\"|false|280",
            // 总账：科目编码换成本组织科目，辅助核算维度换成辅助核算组合
            "gl_balance|gl_balance|d|amt||{bd_accountview:[{id:61,number:'6001',org:100}],gl_assgrp:[{id:71,dept:5},{id:72,dept:6}],"
                    + "gl_balance:[{org:100,d:'2024-03-01',account:61,assgrp:71,amt:8},{org:100,d:'2024-03-01',account:61,assgrp:72,amt:1},"
                    + "{org:100,d:'2024-03-01',account:62,assgrp:71,amt:2}]}|conditionjson:\"{filterRow:[{fieldName:'account.number',"
                    + "compareType:'=',value:'6001'},{fieldName:'assgrp.dept',compareType:'=',value:5}]}\"|false|8",
            // 增值税申报主表：期间内申报表的子表行，条件作用于子表
            "tcvat_nsrxx|tcvat_ybnsr_zb|skssqq|ynse||{tcvat_nsrxx:[{id:9,org:100,skssqq:'2024-03-01',skssqz:'2024-03-31'},"
                    + "{id:8,org:100,skssqq:'2024-02-01',skssqz:'2024-02-29'}],tcvat_ybnsr_zb:[{sbbid:9,ewblxh:'1',ynse:60},"
                    + "{sbbid:9,ewblxh:'2',ynse:5},{sbbid:8,ewblxh:'1',ynse:99}]}|conditionjson:\"{filterRow:[{fieldName:'ewblxh',"
                    + "compareType:'=',value:'1'}]}\"|false|60",
            // 余额表期末余额：期间末月，合计后取绝对值
            "tdm_balance_new|tdm_balance_new|period|endlocal||{tdm_balance_new:[{org:100,period:'2024-03-01',endlocal:-25},"
                    + "{org:100,period:'2024-03-01',endlocal:5},{org:100,period:'2024-02-01',endlocal:-9}]}|advancedconfjson:'qmye',absolute:true|false|20",
            // 财报主表：期间内主表的子表行，上期期末数取2月
            "tdm_finance_main|tdm_finance_lrb|skssqq|bqje||{tdm_finance_main:[{id:21,org:100,skssqq:'2024-03-01'},{id:22,org:100,"
                    + "skssqq:'2024-02-01'}],tdm_finance_lrb:[{sbbid:21,ewblxh:'1',bqje:70},{sbbid:22,ewblxh:'1',bqje:9},{sbbid:22,ewblxh:'2',bqje:3}]}"
                    + "|advancedconfjson:'sqqms',conditionjson:\"{filterRow:[{fieldName:'ewblxh',compareType:'=',value:'1'}]}\"|false|9",
            // 资产加速折旧差异：每个资产取最新会计期间一行，固定比例0.5
            "tccit_tax_acce_diff|tccit_tax_acce_diff|accountingperiod|diff||{tccit_tax_acce_diff:[{org:100,assetsnumber:'A1',"
                    + "accountingperiod:'2024-03-01',diff:6},{org:100,assetsnumber:'A1',accountingperiod:'2024-03-31',diff:16},"
                    + "{org:100,assetsnumber:'A2',accountingperiod:'2024-03-15',diff:4}]}|datatype:'gjqs',jsbl:0.5|false|10",
            // 申报表（3.0）：按行#列单元格取数
            "tpo_declare_main_tsd|tpo_declare_main_tsd|skssqq|value||{tpo_row_member:[{number:'r1'}],tpo_col_member:[{number:'c2'}],"
                    + "tpo_declare_main_tsd:[{org:100,skssqq:'2024-03-01',skssqz:'2024-03-31',entryentity:[{cellkey:'r1#c2',value:'12.5'},"
                    + "{cellkey:'r1#c3',value:'4'}]}]}|conditionjson:\"{filterRow:[{fieldName:'entryentity.row.number',compareType:'=',"
                    + "value:'r1'},{fieldName:'entryentity.column.number',compareType:'=',value:'c2'}]}\"|false|12.5",
            // 财报过滤类数据源：取数服务合计后取绝对值
            "tdm_finance_lrbfilter|tdm_finance_lrb|skssqq|bqje||{tdm_finance_lrbfilter:[{org:100,skssqq:'2024-03-01',ewblxh:'1',bqje:-30},"
                    + "{org:100,skssqq:'2024-03-01',ewblxh:'1',bqje:6},{org:100,skssqq:'2024-02-01',ewblxh:'1',bqje:100}]}|absolute:true|false|24",
            // 一体化数据源：本年累计由取数服务按期间取
            "fi_balance|fi_balance|d|amt||{fi_balance:[{org:100,d:'2024-01-15',amt:10},{org:100,d:'2024-03-15',amt:20},"
                    + "{org:100,d:'2023-12-15',amt:99}]}|advancedconfjson:'bnlj'|false|30",
            // 按映射字段分组：每个映射值一行
            "dept|dept|d|amt|{fieldname:'dept',fieldsubname:'dept',accessmap:7},|{tctb_access_mapping:[{accessmap:7,taxorg:100,business:'bos_adminorg',mappingid:1},"
                    + "{accessmap:7,taxorg:100,business:'bos_adminorg',mappingid:2}],dept:[{org:100,d:'2024-03-03',dept:1,amt:10},"
                    + "{org:100,d:'2024-03-03',dept:2,amt:15},{org:100,d:'2024-03-04',dept:2,amt:5},{org:100,d:'2024-03-04',dept:3,amt:100}]}||true|10@1,20@2"})
    void fetchesEachSource(String name, String sub, String date, String amount, String more, String data, String entry, boolean group, String expected) {
        // Empty CSV cells arrive as null, so they are replaced by an empty string and a
        // bizname-only entry.
        seed(name, sub, date, amount, more == null ? "" : more, data);
        RuleEngineDto dto = dto(entry == null ? "bizname:'x'" : entry, group);
        // In the item case this filter removes the cost row of 7.
        dto.getRuleFilterMap().put("item", Map.of("001", List.of(new QFilter("t", "=", "sale"))));
        List<DynamicObject> rows = (List<DynamicObject>) service.getRuleEnginData(dto);
        // stripTrailingZeros before toPlainString makes 10.00 read as 10; grouped rows add
        // @mappingid.
        assertEquals(expected, rows.stream().map(r -> r.getBigDecimal("amount").stripTrailingZeros().toPlainString()
                + (group ? "@" + r.getLong("mappingid") : "")).collect(Collectors.joining(",")));
    }

    @Test
    void quarterClosingBalanceIsLastMonths() {
        // February is -700 and March is -800.
        seed("gl_balance", "gl_balance", "d", "amt", "", "{gl_balance:[{org:100,d:'2024-02-01',amt:-700},{org:100,d:'2024-03-01',amt:-800}]}");
        RuleEngineDto dto = dto("advancedconfjson:'qmye',absolute:true", false);
        // Widening the start to January makes a quarter; the expected 800 is March's balance
        // alone, made absolute, not the sum of both months.
        dto.setStartdate(DateUtils.stringToDate2("2024-01-01"));
        List<DynamicObject> rows = (List<DynamicObject>) service.getRuleEnginData(dto);
        assertEquals(0, new BigDecimal("800").compareTo(rows.get(0).getBigDecimal("fetchamount")));
    }

    @ParameterizedTest
    @CsvSource({"113,1,jsflqs,0.13,,100", "113,-1,jsflqs,0.13,,-100", "13,1,cysldsqs,0.13,,100", "13,1,cysldsqs,0,,13",
            "13,1,sehshsj,0.13,,113", "13,1,sehshsj,0,,13", "13,1,sehshsj,0.00,,13", "200,1,gjqs,0.5,,200", "100,-1,jsflqs,,,-100",
            "1130,1,yjjsflqs,0.13,0.03,1100", "1130,1,yjjsflqs,0.13,,1130"})
    void convertsAmounts(BigDecimal total, String direction, String type, BigDecimal rate, BigDecimal yzRate, BigDecimal expected) {
        BigDecimal amount = yzRate == null ? service.getAmount(total, direction, type, rate)
                : service.getLvtYzAmount(total, direction, type, rate, yzRate);
        // compareTo ignores scale; the message supplier prints the actual amount.
        assertEquals(0, expected.compareTo(amount), amount::toPlainString);
    }
}
