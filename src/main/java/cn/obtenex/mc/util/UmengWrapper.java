/*
 * Forwards analytics calls to Umeng's MobclickAgent, but only while IS_PUBLISH_MODE is true. init
 * records a Context that the context-free onEvent overloads reuse. init must therefore run first,
 * with publishing enabled, for those overloads to have a context.
 */
package cn.obtenex.mc.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.util.HashMap;
import java.util.Map;

public class UmengWrapper {
    
    /**
     * Checked on every call rather than once, so setEnabled(false) silences all later calls
     * immediately. It must be true when init runs, or init does nothing.
     */
    static boolean IS_PUBLISH_MODE = true;
    static boolean IS_DEBUG_MODE = true;
    static Context umContext = null;

    public static void setEnabled(boolean bVal){
        UmengWrapper.IS_PUBLISH_MODE = bVal;
    }
    
    public static void setDebug(boolean bVal){
        UmengWrapper.IS_DEBUG_MODE = bVal;
    }
    
    public static void init(Context context){
        if(IS_PUBLISH_MODE){
            // The debug flag is copied into Umeng's Log only at init time, so setDebug takes
            // effect only if it is called before init.
            Log.LOG = IS_DEBUG_MODE;
            MobclickAgent.updateOnlineConfig(context);
            umContext = context;
        }
    }
    
    public static void onResume(Context context){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onResume(context);
        }
    }
    
    public static void onPause(Context context){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onPause(context);
        }
    }
    
    public static void onPageStart(String page){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onPageStart(page);
        }
    }
    
    public static void onPageEnd(String page){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onPageEnd(page);
        }
    }
    
    public static void onEvent(String eventId){
        if(IS_PUBLISH_MODE){
            // Uses the Context saved by init. That context stays null if init never ran or ran
            // while publishing was off.
            MobclickAgent.onEvent(umContext, eventId);
        }
    }
    
    public static void onEvent(Context context, String eventId){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onEvent(context, eventId);
        }
    }
    
    public static void onEvent(Context context, String eventId, String label){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onEvent(context, eventId, label);
        }
    }
    
    public static void onEvent(String eventId, HashMap<String,String> attributes){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onEvent(umContext, eventId, attributes);
        }
    }
    
    public static void onEvent(Context context, String eventId, HashMap<String,String> attributes){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onEvent(context, eventId, attributes);
        }
    }

    public static void onEventValue(Context context, String eventId, Map<String,String> attributes, int value)
    {
        if(IS_PUBLISH_MODE){
            MobclickAgent.onEventValue(context, eventId, attributes, value);
        }
    }
    
    /**
     * Begin and end are matched by eventId and primaryKey, so onKVEventEnd must pass the same
     * pair.
     */
    public static void onKVEventBegin(Context context, String eventId, HashMap<String,String> attributes, String primaryKey){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onKVEventBegin(context, eventId, attributes, primaryKey);
        }
    }
    
    public static void onKVEventEnd(Context context, String eventId, String primaryKey){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onKVEventEnd(context, eventId, primaryKey);
        }
    }
    
    public static void onKillProcess(Context context){
        if(IS_PUBLISH_MODE){
            MobclickAgent.onKillProcess(context);
        }
    }
    
}
