/*
 * Implements the tax bureau declaration service. saveData stores an incoming declaration as a
 * bdtaxr_taxbureau_sbb record. For the two VAT template types it first replaces the per-cell rows
 * in tcvat_declare_sjyt that share the same org and period end. Cell values arrive as a flat map
 * keyed "entity#row#field". The constructor maps each template type to the keys copied one per
 * row, and to the entry tables whose rows from a start row on become entry lines. compare and
 * convert load stored records, save a new status on them, and then post each record id to a
 * message queue. The query methods and ybssFk hand off to helpers.
 */
package kd.taxc.bdtaxr.mservice.declare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.taxc.bdtaxr.business.mq.consumer.taxbureau.nxx.util.TemplateTypeAdapter;
import kd.taxc.bdtaxr.common.constant.RequestResult;
import kd.taxc.bdtaxr.common.declare.helper.TaxBureauServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tpo.declare.MultiDeclareReportDataServiceHelper;
import kd.taxc.bdtaxr.common.mq.MQSender;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.mservice.api.declare.TaxBureauDeclareService;

public class TaxBureauDeclareServiceImpl implements TaxBureauDeclareService {
    /**
     * Instance field initializers run before this body, so YBNSRKEYS and XGMNSRKEYS are already
     * built when they are registered here, even though they are declared further down. Only
     * zzsybnsr gets a dynamic entry, so for zzsxgmnsr no entry-table header rows are registered.
     */
    public TaxBureauDeclareServiceImpl(){
        templateTypeKeyMap.put("zzsybnsr",YBNSRKEYS);
        templateTypeKeyMap.put("zzsxgmnsr",XGMNSRKEYS);
        dynamicTemplateTypeKeyMap = new HashMap<>();
        zzsybnsrMap = new HashMap<>();
        // Row 1 of tcvat_ybnsr_jsxm is already a flat key in YBNSRKEYS. This entry sends rows 2
        // and above of that entity into the entryentity collection instead.
        zzsybnsrMap.put("tcvat_ybnsr_jsxm#2","entryentity");
        dynamicTemplateTypeKeyMap.put("zzsybnsr",zzsybnsrMap);
    }

    private static final Log logger = LogFactory.getLog(TaxBureauDeclareServiceImpl.class);
    /**
     * These are the cell keys that compare requires in a stored record before queuing it. TYPE_KEY
     * is also the key under which saveData writes the adapted template type.
     */
    private static final String ORG_KEY = "tcvat_nsrxx#1#org";
    private static final String TYPE_KEY = "tcvat_nsrxx#1#type";
    private static final String SKSSQQ_KEY = "tcvat_nsrxx#1#skssqq";
    private static final String SKSSQZ_KEY = "tcvat_nsrxx#1#skssqz";
    /**
     * On both queues, each message body is the id of one bdtaxr_taxbureau_sbb record.
     */
    private static final String COMPARE_QUEUE = "taxc.bdtaxr.taxbureau_declare.compare";
    private static final String CONVERT_QUEUE="taxc.bdtaxr.taxbureau_declare.convert";

    /**
     * Each string groups the comma-separated cell keys of one table row. getValueByKey splits this
     * layout, and getDynamicObject takes its row name from it. For example,
     * "tcvat_ybnsr_fb2#7#fs,tcvat_ybnsr_fb2#7#se" gives the row name tcvat_ybnsr_fb2#7.
     */
    private final Set<String> ZZSSJYT47= new HashSet<>(Arrays.asList(
            "tcvat_ybnsr_fb1#1#kjskzzszyfpxse,tcvat_ybnsr_fb1#1#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#1#kjqtfpxse,tcvat_ybnsr_fb1#1#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#2#kjskzzszyfpxse,tcvat_ybnsr_fb1#2#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#2#kjqtfpxse,tcvat_ybnsr_fb1#2#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#23#kjskzzszyfpxse,tcvat_ybnsr_fb1#23#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#23#kjqtfpxse,tcvat_ybnsr_fb1#23#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#4#kjskzzszyfpxse,tcvat_ybnsr_fb1#4#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#4#kjqtfpxse,tcvat_ybnsr_fb1#4#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#5#kjskzzszyfpxse,tcvat_ybnsr_fb1#5#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#5#kjqtfpxse,tcvat_ybnsr_fb1#5#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#8#kjskzzszyfpxse,tcvat_ybnsr_fb1#8#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#8#kjqtfpxse,tcvat_ybnsr_fb1#8#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#9#kjskzzszyfpxse,tcvat_ybnsr_fb1#9#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#9#kjqtfpxse,tcvat_ybnsr_fb1#9#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#22#kjskzzszyfpxse,tcvat_ybnsr_fb1#22#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#22#kjqtfpxse,tcvat_ybnsr_fb1#22#kjqtfpxxynse",

            "tcvat_ybnsr_fb1#10#kjskzzszyfpxse,tcvat_ybnsr_fb1#10#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#10#kjqtfpxse,tcvat_ybnsr_fb1#10#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#11#kjskzzszyfpxse,tcvat_ybnsr_fb1#11#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#11#kjqtfpxse,tcvat_ybnsr_fb1#11#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#12#kjskzzszyfpxse,tcvat_ybnsr_fb1#12#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#12#kjqtfpxse,tcvat_ybnsr_fb1#12#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#13#kjskzzszyfpxse,tcvat_ybnsr_fb1#13#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#13#kjqtfpxse,tcvat_ybnsr_fb1#13#kjqtfpxxynse",

            "tcvat_ybnsr_fb1#20#kjskzzszyfpxse,tcvat_ybnsr_fb1#20#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#20#kjqtfpxse,tcvat_ybnsr_fb1#20#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#21#kjskzzszyfpxse,tcvat_ybnsr_fb1#21#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#21#kjqtfpxse,tcvat_ybnsr_fb1#21#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#16#kjqtfpxse",
            "tcvat_ybnsr_fb1#17#kjqtfpxse",
            "tcvat_ybnsr_fb1#18#kjskzzszyfpxse,tcvat_ybnsr_fb1#18#kjskzzszyfpxxynse,tcvat_ybnsr_fb1#18#kjqtfpxse",
            "tcvat_ybnsr_fb1#19#kjqtfpxse",

            "tcvat_ybnsr_fb2#2#fs,tcvat_ybnsr_fb2#2#je,tcvat_ybnsr_fb2#2#se",
            "tcvat_ybnsr_fb2#3#fs,tcvat_ybnsr_fb2#3#je,tcvat_ybnsr_fb2#3#se",
            "tcvat_ybnsr_fb2#5#fs,tcvat_ybnsr_fb2#5#je,tcvat_ybnsr_fb2#5#se",
            "tcvat_ybnsr_fb2#6#fs,tcvat_ybnsr_fb2#6#je,tcvat_ybnsr_fb2#6#se",
            "tcvat_ybnsr_fb2#7#fs,tcvat_ybnsr_fb2#7#se",
            "tcvat_ybnsr_fb2#37#se",
            "tcvat_ybnsr_fb2#8#fs,tcvat_ybnsr_fb2#8#je,tcvat_ybnsr_fb2#8#se",
            "tcvat_ybnsr_fb2#9#fs,tcvat_ybnsr_fb2#9#je,tcvat_ybnsr_fb2#9#se",
            "tcvat_ybnsr_fb2#10#fs,tcvat_ybnsr_fb2#10#je,tcvat_ybnsr_fb2#10#se",
            "tcvat_ybnsr_fb2#11#se",
            "tcvat_ybnsr_fb2#14#se",
            "tcvat_ybnsr_fb2#15#se",
            "tcvat_ybnsr_fb2#16#se",
            "tcvat_ybnsr_fb2#17#se",
            "tcvat_ybnsr_fb2#18#se",
            "tcvat_ybnsr_fb2#19#se",
            "tcvat_ybnsr_fb2#20#se",
            "tcvat_ybnsr_fb2#21#se",
            "tcvat_ybnsr_fb2#22#se",
            "tcvat_ybnsr_fb2#23a#se",
            "tcvat_ybnsr_fb2#23#se",
            "tcvat_ybnsr_fb2#25#fs,tcvat_ybnsr_fb2#25#je,tcvat_ybnsr_fb2#25#se",
            "tcvat_ybnsr_fb2#26#fs,tcvat_ybnsr_fb2#26#je,tcvat_ybnsr_fb2#26#se",
            "tcvat_ybnsr_fb2#27#fs,tcvat_ybnsr_fb2#27#je,tcvat_ybnsr_fb2#27#se",
            "tcvat_ybnsr_fb2#28#fs,tcvat_ybnsr_fb2#28#je,tcvat_ybnsr_fb2#28#se",
            "tcvat_ybnsr_fb2#30#fs,tcvat_ybnsr_fb2#30#je,tcvat_ybnsr_fb2#30#se",
            "tcvat_ybnsr_fb2#31#fs,tcvat_ybnsr_fb2#31#je,tcvat_ybnsr_fb2#31#se",
            "tcvat_ybnsr_fb2#32#fs,tcvat_ybnsr_fb2#32#je,tcvat_ybnsr_fb2#32#se",
            "tcvat_ybnsr_fb2#33#fs,tcvat_ybnsr_fb2#33#je,tcvat_ybnsr_fb2#33#se"
    ));
    /**
     * Each cell key here gets one saved row for template type zzsybnsr, in this order. A key that
     * is absent from the incoming data still gets a row, with a null value.
     */
    private final List<String> YBNSRKEYS = Arrays.asList(
            "tcvat_ybnsr_fb1#1#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#1#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#1#kjqtfpxse",
            "tcvat_ybnsr_fb1#1#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#2#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#2#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#2#kjqtfpxse",
            "tcvat_ybnsr_fb1#2#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#23#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#23#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#23#kjqtfpxse",
            "tcvat_ybnsr_fb1#23#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#4#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#4#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#4#kjqtfpxse",
            "tcvat_ybnsr_fb1#4#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#5#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#5#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#5#kjqtfpxse",
            "tcvat_ybnsr_fb1#5#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#8#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#8#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#8#kjqtfpxse",
            "tcvat_ybnsr_fb1#8#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#9#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#9#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#9#kjqtfpxse",
            "tcvat_ybnsr_fb1#9#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#22#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#22#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#22#kjqtfpxse",
            "tcvat_ybnsr_fb1#22#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#10#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#10#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#10#kjqtfpxse",
            "tcvat_ybnsr_fb1#10#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#11#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#11#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#11#kjqtfpxse",
            "tcvat_ybnsr_fb1#11#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#12#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#12#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#12#kjqtfpxse",
            "tcvat_ybnsr_fb1#12#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#13#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#13#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#13#kjqtfpxse",
            "tcvat_ybnsr_fb1#13#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#20#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#20#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#20#kjqtfpxse",
            "tcvat_ybnsr_fb1#20#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#21#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#21#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#21#kjqtfpxse",
            "tcvat_ybnsr_fb1#21#kjqtfpxxynse",
            "tcvat_ybnsr_fb1#16#kjqtfpxse",
            "tcvat_ybnsr_fb1#17#kjqtfpxse",
            "tcvat_ybnsr_fb1#18#kjskzzszyfpxse",
            "tcvat_ybnsr_fb1#18#kjskzzszyfpxxynse",
            "tcvat_ybnsr_fb1#18#kjqtfpxse",
            "tcvat_ybnsr_fb1#19#kjqtfpxse",

            "tcvat_ybnsr_fb2#2#fs",
            "tcvat_ybnsr_fb2#2#je",
            "tcvat_ybnsr_fb2#2#se",
            "tcvat_ybnsr_fb2#3#fs",
            "tcvat_ybnsr_fb2#3#je",
            "tcvat_ybnsr_fb2#3#se",
            "tcvat_ybnsr_fb2#5#fs",
            "tcvat_ybnsr_fb2#5#je",
            "tcvat_ybnsr_fb2#5#se",
            "tcvat_ybnsr_fb2#6#fs",
            "tcvat_ybnsr_fb2#6#je",
            "tcvat_ybnsr_fb2#6#se",
            "tcvat_ybnsr_fb2#7#fs",
            "tcvat_ybnsr_fb2#7#se",
            "tcvat_ybnsr_fb2#37#se",
            "tcvat_ybnsr_fb2#8#fs",
            "tcvat_ybnsr_fb2#8#je",
            "tcvat_ybnsr_fb2#8#se",
            "tcvat_ybnsr_fb2#9#fs",
            "tcvat_ybnsr_fb2#9#je",
            "tcvat_ybnsr_fb2#9#se",
            "tcvat_ybnsr_fb2#10#fs",
            "tcvat_ybnsr_fb2#10#je",
            "tcvat_ybnsr_fb2#10#se",
            "tcvat_ybnsr_fb2#11#se",
            "tcvat_ybnsr_fb2#14#se",
            "tcvat_ybnsr_fb2#15#se",
            "tcvat_ybnsr_fb2#16#se",
            "tcvat_ybnsr_fb2#17#se",
            "tcvat_ybnsr_fb2#18#se",
            "tcvat_ybnsr_fb2#19#se",
            "tcvat_ybnsr_fb2#20#se",
            "tcvat_ybnsr_fb2#21#se",
            "tcvat_ybnsr_fb2#22#se",
            "tcvat_ybnsr_fb2#23a#se",
            "tcvat_ybnsr_fb2#23#se",
            "tcvat_ybnsr_fb2#25#fs",
            "tcvat_ybnsr_fb2#25#je",
            "tcvat_ybnsr_fb2#25#se",
            "tcvat_ybnsr_fb2#26#fs",
            "tcvat_ybnsr_fb2#26#je",
            "tcvat_ybnsr_fb2#26#se",
            "tcvat_ybnsr_fb2#27#fs",
            "tcvat_ybnsr_fb2#27#je",
            "tcvat_ybnsr_fb2#27#se",
            "tcvat_ybnsr_fb2#28#fs",
            "tcvat_ybnsr_fb2#28#je",
            "tcvat_ybnsr_fb2#28#se",
            "tcvat_ybnsr_fb2#30#fs",
            "tcvat_ybnsr_fb2#30#je",
            "tcvat_ybnsr_fb2#30#se",
            "tcvat_ybnsr_fb2#31#fs",
            "tcvat_ybnsr_fb2#31#je",
            "tcvat_ybnsr_fb2#31#se",
            "tcvat_ybnsr_fb2#32#fs",
            "tcvat_ybnsr_fb2#32#je",
            "tcvat_ybnsr_fb2#32#se",
            "tcvat_ybnsr_fb2#33#fs",
            "tcvat_ybnsr_fb2#33#je",
            "tcvat_ybnsr_fb2#33#se",

            "tcvat_ybnsr_zb#1#mdtytse",
            "tcvat_ybnsr_zb#1#yslwxse",
            "tcvat_ybnsr_zb#1#mshwxse",
            "tcvat_ybnsr_zb#1#mslwxse",

            "tcvat_ybnsr_fb3#1#qcye",
            "tcvat_ybnsr_fb3#2#qcye",
            "tcvat_ybnsr_fb3#3#qcye",
            "tcvat_ybnsr_fb3#4#qcye",
            "tcvat_ybnsr_fb3#5#qcye",
            "tcvat_ybnsr_fb3#6#qcye",
            "tcvat_ybnsr_fb3#7#qcye",
            "tcvat_ybnsr_fb3#8#qcye",

            "tcvat_ybnsr_fb4#1#qcye",
            "tcvat_ybnsr_fb4#2#qcye",
            "tcvat_ybnsr_fb4#3#qcye",
            "tcvat_ybnsr_fb4#4#qcye",
            "tcvat_ybnsr_fb4#5#qcye",

            "tcvat_ybnsr_jjdj#1#qcye",
            "tcvat_ybnsr_jjdj#2#qcye",

            "tcvat_ybnsr_jsxm#1#qcye",
            "tcvat_ybnsr_jsxm#1#bqfse",
            "tcvat_ybnsr_jsxm#1#bqydjse",
            "tcvat_ybnsr_jsxm#1#bqsjdjse",
            "tcvat_ybnsr_jsxm#1#qmye",

            "tcvat_ybnsr_msxm#1#mzzzsxmxse",
            "tcvat_ybnsr_msxm#1#bqsjkcje",
            "tcvat_ybnsr_msxm#1#kchmsxse",
            "tcvat_ybnsr_msxm#1#msxsedyjxse",
            "tcvat_ybnsr_msxm#1#mse",
            "tcvat_sb_fjsf#1#xejmje",
            "tcvat_sb_fjsf#1#mdse",
            "tcvat_sb_fjsf#2#xejmje",
            "tcvat_sb_fjsf#2#mdse",
            "tcvat_sb_fjsf#3#xejmje",
            "tcvat_sb_fjsf#3#mdse",
            "tcvat_sb_fjsf#9#xejmje",
            "tcvat_sb_fjsf#9#mdse"

    );

    /**
     * Each cell key here gets one saved row for zzsxgmnsr. A key listed twice, such as
     * tcvat_xgm_flzl#1#bqkce, yields two rows with the same cellkey, because saveZzsDeclareDate
     * walks the list without removing repeats.
     */
    private final List<String> XGMNSRKEYS = Arrays.asList(
            "tcvat_xgm_zb#1#yzzzsbhsxse",
            "tcvat_xgm_zb#2#yzzzsbhsxse",
            "tcvat_xgm_zb#3#yzzzsbhsxse",
            "tcvat_xgm_zb#4#yzzzsbhsxse",

            "tcvat_xgm_zb#1#swjgdkdzzszyfpbhsxse",
            "tcvat_xgm_zb#2#swjgdkdzzszyfpbhsxse",
            "tcvat_xgm_zb#3#swjgdkdzzszyfpbhsxse",
            "tcvat_xgm_zb#4#swjgdkdzzszyfpbhsxse",

            "tcvat_xgm_zb#1#skqjkjdptfpbhsxse",
            "tcvat_xgm_zb#2#skqjkjdptfpbhsxse",
            "tcvat_xgm_zb#3#skqjkjdptfpbhsxse",
            "tcvat_xgm_zb#4#skqjkjdptfpbhsxse",

            "tcvat_xgm_zb#2#yzzzsbhsxse2",
            "tcvat_xgm_zb#4#yzzzsbhsxse2",

            "tcvat_xgm_zb#2#swjgdkdzzszyfpbhsxse2",
            "tcvat_xgm_zb#4#swjgdkdzzszyfpbhsxse2",

            "tcvat_xgm_zb#2#skqjkjdptfpbhsxse2",
            "tcvat_xgm_zb#4#skqjkjdptfpbhsxse2",

            "tcvat_xgm_zb#1#xssygdysgdzcbhsxse",
            "tcvat_xgm_zb#3#xssygdysgdzcbhsxse",

            "tcvat_xgm_zb#1#skqjkjdptfpbhsxse3",
            "tcvat_xgm_zb#3#skqjkjdptfpbhsxse3",

            "tcvat_xgm_zb#1#msxse",
            "tcvat_xgm_zb#2#msxse",
            "tcvat_xgm_zb#3#msxse",
            "tcvat_xgm_zb#4#msxse",

            "tcvat_xgm_zb#1#xwqymsxse",
            "tcvat_xgm_zb#2#xwqymsxse",
            "tcvat_xgm_zb#3#xwqymsxse",
            "tcvat_xgm_zb#4#xwqymsxse",

            "tcvat_xgm_zb#1#wdqzdxse",
            "tcvat_xgm_zb#2#wdqzdxse",
            "tcvat_xgm_zb#3#wdqzdxse",
            "tcvat_xgm_zb#4#wdqzdxse",

            "tcvat_xgm_zb#1#qtmsxse",
            "tcvat_xgm_zb#2#qtmsxse",
            "tcvat_xgm_zb#3#qtmsxse",
            "tcvat_xgm_zb#4#qtmsxse",

            "tcvat_xgm_zb#1#ckmsxse",
            "tcvat_xgm_zb#2#ckmsxse",
            "tcvat_xgm_zb#3#ckmsxse",
            "tcvat_xgm_zb#4#ckmsxse",

            "tcvat_xgm_zb#1#skqjkjdptfpxse",
            "tcvat_xgm_zb#2#skqjkjdptfpxse",
            "tcvat_xgm_zb#3#skqjkjdptfpxse",
            "tcvat_xgm_zb#4#skqjkjdptfpxse",

            "tcvat_xgm_zb#1#bqynse",
            "tcvat_xgm_zb#2#bqynse",
            "tcvat_xgm_zb#3#bqynse",
            "tcvat_xgm_zb#4#bqynse",

            "tcvat_xgm_zb#1#bqynsejze",
            "tcvat_xgm_zb#2#bqynsejze",
            "tcvat_xgm_zb#3#bqynsejze",
            "tcvat_xgm_zb#4#bqynsejze",

            "tcvat_xgm_zb#1#bqmse",
            "tcvat_xgm_zb#2#bqmse",
            "tcvat_xgm_zb#3#bqmse",
            "tcvat_xgm_zb#4#bqmse",

            "tcvat_xgm_zb#1#xwqymse",
            "tcvat_xgm_zb#2#xwqymse",
            "tcvat_xgm_zb#3#xwqymse",
            "tcvat_xgm_zb#4#xwqymse",

            "tcvat_xgm_zb#1#wdqzdmse",
            "tcvat_xgm_zb#2#wdqzdmse",
            "tcvat_xgm_zb#3#wdqzdmse",
            "tcvat_xgm_zb#4#wdqzdmse",

            "tcvat_xgm_zb#1#ynsehj",
            "tcvat_xgm_zb#2#ynsehj",
            "tcvat_xgm_zb#3#ynsehj",
            "tcvat_xgm_zb#4#ynsehj",

            "tcvat_xgm_zb#1#bqyjse",
            "tcvat_xgm_zb#2#bqyjse",

            "tcvat_xgm_zb#1#bqybtse",
            "tcvat_xgm_zb#2#bqybtse",

            "tcvat_xgm_flzl#1#qcye",
            "tcvat_xgm_flzl#1#bqfse",
            "tcvat_xgm_flzl#1#bqkce",
            "tcvat_xgm_flzl#1#qmye",
            "tcvat_xgm_flzl#1#qbhssr",

            "tcvat_xgm_flzl#1#bqkce",
            "tcvat_xgm_flzl#1#hsxse",
            "tcvat_xgm_flzl#1#bhsxse",

            "tcvat_xgm_flzl#1#qcye5",
            "tcvat_xgm_flzl#1#bqfse5",
            "tcvat_xgm_flzl#1#bqkce5",
            "tcvat_xgm_flzl#1#qmye5",
            "tcvat_xgm_flzl#1#qbhssr5",

            "tcvat_xgm_flzl#1#bqkce5",
            "tcvat_xgm_flzl#1#hsxse5",
            "tcvat_xgm_flzl#1#bhsxse5",
            "tcvat_sb_fjsf#1#ybzzs",
            "tcvat_sb_fjsf_jz#1#cswhjssjzbl",
            "tcvat_sb_fjsf#1#xgmnsrjze",
            "tcvat_sb_fjsf#2#ybzzs",
            "tcvat_sb_fjsf_jz#1#jyffjjzbl",
            "tcvat_sb_fjsf#2#xgmnsrjze",
            "tcvat_sb_fjsf#3#ybzzs",
            "tcvat_sb_fjsf_jz#1#dfjyfjjzbl",
            "tcvat_sb_fjsf#3#xgmnsrjze",

            "tcvat_ybnsr_jsxm#1#qcye",
            "tcvat_ybnsr_jsxm#1#bqfse",
            "tcvat_ybnsr_jsxm#1#bqydjse",
            "tcvat_ybnsr_jsxm#1#bqsjdjse",
            "tcvat_ybnsr_jsxm#1#qmye",
            "tcvat_ybnsr_msxm#1#mzzzsxmxse",
            "tcvat_ybnsr_msxm#1#bqsjkcje",
            "tcvat_ybnsr_msxm#1#kchmsxse",
            "tcvat_ybnsr_msxm#1#msxsedyjxse",
            "tcvat_ybnsr_msxm#1#mse"

    );

    /**
     * Maps a template type to its flat key list and is filled only in the constructor. Just the
     * two types for which saveData writes cell rows are registered.
     */
    private final Map<String,List<String>> templateTypeKeyMap = new HashMap<>();
    /**
     * Maps a template type to a map from "entity#startRow" keys to the name of the entry property
     * that receives those rows.
     */
    private final Map<String,Map<String,String>> dynamicTemplateTypeKeyMap;
    /**
     * This same instance is stored in dynamicTemplateTypeKeyMap, so any change made to it reaches
     * dealDynamicObject.
     */
    Map<String, String> zzsybnsrMap;
    /**
     * Cell rows are written only for zzsybnsr or zzsxgmnsr when the business value declaredatatype
     * is "0". They are written before the type key is added to data, so that key is never among
     * them. Any exception here, including one from a null business map, becomes an error
     * RequestResult returned as JSON. Failures inside saveZzsDeclareDate are caught and logged
     * there, so the bdtaxr_taxbureau_sbb record is still saved afterwards.
     */
    @Override
    public String saveData(String declareModelJson, Map<String, String> data) {
        RequestResult result;
        try{
            DeclareRequestModel requestModel = SerializationUtils.fromJsonString(declareModelJson, DeclareRequestModel.class);
            Map<String, String> map = requestModel.getBusinessMap();
            if (("zzsybnsr".equals(requestModel.getTemplateType()) || "zzsxgmnsr".equals(requestModel.getTemplateType())) && "0".equals(map.get("declaredatatype"))) {
                saveZzsDeclareDate(requestModel, data);
            }
            String taxcTemplateType = TemplateTypeAdapter.adapterTemplateType(requestModel);
            // data is the caller's map and is changed in place. For declareVersion "3" the adapted
            // type is not written, so TYPE_KEY is present only if the caller supplied it, and
            // compare needs that key.
            if (!"3".equals(map.get("declareVersion"))) {
                data.put(TYPE_KEY,taxcTemplateType);
            }
            // The data map, now including the type key when it was added, is stored as one JSON
            // string.
            TaxBureauServiceHelper.saveData(null,"bdtaxr_taxbureau_sbb",requestModel,JsonUtil.toJson(data));
            result=RequestResult.success(null);
        }catch(Exception e){
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Passes its arguments straight to overrideDeclareReport, with a null third argument, and
     * serialises the returned TaxResult. There is no catch here, unlike the other methods, so an
     * exception reaches the caller.
     */
    @Override
    public String ybssFk(String declareModelJson, Map<String, String> data) {
        TaxResult<Map> result = MultiDeclareReportDataServiceHelper.overrideDeclareReport(declareModelJson, data, null);
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Each loaded record is set to comparing when its parsed data holds all four required keys,
     * and to nodata otherwise. A record of type yhs whose convertstatus is converted is then set
     * to fail, whatever the first check gave. For example, a yhs record with all four keys that is
     * already converted ends as fail and is not queued.
     */
    @Override
    public String compare(List<Long> sbbIds) {
        RequestResult result;
        try{
            DynamicObject[] sbbDatas = BusinessDataServiceHelper.load(sbbIds.toArray(), EntityMetadataCache.getDataEntityType("bdtaxr_taxbureau_sbb"));
            Arrays.stream(sbbDatas).forEach(sbb->{
                // declaredata_tag is parsed as a flat map of cell keys. The four keys are checked
                // for presence only, so a key mapped to an empty or null value still counts.
                Map<String,String> data = JsonUtil.fromJson(sbb.getString("declaredata_tag"),Map.class);
                // Without org, type and period the record cannot be compared
                if(data.containsKey(ORG_KEY) && data.containsKey(TYPE_KEY) &&
                        data.containsKey(SKSSQQ_KEY) && data.containsKey(SKSSQZ_KEY)){
                    sbb.set("comparestatus","comparing");
                }else{
                    sbb.set("comparestatus","nodata");
                }
                if("yhs".equals(sbb.getString("type")) && "converted".equals(sbb.getString("convertstatus"))){
                    sbb.set("comparestatus","fail");
                }
            });
            // All statuses are saved before any message is sent, so a consumer that reads a record
            // by id already sees comparing.
            SaveServiceHelper.save(sbbDatas);
            // Only records marked as comparing are sent to the compare queue
            Arrays.stream(sbbDatas)
                    .filter(item->"comparing".equals(item.getString("comparestatus")))
                    .forEach(sbb->MQSender.send(COMPARE_QUEUE,sbb.getString("id")));

            result=RequestResult.success(null);
        }catch(Exception e){
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Every loaded record is set to converting, with no filtering, and all are saved in one call.
     * Only after that is each id posted to the convert queue.
     */
    @Override
    public String convert(List<Long> sbbIds) {
        RequestResult result;
        try{
            DynamicObject[] sbbDatas = BusinessDataServiceHelper.load(sbbIds.toArray(), EntityMetadataCache.getDataEntityType("bdtaxr_taxbureau_sbb"));
            // The array is copied into a list only to be iterated twice. The array passed to save
            // holds the same objects that were just changed.
            List<DynamicObject> objects = Arrays.stream(sbbDatas).collect(Collectors.toList());
            objects.forEach(sbb->sbb.set("convertstatus","converting"));
            SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
            objects.forEach(sbb->MQSender.send(CONVERT_QUEUE,sbb.getString("id")));
            result=RequestResult.success(null);
        }catch(Exception e){
            result = RequestResult.ex(e);
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Looks up stored declaration data by record ids through the helper.
     */
    @Override
    public List<Map<String, Object>> queryData(List<String> hzbIdList, String templateType) {
        return TaxBureauServiceHelper.queryData(hzbIdList,templateType);
    }

    /**
     * Looks up stored declaration data by org, template type and the skssqq to skssqz period
     * through the helper.
     */
    @Override
    public List<Map<String, Object>> queryData(Long orgId, String templateType, Date skssqq, Date skssqz) {
        return TaxBureauServiceHelper.queryData(orgId,templateType,skssqq,skssqz);
    }

    /**
     * Replaces the stored VAT declaration cell values for the model's org and period.
     * @param model
     * @param data
     */
    private void saveZzsDeclareDate(DeclareRequestModel model, Map<String, String> data) {
        // The transaction from TX.required spans the delete in deleHis and the final save, so they
        // succeed or fail together. On failure, markRollback also undoes the delete, which leaves
        // the previous rows in place. The exception is logged and not rethrown.
        try(TXHandle txHandle = TX.required()){
            try{
                // Deleting first means a repeated save for the same org and period end replaces
                // the rows instead of adding a second set.
                deleHis(model);
                logger.info("saveZzsDeclareDate model:{}; data:{}",SerializationUtils.toJsonString(model),data);
                List<DynamicObject> save = new ArrayList<>(64);
                List<String> keys = templateTypeKeyMap.get(model.getTemplateType());
                // Each listed key gets one new row. For example, key tcvat_ybnsr_zb#1#mdtytse with
                // data value "0E-10" is stored with that cellkey and value "0". A key missing from
                // data stores a null value.
                for(String key:keys){
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tcvat_declare_sjyt");
                    dynamicObject.set("org",model.getOrgId());
                    dynamicObject.set("skssqq",DateUtils.stringToDate2(model.getSkssqq()));
                    dynamicObject.set("skssqz",DateUtils.stringToDate2(model.getSkssqz()));
                    // sbbid comes from the data map, not the model, so it is null when data lacks
                    // tcvat_nsrxx#1#id.
                    dynamicObject.set("sbbid",data.get("tcvat_nsrxx#1#id"));
                    dynamicObject.set("cellkey",key);
                    dynamicObject.set("value",dealZero(data.get(key)));
                    save.add(dynamicObject);
                }
                // Rows of the dynamic entry tables
                dealDynamicObject(model,data,save);
                // One save call writes the flat rows and the entry-table header rows together,
                // inside the same transaction as the delete.
                SaveServiceHelper.save(save.toArray(new DynamicObject[0]));
            }catch (Exception e){
                txHandle.markRollback();
                logger.error("saveZzsDeclareDate error:{}", ExceptionUtils.getExceptionStackTraceMessage(e));
            }
        }
    }

    /**
     * For each "entity#startRow" key registered for the template type, adds one tcvat_declare_sjyt
     * header. The header has the same org, period and sbbid as the flat rows, and its cellkey is
     * that key. Its entry collection is then filled from the data. The header is added to save
     * even when the entry property does not exist or no row qualifies.
     */
    private void dealDynamicObject(DeclareRequestModel model, Map<String, String> data, List<DynamicObject> save) {
        Map<String, String> dynamicMaps = dynamicTemplateTypeKeyMap.get(model.getTemplateType());
        if(EmptyCheckUtils.isNotEmpty(dynamicMaps)){
            for(Map.Entry<String, String> keymap:dynamicMaps.entrySet()){
                String key = keymap.getKey();
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tcvat_declare_sjyt");
                dynamicObject.set("org",model.getOrgId());
                dynamicObject.set("skssqq",DateUtils.stringToDate2(model.getSkssqq()));
                dynamicObject.set("skssqz",DateUtils.stringToDate2(model.getSkssqz()));
                dynamicObject.set("sbbid",data.get("tcvat_nsrxx#1#id"));
                dynamicObject.set("cellkey",key);

                String entityName = dynamicMaps.get(key);
                if(entityName!=null && dynamicObject.containsProperty(entityName)){
                    DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection(entityName);
                    // The key has the form entity#startRow, e.g. tcvat_ybnsr_jsxm#2
                    String[] split = key.split("#");
                    String dynamicEntityName = split[0];//tcvat_ybnsr_jsxm
                    // A key with no '#' falls back to start row 1.
                    String startIndex = split.length>1 ? split[split.length-1] :"1";
                    // Group the data keys of this entity by row number
                    Map<String, List<String>> dynamicKeyMap = data.keySet().stream()
                            .filter(s -> s.contains(dynamicEntityName))
                            .collect(Collectors.groupingBy(s -> s.split("#")[1]));
                    // Trace with start row 2: data keys tcvat_ybnsr_jsxm#1#qcye,
                    // tcvat_ybnsr_jsxm#3#qcye and tcvat_ybnsr_jsxm#3#qmye group under "1" and "3".
                    // Group 1 is skipped, and group 3 becomes one entry row with columns qcye and
                    // qmye. groupingBy builds a HashMap, so rows are added in its iteration order,
                    // not sorted by row number. The filter matches the entity name anywhere in a
                    // key, not only as its first part.
                    if(dynamicKeyMap!=null){
                        for(Map.Entry<String, List<String>> dynamicKey:dynamicKeyMap.entrySet()){
                            // Row parts such as 23a fail isInteger and are ignored. A digit string
                            // longer than an int can hold passes isInteger but makes parseInt
                            // throw, which rolls back the whole save.
                            String rowIndex = dynamicKey.getKey();
                            // Only numeric rows from the start row on become entry rows
                            if(isInteger(rowIndex) && Integer.parseInt(rowIndex)>=Integer.parseInt(startIndex)){
                                List<String> dynamicRowData = dynamicKey.getValue();
                                // Each qualifying row number gets exactly one new entry line,
                                // filled from all of its keys.
                                DynamicObject entity = entryentity.addNew();
                                for(String dynamicRowKey:dynamicRowData){
                                    String[] dynamicRowKeys = dynamicRowKey.split("#");
                                    // The last part of the key is the column name
                                    String columnKey = dynamicRowKeys[dynamicRowKeys.length - 1];
                                    // Columns that the entry row does not define are skipped, and
                                    // their values are dropped.
                                    if(entity.containsProperty(columnKey)){
                                        entity.set(columnKey,dealZero(data.get(dynamicRowKey)));
                                    }
                                }
                            }
                        }
                    }
                }
                save.add(dynamicObject);
            }
        }
    }

    /**
     * Accepts only a whole string of an optional leading minus followed by at least one digit. For
     * example, "12" and "-3" pass, while "", "23a" and "+4" fail. A null argument throws
     * NullPointerException.
     */
    public boolean isInteger(String str){
        return str.matches("-?\\d+");
    }

    /**
     * Only the exact text "0E-10" becomes "0". That is the form BigDecimal.toString gives for a
     * zero with scale 10. Other zero forms, such as "0.00" or "0E-8", and null pass through
     * unchanged.
     */
    public String dealZero(String str){
        if("0E-10".equals(str)){
            return "0";
        }
        return str;
    }

    /**
     * The filter uses only org and skssqz. Rows for that org with the same period end but a
     * different skssqq are therefore deleted too. The returned count is only logged.
     */
    private void deleHis(DeclareRequestModel model) {
        QFilter filter = new QFilter("org", "=", model.getOrgId()).and("skssqz", "=", DateUtils.stringToDate2(model.getSkssqz()));
        int num = DeleteServiceHelper.delete("tcvat_declare_sjyt", new QFilter[]{filter});
        logger.info("TaxBureauDeclareServiceImpl delete num:{},model:{}",num,SerializationUtils.toJsonString(model));
    }
    /**
     * key is a comma-joined row group in the layout of ZZSSJYT47. The method returns the data
     * value of the first part ending in "#" plus field, or null when no part matches. For example,
     * key "tcvat_ybnsr_fb2#7#fs,tcvat_ybnsr_fb2#7#se" with field "se" reads tcvat_ybnsr_fb2#7#se,
     * and with field "je" returns null. The '#' prefix keeps "se" from matching parts that end in
     * "xynse".
     */
    private Object getValueByKey(String key, String field, Map<String, String> data) {
        List<String> list = Arrays.asList(key.split(","));
        Optional<String> first = list.stream().filter(o -> o.endsWith("#" + field)).findFirst();
        if (first.isPresent()){
            return data.get(first.get());
        }
        return null;
    }

    /**
     * Builds a tcvat_declare_sjyt row from the model's org and period and the data's sbbid, and
     * returns it unsaved.
     */
    private DynamicObject getDynamicObject(DeclareRequestModel model,String key,Map<String,String> data){
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("tcvat_declare_sjyt");
        dynamicObject.set("org",model.getOrgId());
        dynamicObject.set("skssqq",DateUtils.stringToDate2(model.getSkssqq()));
        dynamicObject.set("skssqz",DateUtils.stringToDate2(model.getSkssqz()));
        dynamicObject.set("sbbid",data.get("tcvat_nsrxx#1#id"));
        // sbbhmc is the first comma-separated part, cut before its last '#'. For example,
        // "tcvat_ybnsr_fb2#7#fs,tcvat_ybnsr_fb2#7#se" gives tcvat_ybnsr_fb2#7.
        dynamicObject.set("sbbhmc",key.split(",")[0].substring(0,key.split(",")[0].lastIndexOf('#')));
        // se is read from data using the whole key string, commas included, not any single part of
        // it.
        dynamicObject.set("se",data.get(key));
        return dynamicObject;
    }
}
