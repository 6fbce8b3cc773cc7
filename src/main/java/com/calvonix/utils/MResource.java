/*
 * Resolves the host application's resources by type and name at runtime: most lookups use
 * Resources.getIdentifier, and styleable values use reflection on the package's R class. One
 * shared instance holds the first context passed to initMResource. The typed getters only fix the
 * resource type before calling getId, and the value getters pass that id on to Resources.
 * getBigDrawable puts a static soft-reference cache, keyed by name, in front of getDrawable.
 */
package com.calvonix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public class MResource {
	public static final String STYLE = "style";
	public static final String STYLEABLE = "styleable";
	public static final String STRING = "string";
	public static final String DRAWABLE = "drawable";
	public static final String ID = "id";
	public final static String DIMEN = "dimen";
	public final static String LAYOUT = "layout";
	public final static String COLOR = "color";
	public final static String MENU = "menu";
	public final static String ANIM = "anim";
	public final static String ARRAY = "array";
	public final static String XML = "xml";
	public final static String ATTR = "attr";

	private Context context;
	/**
	 * Set by the first initMResource call; contexts passed on later calls are ignored.
	 */
	private static MResource resource = null;

	private MResource(Context context) {
		this.context = context;
	}

	public static MResource initMResource(Context context) {
		if (resource == null) {
			resource = new MResource(context);
		}
		return resource;
	}

	public int getStyleIdByName(String name) {
		return getIdByName(STYLE, name);
	}

	public int getStyleableIdByName(String name) {
		return getIdByName(STYLEABLE, name);
	}

	public int getStringIdByName(String name) {
		return getIdByName(STRING, name);
	}

	public int getDrawableIdByName(String name) {
		return getIdByName(DRAWABLE, name);
	}

	public int getIdByName(String name) {
		return getIdByName(ID, name);
	}

	public int getDimenIdByName(String name) {
		return getIdByName(DIMEN, name);
	}

	public int getLayoutIdByName(String name) {
		return getIdByName(LAYOUT, name);
	}

	public int getColorIdByName(String name) {
		return getIdByName(COLOR, name);
	}

	public int getAnimIdByName(String name) {
		return getIdByName(ANIM, name);
	}
	public int getXMLIdByNanme(String name) {
		return getIdByName(XML, name);
	}
	public int getIdByName(String className, String name) {
		return getId(className, name);
	}

	public String getString(String name) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return context.getResources().getString(getId(STRING, name));
	}

	public Drawable getDrawable(String name) {
		Drawable drawable = null;
		// Any failure, including running out of memory while decoding, leaves drawable null
		// instead of propagating.
		try {
			drawable = context.getResources().getDrawable(
					getId(DRAWABLE, name));
		} catch (OutOfMemoryError oom) {
		} catch(Exception e) {
			
		}
		return drawable;
	}
	
	private static final ConcurrentHashMap<String, SoftReference<Drawable>> softDrawableCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	
	 /**
     * 获取超大图片用的
     * @param name
     * @return
     */
    public Drawable getBigDrawable(String name) {
    	SoftReference<Drawable> stDdrawable;
        stDdrawable = softDrawableCache.get(name);
        // The garbage collector may clear a soft reference under memory pressure, so both the
        // entry and its referent are checked before reuse.
        if (stDdrawable != null && stDdrawable.get() != null) {
            return stDdrawable.get();
        }
        Drawable tmp = getDrawable(name);
        // A null result is never cached, so a missing name is looked up again on every call.
        if (tmp != null) {
        	stDdrawable = new SoftReference<Drawable>(tmp);
            softDrawableCache.put(name, stDdrawable);
        }
        return tmp;
    }

	public String[] getStringArray(String name) {
		return context.getResources().getStringArray(getId(ARRAY, name));
	}

	public int getId(String className, String name) {
		// Searches only the context's own package; an unknown name or type yields 0.
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}

	public int getColorByName(String name) {
		return context.getResources().getColor(getColorIdByName(name));
	}

	public int getDimensionPixelSizeByName(String name) {
		return context.getResources().getDimensionPixelSize(
				getDimenIdByName(name));
	}

	public float getDimensionByName(String name) {
		return context.getResources().getDimension(getDimenIdByName(name));
	}

	public Context getContext() {
		return context;
	}

	// 通过反射在包的R类中查找指定类型、指定名称的资源值
	private static Object getResourceId(Context context, String name, String type) {

		// R holds one nested class per resource type, e.g. R.styleable, whose public static fields
		// hold an int id or, for a styleable entry, an int[].
		String uri = context.getPackageName() + ".R";
		Class<?> Rclass = null;
		try {
			Rclass = Class.forName(uri);
			Class<?>[] Classes = Rclass.getClasses();
			for (Class<?> c : Classes) {
				String simpleName = c.getSimpleName();
				if (simpleName.equals(type)) {
					Field[] flds = c.getFields();
					for (Field f : flds) {
						String fieldName = f.getName();
						if (fieldName.equals(name)) {
							// The fields are static, so get takes null as its receiver.
							return f.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the R class, the type or the name is not found, or when reflection throws.
		return null;
	}

	public static int getStyleable(Context context, String name) {
		// A null result for a missing name throws NullPointerException on unboxing, and a field
		// holding an int[] throws ClassCastException.
		return (Integer) MResource.getResourceId(context, name, "styleable");
	}

	public static int[] getStyleableArray(Context context, String name) {
		// The cast succeeds only when the named field holds an int[], such as a declare-styleable
		// array; an int index field fails it.
		return (int[]) MResource.getResourceId(context, name, "styleable");
	}

}
