/*
 * Builds the idempotency settings for a compensating service call. The key is a Base64-encoded
 * SHA-256 digest of the class name joined to the JSON form of the argument. The record lives for
 * 40 minutes and is stored in Redis, and a concurrent duplicate returns quickly. The database
 * route is "taxc" unless the argument is a TaxcParamDto, which supplies its own route key.
 */
package kd.taxc.bdtaxr.mservice.dtx;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.idemponent.properties.ConcurrentPolicyEnum;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.properties.StorageStrategyEnum;
import kd.taxc.bdtaxr.common.dto.TaxcParamDto;

public class DefaultEcServiceIdempotentProperties {
    public static IdempotentProperties generate(String className, Object param) {
        // The "#" separator joins the two parts, so a retry with the same class and an equal
        // argument JSON yields the same key and hits the same idempotency record.
        String keyStr = className + "#" + JSON.toJSONString(param);

        IdempotentProperties idemProp = new IdempotentProperties();
        // 幂等键：类名与参数JSON的摘要
        idemProp.setIdempotentKey(encode(keyStr));
        // 40分钟
        idemProp.setAlivedTime(40L * 60 * 1000);
        idemProp.setDbRoute(new DBRoute("taxc"));
        // The default route is set first and then replaced, so any argument that is not a
        // TaxcParamDto, including null, keeps "taxc".
        if (param instanceof TaxcParamDto) {
            idemProp.setDbRoute(new DBRoute(((TaxcParamDto)param).getDbRouteKey()));
        }
        idemProp.setStorageStrategy(StorageStrategyEnum.REDIS);
        idemProp.setConcurrentPolicy(ConcurrentPolicyEnum.QUICK_RETURN);
        return idemProp;
    }

    private static String encode(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires every implementation to provide SHA-256, so this branch
            // is not expected to run; it wraps the cause together with the input text.
            throw new KDBizException(e, new ErrorCode("",
                    String.format("IM-SHA256Base64Util:[%s] args:[%s]", e.getMessage(), message)), new Object[0]);
        }
    }
}
