package com.evrimex.base.proxy;

import com.evrimex.base.util.common.ZyLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the channel's function classes (made by name) and of its ads (keyed by placement id).
 */
public final class AProxyCollection {
    // 渠道功能实现类
    private static final String[] FUNC_CLASS_NAMES = {
            "com.evrimex.dev.ads.VivoInit",
            "com.evrimex.dev.ads.VivoUser"
    };

    private static final List<Object> funcImpls = new ArrayList<>();
    private static final Map<Object, Object> adImpls = new LinkedHashMap<>();

    /**
     * Makes each channel class that can be made; null when none could.
     */
    public static List<Object> reflect() {
        funcImpls.clear();
        for (String name : FUNC_CLASS_NAMES) {
            try {
                funcImpls.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                ZyLog.showException("AProxyCollection#reflect " + name, e);
            }
        }
        return funcImpls.isEmpty() ? null : funcImpls;
    }

    /**
     * The channel's implementation of the given type, or null.
     */
    public static Object getFuncImpl(Class<?> type) {
        for (Object impl : funcImpls) {
            if (type.isInstance(impl)) {
                return impl;
            }
        }
        return null;
    }

    public static void addAdImpl(Object key, Object ad) {
        adImpls.put(key, ad);
    }

    /**
     * By placement id, or, for a Class key, the first registered ad of that type.
     */
    public static Object getAdImpl(Object key) {
        if (key instanceof Class) {
            for (Object ad : adImpls.values()) {
                if (((Class<?>) key).isInstance(ad)) {
                    return ad;
                }
            }
            return null;
        }
        return adImpls.get(key);
    }

    public static Map<Object, Object> allAds() {
        return adImpls;
    }
}
