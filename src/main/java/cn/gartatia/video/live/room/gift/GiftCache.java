/*
 * Keeps a static map from gift id to Gift, filled lazily from a list saved on disk under
 * GIFT_FILE_KEY. getGift calls loadGiftMap, which reads the saved list only while the map is empty
 * and starts fetchGifts when nothing usable is saved. A successful fetch writes the server list to
 * the same file and empties the map, so the next lookup rebuilds it from the new file. The state
 * is static and shared by every caller.
 */
package cn.gartatia.video.live.room.gift;

import android.content.Context;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.GiftListResponse;
import cn.gartatia.video.live.util.LocalStore;
import cn.gartatia.video.live.util.LogUtil2;

import java.util.HashMap;
import java.util.List;

public class GiftCache
{
    
    public static String GIFT_FILE_KEY = "gift_classic_file";
    public static GiftListResponse.GiftList giftList = null;
    public static HashMap<String, Gift> giftMap = null;
    
    private static void loadGiftMap()
    {
        if (giftMap == null)
        {
            giftMap = new HashMap<String, Gift>();
        }
        // Only an empty map is reloaded, so after a successful load each lookup is a plain map
        // read until clearCache runs.
        if (giftMap.size() == 0)
        {
            List<Gift> gifts = (List<Gift>) LocalStore
                    .loadObjectFromFile(VideoApplication.getInstance(), GIFT_FILE_KEY);
            if (gifts == null || gifts.size() <= 0)
            {
                // The fetch completes later, so this lookup, and any made before the response is
                // saved, find the map empty and return null.
                fetchGifts(VideoApplication.getInstance());
            }
            else
            {
                for (int i = 0; i < gifts.size(); i++)
                {
                    Gift Gift = gifts.get(i);
                    if (Gift != null)
                    {
                        // Null entries are skipped; when two gifts share an id, the later one in
                        // the list replaces the earlier.
                        giftMap.put(Gift.id, Gift);
                    }
                }
            }
        }
    }
    
    public static void clearCache()
    {
        if (giftMap != null)
        {
            giftMap.clear();
        }
    }
    
    public static Gift getGift(String id)
    {
        loadGiftMap();
        return giftMap.get(id);
    }
    
    /**
     * fetch gifts and save to local store
     *
     * @param context
     */
    public static void fetchGifts(Context context)
    {
        GiftListResponse response = new GiftListResponse();
        response.setListener(new SimpleRequestListener()
        {
            @Override
            public void onResponse(Object response)
            {
                GiftListResponse miResp = (GiftListResponse) response;
                // The error field is compared as text, and only "0" in any case counts as success;
                // any other reply leaves both the file and the map as they were.
                if ("0".equalsIgnoreCase(miResp.error))
                {
                    LogUtil2.logDebug("response",
                            miResp.result.gift.toString());
                    LocalStore.saveObjectToFile(context,
                            miResp.result.gift, GIFT_FILE_KEY);
                    clearCache(); // the map reloads from the saved list on next lookup
                }
            };
        });
        response.getGiftList();
    }
}
