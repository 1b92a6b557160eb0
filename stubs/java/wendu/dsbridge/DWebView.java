/*
 * Stand-in for the DSBridge library's web view (not served by any registry): a small replacement,
 * a WebView with JavaScript on and a two-way bridge.
 *
 * Page -> app. Java objects are registered with addJavascriptObject(object, namespace); their
 * public methods annotated @JavascriptInterface are callable, shaped either
 *     Object name(Object arg)                             (answer returned at once), or
 *     void name(Object arg, CompletionHandler handler)    (answer given later by handler.complete).
 * The page calls them all through one injected object:
 *     var ret = window._dsbridge.call("name", JSON.stringify({data: arg, _dscbstub: "cb1"}));
 * - "name" is the method name, or "namespace.name" for an object registered under a namespace
 *   (the app registers under "", so the bare name).
 * - data is the argument; the method receives the parsed JSON value: a JSONObject / JSONArray
 *   (toString() gives the JSON text back), String, Integer/Long/Double, Boolean, or null.
 * - ret is JSON text: {"code":0,"data":<return value>} ("data" absent for void/async methods or a
 *   null answer), or {"code":-1} when no such method is registered.
 * - _dscbstub (optional) names a global function for the async answer: handler.complete(v) runs
 *   window["cb1"](v) on the page (v as JSON) and then deletes window["cb1"].
 * Registered methods run on the main thread (the JS bridge thread waits for them). A test calls
 * call(method, argsJson) on this view exactly as the page does.
 *
 * App -> page. callHandler("name", args, onReturnValue) evaluates window._dsf.name(args...) on the
 * page (the page registers its handlers as functions on window._dsf) and hands the function's
 * return value, parsed from JSON as above, to onReturnValue.onValue (null for undefined).
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 带 JS 桥的 WebView
 */
public class DWebView extends WebView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    /**
     * 注册一个 JS 可调用的对象
     *
     * @param namespace 命名空间，"" 表示不加前缀
     */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace, object);
    }

    /**
     * 调用网页在 window._dsf 上注册的函数
     */
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        final String script = "window._dsf[" + JSONObject.quote(method) + "].apply(null,"
                + new JSONArray(Arrays.asList(args)) + ")";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onReceiveValue(String json) {
                        handler.onValue((T) parse(json));
                    }
                });
            }
        });
    }

    /**
     * 网页调用 Java 的唯一入口（见文件开头的约定）
     *
     * @param method   "name" 或 "namespace.name"
     * @param argsJson {"data": 参数, "_dscbstub": 异步答复的全局函数名}
     * @return {"code":0,"data":返回值} 或 {"code":-1}
     */
    @JavascriptInterface
    public String call(final String method, final String argsJson) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return dispatch(method, argsJson);
        }
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    answer[0] = dispatch(method, argsJson);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer[0];
    }

    private String dispatch(String method, String argsJson) {
        int dot = method.lastIndexOf('.');
        Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        Method javaMethod = target == null ? null : findMethod(target, method.substring(dot + 1));
        try {
            JSONObject answer = new JSONObject();
            if (javaMethod == null) {
                return answer.put("code", -1).toString();
            }
            JSONObject args = new JSONObject(argsJson);
            Object arg = args.opt("data") == JSONObject.NULL ? null : args.opt("data");
            Object value = null;
            javaMethod.setAccessible(true);
            if (javaMethod.getParameterTypes().length == 2) {
                javaMethod.invoke(target, arg, new PageCallback(args.optString("_dscbstub", null)));
            } else {
                value = javaMethod.invoke(target, arg);
            }
            answer.put("code", 0);
            if (value != null) {
                answer.put("data", JSONObject.wrap(value));
            }
            return answer.toString();
        } catch (JSONException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    private static Method findMethod(Object target, String name) {
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            boolean shaped = params.length == 1
                    || (params.length == 2 && params[1] == CompletionHandler.class);
            if (method.getName().equals(name) && shaped && method.isAnnotationPresent(JavascriptInterface.class)) {
                return method;
            }
        }
        return null;
    }

    /** Parses a JSON text into a JSONObject / JSONArray / String / Number / Boolean, or null. */
    private static Object parse(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Answers an async call by running the page's named callback with the value.
     */
    private class PageCallback implements CompletionHandler<Object> {
        private final String callbackName;

        PageCallback(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void complete(Object retValue) {
            if (callbackName == null) {
                return;
            }
            try {
                String function = "window[" + JSONObject.quote(callbackName) + "]";
                final String script = function + "(" + new JSONObject().put("data", JSONObject.wrap(retValue))
                        + ".data);delete " + function + ";";
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript(script, null);
                    }
                });
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
