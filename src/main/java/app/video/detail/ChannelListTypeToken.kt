/*
 * Captures the ArrayList<ChannelListInfo> type so Gson can deserialize cached channel lists.
 */
package app.video.detail

import com.google.gson.reflect.TypeToken
import com.draranix.video.bean.ChannelListInfo

class ChannelListTypeToken : TypeToken<ArrayList<ChannelListInfo>>() {

}
