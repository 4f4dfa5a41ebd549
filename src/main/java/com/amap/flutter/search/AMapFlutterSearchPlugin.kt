/*
 * Connects a Flutter method channel named "amap_flutter_search" to the AMap POI search SDK. Calls
 * from Dart reach onMethodCall, which turns the argument map into a PoiSearchV2.Query and starts
 * an asynchronous search with this object as its listener. The SDK then calls onPoiSearched, and
 * toMap and poi2Map flatten the result into plain maps sent back through "onPOISearchDone". The
 * channel and context are set on attach and cleared on detach, so a callback that arrives after
 * detach is dropped. Privacy consent is passed to ServiceSettings through reflection.
 */
package com.amap.flutter.search

import android.content.Context
import android.text.TextUtils
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.amap.flutter.map.utils.ConvertUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.reflect.Method

class AMapFlutterSearchPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    PoiSearchV2.OnPoiSearchListener {

    /**
     * These hold the latest search; each new searchPoi or searchAround call replaces both.
     */
    private var poiSearch: PoiSearchV2? = null
    private var query: PoiSearchV2.Query? = null
    private var poiResult: PoiResultV2? = null

    private var flutterPluginBinding: FlutterPluginBinding? = null
    /**
     * Each search resets this to 0 and copies it into the query's pageNum, so only the first page
     * is requested.
     */
    private var currentPage = 0

    companion object {
        private const val CHANNEL_METHOD_SEARCH = "amap_flutter_search"
    }


    private var channel: MethodChannel? = null
    private var mContext: Context? = null

    /**
     * The handled methods answer null at once; the searches send their results later through
     * "onPOISearchDone" on the channel. A non-map argument throws ClassCastException here.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "searchPoi" -> searchPoi(call.arguments as Map<*, *>)
            "searchPoiTip" -> searchPoiTip(call.arguments as Map<*, *>)
            "searchAround" -> searchAround(call.arguments as Map<*, *>)
            "updatePrivacyStatement" -> updatePrivacyStatement(call.arguments as Map<*, *>)
            else -> return result.notImplemented()
        }
        // A search that is skipped, for empty keywords or missing coordinates, still answers null
        // here and sends no "onPOISearchDone".
        result.success(null)
    }

    private fun updatePrivacyStatement(argsMap: Map<*, *>) {
        setPrivacyStatement(mContext, argsMap)
    }

    /**
     * The two settings are independent: updatePrivacyShow needs both hasContains and hasShow,
     * while hasAgree alone drives updatePrivacyAgree. Each method is looked up by name with
     * primitive boolean parameters and invoked statically with a null receiver. runCatching
     * swallows a missing method or a failed invoke, so that setting is then silently left
     * unchanged.
     */
    private fun setPrivacyStatement(context: Context?, argsMap: Any?) {
        if (argsMap == null) {
            return
        }
        val hasContains = (argsMap as Map<*, *>)["hasContains"]
        val hasShow = argsMap["hasShow"]
        val hasAgree = argsMap["hasAgree"]
        if (hasContains != null && hasShow != null) {
            val booleanHasContains: Boolean = ConvertUtil.toBoolean(hasContains)!!
            val booleanHasShow: Boolean = ConvertUtil.toBoolean(hasShow)!!
            runCatching {
                val method: Method = ServiceSettings::class.java.getMethod(
                    "updatePrivacyShow", Context::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
                method.invoke(null, context, booleanHasContains, booleanHasShow)
            }
        }
        if (hasAgree != null) {
            val booleanHasAgree: Boolean = ConvertUtil.toBoolean(hasAgree)!!
            runCatching {
                val method: Method = ServiceSettings::class.java.getMethod(
                    "updatePrivacyAgree", Context::class.java, Boolean::class.javaPrimitiveType)
                method.invoke(null, context, booleanHasAgree)
            }
        }
    }

    /**
     * 设置搜索条件：searchPoi
     */
    private fun searchPoi(argsMap: Map<*, *>) {
        // Only keywords is required; null types and city become empty strings in the query.
        val query: String? = argsMap["keywords"] as String?
        val cityCode: String? = argsMap["city"] as String?
        val codeCategory: String? = argsMap["types"] as String?

        val reqId: String? = argsMap["reqId"] as String?
        val cityLimit = argsMap["cityLimit"]
        // TextUtils.isEmpty is true for both null and "", and either one starts no search.
        if(!TextUtils.isEmpty(query)){
            //默认页码
            currentPage = 0
            this.query = PoiSearchV2.Query(query, codeCategory ?: "", cityCode ?: "").also {
                //每页结果条数
                it.pageSize = 10
                it.pageNum = currentPage
                if (cityLimit != null) {
                    // The query's own default is kept when cityLimit is absent.
                    it.isCityLimit = ConvertUtil.toBoolean(cityLimit)
                }
            }

            // On AMapException "onPOISearchDone" reports the failure (errorCode "-1", its message).
            try {
                // The PoiSearchV2 constructor can throw AMapException. The listener is set before
                // searchPOIAsyn so that the result reaches onPoiSearched.
                poiSearch = PoiSearchV2(mContext, this.query).also {
                    it.setOnPoiSearchListener(this)
                    it.searchPOIAsyn()
                }

            } catch (e: AMapException) {
                e.printStackTrace()
                channel?.invokeMethod("onPOISearchDone", toMap(null, -1, e.message))
            }
        }

    }



    /**
     * 设置搜索条件：searchAround
     */
    private fun searchAround(argsMap: Map<*, *>) {
        // Here keywords may be null; only latitude and longitude decide whether a search runs.
        // They are cast to Double, so an integer value throws ClassCastException.
        val query: String? = argsMap["keywords"] as String?
        var cityCode: String? = argsMap["city"] as String?
        val latitude: Double? = argsMap["latitude"] as Double?
        val longitude: Double? = argsMap["longitude"] as Double?
        var codeCategory: String? = argsMap["types"] as String?
        val reqId: String? = argsMap["reqId"] as String?
        val cityLimit = argsMap["cityLimit"]
        codeCategory = codeCategory ?: ""
        cityCode = cityCode ?: ""
        if (latitude != null && longitude != null) {
            //默认页码
            currentPage = 0
            this.query = PoiSearchV2.Query(query, codeCategory, cityCode).also {
                //每页结果条数
                it.pageSize = 10
                it.pageNum = currentPage
                // With a location on the query, toMap later reports this result with searchType
                // "around".
                it.location = LatLonPoint(latitude, longitude)
                if (cityLimit != null) {
                    it.isCityLimit = ConvertUtil.toBoolean(cityLimit)
                }
            }

            try {
                poiSearch = PoiSearchV2(mContext, this.query).also {
                    //设置周边搜
                    val searchBound = PoiSearchV2.SearchBound(LatLonPoint(latitude, longitude), 3000)
                    //3000米以内的结果
                    it.bound = searchBound
                    it.setOnPoiSearchListener(this)
                    it.searchPOIAsyn()
                }
            } catch (e: AMapException) {
                e.printStackTrace()
                channel?.invokeMethod("onPOISearchDone", toMap(null, -1, e.message))
            }
        }
    }


    /** The POIs that match the keywords typed so far: the keyword search of searchPoi. */
    private fun searchPoiTip(argsMap: Map<*, *>) = searchPoi(argsMap)

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        // Only the first attach binds, until the engine detaches.
        if (null == mContext) {
            flutterPluginBinding = binding
            channel = MethodChannel(binding.binaryMessenger, CHANNEL_METHOD_SEARCH)
            mContext = binding.applicationContext
            channel?.setMethodCallHandler(this)
        }
    }

    /**
     * Clearing mContext lets a later onAttachedToEngine bind again, and a null channel makes later
     * search callbacks do nothing.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        mContext = null
    }

    override fun onPoiSearched(poiResult: PoiResultV2?, code: Int) {
        // The SDK's success code is reported as errorCode "0"; any other code is passed on.
        channel?.invokeMethod("onPOISearchDone", toMap(poiResult, if (code == AMapException.CODE_AMAP_SUCCESS) 0 else code, ""))
    }

    override fun onPoiItemSearched(poiItem: PoiItemV2, code: Int) {
        channel?.invokeMethod("onPOISearchDone", toMap(poiResult, 0, ""))
    }

    /**
     * A missing poiResult gives null "pois" and "count". Example: a keyword search that succeeds
     * with 2 POIs gives success true, errorCode "0", errorMsg "" and searchType "keyword". A
     * caught exception with a null message gives success false, errorCode "-1" and errorMsg
     * "null", since toString on a null String? returns "null".
     */
    fun toMap(poiResult: PoiResultV2?, error: Int, reason: String?): MutableMap<String, Any?> {
        val result: MutableMap<String, Any?> = HashMap()
        result["pois"] = poiResult?.pois?.map { poi2Map(it!!) }
        result["count"] = poiResult?.count
        result["success"] = error == 0
        // Only results whose query carries a location, which only searchAround sets, are tagged
        // "around".
        var searchType = "keyword"
        val location: LatLonPoint? = poiResult?.query?.location
        if (location != null) {
            searchType = "around"
        }
        result["searchType"] = searchType
        result["errorCode"] = error.toString()
        result["errorMsg"] = reason.toString()
        return result
    }

    fun poi2Map(poi: PoiItemV2): MutableMap<String, Any?> {
        val poiMap: MutableMap<String, Any?> = HashMap()
        // The coordinates are nested as their own map under "location".
        poiMap["location"] = mapOf("latitude" to poi.latLonPoint.latitude, "longitude" to poi.latLonPoint.longitude)
        poiMap["province"] = poi.provinceName
        poiMap["typecode"] = poi.typeCode
        poiMap["district"] = poi.adName
        // Each photo is stored as its toString() text; the value is null when the POI has no photo
        // list.
        poiMap["images"] = poi.photos?.map { it.toString() }
        poiMap["city"] = poi.cityName
        poiMap["name"] = poi.title
        poiMap["adcode"] = poi.adCode
        poiMap["type"] = poi.typeDes
        poiMap["uid"] = poi.poiId
        poiMap["citycode"] = poi.cityCode
        poiMap["address"] = poi.snippet
        return poiMap
    }
}
