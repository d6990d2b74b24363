// Stand-in for the host platform: the user service a filter builder may consult.
package kd.bos.servicehelper.user;

public class UserService {
}
