/*
 * Turns a JSON event package into an EventPackageEntity, marks which events were seen recently,
 * and preloads its images before handing the entity to the caller's callback.
 * getEventPackageEntity parses the JSON and stores the package, its event list and the callback in
 * shared fields. It then reads each event's last view time from the "buscard_pref" preferences,
 * decides auto-display, and sorts the events. Images load in a chain: the entry icon first, if
 * there is one, and then, when the package auto-displays, every event picture. onComplete reports
 * ready once the needed images are set, and writeUserRecord later saves view times for that same
 * stored event list.
 */
package com.gardatec.android.qqplugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.entity.EventPackageEntity;
import com.gardatec.android.qqplugin.report.BuscardReport;

import java.util.Collections;
import java.util.List;

public class EventUtils implements ImageUtil.ImageDataCallback
{

    private final static String TAG = "EventUtils";

    /**
     * Created on the first getInstance call and then reused, so later calls get the same object
     * and its stored package, whatever Context they pass.
     */
    private static EventUtils mEventUtils;

    private Context mContext;

    /**
     * Replaced on each getEventPackageEntity call; onComplete and writeUserRecord act on whichever
     * package was parsed last.
     */
    private EventPackageEntity mEventPackageEntity;

    private List<EventPackageEntity.EventEntity> mEntities;

    /**
     * Set only after parsing succeeds; the image-loading steps report through this field rather
     * than through the parameter.
     */
    private EventUtilsCallback mCallback;

    private EventUtils(Context context)
    {
        mContext = context;
    }

    public static EventUtils getInstance( Context context )
    {
        if ( mEventUtils == null )
        {
            mEventUtils = new EventUtils( context );
        }

        return mEventUtils;
    }

    public interface EventUtilsCallback
    {
        void onEventPackageEntityReady( EventPackageEntity entity );

        void onEventPackageEntityProcessFailed();
    }

    /**
     * 
     * Desc：处理json对象的， 并转换成EventPackageEntity对象
     * 
     * @param jsonObject
     *            json对象
     * @param callback 回调方法
     */
    public void getEventPackageEntity( JsonObject jsonObject,
            EventUtilsCallback callback )
    {
        // Without a callback there is no way to report a result, so a missing JSON or callback is
        // only logged.
        if ( callback == null || jsonObject == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "getEventPackageEntity, json or callback is null ");
            return;
        }

        try
        {
            // A parse failure leaves the earlier fields unchanged and is reported through the
            // callback passed in.
            mEventPackageEntity = new EventPackageEntity( jsonObject );
            mEntities = mEventPackageEntity.getEvents();
            mCallback = callback;
        }
        catch ( Exception e )
        {
            BuscardReport.getInstance().upToRDM(TAG, e, "Parse event jsonObj error, json = " + jsonObject );
            callback.onEventPackageEntityProcessFailed();
            return;
        }

        // The order matters: setAutoDisplay reads the has_browsed_recently flags that
        // readUserRecord sets.
        readUserRecord(); // 读取活动包中活动的上一次浏览时间

        setAutoDisplay();// 设置是否自动弹出

        sortEntities();   //按优先级排序

        // Without an icon URL, a package that does not auto-display is ready at once, with no
        // images loaded.
        if ( !TextUtils.isEmpty( mEventPackageEntity.getIcon_url() ) )
        {
            //先加载 底部栏左侧的入口小图标
            preLoadEnterImage();
        }
        else
        {
            // 如果是自动弹出的，则先加载图片
            if ( mEventPackageEntity.isAutoDisplay() )
            {
                preLoadEntitiesImage();
            }
            else if ( mCallback != null )
            {
                mCallback.onEventPackageEntityReady( mEventPackageEntity );
            }
        }
    }

    /**
     * 
     * Desc 设置活动包是否自动弹出
     */
    private void setAutoDisplay()
    {
        if ( mContext == null || mEntities == null
                || mEventPackageEntity == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "setAutoDisplay global params is null");
            return;
        }

        // One displayable event that was not seen recently is enough to mark the whole package as
        // auto-display; this loop never sets the flag back to false.
        for ( int i = 0; i < mEntities.size(); i++ )
        {
            EventPackageEntity.EventEntity entity = mEntities.get( i );
            if ( entity.is_display() && !entity.isHas_browsed_recently() )
            {
                mEventPackageEntity.setAutoDisplay( true );
                break;
            }
        }
    }

    /**
     * 
     * Desc 读取活动包活动上一次浏览时间
     */
    private void readUserRecord()
    {
        if ( mContext == null || mEntities == null
                || mEventPackageEntity == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "readUserRecord global params is null");
            return;
        }

        SharedPreferences sp = mContext.getApplicationContext()
                .getSharedPreferences( "buscard_pref", Context.MODE_PRIVATE );

        if ( sp == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "readUserRecord sp is null");
            return;
        }

        for ( int i = 0; i < mEntities.size(); i++ )
        {
            EventPackageEntity.EventEntity entity = mEntities.get( i );  
            //获取活动上次浏览时间
            long last_browser_time = sp.getLong( entity.getId(), 0 ); 
            // A stored time of 0, or no key for this event id, counts as never viewed.
            if ( last_browser_time == 0 )
            {
                //没有浏览记录，则默认为上次未阅读
                entity.setHas_browsed_recently( false );
            }
            else
            {
                // The elapsed time is in milliseconds and display_interval is in seconds; for
                // example, 90,500 ms becomes 90.5 and then 90 s, so with an interval of 120 the
                // event counts as seen recently.
                long cur_time = System.currentTimeMillis();
                // api返回的是以秒为单位，需要将毫秒值转换为秒值，才能和display_interval字段做对比。
                long cur_interval = (long) ( (cur_time - last_browser_time) / 1000f ); //当前时间与上次浏览的时间间隔
                //判断是否是最近浏览
                entity.setHas_browsed_recently( cur_interval <= entity
                        .getDisplay_interval() ? true : false );
            }
        }
    }

    /**
     * 
     * Desc 存储活动包活动的上一次浏览时间
     */
    public void writeUserRecord()
    {
        if ( mContext == null || mEntities == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "writeUserRecord global params is null");
            return;
        }

        SharedPreferences sp = mContext.getApplicationContext()
                .getSharedPreferences( "buscard_pref", Context.MODE_PRIVATE );
        if ( sp == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "writeUserRecord sp is null");
            return;
        }

        // Each matching event gets the same current time, with a separate commit per event; index
        // 0 is the highest-priority event after sortEntities.
        for ( int i = 0; i < mEntities.size(); i++ )
        {
            EventPackageEntity.EventEntity entity = mEntities.get( i );
            //需要更新时间的有 has_browsed=true， 或者是第一个节点
            if ( entity.isHas_browsed() || i == 0 ) 
            {
                //更新浏览时间
                sp.edit()
                        .putLong( entity.getId(), System.currentTimeMillis() ).commit();
            }
        }        
    }

    /**
     * 对活动节点按优先级排序
     */
    private void sortEntities()
    {
        if(mEntities != null){
            // The order comes from EventEntity's own compareTo, which sorts in place the list held
            // by the package.
            Collections.sort(mEntities);
        }
    }

    /**
     * 预加载 底部栏左侧入口小图片
     */
    private void preLoadEnterImage()
    {
        if ( mCallback == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "preLoadEntitiesImage mCallback is null");
            return;
        }

        if ( mContext == null || mEventPackageEntity == null )
        {
            BuscardReport.getInstance();
            BuscardReport.getInstance().upToRDM(TAG, "preLoadEntitiesImage global params is error");
            mCallback.onEventPackageEntityProcessFailed();
            return;
        }
        
        // The result arrives in onComplete, which may go on to load the event pictures.
        ImageUtil.getInstance( mContext ).loadBitmaps( mEventPackageEntity.getIcon_url(),  this );
        
    }

    /**
     * 预加载Dialog图片
     */
    private void preLoadEntitiesImage()
    {
        if ( mCallback == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "preLoadEntitiesImage mCallback is null");
            return;
        }

        if ( mContext == null || mEntities == null || mEntities.size() == 0 )
        {
            BuscardReport.getInstance().upToRDM(TAG, "preLoadEntitiesImage global params is error");
            mCallback.onEventPackageEntityProcessFailed();
            return;
        }

        // One load is started for each event; onComplete runs once per finished image, and only
        // the call that finds every picture set reports ready.
        for ( int i = 0; i < mEntities.size(); i++ )
        {
            EventPackageEntity.EventEntity entity = mEntities.get( i );
            ImageUtil.getInstance( mContext )
                    .loadBitmaps( entity.getPic_url(), this );
        }
    }

    
    /**
     * Takes one loaded image, either the package icon or an event picture, and moves the loading
     * chain on.
     */
    @Override
    public void onComplete( String imagUrl, Bitmap bitmap )
    {
        
        if ( imagUrl == null || bitmap == null
                || mEntities == null || mEventPackageEntity == null )
        {
            BuscardReport.getInstance().upToRDM(TAG, "onImageLoaded params is null");
            mCallback.onEventPackageEntityProcessFailed();
            return ;
        }
        
        // An icon URL match is checked first, so an event picture with the same URL as the icon is
        // stored only as the icon.
        if( mEventPackageEntity.getIcon_url() != null && mEventPackageEntity.getIcon_url().equals( imagUrl ))
        {
           mEventPackageEntity.setIcon_pic( bitmap );
           if ( mEventPackageEntity.isAutoDisplay() )
           {
               preLoadEntitiesImage();
           }else if(mCallback != null)
           {
               mCallback.onEventPackageEntityReady( mEventPackageEntity );
           }
        }
        else
        {
            // Counts events whose picture is already set, including the one just assigned; every
            // event whose pic_url equals this URL gets the bitmap.
            int isAllReady = 0;
            for ( int i = 0; i < mEntities.size(); i++ )
            {
                EventPackageEntity.EventEntity entity = mEntities.get( i );
                // 对图片进行赋值
                if ( entity.getPic_url() != null
                        && entity.getPic_url().equals( imagUrl ) )
                {
                    entity.setPic( bitmap );
                }
    
                // For example, with 3 events, the second finished image gives a count of 2 and
                // nothing happens; the third gives 3, which equals the list size.
                isAllReady = entity.getPic() == null ? isAllReady : ++isAllReady;
    
            }
            // 图片都下载完，回调方法，并传入EventPackageEntity
            if ( isAllReady == mEntities.size() && mCallback != null )
            {
                // Reached only when every event holds a picture.
                mCallback.onEventPackageEntityReady( mEventPackageEntity );
            }
        }
    }

}
