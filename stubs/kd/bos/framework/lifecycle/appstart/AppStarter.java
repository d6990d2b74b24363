// Stand-in for the host platform: an app starter, run when the app starts (named in META-INF/services).
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {
    void start();
}
