// Stand-in for the host platform: loggers writing to standard error; {} placeholders take the arguments in turn.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            // Debug messages are dropped in this stub, whereas the platform logger writes them
            // when its debug level is enabled.
            public void debug(String msg, Object... args) {
            }

            public void info(String msg, Object... args) {
                print("INFO", msg, args);
            }

            public void warn(String msg, Object... args) {
                print("WARN", msg, args);
            }

            public void error(String msg, Object... args) {
                print("ERROR", msg, args);
            }

            public void error(String msg, Throwable t) {
                print("ERROR", msg + " " + t, new Object[0]);
            }

            public void error(Throwable t) {
                print("ERROR", String.valueOf(t), new Object[0]);
            }

            private void print(String level, String msg, Object[] args) {
                StringBuilder sb = new StringBuilder(String.valueOf(msg));
                int i = 0;
                for (Object a : args) {
                    i = sb.indexOf("{}", i);
                    if (i < 0) {
                        break;
                    }
                    sb.replace(i, i + 2, String.valueOf(a));
                    i += String.valueOf(a).length();
                }
                System.err.println(level + " " + name + " " + sb);
            }
        };
    }
}
