/*
 * Turns tax rule settings into fetched amounts. For each rule setting in a RuleEngineDto, the code
 * builds query filters from mapping, organization, period and condition JSON, and queryAccountList
 * picks a query strategy by data source entity. calcAmount then sums the returned rows and
 * converts the sum by data direction, tax-rate method and, for DynamicObject details, exchange
 * rate. getRuleEnginData returns DynamicObject details of the request's entity type, while
 * getRuleEnginDataOfDetailDto returns RuleFetchDetailDto objects built from suffixed rule-entry
 * fields. Organization relations and account data come from the request's context map when present
 * and are otherwise computed per call; each rule's DataSet is closed at the end of its own
 * iteration.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.taxc.bdtaxr.business.fi.FinanceSourceService;
import kd.taxc.bdtaxr.common.constant.RuleEnginEntityTypeEnum;
import kd.taxc.bdtaxr.common.dto.RuleEngineDto;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchDetailDto;
import kd.taxc.bdtaxr.common.enums.DataDirection;
import kd.taxc.bdtaxr.common.enums.DataType;
import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;
import kd.taxc.bdtaxr.common.enums.YearProfitRuleTypeEnum;
import kd.taxc.bdtaxr.common.helper.ExrateConvertHelper;
import kd.taxc.bdtaxr.common.helper.TaxcCustomSourceDataServiceHelper;
import kd.taxc.bdtaxr.common.service.RuleFilterConditionService;
import kd.taxc.bdtaxr.common.taxdeclare.draft.fi.GetGLBalanceCommonUtil;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineCalcFilterService;
import kd.taxc.bdtaxr.common.tctb.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.RuleConfigUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.BdAccountVO;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleEnginService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.TdmBalanceFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds only service references and fixed lookup lists that are set when the object is
 * constructed. None of the shown methods reassigns an instance field, so one instance can serve
 * many requests without carrying values from one call into the next.
 */
@SuppressWarnings("all")
public class RuleEnginServiceImpl implements RuleEnginService {

	/**
	 * Processes each rule setting on its own. It builds a filterList, runs queryAccountList, then
	 * lets calcAmount append one detail, or one detail per mapping id, to the shared result list.
	 * A rule can add nothing to the list, but only when grouping by mapping finds no rows for any
	 * mapping id. An exception from condition parsing ends the whole call.
	 */
	@Override
	public Object getRuleEnginData(RuleEngineDto ruleEngineDto) {
		long start = System.currentTimeMillis();
		Date startdate = ruleEngineDto.getStartdate();
		Date enddate = ruleEngineDto.getEnddate();
		String entityType = ruleEngineDto.getEntityType();
		Long taxorgid = ruleEngineDto.getTaxorgid();
		List<DynamicObject> list = new ArrayList<>();

		Map<String, List<Long>> orgRelationMap;
		// A value cached in the context map under "orgRelationMap" is reused without checking.
		// Otherwise the relation map is computed for the single tax org over startdate to enddate.
		if(ruleEngineDto.getCxtMap().get("orgRelationMap") != null) {
			orgRelationMap = (Map<String, List<Long>>)ruleEngineDto.getCxtMap().get("orgRelationMap");
		} else {
			orgRelationMap = TaxOrgTakeRelationServiceHelper.getOrgRelationMapByTaxOrgs(Collections.singletonList(taxorgid), startdate, enddate);
		}

		Map<String, BdAccountVO> fiBdAccounts;
		// The same cache-or-compute rule applies to the account data that parseQFilter uses later
		// to rewrite gl conditions.
		if(ruleEngineDto.getCxtMap().get("fiBdAccounts") != null) {
			fiBdAccounts = (Map<String, BdAccountVO>)ruleEngineDto.getCxtMap().get("fiBdAccounts");
		} else {
			fiBdAccounts = GetGLBalanceCommonUtil.create(taxorgid);
		}

		// Metadata for the request's entity type; every detail object created below is an instance
		// of this type.
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityType);
		//计算当前所有币别对匯率
		Map<String, BigDecimal> exrateMap = ruleEngineDto.getRuleSetAccounting().stream().filter(a -> a.containsProperty("exratejson")).
				map(a -> a.getString("exratejson")).collect(Collectors.toMap(k -> k, v -> BigDecimal.ZERO, (m, n) -> m));
		// Each distinct exratejson string is resolved to a rate only once. For example, three
		// rules sharing two different exratejson values cause two calcExrate calls. The merge
		// function (m, n) -> m keeps the first entry for a duplicate key, so duplicates do not
		// make toMap throw.
		for(Map.Entry<String, BigDecimal> entry : exrateMap.entrySet()) {
			BigDecimal exrate = ExrateConvertHelper.calcExrate(entry.getKey(), startdate, enddate);
			entry.setValue(exrate);
		}

		Map<String, Map<String, List<QFilter>>> ruleFilterMap = ruleEngineDto.getRuleFilterMap();
		for (DynamicObject rulesetting : ruleEngineDto.getRuleSetAccounting()) {
			List<QFilter> filterList = new ArrayList<>();
			// Starts with the single tax org. Only the orgstate block below can replace it with
			// the related org list, and that list is also passed on to queryAccountList.
			List<Long> orgList = Collections.singletonList(taxorgid);
			// Receives the same mapping, org and condition filters as filterList, but the time
			// filter step below is given filterList only. The tccit_tax_acce_diff branch of
			// queryAccountList adds its own accountingperiod range to this list.
			List<QFilter> filterListZjtx = new ArrayList<>();
			DynamicObject table = rulesetting.getDynamicObject("table");
			DynamicObject amountfield = rulesetting.getDynamicObject("amountfield");
			String entryName = table.getString("name");
			String conditionjson = rulesetting.getString("conditionjson");
			String advancedconf = rulesetting.getString("advancedconfjson");
			String amountField = amountfield.getString("fieldname");
			String fieldsubname = amountfield.getString("fieldsubname");
			String datadirection = rulesetting.getString("datadirection");
			String datatype = rulesetting.getString("datatype");
			BigDecimal taxRate = null;
			// vatrate is read for JSFLQS and CYSLDSQS, and jsbl for GJQS. Every other datatype,
			// SEHSHSJ included, keeps taxRate null, so getAmountNew applies only the direction
			// sign to those rules.
			if (DataType.JSFLQS.getCode().equals(datatype) || DataType.CYSLDSQS.getCode().equals(datatype)) {
				taxRate = rulesetting.getBigDecimal("vatrate");
			} else if (DataType.GJQS.getCode().equals(datatype)) {
				taxRate = rulesetting.getBigDecimal("jsbl");
			}

			String itemNumber = getNumber(rulesetting);
			// Matches only the two profit entity types, fieldsubname tdm_finance_lrb, amount field
			// bqje, the SQQMS advanced config and a period whose start date falls in January. Each
			// condition must hold; for example, the same rule with a February start is fetched
			// normally.
			boolean isLrbBnljSqqmsYearStart = (entityType.equals("tccit_yj_profits_accdet")
					|| entityType.equals("tccit_yj_profits_acc_sjjt"))
					&& "tdm_finance_lrb".equalsIgnoreCase(fieldsubname)
					&& "bqje".equals(amountField)
					&& StringUtil.equals(RuleConfigEnum.SQQMS.getRuleConfigCode(), advancedconf)
					&& DateUtils.getMonthOfDate(startdate) == 1;
			if (isLrbBnljSqqmsYearStart) {
				//利润表本期金额按上期期末数取数时,1月份不取数,默认为0
				DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
				object.set("fetchamount", BigDecimal.ZERO);
				object.set("amount", BigDecimal.ZERO);
				list.add(object);
				// continue skips every query for this rule, so the zero detail is the only output
				// and no DataSet is opened.
				filterList.clear();
				continue;
			}

			//规则配置自定义数据源添加额外映射条件
			Map<String, Object> dataSourceMapping = EngineCalcFilterService.getMappingResult(ruleEngineDto.getTaxCategoryId(), table.getLong("id"), orgList, startdate, enddate);
			String mappingFieldKey = (String) dataSourceMapping.get("fieldkey");
			// 一体化数据源不应用额外映射条件
			if (!financeSourceService.isFinanceSource(entryName)) {
				QFilter mappingQfilter = EngineCalcFilterService.getMappingQfilter(dataSourceMapping);
				if (mappingQfilter != null) {
					filterList.add(mappingQfilter);
					filterListZjtx.add(mappingQfilter);
				}
			}

			Map<String, String> fieldMap = RuleConfigUtils.get(table.getLong("id"));

			String orgState = fieldMap.get("orgstate");
			if (null != orgState) {
				//组织字段形如 实体.字段 时，拆分出实体标识与字段名
				String entityKey = entryName;
				String orgFieldName = orgState;
				// Example: orgstate "entryentity.org" yields entity key "entryentity" and field
				// name "org". A path with more dots keeps only its first two segments for the
				// relation lookup, while the QFilter below still uses the full orgState path.
				if (orgState.contains(".")) {
					String[] split = orgState.split("\\.");
					entityKey = split[0];
					orgFieldName = split[1];
				}
				// orgList is replaced by the relation result, and that result feeds both the "in"
				// filters here and the org arguments of queryAccountList.
				orgList = EngineCalcFilterService.getOrgListByRelation(orgRelationMap,orgList,entryName, entityKey, orgFieldName);
				filterList.add(new QFilter(orgState, "in", orgList));
				filterListZjtx.add(new QFilter(orgState, "in", orgList));
			}


			// The DTO is created before the condition filter is added. After
			// setRuleConfigTimeFilter runs, its getStartdate and getEnddate are passed to
			// queryAccountList as the adjusted period, separately from the original request dates.
			RuleTimeFilterDto ruleTimeFilterDto = new RuleTimeFilterDto(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName);
			// 一体化数据源不需要设置时间过滤条件
			if (!financeSourceService.isFinanceSource(entryName)) {
				ruleFilterService.setRuleConfigTimeFilter(ruleTimeFilterDto);
			}

			// True only for the tcvat_nsrxx data source with the general or small-scale main
			// subentity.
			boolean isZzsZb = TCVAT_NSRXX.equals(entryName) && (TCVAT_YBNSR_ZB.equals(fieldsubname) || TCVAT_XGM_ZB.equals(fieldsubname));
			// Java binds && tighter than ||, so this reads (fdc entity type and tcvat_nsrxx with
			// tcret_ccxws_zb_hb) or isZzsZb. When true, the condition JSON is not applied here;
			// queryAccountList builds it against the subentity instead.
			boolean needConditionjson = Arrays.asList("tccit_fdctdyw_accdetail", "tccit_fdc_acc_sjjt").contains(entityType) &&
					TCVAT_NSRXX.equals(entryName) && "tcret_ccxws_zb_hb".equals(fieldsubname) || isZzsZb;
			// 合并财报的实体自行处理过滤项
			if (isNewCombineFinance(table)) {
				needConditionjson = true;
			}
			// Applies the condition JSON here only when it is not deferred. A blank condition adds
			// no filter at all.
			if (StringUtils.isNotBlank(conditionjson) && !needConditionjson) {
				if (entryName.equals("gl_voucher") || entryName.equals("gl_balance")) {
					// Only gl_voucher and gl_balance conditions that mention assgrp are rewritten
					// by queryAssgrp before the filter is built; all other conditions are built as
					// stored.
					if (conditionjson.contains("assgrp")) {
						conditionjson = RuleFilterConditionService.queryAssgrp(conditionjson);
					}
				}
				try {
					// tdm_finance_main conditions are built against tdm_finance_lrb metadata. If
					// building fails, the error is logged and thrown, so no rule is fetched
					// without its condition.
					QFilter qFilters = FilterBuilderUtils.buildFilter(conditionjson, "tdm_finance_main".equalsIgnoreCase(entryName)?"tdm_finance_lrb":entryName);
					// parseQFilter may replace the built filter using the tax org and account
					// data. A null result adds nothing, so the rule is then filtered by mapping,
					// org and time only.
					qFilters = GetGLBalanceCommonUtil.parseQFilter(taxorgid, entryName, qFilters, fiBdAccounts);
					if (qFilters != null) {
						filterList.add(qFilters);
						filterListZjtx.add(qFilters);
					}
				} catch (Exception e) {

					logger.error("取数错误", e);
					throw e;
				}
			}

			String selectFieldwithid;
			String selectField = amountField;
			// When the amount lives on a subentity, its id is selected as "id". queryAccountList
			// ends with distinct(), so without the id two rows with equal amounts would collapse
			// into one. For example, two entries of 100 would sum to 100 instead of 200.
			if (!StringUtil.equals(entryName, fieldsubname)){
				if (needConditionjson) {
					selectField = amountField;
					selectFieldwithid = "id" + ","+ amountField;
				} else {
					// Example: fieldsubname "entryentity" and amountField "amount" give
					// selectField "entryentity.amount" and selectFieldwithid "entryentity.id as
					// id,entryentity.amount".
					selectField = fieldsubname + "." + amountField;
					selectFieldwithid = fieldsubname + ".id"+" as id" + ","+ fieldsubname +"."+amountField;
				}
			} else {
				selectFieldwithid = "id" + ","+ amountField;
			}
			//如果勾选了根据额外映射字段是否汇总，且有映射关系。复制selectFieldwithid，添加映射关系字段
			if (ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)) {
				// Finds the entry of this custom data source whose accessmap is non-zero, which
				// tells whether the mapping field sits on the main entity or on a subentity.
				QFilter idQ = new QFilter("id", "=", table.getPkValue());
				QFilter accessmapQ = new QFilter("entryentity.accessmap", "!=",0L);
				DynamicObject dynamicObject = QueryServiceHelper.queryOne("tctb_custom_datasource", "entryentity.fieldsubname,entryentity.fieldname,entryentity.accessmap", new QFilter[]{idQ, accessmapQ});
				if (!StringUtil.equals(entryName,dynamicObject.getString("entryentity.fieldsubname"))){
					// A mapping field on a subentity is aliased to the bare key, so
					// row.get(mappingFieldKey) in the grouping loop finds it under the same name
					// in either case.
					selectFieldwithid += ","+dynamicObject.getString("entryentity.fieldsubname")+ "." +mappingFieldKey+" as "+mappingFieldKey;
				} else {
					selectFieldwithid += ","+ mappingFieldKey;
				}
			}

			// Decides whether the rule reads an opening or closing balance; calcAmount then reads
			// selectField directly instead of field.
			boolean isBeginOrEnd = glBalanceService.financeBeginEnd(fieldsubname, advancedconf);
			ruleTimeFilterDto.setSelectFieldwithid(selectFieldwithid);
			ruleTimeFilterDto.setAmountField(amountField);

			Map<String, List<QFilter>> filterMap = ruleFilterMap.get(entryName);

			DataSet accountingList = queryAccountList(taxorgid, isBeginOrEnd, filterMap, fieldMap, filterList, startdate, enddate,
					ruleTimeFilterDto.getStartdate(), ruleTimeFilterDto.getEnddate(), fieldsubname, entryName, selectFieldwithid,
					amountField, orgList, conditionjson, table, itemNumber, advancedconf, filterListZjtx, ruleEngineDto.getTaxCategoryId());
			// Evaluated only after the query and only if the first check was false. The
			// tdm_balance_new case therefore also takes the balance path in calcAmount.
			if (!isBeginOrEnd) {
				isBeginOrEnd = glBalanceService.tdmBalanceNew(fieldsubname, advancedconf);
			}
			//财报主表及申报表数据源直接按金额字段取值
			String field = "tdm_finance_main".equals(entryName)|| "tpo_declare_main_tsd".equals(entryName) ? amountField : selectField;
			//设置是否绝对值 绝对值：对负数取平
			Boolean absolute = rulesetting.getBoolean("absolute");
			// A rule without an exratejson property, or with an unresolved one, keeps rate zero;
			// calcAmount multiplies only by a positive rate, so zero leaves the amount
			// unconverted.
			BigDecimal exrate = BigDecimal.ZERO;
			if (rulesetting.containsProperty("exratejson")) {
				exrate = exrateMap.getOrDefault(rulesetting.getString("exratejson"), BigDecimal.ZERO);
			}
			//如果勾选了根据额外映射字段是否汇总，且有映射关系。遍历映射关系集合
			if (ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)) {
				//获取映射关系集合
				Map<Long, List<Object>> mappingIdMap = (Map<Long, List<Object>>) dataSourceMapping.get("mappingList");
				//获取当前税务组织对应额映射数据
				List<Object> mappingIds = mappingIdMap.get(ruleEngineDto.getTaxorgid());
				// Grouping runs only with a non-null DataSet, a non-empty mapping id list for the
				// tax org, a non-finance source and a first mapping id that is a Long. Any other
				// case falls to the single ungrouped detail below.
				if (accountingList != null && EmptyCheckUtils.isNotEmpty(mappingIds) && !financeSourceService.isFinanceSource(entryName) && mappingIds.get(0) instanceof Long) {
					//将数据集合按照额外映射字段分组
					Map<Object,DataSetBuilder> accountingMap = new HashMap<>(16);
					// Iterates a copy, so accountingList itself stays open for the close at the
					// end of the rule; the copy is closed by try-with-resources.
					try(DataSet accountingDataSet = accountingList.copy()){
						while (accountingDataSet.hasNext()){
							Row row = accountingDataSet.next();
							DataSetBuilder dataSetBuilder;
							// Rows are bucketed by HashMap equality of the key value. A bucket is
							// found later only when a mapping id equals the row value as an
							// object; for example, Long 5 does not match Integer 5.
							Object key = row.get(mappingFieldKey);
							if (accountingMap.containsKey(key)){
								dataSetBuilder = accountingMap.get(key);
							} else {
								dataSetBuilder = Algo.create("accountingDataSet").createDataSetBuilder(accountingDataSet.getRowMeta());
							}
							// Each bucket's builder reuses the row meta of the copy, so every
							// grouped DataSet has the same columns that calcAmount reads.
							dataSetBuilder.append(row);
							accountingMap.put(key,dataSetBuilder);
						}
					}
					//遍历需要的额外映射set集合
					for (Object mappingId : mappingIds) {
						//获取相同映射数据集合
						DataSetBuilder value = accountingMap.get(mappingId);
						// A mapping id without rows produces no detail. Rows whose key is not in
						// mappingIds are never read, so they add to no amount.
						if (value == null){
							continue;
						}
						//创建取数明细
						DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
						//设置映射字段、映射类型
						if (EmptyCheckUtils.isNotEmpty(dataSourceMapping.get("business")))  {
							object.set("mappingtype",dataSourceMapping.get("business"));
							object.set("mappingid",mappingId);
						}
						//计算取数金额
						try (DataSet dataSet = value.build()) {
							calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, dataSet, field, absolute, exrate ,entryName);
						}
					}
				} else {
					//不支持分组映射取数改为不分组存储。
					DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
					// One detail over the whole DataSet; it keeps the bos_org mapping type and tax
					// org id set by createDynamicObject.
					calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, accountingList, field, absolute, exrate, entryName);
				}
			} else {
				//没有映射关系一行之计算一次值
				DynamicObject object = createDynamicObject(dataEntityType, ruleEngineDto, rulesetting, table, amountfield, itemNumber);
				//计算取数金额
				calcAmount(list, datadirection, datatype, taxRate, object, isBeginOrEnd, selectField, accountingList, field, absolute, exrate, entryName);
			}
			// Closed only after calcAmount has read all rows. queryAccountList can return null,
			// for instance for tcvat_nsrxx without main ids, which is why the check is needed.
			if (accountingList != null){
				accountingList.close();
			}
		}
		logger.info("结束执行getRuleEnginData,entityType={}，耗时：{}", ruleEngineDto.getEntityType(), (System.currentTimeMillis() - start));
		return list;
	}

	/**
	 * Sums one DataSet into a total, stores the scaled total as fetchamount, and stores the
	 * converted value as amount. The detail is then appended to the shared list. A DataSet that
	 * EmptyCheckUtils treats as empty leaves the total at zero, and the detail is still added.
	 */
	private void calcAmount(List<DynamicObject> list, String datadirection, String datatype, BigDecimal taxRate, DynamicObject object, boolean isBeginOrEnd, String selectField, DataSet accountingList, String field, Boolean absolute, BigDecimal exrate, String entryName) {
		BigDecimal detailTotalAmount = BigDecimal.ZERO;
		if (EmptyCheckUtils.isNotEmpty(accountingList)) {
			// Finance filter sources reach here as one summed row whose column is named by
			// amountField. The second segment of selectField names that column, so selectField
			// must be a dotted path here; for example, "sub.bqje" reads column "bqje".
			if (finance_filters.contains(entryName)) {
				String[] split = selectField.split("\\.");
				while (accountingList.hasNext()) {
					Row row = accountingList.next();
					BigDecimal amount = row.getBigDecimal(split[1]);
					if(absolute) {
						amount = amount.abs();
					}
					detailTotalAmount = detailTotalAmount.add(amount);
				}
			} else {
				while (accountingList.hasNext()) {
					Row row = accountingList.next();
					//期初期末余额直接按查询列取值
					if (isBeginOrEnd) {
						// Balance rows are read from the selectField column, and abs is not
						// applied per row here; see the scaling step below.
						detailTotalAmount = detailTotalAmount.add(row.getBigDecimal(selectField));
					} else {
						Object value = row.get(field);
						// A null cell is skipped, so it adds nothing and causes no parse error.
						if (value == null) {
							continue;
						}
						// A "null" or empty string still falls through to toBigDecimal, whose
						// NumberFormatException handler returns zero. Such cells therefore add 0
						// instead of stopping the sum.
						if (value instanceof String) {
							if ((value.equals("null")) || (EmptyCheckUtils.isEmpty(value))) {
								detailTotalAmount = detailTotalAmount.add(BigDecimal.ZERO);
							}
						}
						// For non-balance rows, absolute applies per row. Rows 5 and -8 add up to
						// 13 with absolute on and -3 with it off.
						detailTotalAmount = detailTotalAmount.add((absolute ? toBigDecimal(value.toString()).abs() : toBigDecimal(value.toString())));
					}
				}
			}
		}
		//保留10位小数，四舍五入
		detailTotalAmount = isBeginOrEnd ? (absolute ? detailTotalAmount.setScale(10, RoundingMode.HALF_UP).abs() : detailTotalAmount.setScale(10, RoundingMode.HALF_UP)) : detailTotalAmount.setScale(10, RoundingMode.HALF_UP);

		// The total has scale 10 with HALF_UP rounding before any conversion. On the balance path,
		// absolute takes abs of the whole sum instead: rows 5 and -8 give 3 there, but 13 on the
		// per-row path.
		object.set("fetchamount", detailTotalAmount);
		BigDecimal amount = getAmountNew(detailTotalAmount,datadirection, datatype, taxRate);
		// Only entity types with an exrate property store the rate. The amount is multiplied only
		// when the rate is above zero; for example, amount 100 at rate 6.5 becomes 650.0000000000.
		if (object.containsProperty("exrate")) {
			object.set("exrate", exrate);
			if (BigDecimal.ZERO.compareTo(exrate) < 0) {
				amount = amount.multiply(exrate).setScale(10, RoundingMode.HALF_UP);
			}
		}
		object.set("amount", amount);
		list.add(object);
	}

	/**
	 * Builds the detail's common fields: period, orgs, rule reference, data source, amount field
	 * and a shortened filter text. It then sets the entry type and item number according to the
	 * request's rule engine entity type. The instance comes from createDynamicObjectInstance, so
	 * subclasses can provide it.
	 */
	private DynamicObject createDynamicObject(MainEntityType dataEntityType, RuleEngineDto ruleEngineDto, DynamicObject rulesetting, DynamicObject table, DynamicObject amountfield, String itemNumber) {

		DynamicObject object = createDynamicObjectInstance(dataEntityType);
		object.set("taxaccountserialno", ruleEngineDto.getTaxaccountserialno());
		object.set("org", ruleEngineDto.getOrgId());
		object.set("taxorg", ruleEngineDto.getTaxorgid());
		object.set("skssqq", ruleEngineDto.getStartdate());
		object.set("skssqz", ruleEngineDto.getEnddate());
		object.set("bizname", rulesetting.get("bizname"));
		object.set("table", table.getLong("id"));
		object.set("amountfield", amountfield.getLong("id"));
		object.set("datadirection", rulesetting.get("datadirection"));
		object.set("absolute", rulesetting.getString("absolute"));
		object.set("filtercondition", getFiltercondition(object, rulesetting));
		object.set("ruleid", rulesetting.getParent());
		// When grouping by mapping is enabled, each detail starts with the tax org as its mapping.
		// getRuleEnginData overwrites this only for grouped details that have a business type.
		if(ruleEngineDto.getEnableGroupByMappingField()) {
			object.set("mappingtype", "bos_org");
			object.set("mappingid", ruleEngineDto.getTaxorgid());
		}

		if ("tccit_rule_fetch_detail".equals(dataEntityType.getName())) {
			// Only tccit_rule_fetch_detail has rulepurpose; a blank purpose is stored as "nssb".
			object.set("rulepurpose",StringUtil.isBlank(ruleEngineDto.getRulePurpose())?"nssb":ruleEngineDto.getRulePurpose());
		}

		String ruleEnginEntityType = ruleEngineDto.getRuleEnginEntityType();

		// The branches are mutually exclusive, and each sets itemnumber, conditionjson and
		// advancedconfjson. Some use the parent rule id as itemnumber instead of the looked-up
		// item number. Unmatched types fall to the last else, which sets only datatype.
		if (RuleEnginEntityTypeEnum.YEAR_ACC_ENGINE.getEntityType().equals(ruleEnginEntityType)) {
			YearProfitRuleTypeEnum profitRuleTypeEnum = YearProfitRuleTypeEnum.get(ruleEngineDto.getEntityType());
			// The entry type comes from the enum registered for the request entity type; when none
			// is registered, the rule's projecttype is used.
			object.set("entrytype", profitRuleTypeEnum != null ? profitRuleTypeEnum.getEntryType() : rulesetting.getString("projecttype"));
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_FBSX.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "fbsx");
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_ZLB.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", ruleEnginEntityType);
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_DMSDSE.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", ruleEnginEntityType);
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_PROFITS_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			// The org-level tccit parameter yjprofitslogic selects the entry type: "bqfse" gives
			// "profits", and any other value, null included, gives "profits-bqlje".
			String yjprofitslogic = (String) SystemParamUtil.getAppParameter("tccit", "yjprofitslogic", ruleEngineDto.getOrgId());
			object.set("entrytype", "bqfse".equals(yjprofitslogic)?"profits": "profits-bqlje");
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_ASSETS_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "yjassets");
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_YJ_OTHER_ACCDET.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "yjother");
			object.set("itemnumber", itemNumber);
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_TECHTRANS_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "incredpresent");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_INCRED_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "incredincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_TREDUCED_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "treducedincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_ADD_DEDUCTION_DETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "adddeduction");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else if (RuleEnginEntityTypeEnum.TCCIT_NONTAX_ACCDETAIL.getEntityType().equals(ruleEnginEntityType)) {
			object.set("entrytype", "nontaxincome");
			object.set("itemnumber", ((DynamicObject)rulesetting.getParent()).get("id"));
			object.set("conditionjson", rulesetting.getString("conditionjson"));
			object.set("advancedconfjson", rulesetting.getString("advancedconfjson"));
		} else {
			object.set("datatype", rulesetting.getString("datatype"));
		}


		return object;
	}

	/**
	 * Shortens the rule's filter text to fit the detail's text area. A property whose max length
	 * is 0 gets an empty string.
	 */
	protected String getFiltercondition(DynamicObject object, DynamicObject rulesetting) {
		DynamicProperty property = object.getDynamicObjectType().getProperty("filtercondition");
		int maxLenth = (int)((TextAreaProp)property).getMaxLenth();
		if(maxLenth == 0) {
			return "";
		}

		// All spaces are removed before measuring the length.
		String filtercondition = rulesetting.getString("filtercondition").replaceAll(" ", "");
		boolean lessMaxLenth = filtercondition.length() < maxLenth;
		// Text whose length equals the maximum is also cut. With max 100 and 150 characters, the
		// first 90 characters plus "..." give 93 characters, which fits.
		return lessMaxLenth ? filtercondition : (filtercondition.substring(0, maxLenth - 10) + "...");
	}

	/**
	 * Reads the item number from the parent rule. It checks standingbooks, then item, then
	 * itemchoicename, and the first property present wins. An exception, such as a missing
	 * referenced object, yields an empty string.
	 */
	private String getNumber(DynamicObject rulesetting) {
		String itemNumber = "";
		try {
			DynamicObject parent = (DynamicObject) rulesetting.getParent();
			DataEntityPropertyCollection properties = parent.getDynamicObjectType().getProperties();
			if (properties.containsKey("standingbooks")) {
				itemNumber = parent.getDynamicObject("standingbooks").getString("number");
			} else if (properties.containsKey("item")) {
                    itemNumber = parent.getDynamicObject("item").getString("number");
            } else if (properties.containsKey("itemchoicename")) {
				itemNumber = parent.getDynamicObject("itemchoicename").getString("number");
			}
		} catch (Exception e) {
			return itemNumber;
		}
		return itemNumber;
	}



	/**
	 * Same result as getLvtYzAmount without a prepayment rate, so the "yjjsflqs" branch never
	 * applies through this method.
	 */
	@Override
	public BigDecimal getAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate) {
		return getLvtYzAmount(detailTotalamount, datadirection, datatype, taxrate, null);
	}

	/**
	 * Applies the data direction first, then the tax-rate method. Any direction other than
	 * POSITIVE, null included, negates the amount. A null taxrate skips the method step. For
	 * example, 113 with JSFLQS and rate 0.13 gives 113 / 1.13 = 100.0000000000.
	 */
	public BigDecimal getAmountNew(BigDecimal detailTotalamount,String datadirection, String datatype,BigDecimal taxrate){
		BigDecimal amount;
		if (DataDirection.POSITIVE.getCode().equals(datadirection)) {
			amount = detailTotalamount;
		} else {
			amount =  detailTotalamount.multiply(reverse);
		}
		if (taxrate !=null) {
			if (DataType.JSFLQS.getCode().equals(datatype)) {//价税分离 含税金额/(1+税率)
				amount = amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP);
			} else if (DataType.CYSLDSQS.getCode().equals(datatype)) {//反推法 初算税额/税率
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					// CYSLDSQS example: a tax of 13 at rate 0.13 gives 100. A zero rate leaves the
					// amount unchanged, which avoids division by zero.
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP);
				}
			} else if (DataType.SEHSHSJ.getCode().equals(datatype)) {//税额含税金额  除税率乘（1+税率)
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					// SEHSHSJ example: 13 / 0.13 = 100, times 1.13, gives 113. A zero rate leaves
					// the amount unchanged.
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP).multiply(BigDecimal.ONE.add(taxrate));
				}
			}  else if (DataType.GJQS.getCode().equals(datatype)) {//固定比例数
				// GJQS multiplies by the fixed ratio at its full scale without rounding; for
				// example, 200 with ratio 0.5 gives 100.0.
				amount = amount.multiply(taxrate);
			}
		}
		return amount;
	}
	/**
	 * Same direction and tax-rate steps as getAmountNew, except that GJQS is not handled here and
	 * "yjjsflqs" is added. That branch is reached only when both rates are non-null.
	 */
	@Override
	public BigDecimal getLvtYzAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate, BigDecimal yzTaxRate) {
		BigDecimal amount;
		if (DataDirection.POSITIVE.getCode().equals(datadirection)) {
			amount = detailTotalamount;
		} else {
			amount =  detailTotalamount.multiply(reverse);
		}
		if (taxrate !=null) {
			if (DataType.JSFLQS.getCode().equals(datatype)) {//价税分离 含税金额/(1+税率)
				amount = amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP);
			} else if (DataType.CYSLDSQS.getCode().equals(datatype)) {//反推法 初算税额/税率
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP);
				}
			} else if (DataType.SEHSHSJ.getCode().equals(datatype)) {//税额含税金额  除税率乘（1+税率)
				if (taxrate.compareTo(BigDecimal.ZERO) != 0) {
					amount = amount.divide(taxrate, 10, RoundingMode.HALF_UP).multiply(BigDecimal.ONE.add(taxrate));
				}
			} else if (yzTaxRate != null && "yjjsflqs".equals(datatype)) {//预缴价税分离
				//含税金额 - 含税金额/(1+税率)*预缴税率
				amount = amount.subtract(amount.divide(BigDecimal.ONE.add(taxrate), 10, RoundingMode.HALF_UP).multiply(yzTaxRate));
			}
		}
		return amount;
	}
	/**
	 * 获取申报表ids
	 *
	 * @param orgIds      组织ids
	 * @param startDate   开始时间
	 * @param endDate     结束时间
	 * @param table       数据源
	 * @param entryName   实体
	 * @param mainFilter  过滤条件
	 * @return List<String> sbbids
	 */
	private List<String> getSbbIds(List<Long> orgIds, Date startDate, Date endDate, DynamicObject table, String entryName, List<QFilter> mainFilter) {
		// Resolves the main declaration ids for the orgs and period. The org and date column names
		// are read from the custom data source entries flagged with orgstate and datastate. If no
		// such ids are found, an empty list is returned and callers then filter on "sbbid in" an
		// empty list.
		List<String> sbbIds = new ArrayList<>();
		QFilter tableid = new QFilter("id", "=", table.getLong("id"));
		QFilter[] filters = new QFilter[]{tableid};
		DynamicObjectCollection collection = QueryServiceHelper.query("tctb_custom_datasource", "name,subname,ischild,entryentity.id,entryentity.fieldname,"
				+ "entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate,entryentity.wherestate", filters);
		// The first entry flagged "true" is used. Flags are compared as the string form of
		// Boolean.TRUE.
		DynamicObject orgstate = collection.stream().filter(s -> Boolean.TRUE.toString().equals(s.getString("entryentity.orgstate"))).findFirst().orElseGet(() -> new DynamicObject());
		DynamicObject datastate = collection.stream().filter(s -> Boolean.TRUE.toString().equals(s.getString("entryentity.datastate"))).findFirst().orElseGet(() -> new DynamicObject());
		QFilter orgFilter = new QFilter(orgstate.getString("entryentity.fieldname"), "in", orgIds);
		// The date range runs from the first moment of the start day to the last moment of the end
		// day, so the end day itself is included.
		QFilter skssqqFilter = new QFilter(datastate.getString("entryentity.fieldname"), ">=", DateUtils.getDayFirst(startDate));
		QFilter skssqzFilter = new QFilter(datastate.getString("entryentity.fieldname"), "<=", DateUtils.getDayLast(endDate));
		List<QFilter> entryFilters = new ArrayList<>(16);
		entryFilters.addAll(Arrays.asList(orgFilter, skssqqFilter, skssqzFilter));
		if (CollectionUtils.isNotEmpty(mainFilter)) {
			entryFilters.addAll(mainFilter);
		}
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(entryName, "id", entryFilters.toArray(new QFilter[0]));
		if (CollectionUtils.isNotEmpty(dynamicObjects)) {
			sbbIds = dynamicObjects.stream().map(s -> s.getString("id")).collect(Collectors.toList());
		}
		return sbbIds;
	}

	/**
	 * 按项目编码追加过滤条件
	 */
	private void addRightsIncomeFilter(List<QFilter> filterList,String itemNumber,Map<String, List<QFilter>> filterMap){
		// filterMap is keyed by item number, so a rule gets these extra filters only when its item
		// number is non-blank and has an entry; the caller's filterList is changed in place.
		if (StringUtils.isNotBlank(itemNumber) && filterMap.get(itemNumber) != null) {
			filterList.addAll(filterMap.get(itemNumber));
		}
	}

	/**
	 * 判断是否为合并财报的实体，此类的过滤项自己处理
	 */
	private boolean isNewCombineFinance(DynamicObject table) {
		// True only when the table's name is a key of TCVAT_NSRXX_COMBINE_MAP and its subname is
		// in that key's list. getRuleEnginData then defers the condition, and queryAccountList
		// splits it into main and subentity parts.
		String name = table.getString("name");
		String subname = table.getString("subname");
		return TCVAT_NSRXX_COMBINE_MAP.get(name) != null && TCVAT_NSRXX_COMBINE_MAP.get(name).contains(subname);
	}

	/**
	 * Chooses a query strategy by data source; the first matching branch wins. Branches that run a
	 * query through this method de-duplicate the result with distinct(). The tpo_declare_main_tsd
	 * and finance filter branches return early with a one-row summed DataSet. A null result is
	 * possible.
	 */
	private DataSet queryAccountList(Long taxOrgId, Boolean isBeginOrEnd,
									 Map<String, List<QFilter>> filterMap, Map<String, String> fieldMap,
									 List<QFilter> filterList, Date startdate, Date enddate, Date newStartdate, Date newEnddate,
									 String fieldsubname, String entryName, String selectFieldwithid,
									 String amountField, List<Long> orgIds, String conditionjson, DynamicObject table, String itemNumber, String advancedconf,
									 List<QFilter> filterListZjtx, Long categoryId) {
		long start = System.currentTimeMillis();
		logger.info("开始执行queryAccountList,taxOrgId={}，orgIds={}，startdate={}，enddate={}，entryName={}，selectFieldwithid={}，filterMap：{}，filterList：{}",
				taxOrgId, orgIds, startdate, enddate, entryName, selectFieldwithid, filterMap, filterList);
		DataSet accountingList = null;
		if (financeSourceService.isFinanceSource(entryName)) {
			// 一体化数据源取数
			Long tableId = table.getLong("id");
			// Integrated finance sources are fetched by the finance service with the original
			// request dates; the mapping and time filters were left out for them earlier.
			accountingList = financeSourceService.fetchData(taxOrgId, startdate, enddate, tableId, selectFieldwithid, filterList, advancedconf, categoryId);
		} else if ("tccit_tax_acce_diff".equals(entryName)) {
			//按资产编号分组，取会计期间最新的一条
			filterListZjtx.add(new QFilter("accountingperiod", ">=", DateUtils.getDayFirst(newStartdate)));
			filterListZjtx.add(new QFilter("accountingperiod", "<=", DateUtils.getDayLast(newEnddate)));
			DynamicObjectCollection queryTemp = QueryServiceHelper.query(entryName, amountField + ",id,assetsnumber,accountingperiod", filterListZjtx.toArray(new QFilter[0]));
			//group by
			Map<String, List<DynamicObject>> collect = queryTemp.stream().collect(Collectors.groupingBy(a -> a.getString("assetsnumber")));

			//select 最新的一条
			Field[] fields = {
					new Field("id", kd.bos.algo.DataType.LongType),
					new Field(amountField, kd.bos.algo.DataType.BigDecimalType)
			};
			DataSetBuilder dataSetBuilder = Algo.create(entryName)
					.createDataSetBuilder(new RowMeta(fields));
			for (Map.Entry<String, List<DynamicObject>> stringListEntry : collect.entrySet()) {
				// Keeps the row with the latest accountingperiod per asset number; for equal dates
				// the reduce keeps the earlier row. The output has only the id and amount columns.
				DynamicObject dynamicObject = stringListEntry.getValue().stream().reduce((a, b) -> a.getDate("accountingperiod").before(b.getDate("accountingperiod")) ? b : a).get();
				dataSetBuilder.append(new Object[]{dynamicObject.get("id"), dynamicObject.get(amountField)});
			}
			accountingList = dataSetBuilder.build();
		} else if ("tdm_finance_main".equals(entryName) || isNewCombineFinance(table)) {
			// filterList is not used here: org and period are applied through getSbbIds, and the
			// rows are selected by sbbid on the fieldsubname entity.
			List<QFilter> filters = new ArrayList<>(16);
			if ("tdm_finance_main".equals(entryName)) {
				List<String> sbbids = getSbbIds(orgIds, newStartdate, newEnddate, table, entryName, null);
				QFilter filter = new QFilter("sbbid", "in", sbbids);
				if (StringUtils.isNotBlank(conditionjson) && StringUtils.isNotBlank(fieldsubname)) {
					// The condition is rebuilt against the subentity and combined with the sbbid
					// filter; a null build leaves only the sbbid filter.
					QFilter q = FilterBuilderUtils.buildFilter(conditionjson, fieldsubname);
					if (q != null) {
						filter = filter.and(q);
					}
				}
				filters.add(filter);
			} else if (isNewCombineFinance(table)){
				List<QFilter> mainFilter = new ArrayList<>(16);
				List<QFilter> subFilter = new ArrayList<>(16);
				// Splits the condition so that main-entity fields narrow the declaration ids and
				// the remaining fields filter subentity rows.
				buildFilter(conditionjson, entryName, fieldsubname, mainFilter, subFilter);
				List<String> sbbids = getSbbIds(orgIds, newStartdate, newEnddate, table, entryName, mainFilter);
				QFilter filter = new QFilter("sbbid", "in", sbbids);
				filters.add(filter);
				if (StringUtils.isNotBlank(conditionjson) && StringUtils.isNotBlank(fieldsubname) && CollectionUtils.isNotEmpty(subFilter)) {
					filters.addAll(subFilter);
				}
			}
			accountingList = QueryServiceHelper.queryDataSet(fieldsubname, fieldsubname, selectFieldwithid, filters.toArray(new QFilter[0]), null);
		} else if ("tdm_balance_new".equals(entryName)) {
			// The filter service receives filterList, the adjusted period and the selected columns
			// to build the filters for this source.
			List<QFilter> qFilters = tdmBalanceFilterService.buildBalanceNewFilter(newStartdate, newEnddate, filterList, selectFieldwithid, null);
			accountingList = QueryServiceHelper.queryDataSet(entryName, entryName, selectFieldwithid, qFilters.toArray(new QFilter[0]), null);
		} else if (TCVAT_NSRXX.equals(entryName) && (TCVAT_NSRXX_SUBENTRY.contains(fieldsubname))) {
			// Within this branch entryName is already tcvat_nsrxx, so the declaration period check
			// applies to both the general and the small-scale main subentity. It uses the original
			// dates and appends them to the caller's filterList.
			if ((TCVAT_NSRXX.equals(entryName) && TCVAT_YBNSR_ZB.equals(fieldsubname)) || TCVAT_XGM_ZB.equals(fieldsubname)) {
				QFilter startFilter = new QFilter("skssqq", ">=", DateUtils.getDayFirst(startdate));
				QFilter endFilter = new QFilter("skssqz", "<=", DateUtils.getDayLast(enddate));
				filterList.add(startFilter);
				filterList.add(endFilter);
			}
			DynamicObjectCollection mainIds = QueryServiceHelper.query(entryName, "id", filterList.toArray(new QFilter[]{}));
			List<String> ids = mainIds.stream().map(e -> e.getString("id")).collect(Collectors.toList());
			// With no matching main records, accountingList stays null and the rule yields a zero
			// detail.
			if (ids.size() > 0) {
				QFilter filter = new QFilter("sbbid", "in", ids);
				if (StringUtils.isNotBlank(conditionjson)) {
					QFilter qFilters = FilterBuilderUtils.buildFilter(conditionjson, fieldsubname);
					filter.and(qFilters);
				}
				accountingList = QueryServiceHelper.queryDataSet(fieldsubname, fieldsubname, selectFieldwithid, new QFilter[]{filter}, null);
			}
		} else if (filterMap != null) {
			// Item-specific filters from ruleFilterMap are appended before the query, so they
			// narrow the rows together with org, time and condition filters.
			addRightsIncomeFilter(filterList,itemNumber,filterMap);
			accountingList = QueryServiceHelper.queryDataSet(entryName, entryName, selectFieldwithid,
					filterList.toArray(new QFilter[0]), null);
		} else {
			if ("tpo_declare_main_tsd".equals(entryName)) {
				Long tableId = table.getLong("id");
				// Each org's sum comes from the helper; null sums are dropped before adding, so
				// orgs without data count as zero. The result is a single "value" row.
				QFilter filter = StringUtil.isNotBlank(conditionjson)? FilterBuilderUtils.buildFilter(conditionjson,entryName) : null;
				String selectKey = getCellNumber(tableId,filter);
				BigDecimal reduce = orgIds.stream()
						.map(orgId -> TaxcCustomSourceDataServiceHelper.queryBizDataRetSum(orgId,startdate,enddate,tableId,selectKey,entryName,conditionjson,advancedconf,categoryId))
						.filter(v -> Objects.nonNull(v))
						.reduce(BigDecimal.ZERO, BigDecimal::add);
				Field[] fields = {
						new Field("value",kd.bos.algo.DataType.BigDecimalType)
				};
				DataSetBuilder dataSetBuilder = Algo.create("tpo_declare_detail_tsd")
						.createDataSetBuilder(new RowMeta(fields));
				dataSetBuilder.append(new Object[]{reduce});
				accountingList = dataSetBuilder.build();
				return accountingList;
			} else if (finance_filters.contains(entryName)) {
				Long tableId = table.getLong("id");
				// One helper call covers all orgs and returns a single sum under the amountField
				// column, which calcAmount reads through the second segment of selectField.
				BigDecimal amount = TaxcCustomSourceDataServiceHelper.queryBizDataRetSum(orgIds,startdate,enddate,tableId,amountField,entryName,conditionjson,advancedconf);
				Field[] fields = {
						new Field(amountField, kd.bos.algo.DataType.BigDecimalType)
				};
				DataSetBuilder dataSetBuilder = Algo.create(entryName)
						.createDataSetBuilder(new RowMeta(fields));
				dataSetBuilder.append(new Object[]{amount});
				accountingList = dataSetBuilder.build();
				return accountingList;
			} else {
				accountingList = QueryServiceHelper.queryDataSet(entryName, entryName, selectFieldwithid,
						filterList.toArray(new QFilter[0]), null);
			}
		}
		logger.info("结束执行queryAccountList,entryName={}，耗时：{}", entryName, (System.currentTimeMillis() - start));
		if(accountingList != null) {
			// Removes identical rows; this is why id columns are selected next to the amount.
			accountingList = accountingList.distinct();
		}

		return accountingList;
	}

	/**
	 * Deserializes the filter JSON into a FilterCondition, then sorts its rows into main-entity
	 * and subentity filters. It does this only for tcvat_nsrxx; for any other entity both lists
	 * are left unchanged. Each side is added only when its built QFilter is not null.
	 */
	public static void buildFilter(String conditionjson, String entryName, String subentryName, List<QFilter> mainFilter, List<QFilter> subFilter) {
		Map<String, Object> filterConditionMap = SerializationUtils.fromJsonString(conditionjson, Map.class);
		List<IDataEntityType> dts = new ArrayList<>();
		dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
		dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
		DcJsonSerializer ser = new DcJsonSerializer(dts);
		FilterCondition filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
		if (TCVAT_NSRXX.equals(entryName)) {
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entryName);
			MainEntityType subEntityType = EntityMetadataCache.getDataEntityType(subentryName);
			FilterCondition mainFilterCondition = new FilterCondition();
			FilterCondition subFilterCondition = new FilterCondition();
			for (SimpleFilterRow simpleFilterRow : filterCondition.getFilterRow()) {
				String fieldName = simpleFilterRow.getFieldName();
				// ewblxh 始终作为子表过滤项，其余主表字段归入主表过滤
				if (!"ewblxh".equals(fieldName) && new DynamicObject(mainEntityType).containsProperty(fieldName)) {
					mainFilterCondition.addFilterRow(simpleFilterRow);
				} else {
					subFilterCondition.addFilterRow(simpleFilterRow);
				}
			}

			FilterBuilder mainFilterBuilder = new FilterBuilder(mainEntityType, mainFilterCondition);
			mainFilterBuilder.setUserService(new UserService());
			mainFilterBuilder.setTimeService(new TimeService());
			// Each builder gets user and time services before buildFilter(false), so one condition
			// set yields at most one QFilter per side.
			mainFilterBuilder.buildFilter(false);
			if (mainFilterBuilder.getQFilter() != null) {
				mainFilter.add(mainFilterBuilder.getQFilter());
			}

			FilterBuilder subFilterBuilder = new FilterBuilder(subEntityType, subFilterCondition);
			subFilterBuilder.setUserService(new UserService());
			subFilterBuilder.setTimeService(new TimeService());
			subFilterBuilder.buildFilter(false);
			if (subFilterBuilder.getQFilter() != null) {
				subFilter.add(subFilterBuilder.getQFilter());
			}
		}
	}

	/**
	 * Derives the cell key for tpo_declare_main_tsd. A null filter gives "value". When both row
	 * and column filters are found, the key is "rowNumber#colNumber". Any other case gives an
	 * empty string.
	 */
	private String getCellNumber(Long tableId, QFilter customFilter) {
		if (customFilter == null) {
			return "value";
		}
		QFilter rowFilter = null;
		QFilter colFilter = null;
		QFilter[] recombine = customFilter.recombine();
		for (QFilter filter : recombine) {
			String property = filter.getProperty();
			// Only three-part properties are considered. For example, "entryentity.row.number"
			// becomes a filter on "number" for tpo_row_member, using "in" for collection values
			// and "=" otherwise; a later match replaces an earlier one.
			if (property.startsWith("entryentity.")) {
				String[] split = property.split("\\.");
				if (split.length != 3) continue;
				String prop = split[1];

				if ("row".equals(prop)) {
					rowFilter = filter.getValue() instanceof Collection
							? new QFilter(split[2], "in", filter.getValue())
							: new QFilter(split[2], "=", filter.getValue());
				} else if ("column".equals(prop)) {
					colFilter = filter.getValue() instanceof Collection
							? new QFilter(split[2], "in", filter.getValue())
							: new QFilter(split[2], "=", filter.getValue());
				}
			}
		}
		if (rowFilter != null && colFilter != null) {
			String rowNumber = null;
			String colNumber = null;
			String parentNumber = getParentNumber(tableId);
			if (StringUtil.isNotBlank(parentNumber)) {
				// The column filter is narrowed to the parent number so that column members with
				// the same number under other parents are excluded.
				colFilter.and(new QFilter("parent.number", "=", parentNumber));
			}
			DynamicObject rowObj = QueryServiceHelper.queryOne("tpo_row_member", "number", new QFilter[]{rowFilter});
			DynamicObject colObj = QueryServiceHelper.queryOne("tpo_col_member", "number", new QFilter[]{colFilter});
			if (rowObj != null) {
				rowNumber = rowObj.getString("number");
			}
			if (colObj != null) {
				colNumber = colObj.getString("number");
			}
			// Example: row "R1" and column "C2" give "R1#C2". String.format writes a missing
			// member as "null".
			return String.format("%s#%s", rowNumber, colNumber);
		}
		return "";
	}

	/**
	 * Maps the report type of a tpo_declare_main_tsd data source to its column parent number. Any
	 * other entity or report type yields an empty string, which getCellNumber then skips.
	 */
	public String getParentNumber(Long tableId) {
		DynamicObject object = QueryServiceHelper.queryOne("tctb_custom_datasource", "entityname,bblx.number", new QFilter[]{new QFilter("id", "=", tableId)});
		String parentNumber = "";
		if ("tpo_declare_main_tsd".equals(object.getString("entityname"))) {
			String bblx = object.getString("bblx.number");
			if ("rdesd_yhmx".equals(bblx)) {
				parentNumber = "yhmxb";
			}
			if ("rdesd_gxqyyhmx".equals(bblx)) {
				parentNumber = "gxqyyhmxb";
			}
		}
		return parentNumber;
	}

	/**
	 * Any unparsable text, empty text included, is logged and counted as zero, so one bad cell
	 * does not stop a sum.
	 */
	private BigDecimal toBigDecimal(String str) {
		try {
			return new BigDecimal(str);
		} catch (NumberFormatException e) {
			logger.error(e);
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Mirrors getRuleEnginData but returns RuleFetchDetailDto objects, and all rule fields carry
	 * the entry-name suffix. It has no January shortcut and never defers the condition JSON. The
	 * amount field is read from a batch query of tctb_datasource_entry.
	 */
	@Override
	public Object getRuleEnginDataOfDetailDto(RuleEngineDto ruleEngineDto) {
		List<RuleFetchDetailDto> list = new ArrayList<>();
		long start = System.currentTimeMillis();
		Date startdate = ruleEngineDto.getStartdate();
		Date enddate = ruleEngineDto.getEnddate();
		Long taxorgid = ruleEngineDto.getTaxorgid();

		Map<String, List<Long>> orgRelationMap;
		if(ruleEngineDto.getCxtMap().get("orgRelationMap") != null) {
			orgRelationMap = (Map<String, List<Long>>)ruleEngineDto.getCxtMap().get("orgRelationMap");
		} else {
			orgRelationMap = TaxOrgTakeRelationServiceHelper.getOrgRelationMapByTaxOrgs(Collections.singletonList(taxorgid), startdate, enddate);
		}

		Map<String, BdAccountVO> fiBdAccounts;
		if(ruleEngineDto.getCxtMap().get("fiBdAccounts") != null) {
			fiBdAccounts = (Map<String, BdAccountVO>)ruleEngineDto.getCxtMap().get("fiBdAccounts");
		} else {
			fiBdAccounts = GetGLBalanceCommonUtil.create(taxorgid);
		}

		DynamicObjectCollection ruleSettingEntrys = ruleEngineDto.getRuleSetAccounting();
		// An empty rule set returns at once, before the suffix is read from the first entry.
		if (ruleSettingEntrys.size() == 0) {
			return list;
		}
		//规则分录字段带有分录名后缀
		String suffix = ruleSettingEntrys.get(0).getDataEntityType().getName().replace("entryentity", "");
		//计算当前所有币别对匯率
		Map<String, BigDecimal> exrateMap = ruleSettingEntrys.stream().filter(a -> a.containsProperty("exratejson" + suffix)).
				map(a -> a.getString("exratejson" + suffix)).collect(Collectors.toMap(k -> k, v -> BigDecimal.ZERO, (m, n) -> m));
		for(Map.Entry<String, BigDecimal> entry : exrateMap.entrySet()) {
			BigDecimal exrate = ExrateConvertHelper.calcExrate(entry.getKey(), startdate, enddate);
			entry.setValue(exrate);
		}

		// Amount field ids from all rules are loaded in one query and mapped by id, so each rule
		// can look up fieldname and fieldsubname without its own query.
		Set<Object> ids = ruleSettingEntrys.stream().map(a -> a.getDynamicObject("amountfield" + suffix).get("id")).collect(Collectors.toSet());
		DynamicObjectCollection datasourceentry = QueryServiceHelper.query("tctb_datasource_entry", "id,fieldsubname,fieldname,bizsubname", new QFilter[]{new QFilter("id", "in", ids)});
		Map<Object, DynamicObject> sourceEntryMap = datasourceentry.stream().collect(Collectors.toMap(a -> a.get("id"), b -> b));

		Map<String, Map<String, List<QFilter>>> ruleFilterMap = ruleEngineDto.getRuleFilterMap();
		for (DynamicObject rulesetting : ruleSettingEntrys) {
			List<QFilter> filterList = new ArrayList<>();
			List<Long> orgList = Collections.singletonList(taxorgid);
			List<QFilter> filterListZjtx = new ArrayList<>();
			DynamicObject table = rulesetting.getDynamicObject("table" + suffix);
			String entryName = table.getString("name");
			DynamicObject amountfield = sourceEntryMap.get(rulesetting.getDynamicObject("amountfield" + suffix).get("id"));
			String conditionjson = rulesetting.getString("conditionjson" + suffix);
			String advancedconf = rulesetting.getString("advancedconfjson" + suffix);
			String amountField = amountfield.getString("fieldname");
			String fieldsubname = amountfield.getString("fieldsubname");
			String datadirection = rulesetting.getString("datadirection" + suffix);
			String datatype = rulesetting.getString("datatype" + suffix);
			BigDecimal taxRate = null;
			if (DataType.JSFLQS.getCode().equals(datatype) || DataType.CYSLDSQS.getCode().equals(datatype)) {
				taxRate = rulesetting.getBigDecimal("vatrate" + suffix);
			} else if (DataType.GJQS.getCode().equals(datatype)) {
				taxRate = rulesetting.getBigDecimal("jsbl" + suffix);
			}

			String itemNumber = getNumber(rulesetting);

			//规则配置自定义数据源添加额外映射条件
			Map<String, Object> dataSourceMapping = EngineCalcFilterService.getMappingResult(ruleEngineDto.getTaxCategoryId(), table.getLong("id"), orgList, startdate, enddate);
			String mappingFieldKey = (String) dataSourceMapping.get("fieldkey");
			// 一体化数据源不应用额外映射条件
			if (!financeSourceService.isFinanceSource(entryName)) {
				QFilter mappingQfilter = EngineCalcFilterService.getMappingQfilter(dataSourceMapping);
				if (mappingQfilter != null) {
					filterList.add(mappingQfilter);
					filterListZjtx.add(mappingQfilter);
				}
			}

			Map<String, String> fieldMap = RuleConfigUtils.get(table.getLong("id"));

			String orgState = fieldMap.get("orgstate");
			if (null != orgState) {
				//组织字段形如 实体.字段 时，拆分出实体标识与字段名
				String entityKey = entryName;
				String orgFieldName = orgState;
				if (orgState.contains(".")) {
					String[] split = orgState.split("\\.");
					entityKey = split[0];
					orgFieldName = split[1];
				}
				orgList = EngineCalcFilterService.getOrgListByRelation(orgRelationMap,orgList,entryName, entityKey, orgFieldName);
				filterList.add(new QFilter(orgState, "in", orgList));
				filterListZjtx.add(new QFilter(orgState, "in", orgList));
			}

			RuleTimeFilterDto ruleTimeFilterDto = new RuleTimeFilterDto(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName);
			// 一体化数据源不需要设置时间过滤条件
			if (!financeSourceService.isFinanceSource(entryName)) {
				ruleFilterService.setRuleConfigTimeFilter(ruleTimeFilterDto);
			}

			// Unlike getRuleEnginData, the condition is always applied here, since tcvat_nsrxx
			// subentities and combined finance tables are not exempted.
			if (StringUtils.isNotBlank(conditionjson)) {
				if (entryName.equals("gl_voucher") || entryName.equals("gl_balance")) {
					if (conditionjson.contains("assgrp")) {
						conditionjson = RuleFilterConditionService.queryAssgrp(conditionjson);
					}
				}
				try {
					QFilter qFilters = FilterBuilderUtils.buildFilter(conditionjson, "tdm_finance_main".equalsIgnoreCase(entryName)?"tdm_finance_lrb":entryName);
					qFilters = GetGLBalanceCommonUtil.parseQFilter(taxorgid, entryName, qFilters, fiBdAccounts);
					if (qFilters != null) {
						filterList.add(qFilters);
						filterListZjtx.add(qFilters);
					}
				} catch (Exception e) {
					logger.error("取数错误", e);
					throw e;
				}
			}

			String selectFieldwithid;
			String selectField = amountField;
			// The subentity path is always prefixed here because no condition is deferred; the id
			// is still selected for the later distinct().
			if (!StringUtil.equals(entryName, fieldsubname)){
				selectField = fieldsubname + "." + amountField;
				selectFieldwithid = fieldsubname + ".id"+" as id" + ","+ fieldsubname +"."+amountField;
			} else {
				selectFieldwithid = "id" + ","+ amountField;
			}
			//如果勾选了根据额外映射字段是否汇总，且有映射关系。复制selectFieldwithid，添加映射关系字段
			if (ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)) {
				QFilter idQ = new QFilter("id", "=", table.getPkValue());
				QFilter accessmapQ = new QFilter("entryentity.accessmap", "!=",0L);
				DynamicObject dynamicObject = QueryServiceHelper.queryOne("tctb_custom_datasource", "entryentity.fieldsubname,entryentity.fieldname,entryentity.accessmap", new QFilter[]{idQ, accessmapQ});
				if (!StringUtil.equals(entryName,dynamicObject.getString("entryentity.fieldsubname"))){
					selectFieldwithid += ","+dynamicObject.getString("entryentity.fieldsubname")+ "." +mappingFieldKey+" as "+mappingFieldKey;
				} else {
					selectFieldwithid += ","+ mappingFieldKey;
				}
			}

			boolean isBeginOrEnd = glBalanceService.financeBeginEnd(fieldsubname, advancedconf);
			ruleTimeFilterDto.setSelectFieldwithid(selectFieldwithid);
			ruleTimeFilterDto.setAmountField(amountField);

			Map<String, List<QFilter>> filterMap = ruleFilterMap.get(entryName);

			DataSet accountingList = queryAccountList(taxorgid, isBeginOrEnd, filterMap, fieldMap, filterList, startdate, enddate,
					ruleTimeFilterDto.getStartdate(), ruleTimeFilterDto.getEnddate(), fieldsubname, entryName, selectFieldwithid,
					amountField, orgList, conditionjson, table, itemNumber, advancedconf, filterListZjtx, ruleEngineDto.getTaxCategoryId());
			if (!isBeginOrEnd) {
				isBeginOrEnd = glBalanceService.tdmBalanceNew(fieldsubname, advancedconf);
			}
			//财报主表及申报表数据源直接按金额字段取值
			String field = "tdm_finance_main".equals(entryName)|| "tpo_declare_main_tsd".equals(entryName) ? amountField : selectField;
			Boolean absolute = rulesetting.getBoolean("absolute" + suffix);
			BigDecimal exrate = BigDecimal.ZERO;
			if (rulesetting.containsProperty("exratejson" + suffix)) {
				exrate = exrateMap.getOrDefault(rulesetting.getString("exratejson" + suffix), BigDecimal.ZERO);
			}
			//如果勾选了根据额外映射字段是否汇总，且有映射关系。遍历映射关系集合
			if (ruleEngineDto.getEnableGroupByMappingField() && EmptyCheckUtils.isNotEmpty(mappingFieldKey)) {
				Map<Long, List<Object>> mappingIdMap = (Map<Long, List<Object>>) dataSourceMapping.get("mappingList");
				List<Object> mappingIds = mappingIdMap.get(ruleEngineDto.getTaxorgid());
				if (accountingList != null && EmptyCheckUtils.isNotEmpty(mappingIds) && !financeSourceService.isFinanceSource(entryName) && mappingIds.get(0) instanceof Long) {
					//将数据集合按照额外映射字段分组
					Map<Object,DataSetBuilder> accountingMap = new HashMap<>(16);
					try(DataSet accountingDataSet = accountingList.copy()){
						while (accountingDataSet.hasNext()){
							Row row = accountingDataSet.next();
							DataSetBuilder dataSetBuilder;
							Object key = row.get(mappingFieldKey);
							if (accountingMap.containsKey(key)){
								dataSetBuilder = accountingMap.get(key);
							} else {
								dataSetBuilder = Algo.create("accountingDataSet").createDataSetBuilder(accountingDataSet.getRowMeta());
							}
							dataSetBuilder.append(row);
							accountingMap.put(key,dataSetBuilder);
						}
					}
					for (Object mappingId : mappingIds) {
						DataSetBuilder value = accountingMap.get(mappingId);
						if (value == null){
							continue;
						}
						RuleFetchDetailDto detailDto = createRuleFetchDetailDto(startdate, enddate, rulesetting);
						try (DataSet dataSet = value.build()) {
							calcAmount(list, datadirection, datatype, taxRate, detailDto, isBeginOrEnd, selectField, dataSet, field, absolute, exrate, entryName);
						}
					}
				} else {
					//不支持分组映射取数改为不分组存储。
					RuleFetchDetailDto detailDto = createRuleFetchDetailDto(startdate, enddate, rulesetting);
					calcAmount(list, datadirection, datatype, taxRate, detailDto, isBeginOrEnd, selectField, accountingList, field, absolute, exrate, entryName);
				}
			} else {
				RuleFetchDetailDto detailDto = createRuleFetchDetailDto(startdate, enddate, rulesetting);
				calcAmount(list, datadirection, datatype, taxRate, detailDto, isBeginOrEnd, selectField, accountingList, field, absolute, exrate, entryName);
			}
			if (accountingList != null){
				accountingList.close();
			}
		}
		logger.info("结束执行getRuleEnginData,entityType={}，耗时：{}", ruleEngineDto.getEntityType(), (System.currentTimeMillis() - start));
		return list;
	}

	/**
	 * Sums rows with the same rules as the DynamicObject overload. It stores the scaled total as
	 * the origin amount and the direction and tax-rate result as the fetch amount, then appends
	 * the DTO to the list.
	 */
	private void calcAmount(List<RuleFetchDetailDto> list, String datadirection, String datatype, BigDecimal taxRate, RuleFetchDetailDto detailDto, boolean isBeginOrEnd, String selectField, DataSet accountingList, String field, Boolean absolute, BigDecimal exrate, String entryName) {
		BigDecimal detailTotalAmount = BigDecimal.ZERO;
		if (EmptyCheckUtils.isNotEmpty(accountingList)) {
			if (finance_filters.contains(entryName)) {
				String[] split = selectField.split("\\.");
				while (accountingList.hasNext()) {
					Row row = accountingList.next();
					BigDecimal amount = row.getBigDecimal(split[1]);
					if(absolute) {
						amount = amount.abs();
					}
					detailTotalAmount = detailTotalAmount.add(amount);
				}
			} else {
				while (accountingList.hasNext()) {
					Row row = accountingList.next();
					if (isBeginOrEnd) {
						detailTotalAmount = detailTotalAmount.add(row.getBigDecimal(selectField));
					} else {
						Object value = row.get(field);
						if (value == null) {
							continue;
						}
						if (value instanceof String) {
							if ((value.equals("null")) || (EmptyCheckUtils.isEmpty(value))) {
								detailTotalAmount = detailTotalAmount.add(BigDecimal.ZERO);
							}
						}
						detailTotalAmount = detailTotalAmount.add((absolute ? toBigDecimal(value.toString()).abs() : toBigDecimal(value.toString())));
					}
				}
			}
		}
		//保留10位小数，四舍五入
		detailTotalAmount = isBeginOrEnd ? (absolute ? detailTotalAmount.setScale(10, RoundingMode.HALF_UP).abs() : detailTotalAmount.setScale(10, RoundingMode.HALF_UP)) : detailTotalAmount.setScale(10, RoundingMode.HALF_UP);
		BigDecimal fetchAmount = getAmountNew(detailTotalAmount, datadirection, datatype, taxRate);
		detailDto.setOriginAmount(detailTotalAmount);
		detailDto.setFetchAmount(fetchAmount);
		list.add(detailDto);
	}

	/**
	 * Builds a detail DTO from the suffixed rule entry. The suffix is computed again from this
	 * entry's own type. absolute is stored as "true" or "false", and the amount type is always
	 * tctb_datasource_entry.
	 */
	public static RuleFetchDetailDto createRuleFetchDetailDto(Date skssqq, Date skssqz, DynamicObject ruleSetting) {
		RuleFetchDetailDto ruleFetchDetailDto = new RuleFetchDetailDto();
		String suffix = ruleSetting.getDataEntityType().getName().replace("entryentity", "");
		boolean absolute = ruleSetting.getBoolean("absolute" + suffix);
		ruleFetchDetailDto.setAbsolute(String.valueOf(absolute));
		String datatype = ruleSetting.getString("datatype" + suffix);
		String fetchDirection = ruleSetting.getString("datadirection" + suffix);
		ruleFetchDetailDto.setFetchType(datatype);
		ruleFetchDetailDto.setAdvancedconfjson(ruleSetting.getString("advancedconfjson" + suffix));
		ruleFetchDetailDto.setBizName(ruleSetting.getString("bizname" + suffix));
		ruleFetchDetailDto.setDataSource(ruleSetting.getLong("table" + suffix + ".id"));
		ruleFetchDetailDto.setAmountField(ruleSetting.getLong("amountfield" + suffix + ".id"));
		ruleFetchDetailDto.setFetchDirection(fetchDirection);
		ruleFetchDetailDto.setConditionJson(ruleSetting.getString("conditionjson" + suffix));
		ruleFetchDetailDto.setFilterCondition(ruleSetting.getString("filtercondition" + suffix));
		ruleFetchDetailDto.setAmountType("tctb_datasource_entry");
		ruleFetchDetailDto.setSkssqq(skssqq);
		ruleFetchDetailDto.setSkssqz(skssqz);
		return ruleFetchDetailDto;
	}

	/**
	 * Every detail created by createDynamicObject comes from this factory, so a subclass can
	 * supply a different instance for the same entity type.
	 */
	protected DynamicObject createDynamicObjectInstance(MainEntityType dataEntityType) {
		return new DynamicObject(dataEntityType);
	}

	/**
	 * Subentity names checked together with TCVAT_NSRXX to decide condition deferral and
	 * declaration period filters.
	 */
	public static final String TCVAT_YBNSR_ZB = "tcvat_ybnsr_zb";
	public static final String TCVAT_XGM_ZB = "tcvat_xgm_zb";
	public static final String TCVAT_NSRXX = "tcvat_nsrxx";

	private static Log logger = LogFactory.getLog(RuleEnginServiceImpl.class);



	private static final String TDM_FINANCE_LRB = "tdm_finance_lrb";

	/**
	 * Service references are looked up once when the instance is created and are shared by all
	 * calls on it.
	 */
	private RuleFilterService ruleFilterService = ServiceFactory.getService(RuleFilterService.class);

	private GlBalanceService glBalanceService = ServiceFactory.getService(GlBalanceService.class);

	private TdmBalanceFilterService tdmBalanceFilterService = ServiceFactory.getService(TdmBalanceFilterService.class);

	/**
	 * 一体化云服务
	 */
	private FinanceSourceService financeSourceService = new FinanceSourceService();

	/**
	 * 取反系数
	 */
	private BigDecimal reverse = new BigDecimal(-1);

	private static final String MAPPING_TYPE = "mappingtype";
	private static final String MAPPING_ID = "mappingid";

	// 财报过滤类数据源实体
	private final List<String> finance_filters = Lists.newArrayList("tdm_finance_hblrbfilter",
			"tdm_finance_hbzcfzbfilter", "tdm_finance_lrbfilter", "tdm_finance_syzqybdfilter",
			"tdm_finance_xjllbfilter", "tdm_finance_zcfzbfilter");

	/**
	 * Only the tcvat_nsrxx key exists, so isNewCombineFinance is false for every other data
	 * source. The anonymous HashMap subclass is filled once when the class is loaded.
	 */
	private static final Map<String, List<String>> TCVAT_NSRXX_COMBINE_MAP = new HashMap<String, List<String>>() {{
		put("tcvat_nsrxx", Lists.newArrayList("tcvvt_finance_zcfzbxzzybq", "tcvvt_finance_zcfzbxqykj", "tcvvt_finance_lrbxqyyj",
				"tcvvt_finance_lrbnbxqy", "tcvvt_finance_syzqybdbyzx", "tcvvt_finance_zcfzb", "tcvvt_finance_lrbyzzxsr",
				"tcvvt_finance_zcfzqykj", "tcvvt_finance_zcfzbjrqy"));
	}};

	/**
	 * Subentities queried through tcvat_nsrxx main ids. For tables that isNewCombineFinance
	 * matches, queryAccountList checks the combined-finance branch first, so those tables never
	 * reach the tcvat_nsrxx branch.
	 */
	private static final List<String> TCVAT_NSRXX_SUBENTRY  = Arrays.asList("tcret_ccxws_zb_hb", "tcvat_ybnsr_zb", "tcvat_xgm_zb",
																			"tcvvt_finance_zcfzbxzzybq", "tcvvt_finance_zcfzb", "tcvvt_finance_syzqybdbyzx",
																			"tcvvt_finance_zcfzbxqykj", "tcvvt_finance_zcfzqykj", "tcvvt_finance_zcfzbjrqy");

}
