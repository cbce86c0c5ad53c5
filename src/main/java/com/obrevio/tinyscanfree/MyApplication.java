/*
 * Subclass of Android's Application that holds process-wide state shared between screens: camera
 * and capture settings, raw photo data, list and batch flags, a SimpletonServer handle and its
 * port, plus an in-memory bitmap cache. Callers reach the single instance through
 * getApplication(context). onCreate builds the Matrix, the soft-reference set of reusable bitmaps
 * (API 11 and up) and an LruCache sized in kilobytes. decodeSampledBitmapFromFile first reads the
 * image bounds, then picks a sample size, may take a bitmap from the reusable set for inBitmap,
 * and finally decodes. Drawables that enter or leave the cache have their cached flag set through
 * RecyclingBitmapDrawable.
 */
package com.obrevio.tinyscanfree;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.Utils;

import io.milton.simpleton.SimpletonServer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class MyApplication extends Application {

	/**
	 * Created in onCreate; the setter can replace it, so callers should not keep an older
	 * reference.
	 */
	private Matrix matrix;
	private String  nowpath;
	private boolean isFront = false;//false后置 true自拍
	private boolean isFirstCamera = true;
	private int orientation;
	private boolean isUpdate = false;
	private boolean isAmazon = false;
	private boolean isPad = false;
	
	//抓图界面数据
	private byte[] photodata = null;
	/**
	 * Capture-screen sizes are stored as floats and display sizes as ints; none are filled in
	 * here, so each reads 0 until a setter runs.
	 */
	private float photowidth;
	private float photoheight; 
	private float camerawidth;
	private float cameraheight;
	private int  displaywidth;
	private  int displayheight;
	/**
	 * Cleared together with photodata by clearData, so both buffers can be released in one call.
	 */
	private int[] newData;
	private int version = 0;
	private String savePath = "";
	private int MaxWidth;
	private int MaxHeight;

	
	//标识是否在添加
	private boolean isAdd = false;
	private boolean islist = false;
	private boolean islistchanged = false;
	private int listitemid = 0;
	private String newfilepath;
	private int degree;
	private int sizeid = 0;
	
	private int stateheight = 0;
	private boolean photofrom = true;
	
	private String photopath = null;
	
	private int faqid = 0;
	
    private boolean isHomePress = false;
    
    private String  currentUser;
    private String price = "";
    /**
     * The setter replaces the whole map reference, so anyone holding the old map from
     * getRequestIds will not see later changes.
     */
    private Map<String, String> requestIds = new HashMap<String, String>();
    /**
     * Defaults to 10000 until setPort is called.
     */
    private int port = 10000;
    private SimpletonServer ss = null;
    private String currentPath = "";
    
    private boolean hasBorder = true;
    private int processtype = 1;
    private boolean isBatch = false;
    
    /**
     * Starts at -1, which is different from every value a zero-initialised int field would hold.
     */
    private int rate = -1;
    private boolean ggcansee = false;
    private Uri photoUri;
    
    private ArrayList<String> picturepath = null;

    /**
     * Cost is counted in kilobytes, not entries, because sizeOf returns each drawable's byte size
     * divided by 1024.
     */
    private LruCache<String, BitmapDrawable> mMemoryCache;
	/**
	 * Stays null below API 11, so addReusableBit, clearReuseData and getBitmapFromReusableSet do
	 * nothing there.
	 */
	private HashSet<SoftReference<Bitmap>> mReusableBitmaps;
	
	
	public boolean isHasBorder() {
		return hasBorder;
	}

	public void setHasBorder(boolean hasBorder) {
		this.hasBorder = hasBorder;
	}

	public int getProcesstype() {
		return processtype;
	}

	public void setProcesstype(int processtype) {
		this.processtype = processtype;
	}

	public ArrayList<String> getPicturepath() {
		return picturepath;
	}

	public void setPicturepath(ArrayList<String> picturepath) {
		this.picturepath = picturepath;
	}
	
	/**
	 * Empties the list in place and keeps the same reference, so holders of the list from
	 * getPicturepath see it empty; a null or empty list is left as is.
	 */
	public void clearPicturepath(){
		if (picturepath!=null) {
			if (picturepath.size()>0) {
				picturepath.clear();
			}
		}
	}

	public boolean isBatch() {
		return isBatch;
	}

	public void setBatch(boolean isBatch) {
		this.isBatch = isBatch;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

        matrix = new Matrix();
		
		if (Utils.hasHoneycomb()) {
            // 创建一个软引用的set集合，用于存放可复用的bitmap
            mReusableBitmaps =  new HashSet<SoftReference<Bitmap>>();
		 }
   
		// maxMemory returns bytes, and dividing by 1024 gives kilobytes to match sizeOf. For a 64
		// MB heap this gives 65536 KB, so the cache gets 16384 KB.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		final int cacheSize = memClass / 4;

		// Guards against replacing a cache that setmMemoryCache has already installed.
		if (mMemoryCache == null) {

		    mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize){
		       
				@Override
				protected void entryRemoved(boolean evicted, String key,
						BitmapDrawable oldValue, BitmapDrawable newValue) {
					// LruCache calls this on eviction, explicit removal and replacement. It clears
					// the cached flag that addBitmapToMemoryCache set to true.
					if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
                        // 被移出内存缓存的RecyclingBitmapDrawable需要被告知它已不在缓存中
                        ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                    } else {
                        hasHoneycomb();
                    }
				}

				@Override
				protected int sizeOf(String key, BitmapDrawable bitmap) {
					  // 支持3.0以上的设备，我们将图片按像素的多少来决定占用的字节数。
                    // 低于3.0的设备，采用上面的另一种方法来决定占用的内存
                    // The cache size will be measured in kilobytes rather than
                    // number of items. 

                    final int bitmapSize = getBitmapSize(bitmap) / 1024;
                    // Rounds up to at least 1 KB, so a bitmap under 1024 bytes still counts.
                    // Example: 1000x1000 ARGB_8888 is 4,000,000 bytes, giving 3906 KB; an 800-byte
                    // bitmap gives 0 and becomes 1.
                    return bitmapSize == 0 ? 1 : bitmapSize;
                
				}
		    	
		    };
		}
	}

	
	 /**
	  * Holds the bitmap only through a SoftReference, so the garbage collector can still reclaim
	  * it. bit must be non-null because getBitmap is called on it.
	  */
	 public void addReusableBit(BitmapDrawable bit) {
         if (hasHoneycomb()) {
             if (mReusableBitmaps != null) {
                 mReusableBitmaps.add(new SoftReference<Bitmap>(bit.getBitmap()));
             }
         }

	 }

	 

	 /**
	 *清除内存中的图片数据
	 */
	public void clearData(){
		newData = null;
		photodata = null;
	}
	
	public void clearphotodata(){
		photodata = null;
	}
	
	public void clearReuseData(){
		 if (mReusableBitmaps != null) {
             mReusableBitmaps.clear();
         }
	}
	
	/**
	 * A null key or value is ignored, as is a missing cache. The drawable is flagged as cached
	 * before put, so the flag is already set when the entry goes in.
	 */
	public  void addBitmapToMemoryCache(String data,BitmapDrawable value) {
        if (data != null && value !=null) {
            // Add to memory cache
            if (mMemoryCache !=null) {
                if (RecyclingBitmapDrawable.class.isInstance(value)) {
                    // The added entry is a recycling drawable, so notify it
                    // that it has been added into the memory cache
                    ((RecyclingBitmapDrawable) value).setIsCached(true);
                }
                 mMemoryCache.put(data, value);
            }
        }
    }
	 /**
	  * Walks the reuse set and drops each entry whose reference was cleared or whose bitmap is
	  * immutable, since inBitmap needs a mutable bitmap. The first match is removed before it is
	  * returned, so the same bitmap is never handed to two decodes; null means no match.
	  */
	 private  Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        Bitmap bitmap = null;

        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
            final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
            Bitmap item;

            while (iterator.hasNext()) {
                item = iterator.next().get();

                if (null != item && item.isMutable()) {
                    // 检查看看这个bitmap是否符合我们需要的条件
                    if (canUseForInBitmap(item, options)) {
                        bitmap = item;

                        // 从集合中移除这个bitmap，因为它在集合中会是唯一的。
                        iterator.remove();
                        break;
                    }
                } else {
                    // 移除剩下的引用了空值的bitmap，因为他们已经没用了。
                    iterator.remove();

                }
            }
        }

        return bitmap;
    }
	  /**
     * 检查一个候选的bitmap是否符合指定options的内存分配的要求
     *
     * @param candidate - 被重复使用的候选bitmap
     * @param targetOptions - 新bitmap图片的选项，如大小，格式等等
     * @return true如果“candidate”中的bitmap能在“targetOptions”中使用，反之则是false
     */
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        // Needs inSampleSize set beforehand, which decodeSampledBitmapFromFile does. Integer
        // division truncates: an outWidth of 4001 with a sample size of 4 needs a candidate
        // exactly 1000 wide. Only exact width and height matches are accepted.
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;

        return  candidate.getWidth() == width && candidate.getHeight() == height;
        
    }
	
	 /**
	  * Returns null when the cache is missing or the key is absent. LruCache.get also marks a hit
	  * as most recently used, and it throws on a null key.
	  */
	 public  BitmapDrawable getBitmapFromMemCache(String data) {
    	BitmapDrawable memValue = null;
        if (mMemoryCache !=null) {
            memValue =  mMemoryCache.get(data);
        }

    
        return memValue;
    }
	
	 
	 /**
	  * The cast assumes the application context is a MyApplication; otherwise it throws
	  * ClassCastException.
	  */
	 public static MyApplication getApplication(Context context) {
        return (MyApplication) context.getApplicationContext();
    }
	 /**
	  * evictAll runs entryRemoved for each entry, so every RecyclingBitmapDrawable is flagged as
	  * uncached.
	  */
	 public void clearMemCache(){
		 if (mMemoryCache !=null) {
			 mMemoryCache.evictAll();
		 }
		 
	 }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(BitmapDrawable value) {
        // Called outside the try block, so a null value throws before any exception is caught.
        Bitmap bitmap = value.getBitmap();
        int size = 0;
        /*
         * Android 3.1 开启 HoneycombMR1
         */
        try {
            // getByteCount exists only from 3.1; older versions compute rowBytes times height,
            // which gives the same figure for a plain bitmap.
            if (hasHoneycombMR1()) {
            	 size = bitmap.getByteCount();
            }else{
            	 size = bitmap.getRowBytes() * bitmap.getHeight();
            }
			
        }catch (Exception e) {
		}
        // Any exception leaves the size at 0, which sizeOf turns into 1 KB.
        return size;
    }
	
	/**
     * Check if OS version has honeycomb MR1 version (3.1).
     *
     * @return True if is on version of Honeycomb MR1 (3.1) or greater, false
     *         otherwise.
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

	public boolean isFront() {
		return isFront;
	}

	public void setFront(boolean isFront) {
		this.isFront = isFront;
	}

	
	public boolean isFirstCamera() {
		return isFirstCamera;
	}

	public void setFirstCamera(boolean isFirstCamera) {
		this.isFirstCamera = isFirstCamera;
	}
	
	

	public boolean isAmazon() {
		return isAmazon;
	}

	public void setAmazon(boolean isAmazon) {
		this.isAmazon = isAmazon;
	}
	
	

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean isPad() {
		return isPad;
	}

	public void setPad(boolean isPad) {
		this.isPad = isPad;
	}

	public boolean isAdd() {
		return isAdd;
	}
	
	

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	
	

	public boolean isIslist() {
		return islist;
	}

	public void setIslist(boolean islist) {
		this.islist = islist;
	}
	
	

	public boolean isIslistchanged() {
		return islistchanged;
	}

	public void setIslistchanged(boolean islistchanged) {
		this.islistchanged = islistchanged;
	}
	
	

	public int getListitemid() {
		return listitemid;
	}

	public void setListitemid(int listitemid) {
		this.listitemid = listitemid;
	}
	

	public String getNewfilepath() {
		return newfilepath;
	}

	public void setNewfilepath(String newfilepath) {
		this.newfilepath = newfilepath;
	}
	

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}
	

	public int getSizeid() {
		return sizeid;
	}

	public void setSizeid(int sizeid) {
		this.sizeid = sizeid;
	}
	
	

	public int getStateheight() {
		return stateheight;
	}

	public void setStateheight(int stateheight) {
		this.stateheight = stateheight;
	}

	public boolean isPhotofrom() {
		return photofrom;
	}

	public void setPhotofrom(boolean photofrom) {
		this.photofrom = photofrom;
	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public byte[] getPhotodata() {
		return photodata;
	}

	public void setPhotodata(byte[] photodata) {
		// Reading length first means a null argument throws NullPointerException, and the field is
		// then left unchanged.
		Log.e("photodatalength", photodata.length+"adfa");
		this.photodata = photodata;
	}

	public float getPhotowidth() {
		return photowidth;
	}

	public void setPhotowidth(float photowidth) {
		this.photowidth = photowidth;
	}

	public float getPhotoheight() {
		return photoheight;
	}

	public void setPhotoheight(float photoheight) {
		this.photoheight = photoheight;
	}
	
	

	public float getCamerawidth() {
		return camerawidth;
	}

	public void setCamerawidth(float camerawidth) {
		this.camerawidth = camerawidth;
	}

	public float getCameraheight() {
		return cameraheight;
	}

	public void setCameraheight(float cameraheight) {
		this.cameraheight = cameraheight;
	}
	
	

	public int getDisplaywidth() {
		return displaywidth;
	}

	public void setDisplaywidth(int displaywidth) {
		this.displaywidth = displaywidth;
	}

	public int getDisplayheight() {
		return displayheight;
	}

	public void setDisplayheight(int displayheight) {
		this.displayheight = displayheight;
	}
	
	

	public int getFaqid() {
		return faqid;
	}

	public void setFaqid(int faqid) {
		this.faqid = faqid;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
	
	

	public boolean isHomePress() {
		return isHomePress;
	}

	public void setHomePress(boolean isHomePress) {
		this.isHomePress = isHomePress;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Map<String, String> getRequestIds() {
		return requestIds;
	}

	public void setRequestIds(Map<String, String> requestIds) {
		this.requestIds = requestIds;
	}


	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public SimpletonServer getSs() {
		return ss;
	}

	public void setSs(SimpletonServer ss) {
		this.ss = ss;
	}

	
	 public static boolean hasHoneycomb() {
	        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	    }

	public LruCache<String, BitmapDrawable> getmMemoryCache() {
		return mMemoryCache;
	}

	public void setmMemoryCache(LruCache<String, BitmapDrawable> mMemoryCache) {
		this.mMemoryCache = mMemoryCache;
	}

	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, fills outWidth and outHeight
	 * without allocating pixels; the sample size and the inBitmap match both depend on those
	 * values, so it must run first. Returns null if decoding fails or throws, and any exception is
	 * logged.
	 */
	public Bitmap decodeSampledBitmapFromFile(String filename,int reqWidth,int reqHeight){
	  final BitmapFactory.Options options = new BitmapFactory.Options();
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeFile(filename, options);

	  options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	  if (Utils.hasHoneycomb()) {
          // The cache is passed only as a non-null check; the reused bitmap comes from
          // mReusableBitmaps.
          addInBitmapOptions(options, mMemoryCache);
      }
	  // Must be reset after the bounds pass, or the second decode would again return no pixels.
	  options.inJustDecodeBounds = false;
      Bitmap b = null;
      try {
    	  b = BitmapFactory.decodeFile(filename, options);
	} catch (Exception e) {
		Log.e("ERRO", e.toString());
	}
	  
	  return b;
	}
	
	 /**
	  * inMutable is set even when no candidate is found, so every decoded bitmap is mutable and
	  * can later be offered back through addReusableBit.
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addInBitmapOptions(BitmapFactory.Options options,
	        LruCache<String, BitmapDrawable> cache) {
	    // inBitmap only works with mutable bitmaps, so force the decoder to
	    // return mutable bitmaps.
	    options.inMutable = true;

	    if (cache != null) {
	        // Try and find a bitmap to use for inBitmap
	        Bitmap inBitmap = getBitmapFromReusableSet(options);

	        if (inBitmap != null) {
	            options.inBitmap = inBitmap;
	        }
	    }
	}
	
	
	/**
	 * Example with a 4000x3000 image and a 1000x1000 request: the height ratio is 3 and the width
	 * ratio is 4, so the smaller value, 3, is taken. The pixel count is 12,000,000 and the cap is
	 * 2,000,000; 12,000,000 / 9 = 1,333,333 is within the cap, so the result is 3. An image no
	 * larger than the request returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
	int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			
			// 一定要加上这个限制才能获取期望宽高的图片
			final float totalPixels = width * height;
			
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			
			// Keeps raising the sample size until the decoded pixel count is at most twice the
			// requested area. This handles very elongated images, where the smaller ratio alone
			// would leave too many pixels.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	public String getNowpath() {
		return nowpath;
	}

	public void setNowpath(String nowpath) {
		this.nowpath = nowpath;
	}

	public int[] getNewData() {
		return newData;
	}

	public void setNewData(int[] newData) {
		// As with setPhotodata, a null array throws on the length log before the field is
		// assigned.
		Log.e("newDatalength", newData.length+"adfa");
		this.newData = newData;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getMaxWidth() {
		return MaxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		MaxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return MaxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		MaxHeight = maxHeight;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public boolean isGgcansee() {
		return ggcansee;
	}

	public void setGgcansee(boolean ggcansee) {
		this.ggcansee = ggcansee;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}


	
}
