// Stand-in for the host platform: base of a compensation service. execute runs doExecute, except that an
// IdempotentService whose key was done within its alive time returns at once.
package kd.bos.ext.tx.ec.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class BaseEcService {
    private static final Map<String, Long> DONE = new ConcurrentHashMap<>();

    public DtxResponse execute(Object param, Object lastReturn) {
        if (!(this instanceof IdempotentService)) {
            return doExecute(param, lastReturn);
        }
        IdempotentProperties p = ((IdempotentService) this).getIdempotentProperties(param, lastReturn);
        long now = System.currentTimeMillis();
        Long until = DONE.get(p.getIdempotentKey());
        if (until != null && until > now) {
            return null;
        }
        DtxResponse response = doExecute(param, lastReturn);
        DONE.put(p.getIdempotentKey(), now + p.getAlivedTime());
        return response;
    }

    protected abstract DtxResponse doExecute(Object param, Object lastReturn);
}
