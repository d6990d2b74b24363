package kd.taxc.bdtaxr.mservice.wf;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.taxc.bdtaxr.business.dtx.TaxcDtxService;

/**
 * @Description 撤销工作流实现
 */
public class WorkflowServiceDtxMService implements TaxcDtxService {
    /**
     * Shared by all instances; failures below are logged and rethrown to the caller.
     */
    private static Log logger = LogFactory.getLog(WorkflowServiceDtxMService.class);

    @Override
    public void execute(String paramJson) {
        // Any operateKey other than abandonByBusienssKey, matched ignoring case, does nothing.
        JSONObject object = JSONObject.parseObject(paramJson);
        String operateKey = object.getString("operateKey");
        if ("abandonByBusienssKey".equalsIgnoreCase(operateKey)) {
            addAbandonByBusienssKey(object);
        }
    }

    private void addAbandonByBusienssKey(JSONObject object) {
        // Each id is passed as its string form as the workflow business key.
        List<Object> sbbids = (List) object.get("sbbids");
        // An exception on one id ends the loop, so later ids are skipped; a missing sbbids list
        // also lands in the catch. Either way the exception reaches the caller.
        try {
            sbbids.stream().forEach(s -> WorkflowServiceHelper.abandonByBusienssKey(s.toString()));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }
    }
}
