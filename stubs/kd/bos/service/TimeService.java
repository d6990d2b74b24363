// Stand-in for the host platform: the time service a filter builder may consult.
package kd.bos.service;

public class TimeService {
}
