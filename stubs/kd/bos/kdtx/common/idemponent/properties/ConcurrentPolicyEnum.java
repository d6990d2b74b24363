// Stand-in for the host platform: what a repeated call does; QUICK_RETURN returns at once.
package kd.bos.kdtx.common.idemponent.properties;

public enum ConcurrentPolicyEnum {
    QUICK_RETURN
}
