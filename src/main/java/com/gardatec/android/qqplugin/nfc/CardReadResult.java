/*
 * Extends CardApp with a city name, a city code and an ordered list of the card applications
 * gathered during one read. Null applications are dropped when added. Index lookups outside the
 * list return null instead of throwing, so callers can walk the list with getCardAppCount and
 * getCardApp.
 */
package com.gardatec.android.qqplugin.nfc;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CardReadResult extends CardApp
{
    // 城市
    private String cityName;
    
    // 城市编号
    private String cityCode;
    
    // 卡片应用列表
    private final ArrayList<CardApp> cardApps = new ArrayList<CardApp>();
    
    private final List<JsonObject> cityConfigs = new ArrayList<JsonObject>();
    
    /**
     * 城市编码
     */
    public String getCityCode()
    {
        return cityCode;
    }
    
    /**
     * 城市名称
     */
    public String getCityName()
    {
        return cityName;
    }
    
    /**
     * 得到卡AP的数量
     * 
     * @return AP的数量
     */
    public final int getCardAppCount()
    {
        return cardApps.size();
    }
    
    /**
     * 添加读到的卡片应用，null会被忽略
     * 
     * @param cardApp 读取到的卡片信息
     */
    public final void addCardApp(CardApp cardApp)
    {
        // Dropping null keeps every listed entry non-null, so getCardApp returns null only for an
        // index out of range.
        if (cardApp != null)
        {
            this.cardApps.add(cardApp);
        }
    }
    
    /**
     * 根据下标获取卡片信息
     * 
     * @param app_index
     *            基于0的索引数值
     * @return 卡片信息,超出范围时返回null
     */
    public final CardApp getCardApp(int app_index)
    {
        return (app_index >= 0 && app_index < cardApps.size()) ? cardApps.get(app_index) : null;
    }
    
    public void setCityCode(String cityCode)
    {
        this.cityCode = cityCode;
    }
    
    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }
    
}
