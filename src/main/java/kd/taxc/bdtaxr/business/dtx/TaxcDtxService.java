package kd.taxc.bdtaxr.business.dtx;

/**
 * 分布式事务补偿调用的微服务：参数为 JSON 字符串，须保证幂等
 */
public interface TaxcDtxService {

    void execute(String paramJson);
}
