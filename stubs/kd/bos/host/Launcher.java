// Stand-in for the host platform: the start. Does what the platform does for this module and no more:
// loads a JSON data file into the stand-in store, runs the app starters named in
// META-INF/services/kd.bos.framework.lifecycle.appstart.AppStarter, calls TARGET METHOD JSON-ARGS... (TARGET is a
// ServiceFactory name or a class name), prints the result as JSON, then the state of the store.
// Usage: Launcher DATA.json TARGET METHOD [JSON-ARG...]
package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.mq.MessagePublisher;
import kd.bos.service.DispatchServiceHelper;
import kd.bos.servicehelper.parameter.AppParameterHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

public class Launcher {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: Launcher DATA.json TARGET METHOD [JSON-ARG...]");
            System.exit(2);
        }
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        load(data);
        for (AppStarter starter : ServiceLoader.load(AppStarter.class)) {
            starter.start();
        }
        Object result = call(args[1], args[2], java.util.Arrays.copyOfRange(args, 3, args.length));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", result instanceof String && ((String) result).matches("(?s)\\s*[\\[{].*") && JSON.isValid((String) result)
                ? JSON.parse((String) result) : result);
        out.putAll(state(data));
        com.alibaba.fastjson.serializer.SerializeConfig.getGlobalInstance().put(kd.bos.dataentity.entity.DynamicObject.class,
                (s, o, n, t, f) -> s.write(((kd.bos.dataentity.entity.DynamicObject) o).values()));
        System.out.println(JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNonStringKeyAsString));
    }

    /** Seeds the store, the database, the app parameters and the request context's org from the data file. */
    public static void load(JSONObject data) {
        RequestContext.get().setOrgId(data.getLongValue("org"));
        JSONObject entities = data.getJSONObject("entities");
        if (entities != null) {
            entities.forEach((entity, rows) -> Store.seed(entity, (List<?>) rows));
        }
        JSONArray sql = data.getJSONArray("sql");
        for (int i = 0; sql != null && i < sql.size(); i++) {
            DB.execute(DBRoute.of("taxc"), sql.getString(i));
        }
        JSONObject params = data.getJSONObject("params");
        if (params != null) {
            params.forEach((app, byOrg) -> ((JSONObject) byOrg).forEach((org, values) ->
                    AppParameterHelper.saveAppParameter(app, Long.parseLong(org), (JSONObject) values)));
        }
    }

    /** Calls the method of the target whose parameters take the JSON arguments. */
    public static Object call(String target, String methodName, String[] args) throws Exception {
        ParserConfig.getGlobalInstance().addAccept("kd.taxc.");
        ParserConfig.getGlobalInstance().addAccept("kd.bos.");
        Object service;
        try {
            service = DispatchServiceHelper.getService("bdtaxr", target);
        } catch (RuntimeException e) {
            service = Class.forName(target).getDeclaredConstructor().newInstance();
        }
        Exception last = new NoSuchMethodException(target + "." + methodName + " with " + args.length + " arguments");
        for (Method m : service.getClass().getMethods()) {
            if (!m.getName().equals(methodName) || m.getParameterCount() != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            try {
                Type[] types = m.getGenericParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    values[i] = types[i] == String.class && !args[i].startsWith("\"") ? args[i]
                            : JSON.parseObject(args[i], types[i]);
                }
            } catch (RuntimeException e) {
                last = e;
                continue;
            }
            return m.invoke(service, values);
        }
        throw last;
    }

    /** The store's state: entities, queued MQ messages, abandoned workflow keys, app parameters, rows of the check SQL. */
    public static Map<String, Object> state(JSONObject data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("entities", Store.dump());
        out.put("mq", MessagePublisher.queued());
        out.put("abandonedWorkflows", WorkflowServiceHelper.abandoned());
        out.put("parameters", AppParameterHelper.all());
        JSONArray check = data.getJSONArray("check");
        for (int i = 0; check != null && i < check.size(); i++) {
            out.put("check: " + check.getString(i), DB.query(DBRoute.of("taxc"), check.getString(i), rs -> {
                List<Map<String, Object>> rows = new ArrayList<>();
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= meta.getColumnCount(); c++) {
                        row.put(meta.getColumnLabel(c), rs.getObject(c));
                    }
                    rows.add(row);
                }
                return rows;
            }));
        }
        return out;
    }
}
