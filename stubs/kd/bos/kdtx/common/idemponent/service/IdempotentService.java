// Stand-in for the host platform: a compensation service that gives each call an idempotency key.
package kd.bos.kdtx.common.idemponent.service;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public interface IdempotentService {
    IdempotentProperties getIdempotentProperties(Object param, Object lastReturn);
}
