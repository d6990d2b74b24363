// Stand-in for the host platform: the response of a compensation service.
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
