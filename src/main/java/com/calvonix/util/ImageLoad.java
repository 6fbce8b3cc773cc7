/*
 * Loads drawable resources by name as bitmaps through one shared instance, keeping them in an LRU
 * cache sized in bytes and capped at an eighth of the maximum heap. Bitmaps the LRU evicts for
 * space are moved into a map of soft references. imageLoad looks up only the LRU cache; on a miss
 * it decodes the resource again and caches the result.
 */
package com.calvonix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.calvonix.utils.MResource;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLoad {
	private Context context = null;
	private MResource mResource = null;

	// 软引用分配一块堆内存进行存储
	private Map<String, SoftReference<Bitmap>> softCaches = new LinkedHashMap<String, SoftReference<Bitmap>>();
	class MyLruCache extends LruCache<String, Bitmap> {
		/**
		 * maxSize 最多可以缓存多少字节的数据
		 */
		public MyLruCache(int maxSize) {
			super(maxSize);
		}

		/**
		 * Sizes are counted in bytes so they match the byte budget passed to the constructor.
		 */
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// 以字节为单位
			return value.getByteCount();
		}

		/**
		 * 当集合内存满时候，有些数据会被放到软引用集合中
		 */
		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			// evicted is true only when the entry is dropped to make room, not when put replaces
			// it or remove deletes it.
			if (evicted) {
				// 被淘汰时将旧值保存至软引用中。
				SoftReference<Bitmap> softRerence = new SoftReference<Bitmap>(oldValue);
				softCaches.put(key, softRerence);
			}
		}

	}

	private ImageLoad(Context context, MResource mResource) {
		this.context = context;
		this.mResource = mResource;
		// 强引用
		if (lruCache == null) {
			// maxMemory is a long in bytes; after the int cast, dividing by 8 gives the cache
			// budget, e.g. a 256 MB heap yields a 32 MB cache.
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			lruCache = new MyLruCache(maxMemory / 8);
		}

	}

	private static volatile ImageLoad imageLoad;

	/**
	 * The context and MResource from the first call are kept; arguments passed on later calls are
	 * ignored.
	 */
	public static ImageLoad getImageLoad(Context context, MResource mResource) {
		synchronized (ImageLoad.class) {
			if (imageLoad == null) {
				imageLoad = new ImageLoad(context, mResource);
			}
		}
		return imageLoad;
	}

	public Bitmap imageLoad(String path) {
		// 查找强引用
		if (lruCache != null && (lruCache.get(path) != null)) {
			return lruCache.get(path);
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				mResource.getDrawableIdByName(path));
		// 第一次加载图片的时候，将图片存储至强引用中; the cache takes no null, as for a name that decodes to none
		if (bitmap != null) {
			lruCache.put(path, bitmap);
		}
		return bitmap;
	}

	private LruCache<String, Bitmap> lruCache = null;
}
