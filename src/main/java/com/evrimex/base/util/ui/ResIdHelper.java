/*
 * Looks up resource IDs by name at runtime through one shared instance that holds a weak reference
 * to the Context given to init. Each getter returns -1 when init has not run or the Context has
 * been collected. Otherwise it asks Resources.getIdentifier for the name under one resource type
 * in that Context's package. getIdentifier returns 0 for a name it cannot find, so callers see -1
 * and 0 as two different failures.
 */
package com.evrimex.base.util.ui;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * R文件ID帮助类
 */

public final class ResIdHelper {

    /**
     * Null until init; held weakly so the helper does not keep an Activity reachable after it is
     * destroyed.
     */
    private WeakReference<Context> mCtxRef;

    /**
     * Holder class: the instance is created when get first touches it, and the JVM's class
     * initialisation makes that creation happen once, even across threads.
     */
    public static final class SingleTon {
        private static final ResIdHelper instance = new ResIdHelper();

        private SingleTon() {
        }
    }

    public static ResIdHelper get() {
        return SingleTon.instance;
    }

    /**
     * For a name with no anim resource the result is 0, not -1; every other typed getter below
     * behaves the same way.
     */
    public int getAnimId(String name) {
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        return mCtxRef.get().getResources().getIdentifier(name, "anim", mCtxRef.get().getPackageName());
    }

    public int getColorId(String name) {
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        return mCtxRef.get().getResources().getIdentifier(name, "color", mCtxRef.get().getPackageName());
    }

    public int getDrawableId(String name) {
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        return mCtxRef.get().getResources().getIdentifier(name, "drawable", mCtxRef.get().getPackageName());
    }

    public int getId(String name) {
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        return mCtxRef.get().getResources().getIdentifier(name, "id", mCtxRef.get().getPackageName());
    }

    public int getLayoutId(String name) {
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        return mCtxRef.get().getResources().getIdentifier(name, "layout", mCtxRef.get().getPackageName());
    }

    public int getStringId(String name) {
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        return mCtxRef.get().getResources().getIdentifier(name, "string", mCtxRef.get().getPackageName());
    }

    public int getStyleId(String name) {
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        return mCtxRef.get().getResources().getIdentifier(name, "style", mCtxRef.get().getPackageName());
    }

    /**
     * Styleables are not runtime resources, so this reads the app's R.styleable field: an int[]
     * for a declare-styleable, a boxed Integer for an attribute index, 0 when there is none.
     */
    public Object getStyleableId(String name) {
        // When not initialised this returns a boxed -1, but any reflection failure returns 0, so
        // the two failure results differ.
        if (mCtxRef == null) {
            return -1;
        }
        if (mCtxRef.get() == null) {
            return -1;
        }
        try {
            // The class name is built from getPackageName, so the lookup only finds R when the R
            // class lives in a package with that exact name; get(null) reads the static field.
            return Class.forName(mCtxRef.get().getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces any earlier reference; call this before the getters, which otherwise return -1.
     */
    public void init(Context context) {
        mCtxRef = new WeakReference<>(context);
    }
}
