// Stand-in for the host platform: where idempotency records are kept (all in memory here).
package kd.bos.kdtx.common.idemponent.properties;

public enum StorageStrategyEnum {
    REDIS
}
