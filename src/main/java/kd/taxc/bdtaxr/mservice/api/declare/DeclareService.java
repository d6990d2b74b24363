package kd.taxc.bdtaxr.mservice.api.declare;

/**
 * 申报表服务：入参与返回均为 JSON 字符串
 */
public interface DeclareService {

    /**
     * 查询申报表数据
     */
    String queryData(String declareModelJson);

    /**
     * 自动生成申报表
     */
    String generateSbb(String declareRequestJson);

    /**
     * 重置申报表
     */
    void resetBySbbId(String declareModelJson);
}
